/*
 * Shares topics in two ways: through the share popup on a topic's detail, and through the share
 * toggles on the publish screen. QQ shares are judged by their success toast. Weibo shares give no
 * toast, so those steps check only that the popup closes or that the publish screen finishes.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.TopicPublishActivity;

/** Sharing a topic to QQ and Weibo from its detail, and on publishing it. */
public class TopicShareTest extends ForumTestCase {

    @Test
    public void sharesATopicToQQAndWeibo() {
        loginWithQQ();
        // Joins QINLING through the API before opening the topic.
        api("/api/groupUsers/applyGroup?gid=" + QINLING + "&code=" + code());
        TopicDetailActivity detail = openTopic(QINLING, "秦岭山中拍到的雪景");

        click(detail, R.id.iv_share);
        assertEquals("分享话题", shown(popup().getContentView().findViewById(R.id.tv_header)));
        // Clearing earlier toasts first means the wait below can only pass on a toast raised by
        // this share.
        ShadowToast.reset();
        click(popup().getContentView(), R.id.tv_share_qq);
        waitUntil("the QQ share", () -> "分享成功".equals(lastToastOrNothing()));
        // The extra second lets the popup close before the test checks that it is gone.
        idleFor(1000);
        assertNull(popupOrNull());

        // Weibo takes the share (its thumbnail made from the topic's first picture); the app's
        // Weibo callbacks are empty, so nothing is shown
        click(detail, R.id.iv_share);
        ShadowToast.reset();
        click(popup().getContentView(), R.id.tv_share_sina);
        idleFor(1000);
        // After the reset, the Weibo share raises no toast at all.
        assertNull(lastToastOrNothing());
        assertNull(popupOrNull());
    }

    @Test
    public void sharesANewTopicOnPublishing() {
        loginWithQQ();
        long gid = newGroup("分享小组" + Long.toString(System.nanoTime(), 36));
        TopicActivity topics = openGroupTopics(gid);
        click(topics, R.id.iv_topic_send);
        TopicPublishActivity publish = next(topics, TopicPublishActivity.class);
        ((EditText) publish.findViewById(R.id.et_topic_title)).setText("新车提车作业");
        ((EditText) publish.findViewById(R.id.et_topic_content)).setText("终于提车了");
        // Turns on the QQ share before sending, so publishing also shares the new topic.
        click(publish, R.id.iv_share_qq);
        ShadowToast.reset();
        click(publish, R.id.iv_topic_send);
        waitUntil("the QQ share", () -> "分享成功".equals(lastToastOrNothing()));
        assertTrue(publish.isFinishing());
        // The topic just published is first in the group's list, which the second publish below
        // relies on as well.
        assertEquals("新车提车作业", api("/api/post/groupId/" + gid).getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());

        // to Weibo: the screen closes once the share (with the app's icon as thumbnail) is handed over
        click(topics, R.id.iv_topic_send);
        TopicPublishActivity second = next(topics, TopicPublishActivity.class);
        ((EditText) second.findViewById(R.id.et_topic_title)).setText("提车第二天");
        ((EditText) second.findViewById(R.id.et_topic_content)).setText("跑了两百公里");
        click(second, R.id.iv_share_sina);
        click(second, R.id.iv_topic_send);
        // Only the screen finishing is awaited for the Weibo path.
        waitUntil("the Weibo share", second::isFinishing);
        assertEquals("提车第二天", api("/api/post/groupId/" + gid).getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());
    }
}
