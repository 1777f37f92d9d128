/*
 * Drives one topic through the screens of a fresh group under Robolectric with native graphics. It
 * types a title and content, adds an emoji and an uploaded photo, and saves the draft on leaving.
 * It then checks that reopening the publish screen restores the draft, publishes it and checks the
 * server's copy, and edits the title from the topic detail. Each step relies on what the step
 * before it left, in the topic_draft preference and on the server, so the steps cannot be
 * reordered or run alone.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.TopicPublishActivity;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/** Publishing a topic with emoji and a photo, its draft kept and restored, and editing it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPublishTest extends ForumTestCase {

    @Test
    public void publishesATopicFromItsDraftAndEditsIt() {
        loginWithQQ();
        // The base-36 nanoTime suffix gives each run a new group name, so a group left by an
        // earlier run does not clash and the new group starts with no topics, which the later post
        // count of 1 relies on.
        String name = "发帖小组" + Long.toString(System.nanoTime(), 36);
        long gid = newGroup(name);
        TopicActivity topics = openGroupTopics(gid);

        click(topics, R.id.iv_topic_send);
        TopicPublishActivity publish = next(topics, TopicPublishActivity.class);
        assertEquals("发表话题", text(publish, R.id.tv_title_content));
        EditText title = (EditText) publish.findViewById(R.id.et_topic_title);
        EditText content = (EditText) publish.findViewById(R.id.et_topic_content);
        title.setText("周末秦岭看雪");
        // Focus and a caret placed after the typed text make the emoji land at the end of the
        // content field, which is what the assertion below expects.
        content.requestFocus();
        content.setText("路面已除冰");
        content.setSelection(content.length());
        // an emoji from the panel goes into the field being typed in
        click(publish, R.id.iv_emoji);
        Fragment emoji = publish.getSupportFragmentManager().findFragmentById(R.id.emojicons);
        GridView emojis = find(emoji.getView(), GridView.class);
        // Clicks the cell at adapter position 19 of the panel's grid; the expected text is the
        // typed content followed by that emoji's surrogate pair.
        emojis.performItemClick(emojis.getAdapter().getView(19, null, emojis), 19, 19);
        assertEquals("路面已除冰\uD83D\uDE97", content.getText().toString());

        // a photo from the album, uploaded at once
        GridView photos = (GridView) publish.findViewById(R.id.grid_parking_space_photo);
        // Tapping the grid's last cell by position, with no view, opens the picture menu; one
        // uploaded photo takes the grid from one cell to two.
        photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
        click(popup().getContentView(), R.id.tv_image_menu_album);
        answerPicture(publish, png(1600, 1200));
        waitUntil("the photo uploaded", () -> photos.getAdapter().getCount() == 2);

        // back: the draft is kept
        click(publish, R.id.iv_title_back);
        // Back offers exit, save and discard in that order; saving must toast, finish the screen
        // and leave a draft under topic_draft that holds the title.
        assertEquals(Arrays.asList("退出编辑", "保存草稿", "不保存"), menu());
        menu("保存草稿");
        assertEquals("草稿已保存", lastToast());
        assertTrue(publish.isFinishing());
        assertTrue(SharedPreferencesUtils.getStringPreference(app, "topic_draft", "").contains("周末秦岭看雪"));

        // and restored the next time
        click(topics, R.id.iv_topic_send);
        TopicPublishActivity again = next(topics, TopicPublishActivity.class);
        assertEquals("周末秦岭看雪", text(again, R.id.et_topic_title));
        assertEquals("路面已除冰\uD83D\uDE97", text(again, R.id.et_topic_content));
        // The restored draft keeps the uploaded photo as well, so the grid again has two cells.
        assertEquals(2, ((GridView) again.findViewById(R.id.grid_parking_space_photo)).getAdapter().getCount());

        click(again, R.id.iv_topic_send);
        waitUntil("the topic published", again::isFinishing);
        // The new group holds only this topic, so the first entry of the server's list is the one
        // just published.
        JsonObject topic = api("/api/post/groupId/" + gid + "?code=" + code()).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("周末秦岭看雪", topic.get("title").getAsString());
        String photo = topic.getAsJsonArray("resourceUrls").get(0).getAsString();
        assertTrue(photo, photo.startsWith("http://203.0.113.10:800/caricon/topic_"));
        byte[] stored = stored(photo);
        assertNotNull(stored);
        // Decoding the stored bytes and finding a width of 1600 shows the image was kept at full
        // size, not scaled down.
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(1600, uploaded.getWidth());
        long id = topic.get("id").getAsLong();
        assertEquals("路面已除冰\uD83D\uDE97", api("/api/post/postId/" + id).getAsJsonObject("post").get("content").getAsString());
        // With a null default, a null result means the draft key was removed after publishing.
        assertNull(SharedPreferencesUtils.getStringPreference(app, "topic_draft", null));

        // the group's list shows it
        returnTo(topics, again);
        ListView list = (ListView) topics.findViewById(R.id.listView);
        waitUntil("the new topic", () -> titles(list).contains("周末秦岭看雪"));
        assertEquals("1", text(topics, R.id.tv_post_count));

        // editing it from its detail
        clickItem(list, 0);
        TopicDetailActivity detail = next(topics, TopicDetailActivity.class);
        // The test waits for the manage button to become visible before tapping it.
        waitUntil("the topic's manage button", () -> detail.findViewById(R.id.tv_topic_manager).getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_topic_manager);
        assertEquals(Arrays.asList("话题管理", "置顶", "加精", "编辑", "隐藏", "关闭", "删除"), menu());
        menu("编辑");
        TopicPublishActivity edit = next(detail, TopicPublishActivity.class);
        // The same publish screen opens in edit mode, with its own heading and the topic's title
        // filled in.
        assertEquals("编辑话题", text(edit, R.id.tv_title_content));
        assertEquals("周末秦岭看雪", text(edit, R.id.et_topic_title));
        ((EditText) edit.findViewById(R.id.et_topic_title)).setText("周末秦岭看雪（已成行）");
        click(edit, R.id.iv_topic_send);
        waitUntil("the topic saved", edit::isFinishing);
        returnTo(detail, edit);
        assertEquals("周末秦岭看雪（已成行）", text(detail, R.id.tv_title));
        // The new title must show both on the detail screen returned to and in the server's copy.
        assertEquals("周末秦岭看雪（已成行）", api("/api/post/postId/" + id).getAsJsonObject("post").get("title").getAsString());
    }
}
