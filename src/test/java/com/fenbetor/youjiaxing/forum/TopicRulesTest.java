/*
 * Checks the refusals around topics and replies. The first test shows that a non-member cannot
 * publish, that a member must give a title and content, that a failed photo upload adds nothing,
 * and that leaving without saving keeps no draft. The second test has a member muted through the
 * API, after which the reply controls hide and publishing is refused. It ends by opening a topic
 * deleted on the server to see the loading-failed message.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.TopicPublishActivity;
import com.fenbetor.youjiaxing.activity.TopicReplyActivity;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/** Who may publish and reply, what a topic and a reply need, failed uploads and deleted topics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicRulesTest extends ForumTestCase {

    @Test
    public void publishingNeedsMembershipATitleAndContent() {
        loginWithQQ();
        TopicActivity topics = openGroupTopics(BAOJI);
        click(topics, R.id.iv_topic_send);
        // The user has not joined BAOJI yet, so this first publish tap only toasts.
        assertEquals("请先加入小组", lastToast());
        click(topics, R.id.iv_group_add);
        // Waiting for the join button to hide keeps the next publish tap from racing the join
        // request.
        waitUntil("the join", () -> topics.findViewById(R.id.iv_group_add).getVisibility() == View.GONE);

        click(topics, R.id.iv_topic_send);
        TopicPublishActivity publish = next(topics, TopicPublishActivity.class);
        // The title is checked before the content: an empty form reports the missing title, and a
        // title alone reports the missing content.
        click(publish, R.id.iv_topic_send);
        assertEquals("请输入话题标题", lastToast());
        ((EditText) publish.findViewById(R.id.et_topic_title)).setText("只有标题");
        click(publish, R.id.iv_topic_send);
        assertEquals("请输入话题内容", lastToast());

        // a photo that cannot be stored
        GridView photos = (GridView) publish.findViewById(R.id.grid_parking_space_photo);
        photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
        click(popup().getContentView(), R.id.tv_image_menu_album);
        String port = System.getProperty("http.proxyPort");
        // With the HTTP proxy port at 1 the upload is expected to fail. The saved port is put back
        // in finally even if the wait times out, so requests after this block use the original
        // port.
        System.setProperty("http.proxyPort", "1");
        try {
            answerPicture(publish, png(32, 32));
            waitUntil("the failed upload", () -> "图片上传失败".equals(lastToastOrNothing()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The failed photo adds no cell, so the grid stays at one.
        assertEquals(1, photos.getAdapter().getCount());

        // leaving without keeping the draft
        click(publish, R.id.iv_title_back);
        menu("不保存");
        assertTrue(publish.isFinishing());
        // Discarding writes no draft: the key is absent, so the null default comes back.
        assertNull(SharedPreferencesUtils.getStringPreference(app, "topic_draft", null));
    }

    @Test
    public void mutedMembersNeitherPublishNorReplyAndEmptyRepliesAreRefused() {
        loginWithQQ();
        // The first login's code is kept because code() changes with the second login, and the
        // mute and delete calls below must be made with it.
        String creator = code();
        long gid = newGroup("禁言小组" + Long.toString(System.nanoTime(), 36));
        long tid = newTopic(gid, "禁言测试");
        long me = loginWithQQ();
        // The second user joins through the API, so the detail opens as a member.
        api("/api/groupUsers/applyGroup?gid=" + gid + "&code=" + code());

        // a member's reply needs text or a photo
        TopicDetailActivity detail = openTopic(gid, "禁言测试");
        click(detail, R.id.tv_topic_reply);
        TopicReplyActivity reply = next(detail, TopicReplyActivity.class);
        click(reply, R.id.iv_done);
        assertEquals("回复内容不能为空", lastToast());
        // An empty reply only toasts; the reply screen stays open.
        assertFalse(reply.isFinishing());

        api("/api/groupUsers/shutUp?code=" + creator + "&userId=" + me + "&groupId=" + gid);
        TopicDetailActivity muted = openTopic(gid, "禁言测试");
        // Once muted, the member finds the reply controls hidden, not refused on tap.
        assertEquals(View.GONE, muted.findViewById(R.id.tv_topic_reply).getVisibility());
        assertEquals(View.GONE, muted.findViewById(R.id.tv_reply_manager_bottom).getVisibility());
        TopicActivity topics = openGroupTopics(gid);
        click(topics, R.id.iv_topic_send);
        assertEquals("您已被禁言", lastToast());

        // a topic deleted meanwhile
        api("/api/post/delete?code=" + creator + "&pid=" + tid);
        // The deleted topic is opened directly by its id, passed as a string extra, with isJoin
        // set.
        TopicDetailActivity gone = launch(TopicDetailActivity.class, new android.content.Intent(app, TopicDetailActivity.class)
                .putExtra("topicId", String.valueOf(tid)).putExtra("isJoin", true));
        waitUntil("the answer", () -> gone.findViewById(R.id.tv_loading_failed).getVisibility() == View.VISIBLE);
        assertEquals("该话题已被删除", text(gone, R.id.tv_loading_failed));
    }
}
