/*
 * Drives the group search screen end to end: it seeds topics through the server API, types
 * queries, and taps one of three prompt rows to run a topic, group-name or group-tag search. It
 * then checks the result list, the more link and the screens they open. The search and prompt
 * helpers share one path: setting the query text, then laying out the prompt RecyclerView so its
 * row holders exist before one is clicked. The first test depends on the order of its steps,
 * because its final history check expects its four successful queries newest first. The second
 * test checks that searches finding nothing are not kept and that a lone dot is refused with a
 * dialog.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.activity.GroupSearchActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.TopicListActivity;

/** Searching groups by name or tag and topics by title, with hot words, history and prompts. */
public class GroupSearchTest extends ForumTestCase {

    /**
     * Each step builds on the state the previous one left, such as the open search screen and the
     * queries already run, so the steps can't be reordered.
     */
    @Test
    public void searchesTopicsAndGroupsWithHotWordsHistoryAndPrompts() {
        loginWithQQ();
        // five topics whose titles share a word, so the topic results have more than one page of four
        String word = "搜" + Long.toString(System.nanoTime(), 36);
        // The user joins the group before posting into it, and the five topics all go to that same
        // group id.
        api("/api/groupUsers/applyGroup?gid=" + QINLING + "&code=" + code());
        for (int i = 1; i <= 5; i++) {
            // Titles run from word plus 话题1 to word plus 话题5; the full topic list at the end
            // expects the last one posted, number 5, first.
            api("/api/post/doPost?code=" + code() + "&gid=" + QINLING + "&title=" + enc(word + "话题" + i) + "&content=x");
        }
        MainActivity main = openForum();
        click(forum(main).getView(), R.id.group_search);
        GroupSearchActivity search = next(main, GroupSearchActivity.class);
        // Hot words load asynchronously, so the test waits for all ten before reading them; the
        // label at index 4 is clicked next and must fill the field with the group name.
        waitUntil("the hot words", () -> labels(search.findViewById(R.id.flowlayout_search_hot)).size() == 10);
        assertEquals("违章", labels(search.findViewById(R.id.flowlayout_search_hot)).get(0));
        // With no search history yet, the empty notice shows in its place.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_null).getVisibility());

        // a hot word fills the field and shows the three prompts
        ((ViewGroup) search.findViewById(R.id.flowlayout_search_hot)).getChildAt(4).performClick();
        assertEquals("秦岭", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());
        // The prompt adapter has three rows in kind order 0, 1, 2, which is the position that
        // prompt and search click.
        assertEquals(Arrays.asList("搜话题 | 秦岭 |", "搜小组名称 | 秦岭 |", "搜小组标签 | 秦岭 |"), prompts(search));

        // topic titles
        prompt(search, 0);
        ListView results = (ListView) search.findViewById(R.id.listView);
        waitUntil("the topic results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals("秦岭山中拍到的雪景", rows(results).get(0).split(" \\| ")[0]);
        // A single match leaves the more link hidden, unlike the group-name step below, where four
        // rows are shown and more exist.
        assertEquals(View.GONE, search.findViewById(R.id.tv_more).getVisibility());
        clickItem(results, 0);
        TopicDetailActivity detail = next(search, TopicDetailActivity.class);
        waitUntil("the topic", () -> text(detail, R.id.tv_title).equals("秦岭山中拍到的雪景"));

        // group names: more than four results, the rest on the group list
        search(search, "车", 1);
        // Four rows are shown even though the full list opened from the more link holds at least
        // five groups containing the word.
        waitUntil("the group results", () -> count(results) == 4 && titles(results).get(0).equals("车主服务官方群"));
        assertEquals("查看更多小组", text(search, R.id.tv_more));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_more).getVisibility());
        // Row index 1, the second result, must open the group whose name is checked on the topic
        // screen.
        clickItem(results, 1);
        TopicActivity group = next(search, TopicActivity.class);
        waitUntil("the group's topics", () -> text(group, R.id.tv_group_name).equals("西安车友会"));
        click(search, R.id.tv_more);
        GroupListActivity more = next(search, GroupListActivity.class);
        ListView moreList = (ListView) more.findViewById(R.id.listView);
        waitUntil("all groups named so", () -> count(moreList) >= 5);
        assertEquals("小组列表", text(more, R.id.tv_title_content));
        // The first field of each row, split on " | ", is the group name, and every name in the
        // full list must contain the query.
        for (String row : rows(moreList)) {
            assertTrue(row, row.split(" \\| ")[0].contains("车"));
        }

        // group tags
        search(search, "自驾游", 2);
        waitUntil("the tag results", () -> count(results) == 2);
        assertEquals("西安车友会", rows(results).get(0).split(" \\| ")[0]);
        assertEquals("秦岭自驾游", rows(results).get(1).split(" \\| ")[0]);

        // the topic search's more: all topics of that title
        search(search, word, 0);
        waitUntil("the topic results", () -> count(results) == 4 && titles(results).get(0).startsWith(word));
        click(search, R.id.tv_more);
        TopicListActivity topics = next(search, TopicListActivity.class);
        ListView topicList = (ListView) topics.findViewById(R.id.listView);
        waitUntil("all topics of that title", () -> count(topicList) == 5);
        assertEquals("小组话题", text(topics, R.id.tv_title_content));
        // The topic posted last in the seeding loop heads the full list.
        assertEquals(word + "话题5", rows(topicList).get(0).split(" \\| ")[0]);

        // history: the searches that found something, newest first; cleared on demand
        ((EditText) search.findViewById(R.id.edit_search)).setText("");
        // Only the four queries that found results are listed, in reverse order of use; the second
        // test shows that queries finding nothing are left out.
        assertEquals(Arrays.asList(word, "自驾游", "车", "秦岭"), labels(search.findViewById(R.id.flowlayout_search_history)));
        assertEquals(View.GONE, search.findViewById(R.id.tv_null).getVisibility());
        // Clearing history hides the history flow layout and shows the empty notice again.
        click(search, R.id.tv_history_clear);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.flowlayout_search_history).getVisibility());
    }

    /**
     * Runs on a screen launched directly, without logging in or opening the forum first.
     */
    @Test
    public void searchesFindingNothingAreToldAndNotKeptAndADotIsRefused() {
        GroupSearchActivity search = launch(GroupSearchActivity.class);
        search(search, "无此名称", 1);
        // The toast comes after the asynchronous search, so the test polls with lastToastOrNothing
        // rather than reading it at once.
        waitUntil("the answer", () -> "没有找到相关小组".equals(lastToastOrNothing()));
        search(search, "无此标题", 0);
        waitUntil("the answer", () -> "没有找到相关话题".equals(lastToastOrNothing()));
        ((EditText) search.findViewById(R.id.edit_search)).setText("");
        // Neither failed query was stored, so with the field empty the history is still absent and
        // the empty notice shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_null).getVisibility());

        ((EditText) search.findViewById(R.id.edit_search)).setText(".");
        // The dot is refused as it is typed: the field ends up empty and the latest dialog carries
        // the warning text.
        assertEquals("", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("不支持的内容，请重新输入！", shown(dialog.findViewById(R.id.tv_content)));
    }

    /** Types a query and picks the prompt of a kind (0 topic, 1 group name, 2 group tag). */
    private static void search(GroupSearchActivity search, String query, int kind) {
        ((EditText) search.findViewById(R.id.edit_search)).setText(query);
        prompt(search, kind);
    }

    /**
     * Clicks the rl_layout view inside the prompt row at adapter position kind, then idles so the
     * search it starts can run.
     */
    private static void prompt(GroupSearchActivity search, int kind) {
        // The list is laid out before lookup so that findViewHolderForAdapterPosition finds a
        // bound holder for the row.
        RecyclerView prompts = layout((RecyclerView) search.findViewById(R.id.recycle_layout));
        prompts.findViewHolderForAdapterPosition(kind).itemView.findViewById(R.id.rl_layout).performClick();
        idleFor(10);
    }

    /**
     * Collects the shown texts of every prompt row in adapter order, for comparing against the
     * expected three prompts.
     */
    private static List<String> prompts(GroupSearchActivity search) {
        RecyclerView prompts = layout((RecyclerView) search.findViewById(R.id.recycle_layout));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < prompts.getAdapter().getItemCount(); i++) {
            rows.add(shownTexts(prompts.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /**
     * Idles first so pending adapter changes settle, then measures and lays out the view at an
     * exact 480 by 800 size; laying out a RecyclerView makes it create holders for its visible
     * rows, which prompt and prompts then read.
     */
    private static RecyclerView layout(RecyclerView view) {
        idleFor(10);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }
}
