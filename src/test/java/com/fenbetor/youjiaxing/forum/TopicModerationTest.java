/*
 * Checks the topic actions offered on the detail screen. A member collects and reports a topic;
 * the group creator pins, marks excellent, hides, shows, closes and deletes another user's topic
 * and manages its replies; an author sees only delete on their own reply and on their own topic
 * that the creator hid. Each user comes from a fresh login, and the code read right after that
 * login is kept as that user's. The post helper then sends API calls as a chosen user by appending
 * that code, while the screens act as whoever logged in last. Server state is read back through
 * api and raw to confirm what each screen action did.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Collecting and reporting a topic; the group's creator's and the author's actions on topics and replies. */
public class TopicModerationTest extends ForumTestCase {

    @Test
    public void collectsAndReportsATopic() {
        loginWithQQ();
        api("/api/groupUsers/applyGroup?gid=" + QINLING + "&code=" + code());
        TopicDetailActivity detail = openTopic(QINLING, "秦岭山中拍到的雪景");
        // The local user's collection count from before, to check that collecting raises it by
        // one.
        int collected = UserManager.getInstance().getUser(app).getCollectionCount();

        click(detail, R.id.iv_more);
        assertEquals(Arrays.asList("话题管理", "收藏", "举报"), menu());
        menu("收藏");
        waitUntil("the collect", () -> "收藏成功".equals(lastToastOrNothing()));
        // The server reports one collected topic for this user, and the locally kept user's count
        // must rise to match.
        assertEquals(1, api("/api/suser?code=" + code()).get("collectPostCount").getAsInt());
        assertEquals(collected + 1, UserManager.getInstance().getUser(app).getCollectionCount());

        click(detail, R.id.iv_more);
        menu("举报");
        waitUntil("the report", () -> "举报成功，我们会尽快处理".equals(lastToastOrNothing()));
    }

    @Test
    public void theCreatorAndTheAuthorManageTopicsAndReplies() {
        // an author posts in the creator's group
        loginWithQQ();
        String author = code();
        // The second login makes the creator the current user, so the screens below act as the
        // creator.
        loginWithQQ();
        String creator = code();
        String name = "管理小组" + Long.toString(System.nanoTime(), 36);
        // newGroup runs as the creator, who therefore owns the group.
        long gid = newGroup(name);
        api("/api/groupUsers/applyGroup?gid=" + gid + "&code=" + author);
        // The author joins and posts through the post helper, and the new topic's id is read from
        // the response's post object.
        long tid = post(author, "/api/post/doPost?gid=" + gid + "&title=" + enc("有人拼车去汉中吗") + "&content=" + enc("周六早上出发"))
                .getAsJsonObject("post").get("id").getAsLong();
        post(author, "/api/post/doReply?id=" + tid + "&content=" + enc("我也去"));
        post(author, "/api/post/doReply?id=" + tid + "&content=" + enc("几点集合"));

        // the creator's menu on another's topic
        TopicDetailActivity detail = openTopic(gid, "有人拼车去汉中吗");
        click(detail, R.id.tv_topic_manager);
        // The creator gets the full management menu on someone else's topic.
        assertEquals(Arrays.asList("话题管理", "置顶", "加精", "隐藏", "关闭", "删除"), menu());
        menu("置顶");
        waitUntil("the top", () -> "置顶成功".equals(lastToastOrNothing()));
        assertEquals(3, shadowOf(detail).getResultCode());
        click(detail, R.id.tv_topic_manager);
        menu("加精");
        waitUntil("the excellent", () -> "加精成功".equals(lastToastOrNothing()));
        // topic reads the first entry of the group's list, which is this topic since it is the
        // group's only one.
        JsonObject topic = topic(gid);
        assertTrue(topic.get("topPost").getAsBoolean());
        assertTrue(topic.get("excellent").getAsBoolean());

        click(detail, R.id.tv_topic_manager);
        menu("隐藏");
        waitUntil("the hide", () -> "话题已隐藏".equals(lastToastOrNothing()));
        assertEquals("该话题已被隐藏", text(detail, R.id.tv_topic_content));
        click(detail, R.id.tv_topic_manager);
        // Once the topic is hidden, the menu offers show where hide was.
        assertEquals(Arrays.asList("话题管理", "置顶", "加精", "显示", "关闭", "删除"), menu());
        menu("显示");
        waitUntil("the show", () -> "周六早上出发".equals(text(detail, R.id.tv_topic_content)));
        assertEquals("话题已显示", lastToast());

        // replies: hidden, shown again, deleted
        ListView replies = (ListView) detail.findViewById(R.id.listView);
        // Row 0 is the author's first reply.
        click(row(replies, 0), R.id.tv_reply_manager);
        assertEquals(Arrays.asList("回复管理", "隐藏", "删除"), menu());
        menu("隐藏");
        waitUntil("the reply hidden", () -> "回复已隐藏".equals(lastToastOrNothing()));
        assertEquals("该回复已被隐藏", text(row(replies, 0), R.id.tv_topic_content));
        click(row(replies, 0), R.id.tv_reply_manager);
        menu("显示");
        waitUntil("the reply shown", () -> "回复已显示".equals(lastToastOrNothing()));
        click(row(replies, 0), R.id.tv_reply_manager);
        menu("删除");
        waitUntil("the reply deleted", () -> count(replies) == 1);
        assertEquals("回复已删除", lastToast());
        // Deleting the first reply leaves only the second, and the reply count drops to 1.
        assertEquals("几点集合", text(row(replies, 0), R.id.tv_topic_content));
        assertEquals("1", text(detail, R.id.tv_count));

        // closing it: no more replies
        click(detail, R.id.tv_topic_manager);
        menu("关闭");
        // Idles so the confirm menu is up before it is read.
        idleFor(400);
        assertEquals(Arrays.asList("关闭话题", "确定关闭"), menu());
        menu("确定关闭");
        waitUntil("the close", () -> "话题已关闭".equals(lastToastOrNothing()));
        // A closed topic hides its reply button, and the server reports it closed.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_topic_reply).getVisibility());
        assertTrue(api("/api/post/postId/" + tid).getAsJsonObject("post").get("closed").getAsBoolean());

        // deleting it
        click(detail, R.id.tv_topic_manager);
        // After closing, the close entry is gone from the menu.
        assertEquals(Arrays.asList("话题管理", "置顶", "加精", "隐藏", "删除"), menu());
        menu("删除");
        idleFor(400);
        menu("确定删除");
        // Deleting finishes the detail screen with the topic-deleted result code.
        waitUntil("the delete", detail::isFinishing);
        assertEquals("话题已删除", lastToast());
        assertEquals(TopicDetailActivity.RESULT_CODE_TOPIC_DELETE, shadowOf(detail).getResultCode());
        // raw is used instead of api so the response's retCode can be read directly.
        assertEquals(20, raw("/api/post/postId/" + tid).get("retCode").getAsInt());
    }

    @Test
    public void anAuthorMayOnlyDeleteTheirReplyAndTheirHiddenTopic() {
        loginWithQQ();
        String creator = code();
        String name = "作者小组" + Long.toString(System.nanoTime(), 36);
        long gid = newGroup(name);
        // The second login makes the author the current user for everything below, except the call
        // sent as the creator.
        loginWithQQ();
        api("/api/groupUsers/applyGroup?gid=" + gid + "&code=" + code());
        long tid = newTopic(gid, "我的话题");
        newReply(tid, "我的回复");
        long hidden = newTopic(gid, "被隐藏的话题");
        // The creator hides the author's second topic through the disable call.
        post(creator, "/api/post/disable?pid=" + hidden);

        TopicDetailActivity detail = openTopic(gid, "我的话题");
        click(row((ListView) detail.findViewById(R.id.listView), 0), R.id.tv_reply_manager);
        // On their own reply, the author's menu holds only delete.
        assertEquals(Arrays.asList("回复管理", "删除"), menu());

        TopicDetailActivity other = openTopic(gid, "被隐藏的话题");
        assertEquals("该话题已被隐藏", text(other, R.id.tv_topic_content));
        click(other, R.id.tv_topic_manager);
        // On their hidden topic, the author's menu holds only delete.
        assertEquals(Arrays.asList("话题管理", "删除"), menu());
    }

    /**
     * Returns the first topic in the group's list from the server.
     */
    private JsonObject topic(long gid) {
        return api("/api/post/groupId/" + gid).getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /**
     * Appends the given user's code, so the call runs as that user rather than whoever last logged
     * in.
     */
    private static JsonObject post(String code, String pathAndQuery) {
        return api(pathAndQuery + "&code=" + code);
    }
}
