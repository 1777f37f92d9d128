/*
 * Tests another user's page. open launches UserInfoOtherActivity with the user id as a string
 * extra and waits until the title is filled from the server. Two QQ logins make two users, so the
 * second can view the first. Follow and unfollow are checked on the page, in the viewer's stored
 * user and in the server's record; a second page left open shows how a stale state is refused.
 * Other tests check the WebView links and the chat start, the page seen by the user themselves or
 * by a guest, and an unknown id.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MessageChatActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Job 8: another user's page, follow and unfollow, their lists, a message to them (sending: ChatTest). */
public class UserInfoOtherTest extends AccountTestCase {

    /**
     * The id goes in as a string extra, and a non-empty title is the sign that the user has
     * loaded.
     */
    private static UserInfoOtherActivity open(long userId) {
        UserInfoOtherActivity page = launch(UserInfoOtherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class)
                        .putExtra("userId", String.valueOf(userId)));
        waitUntil("the user", () -> text(page, R.id.tv_title_content).length() > 0);
        return page;
    }

    @Test
    public void followThenUnfollowAnotherUser() {
        // The first QQ login creates the user to be viewed. The second login replaces it as the
        // viewer, so the page shows someone else.
        long other = loginWithQQ();
        String otherNick = UserManager.getInstance().getUser(app).getNickName();
        loginWithQQ();

        UserInfoOtherActivity page = open(other);
        assertEquals(otherNick, text(page, R.id.tv_title_content));
        // A logged-in viewer of another user sees the action bar and the follow button; the fan
        // count starts at 0, formatted with the same resource.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_user_action).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_user_dofollow).getVisibility());
        String fans0 = app.getString(R.string.format_user_fans, 0);
        assertEquals(fans0, text(page, R.id.tv_user_fans));

        click(page, R.id.tv_user_dofollow);
        // A follow shows the followed state and sets the page's fan count to 1. It also sets the
        // viewer's stored favorite count to 1 and the server's followCount for the followed user
        // to 1.
        waitUntil("the follow", () -> app.getString(R.string.info_user_follow_success).equals(lastToastOrNothing()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_user_followed).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_user_dofollow).getVisibility());
        assertEquals(app.getString(R.string.format_user_fans, 1), text(page, R.id.tv_user_fans));
        assertEquals(1, UserManager.getInstance().getUser(app).getFavoriteCount());
        assertEquals(1, serverGet("/api/suser/otherUser/" + other).get("followCount").getAsInt());
        // seen again, the page knows the viewer follows
        assertEquals(View.VISIBLE, open(other).findViewById(R.id.tv_user_followed).getVisibility());

        click(page, R.id.tv_user_followed);
        // An unfollow brings each of those four values back to the first state, with the counts at
        // 0.
        waitUntil("the unfollow", () -> app.getString(R.string.info_user_unfollow_success).equals(lastToastOrNothing()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_user_dofollow).getVisibility());
        assertEquals(fans0, text(page, R.id.tv_user_fans));
        assertEquals(0, UserManager.getInstance().getUser(app).getFavoriteCount());
        assertEquals(0, serverGet("/api/suser/otherUser/" + other).get("followCount").getAsInt());

        // a follow from a page that missed an earlier one: the server's answer
        UserInfoOtherActivity stale = open(other);
        click(stale, R.id.tv_user_dofollow);
        waitUntil("the follow", () -> app.getString(R.string.info_user_follow_success).equals(lastToastOrNothing()));
        click(page, R.id.tv_user_dofollow);
        waitUntil("the refusal", () -> "已关注该用户".equals(lastToastOrNothing()));
    }

    @Test
    public void theirListsAndAMessageToThem() {
        long other = loginWithQQ();
        User them = UserManager.getInstance().getUser(app);
        long me = loginWithQQ();
        // The viewer's id and auth code go into the URLs of the follow and fans lists; the two
        // topic lists carry only the viewed user's id.
        String code = UserManager.getInstance().getAuthCode(app);
        UserInfoOtherActivity page = open(other);

        // Each row holds a view id name, a title string name and the expected URL; the names are
        // turned into ids with getIdentifier.
        String[][] lists = {
                {"tv_user_follow", "desc_user_follow_list", String.format(
                        "file:///android_asset/html/pages/myWatchs.html?userId=%d&loginId=%d&code=%s", other, me, code)},
                {"tv_user_fans", "desc_user_fans_list", String.format(
                        "file:///android_asset/html/pages/myFans.html?userId=%d&loginId=%d&code=%s", other, me, code)},
                {"layout_user_publish_topic", "desc_user_publish_topic",
                        "file:///android_asset/html/pages/topicMy.html?userId=" + other},
                {"layout_user_reply_topic", "desc_user_reply_topic",
                        "file:///android_asset/html/pages/topicMyReply.html?userId=" + other}};
        for (String[] list : lists) {
            click(page, app.getResources().getIdentifier(list[0], "id", app.getPackageName()));
            // Each click starts WebViewActivity with "title" and "url" extras, which are read from
            // the shadow's queue of started activities.
            Intent web = shadowOf(page).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(app.getString(app.getResources().getIdentifier(list[1], "string", app.getPackageName())),
                    web.getStringExtra("title"));
            assertEquals(list[2], web.getStringExtra("url"));
        }

        click(page, R.id.tv_user_send_msg);
        // The chat receives the other user's chat name as "easemobeId" and their id as the long
        // "userId"; 0 is only the default used when the extra is missing.
        MessageChatActivity chat = next(page, MessageChatActivity.class);
        assertEquals(them.getEmName(), chat.getIntent().getStringExtra("easemobeId"));
        assertEquals(other, chat.getIntent().getLongExtra("userId", 0));
        assertEquals(them.getNickName(), text(chat, R.id.tv_title_content));
    }

    @Test
    public void aGuestOrTheUserThemselvesGetNoActions() {
        long self = loginWithQQ();
        // On the viewer's own page the actions are hidden.
        assertEquals(View.GONE, open(self).findViewById(R.id.layout_user_action).getVisibility());

        // A guest sees no actions either. The gold and level shown are compared with the server's
        // record of that user.
        UserManager.getInstance().clearUser(app);
        UserInfoOtherActivity page = open(self);
        assertEquals(View.GONE, page.findViewById(R.id.layout_user_action).getVisibility());
        assertEquals(app.getString(R.string.format_user_gold,
                serverGet("/api/suser/otherUser/" + self).get("gold").getAsInt()), text(page, R.id.tv_user_gold));
        assertEquals(serverGet("/api/suser/otherUser/" + self).get("levelName").getAsString(), text(page, R.id.tv_user_points));
    }

    @Test
    public void anUnknownUser() {
        // For an id the server does not know, the page shows the server's error toast and leaves
        // the title empty.
        UserInfoOtherActivity page = launch(UserInfoOtherActivity.class,
                new Intent(app, UserInfoOtherActivity.class).putExtra("userId", "999999"));
        waitUntil("the answer", () -> "用户不存在".equals(lastToastOrNothing()));
        assertEquals("", text(page, R.id.tv_title_content));
    }
}
