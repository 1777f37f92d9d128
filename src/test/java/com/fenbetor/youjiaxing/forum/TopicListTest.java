/*
 * Creates a group with 25 topics through the API, pins the first and marks the second excellent,
 * then opens the group from the forum's my-groups page. It checks the header counts, the pinned
 * strip and the newest-first rows on the topic screen. It also loads the second page by pulling
 * up, reloads by pulling down, and checks the intents started for a topic and for the excellent
 * list. A second test checks that a group without topics shows the empty notice.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;

/** A group's topic list: pinned topics, badges, pages, refresh, and the excellent list. */
public class TopicListTest extends ForumTestCase {

    @Test
    public void listsAGroupsTopicsInPagesWithPinnedAndExcellentOnes() {
        loginWithQQ();
        // The base-36 time suffix makes the group name new on each run, so it can be found by
        // title in my groups.
        String name = "翻页小组" + Long.toString(System.nanoTime(), 36);
        long gid = newGroup(name);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 1; i <= 25; i++) {
            ids.add(newTopic(gid, "话题" + i));
        }
        // ids.get(0) is 话题1, which gets pinned; ids.get(1), 话题2, is marked excellent next.
        api("/api/post/setTop?code=" + code() + "&id=" + ids.get(0) + "&setting=true");
        api("/api/post/setExcellent?code=" + code() + "&id=" + ids.get(1) + "&setting=true");

        MainActivity main = openForum();
        ListView my = (ListView) page(main, 0).getView().findViewById(R.id.listView);
        waitUntil("my group", () -> titles(my).contains(name));
        clickItem(my, titles(my).indexOf(name));
        TopicActivity topics = next(main, TopicActivity.class);
        ListView list = (ListView) topics.findViewById(R.id.listView);
        // The first page holds 20 of the 25 topics.
        waitUntil("the first page", () -> count(list) == 20);
        assertEquals(name, text(topics, R.id.tv_group_name));
        assertEquals("25", text(topics, R.id.tv_post_count));
        // Only the creator belongs to the new group, so the member count is 1 and the join button
        // is hidden.
        assertEquals("1", text(topics, R.id.tv_member_count));
        assertEquals(View.GONE, topics.findViewById(R.id.iv_group_add).getVisibility());
        // the pinned strip
        ViewGroup pinned = (ViewGroup) topics.findViewById(R.id.ll_topic_top);
        waitUntil("the pinned topic", () -> pinned.getChildCount() == 1);
        assertEquals("话题1", shown(pinned));
        assertEquals(View.VISIBLE, pinned.getChildAt(0).findViewById(R.id.iv_ding).getVisibility());
        // newest first, with author, time and replies; badges on the excellent one
        assertEquals("话题25 | " + myName() + " | 刚刚 | 0", rows(list).get(0));
        // Newest first: indexes 0 to 19 hold 话题25 down to 话题6.
        assertEquals("话题6", titles(list).get(19));

        // the next page, pulled up from the bottom
        pull(topics.findViewById(R.id.swipeRefreshLayout), true);
        waitUntil("the second page", () -> count(list) == 25);
        assertEquals("话题1", titles(list).get(24));
        // Index 23 is 话题2, the excellent one, and index 22 is 话题3; index 24 is the pinned 话题1,
        // which also stays in the list with its pin badge.
        assertEquals(View.VISIBLE, row(list, 23).findViewById(R.id.iv_good).getVisibility());
        assertEquals(View.GONE, row(list, 22).findViewById(R.id.iv_good).getVisibility());
        assertEquals(View.VISIBLE, row(list, 24).findViewById(R.id.iv_ding).getVisibility());

        // a new topic shows after pulling down
        long newest = newTopic(gid, "话题26");
        // Pulling down reloads from the first page, so the 25 rows are replaced by 20 with the new
        // topic on top.
        pull(topics.findViewById(R.id.swipeRefreshLayout), false);
        waitUntil("the reload", () -> titles(list).get(0).equals("话题26"));
        assertEquals(20, rows(list).size());
        assertEquals("26", text(topics, R.id.tv_post_count));

        // a topic opens its detail
        clickItem(list, 0);
        // The started intent is read from the shadow instead of opening the detail screen.
        Intent detail = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(newest), detail.getStringExtra("topicId"));
        // isJoin is true because the creator is a member of the group.
        assertTrue(detail.getBooleanExtra("isJoin", false));

        // the excellent list page
        click(topics, R.id.tv_good);
        WebViewActivity good = next(topics, WebViewActivity.class);
        assertEquals("精华话题", text(good, R.id.tv_title_content));
        // The excellent list is a bundled HTML page given the group id in its query.
        assertEquals("file:///android_asset/html/pages/topicEssense.html?groupId=" + gid, good.getIntent().getStringExtra("url"));
    }

    @Test
    public void showsAnEmptyGroupsNotice() {
        loginWithQQ();
        String name = "空小组" + Long.toString(System.nanoTime(), 36);
        newGroup(name);
        MainActivity main = openForum();
        ListView my = (ListView) page(main, 0).getView().findViewById(R.id.listView);
        waitUntil("my group", () -> titles(my).contains(name));
        clickItem(my, titles(my).indexOf(name));
        TopicActivity topics = next(main, TopicActivity.class);
        // With no topics, the empty notice shows and the list has no rows.
        waitUntil("the empty list", () -> topics.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((ListView) topics.findViewById(R.id.listView)).size());
    }

}
