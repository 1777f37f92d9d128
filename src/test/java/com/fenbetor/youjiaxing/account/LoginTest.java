/*
 * Exercises the login screen's QQ and Weibo buttons against the StubServer, steering its sign-in
 * answers through qq., sina. and wechat. system properties that AccountTestCase clears after each
 * test. Successful logins must store the server's profile in UserManager and sign into chat, while
 * cancelled, refused or unreachable ones leave no user. The WeChat button only opens
 * UnRealizedActivity. WXEntryActivity is driven through askWeChat, with the WeChat URLs in
 * AuthConstants pointed at the test server and its result caught by a broadcast receiver.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.thirdparty.AuthConstants;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;
import cn.jpush.android.api.JPushInterface;
import com.easemob.chat.EMChatManager;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.UnRealizedActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Job 1: QQ, Weibo and WeChat sign-in from the login screen. */
public class LoginTest extends AccountTestCase {

    @Test
    public void qqLoginStoresTheServersProfileAndSignsIntoChat() {
        // nanoTime makes each run a new openid, and so a new account; the nickname must come back
        // in the stored profile.
        System.setProperty("qq.openid", "qq-login-" + System.nanoTime());
        System.setProperty("qq.nickname", "灞桥车友");
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(app.getString(R.string.desc_button_login), text(login, R.id.tv_title_content));

        click(login, R.id.tv_login_qq);
        waitUntil("the QQ login", login::isFinishing);

        // Success finishes the screen with RESULT_OK and the success toast.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(app.getString(R.string.error_login_successed), lastToast());
        User user = UserManager.getInstance().getUser(app);
        assertEquals("灞桥车友", user.getNickName());
        // Sex and area come from the server's profile, not from anything set here; the QQ login
        // stores login type 1 and the Weibo one 2.
        assertEquals("1", user.getSex());                 // 男
        assertEquals("陕西西安", user.getArea());
        assertEquals("1", user.getLoginType());
        // Chat sign-in finishes asynchronously, so the test polls until the stored user's chat
        // name is the current chat user.
        waitUntil("the chat login", () -> user.getEmName().equals(EMChatManager.getInstance().getCurrentUser()));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void sinaLoginTakesTheWeiboProfile() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_sina);
        waitUntil("the Weibo login", login::isFinishing);

        User user = UserManager.getInstance().getUser(app);
        // The expected values come from the server's Weibo profile answer.
        assertEquals("长安自驾客", user.getNickName());
        assertEquals("2", user.getSex());                 // f
        assertEquals("2", user.getLoginType());
        assertTrue(user.getPhoto().endsWith("/caricon/sina_5832046719.jpg"));
        waitUntil("the chat login", () -> user.getEmName().equals(EMChatManager.getInstance().getCurrentUser()));
    }

    @Test
    public void aCancelledOrRefusedSignInStoresNoUser() {
        // Each pair sets one result property, and its prefix picks which button is clicked.
        String[][] cases = {{"qq.result", "cancel"}, {"qq.result", "error"},
                {"sina.result", "cancel"}, {"sina.result", "error"}};
        for (String[] c : cases) {
            // The user is cleared every round, so isLogin being false shows the failure stored
            // none.
            UserManager.getInstance().clearUser(app);
            System.setProperty(c[0], c[1]);
            LoginActivity login = launch(LoginActivity.class);
            click(login, c[0].startsWith("qq") ? R.id.tv_login_qq : R.id.tv_login_sina);
            // confirmDialogText stays null until a ConfirmDialog is showing.
            waitUntil(c[0] + "=" + c[1], () -> confirmDialogText() != null);

            assertEquals(app.getString(R.string.error_login_failed), confirmDialogText());
            assertFalse(login.isFinishing());
            assertFalse(UserManager.getInstance().isLogin(app));
            // The property is cleared and the dialog dismissed so the next round starts clean and
            // its wait cannot see this dialog, since confirmDialogText checks isShowing.
            System.clearProperty(c[0]);
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void anUnreachableServerLeavesTheUserLoggedOut() {
        UserManager.getInstance().clearUser(app);
        // Port 1 on localhost is used so the login request cannot reach a server, which must give
        // the no-connection toast.
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_qq);
        waitUntil("the error", () -> lastToastOrNothing() != null);

        assertEquals(app.getString(R.string.error_noconnection), lastToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLogin(app));
    }

    @Test
    public void theWeChatButtonOpensThePlaceholder() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_weixin);

        // next fails unless the placeholder screen was the one started.
        UnRealizedActivity placeholder = next(login, UnRealizedActivity.class);
        assertEquals(app.getString(R.string.desc_tips), text(placeholder, R.id.tv_title_content));
    }

    @Test
    public void weChatsAnswerIsTurnedIntoLoginInfoAndBroadcast() {
        String host = "http://127.0.0.1:" + server.getPort();
        // WeChat's token and user-info URLs are sent to the test server's /sns paths for this
        // test.
        AuthConstants.WECHAT_ACCESS_TOKEN = host + "/sns/oauth2/access_token";
        AuthConstants.WECHAT_USER_INFO = host + "/sns/userinfo";
        List<LoginInfo> received = new ArrayList<LoginInfo>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add((LoginInfo) intent.getSerializableExtra("logininfo"));
            }
        };
        // Each broadcast's "logininfo" extra is recorded, and a missing extra is recorded as null.
        app.registerReceiver(receiver, new IntentFilter("com.happigo.gold60s.wxauth"), Context.RECEIVER_NOT_EXPORTED);

        WXEntryActivity entry = askWeChat();
        waitUntil("the broadcast", () -> !received.isEmpty());
        LoginInfo info = received.get(0);
        // The expected fields come from the test server's userinfo answer.
        assertEquals("o6_bmjrPTlm6_2sgVt7hMZOPfL2M", info.getUid());
        assertEquals("古城车主", info.getNickName());
        assertEquals("1", info.getGender());
        assertEquals("西安", info.getCity());
        assertTrue(entry.isFinishing());

        // WeChat's server unreachable: the broadcast carries no LoginInfo
        received.clear();
        // Only the token URL is moved to port 1, so the failure is seen as a broadcast with no
        // LoginInfo.
        AuthConstants.WECHAT_ACCESS_TOKEN = "http://127.0.0.1:1/sns/oauth2/access_token";
        entry = askWeChat();
        waitUntil("the failure broadcast", () -> !received.isEmpty());
        assertNull(received.get(0));

        // the user cancels in WeChat: the screen closes with no broadcast
        received.clear();
        System.setProperty("wechat.result", "cancel");
        entry = askWeChat();
        // Real time passes with no condition to wait on, because this case must show that no
        // broadcast ever comes.
        runFor(1000);
        assertTrue(entry.isFinishing());
        assertTrue(received.isEmpty());
        // Unregistered here because the receiver was registered on the application context for
        // this test.
        app.unregisterReceiver(receiver);
    }

    /** Sends WeChat a sign-in request; WeChat answers by starting the app's WXEntryActivity. */
    private WXEntryActivity askWeChat() {
        // Registers with the app's WeChat id and sends an auth request with the user-info scope.
        IWXAPI api = WXAPIFactory.createWXAPI(app, AuthConstants.APP_ID_WECHAT, false);
        api.registerApp(AuthConstants.APP_ID_WECHAT);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
        // The activity the application started last is taken as WeChat's answer and used to build
        // WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }
}
