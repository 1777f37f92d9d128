/*
 * Tests logging out from the settings screen by checking the account state the app keeps and the
 * services it signs out of. Each test first logs in by QQ, Weibo or phone, then uses
 * SettingActivity's logout button and its confirmation popup. It then checks that LoginActivity
 * follows and that the stored user, push, chat and server session are gone. A guest sees no logout
 * button. logOut repeats the same path without checking the popup.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import cn.com.renvetra.net.thirdparty.AccessTokenKeeper;
import cn.jpush.android.api.JPushInterface;
import com.easemob.chat.EMChatManager;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.SettingActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Job 5: logout from the settings screen. */
public class LogoutTest extends AccountTestCase {

    @Test
    public void logoutEndsTheSessionEverywhereAndShowsTheLoginScreen() {
        loginWithQQ();
        // The auth code is read before logout, because logout clears the stored user; the last
        // check queries the server with it.
        String code = UserManager.getInstance().getAuthCode(app);
        // Waiting for the chat user first means the later null check shows a logout, not a login
        // that had not finished.
        waitUntil("the chat login", () -> EMChatManager.getInstance().getCurrentUser() != null);

        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_logout);
        View menu = popup();
        assertEquals(app.getString(R.string.desc_logout_confirm), text(menu, R.id.tv_header));
        // Item 0 of the popup is taken as the confirm action; the header check above makes sure
        // this is the logout popup.
        clickMenuItem(menu, 0);

        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(UserManager.getInstance().isLogin(app));
        assertEquals(-1, UserManager.getInstance().getUserId(app));
        assertTrue(JPushInterface.isPushStopped(app));
        // The chat and server logouts are waited for because they finish after the screen change.
        // The server query with the old code must answer retCode 150.
        waitUntil("the chat logout", () -> EMChatManager.getInstance().getCurrentUser() == null);
        waitUntil("the server logout", () -> serverGet("/api/suser?code=" + code).get("retCode").getAsInt() == 150);
    }

    @Test
    public void aWeiboUsersTokenIsRevokedAndAPhoneUserLogsOutToo() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_sina);
        waitUntil("the Weibo login", login::isFinishing);
        // After the Weibo button the stored user carries login type "2", and the stored token's
        // uid must be that Weibo account's.
        assertEquals("2", UserManager.getInstance().getUser(app).getLoginType());
        assertEquals("5832046719", AccessTokenKeeper.readAccessToken(app).getUid());
        logOut();
        // The revoke shows as the stored token's uid becoming empty.
        waitUntil("the revoke", () -> AccessTokenKeeper.readAccessToken(app).getUid().isEmpty());

        registerWithPhone("qinling88");
        assertTrue(UserManager.getInstance().isLogin(app));
        logOut();
        assertFalse(UserManager.getInstance().isLogin(app));
    }

    @Test
    public void aGuestHasNoLogoutButton() {
        UserManager.getInstance().clearUser(app);
        SettingActivity settings = launch(SettingActivity.class);
        // clearUser leaves no logged-in user, so the logout button is GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
    }

    private void logOut() {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_logout);
        clickMenuItem(popup(), 0);
        next(settings, LoginActivity.class);
    }
}
