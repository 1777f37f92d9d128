/*
 * Builds a fresh group and topic with 21 replies through the API, opens the topic's detail and
 * checks its header, the first page of 20 replies and the page panel that moves to the second
 * page. It then drives a separate PageMenuPopupView with a large page count to check the one-page
 * step. Next it replies to the topic with text, an emoji and a photo, and replies to a reply to
 * check the quote. Finally it reads the replies back from the server to confirm that the photo was
 * stored and that the quote points at its reply.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.TopicReplyActivity;
import com.fenbetor.youjiaxing.activity.map.PageMenuPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A topic's detail with its replies in pages, and replying to the topic and to a reply. */
public class TopicDetailTest extends ForumTestCase {

    @Test
    public void showsRepliesInPagesAndReplies() {
        loginWithQQ();
        // The base-36 time suffix gives a group name that is new on each run.
        long gid = newGroup("回帖小组" + Long.toString(System.nanoTime(), 36));
        long tid = newTopic(gid, "冬季胎压多少合适");
        // 21 replies fill one page of 20 and leave 1 for a second page.
        for (int i = 1; i <= 21; i++) {
            newReply(tid, "第" + i + "条回复");
        }
        TopicDetailActivity detail = openTopic(gid, "冬季胎压多少合适");
        assertEquals("冬季胎压多少合适的内容", text(detail, R.id.tv_topic_content));
        assertEquals("21", text(detail, R.id.tv_count));
        assertEquals(myName(), text(detail, R.id.tv_user_name));
        assertEquals("高级车友", text(detail, R.id.tv_user_level_name));
        assertTrue(text(detail, R.id.tv_from), text(detail, R.id.tv_from).startsWith("来自 回帖小组"));
        ListView replies = (ListView) detail.findViewById(R.id.listView);
        assertEquals(20, count(replies));
        View first = row(replies, 0);
        assertEquals("1楼", text(first, R.id.tv_topic_reply_floor));
        assertEquals("第1条回复", text(first, R.id.tv_topic_content));
        // The same user wrote the topic and the reply, so the topic author's marker shows on the
        // reply row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_topic_landlord).getVisibility());
        // The label is current page over total: 21 replies in pages of 20 make 2 pages.
        assertEquals("1/2", text(detail, R.id.tv_page_num));

        // the second page through the page panel
        click(detail, R.id.tv_page_num);
        assertEquals("1/2", shown(popup().getContentView().findViewById(R.id.tv_pagenum)));
        click(popup().getContentView(), R.id.tv_next_page);
        waitUntil("the second page", () -> "2/2".equals(text(detail, R.id.tv_page_num)));
        // Page two holds only the 21st reply, numbered 21楼.
        assertEquals(1, count(replies));
        assertEquals("21楼", text(row(replies, 0), R.id.tv_topic_reply_floor));

        // the page panel of a topic of 102 pages steps one page too
        List<Integer> switched = new ArrayList<Integer>();
        // The listener collects each page number the panel switches to; this panel is separate
        // from the screen's own one.
        PageMenuPopupView pages = new PageMenuPopupView(detail, switched::add);
        Bundle many = new Bundle();
        many.putInt("pageCount", 102);
        many.putInt("page", 50);
        pages.slideShowMenu(detail.getWindow(), many);
        // Given page 50 the label reads 51/102, and a next-page click passes 51 to the listener,
        // one more than the page in the bundle.
        assertEquals("51/102", shown(pages.getContentView().findViewById(R.id.tv_pagenum)));
        click(pages.getContentView(), R.id.tv_next_page);
        assertEquals(Collections.singletonList(51), switched);

        // replying to the topic, with an emoji and a photo
        click(detail, R.id.tv_reply_manager_bottom);
        TopicReplyActivity reply = next(detail, TopicReplyActivity.class);
        assertEquals("回复话题", text(reply, R.id.tv_title_content));
        EditText content = (EditText) reply.findViewById(R.id.edit_topic_reply_content);
        // Focus plus a caret at the end make the emoji go after the typed text, which is where the
        // expected content puts it.
        content.requestFocus();
        content.setText("2.5左右");
        content.setSelection(content.length());
        click(reply, R.id.iv_emoji);
        Fragment emoji = reply.getSupportFragmentManager().findFragmentById(R.id.layout_emoji);
        GridView emojis = (GridView) ((ViewGroup) emoji.getView()).getChildAt(0);
        // The emoji at grid position 16 is the one expected at the end of the reply content.
        emojis.performItemClick(null, 16, 16);
        click(reply, R.id.iv_pic_select);
        click(popup().getContentView(), R.id.tv_image_menu_camera);
        // answerPicture supplies a 64 by 48 PNG as the camera result for the reply screen.
        answerPicture(reply, png(64, 48));
        // The upload has finished once the picture button's tag holds the uploaded address, which
        // is checked by its prefix.
        waitUntil("the photo uploaded", () -> String.valueOf(reply.findViewById(R.id.iv_pic_select).getTag()).startsWith("http://203.0.113.10:800/caricon/topic_"));
        click(reply, R.id.iv_done);
        returnTo(detail, reply);
        waitUntil("the reply", () -> count(replies) == 2);
        assertEquals("回复成功", lastToast());
        // On page two, row 0 is the 21st reply, so the new reply is row 1.
        assertEquals("2.5左右\uD83D\uDC4D", text(row(replies, 1), R.id.tv_topic_content));

        // replying to a reply quotes it
        click(row(replies, 0), R.id.tv_reply);
        TopicReplyActivity quote = next(detail, TopicReplyActivity.class);
        assertEquals("回复21楼 " + myName(), text(quote, R.id.tv_title_content));
        ((EditText) quote.findViewById(R.id.edit_topic_reply_content)).setText("同意");
        click(quote, R.id.iv_done);
        returnTo(detail, quote);
        waitUntil("the second reply", () -> count(replies) == 3);
        // The quoting reply, row 2, shows the quoted floor, author and text in its sub-content
        // line.
        assertEquals("回复21楼 " + myName() + " : 第21条回复",
                text(row(replies, 2), R.id.tv_sub_topic_content));

        // as the server has them
        JsonArray page = api("/api/post/repostId/" + tid + "?pageNumber=1&pageSize=20").getAsJsonArray("list");
        JsonObject withPhoto = page.get(1).getAsJsonObject();
        String photo = withPhoto.getAsJsonArray("resourceUrls").get(0).getAsString();
        assertTrue(stored(photo).length > 0);
        // The quoting reply's postId2 equals the id of the reply it quotes.
        assertEquals(page.get(0).getAsJsonObject().get("id").getAsLong(), page.get(2).getAsJsonObject().get("postId2").getAsLong());
    }
}
