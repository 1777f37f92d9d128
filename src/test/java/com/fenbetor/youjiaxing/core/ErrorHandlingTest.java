/*
 * Checks that MainActivity and a tab fragment turn failures into the same user-facing text. One
 * test points the app at an unreachable address so that the home tab's first load really fails. It
 * then feeds each Volley error subclass to volleyResponseHandle on both the activity and the home
 * fragment and compares each toast with its string resource. The other test signs in, then revokes
 * the auth code on the server so that the me tab's refresh is answered with code 150. After that
 * it drives serviceResponseHandle directly with the other codes.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.renvetra.net.config.UrlConstant;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.BaseFragment;

/**
 * Job 18: the shared error handling of BaseActivity and BaseFragment, for the server's codes and
 * for Volley's error types.
 */
public class ErrorHandlingTest extends AppTestCase {

    @Test
    public void eachVolleyErrorShowsItsText() {
        // the app with its server out of reach
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        MainActivity main = launch(MainActivity.class);
        String noConnection = main.getString(R.string.error_noconnection);
        // The real failure path is observed first: a refused connection on port 1 surfaces as the
        // no-connection text.
        waitUntil("the home tab's error", () -> noConnection.equals(lastToastOrNothing()));

        // The two arrays are paired by index: the error at position i must produce the string at
        // position i, and the plain VolleyError falls through to the unknown-error text.
        VolleyError[] errors = {new ServerError(), new TimeoutError(), new ParseError(), new NetworkError(),
                new NoConnectionError(), new AuthFailureError(), new VolleyError()};
        int[] texts = {R.string.error_server, R.string.error_timeout, R.string.error_parse, R.string.error_network,
                R.string.error_noconnection, R.string.error_auth, R.string.error_unknow};
        // Tabs are registered under the tag TabHost plus their index, so TabHost0 is the home
        // fragment.
        BaseFragment home = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("TabHost0");
        for (int i = 0; i < errors.length; i++) {
            // Each error goes through both handlers in turn, holding the activity and the fragment
            // to the same mapping.
            main.volleyResponseHandle(errors[i]);
            assertEquals(main.getString(texts[i]), lastToast());
            home.volleyResponseHandle(errors[i]);
            assertEquals(main.getString(texts[i]), lastToast());
        }
    }

    @Test
    public void eachServerCodeShowsWhatItSays() {
        // a signed-in user whose code the server no longer knows: the me tab's refresh answers 150
        loginWithQQ();
        // Logging out through the server's API invalidates the code while the app still holds it.
        Http.get("/api/user/logout?code=" + UserManager.getInstance().getAuthCode(app));
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        // Code 150 shows the not-login text and also starts LoginActivity, which next then picks
        // up.
        waitUntil("the 150 reply", () -> main.getString(R.string.error_not_login).equals(lastToastOrNothing()));
        next(main, LoginActivity.class);

        // the other branches, on a screen and on a tab: a server fault, the server's own text, the rest
        BaseFragment me = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("TabHost3");
        // Code 100 is shown as a server fault whatever text comes with it, here the placeholder x.
        main.serviceResponseHandle(100, "x");
        assertEquals(main.getString(R.string.error_server), lastToast());
        me.serviceResponseHandle(100, "x");
        assertEquals(main.getString(R.string.error_server), lastToast());
        // For other codes such as 20, the server's own message is shown as is.
        main.serviceResponseHandle(20, "暂无数据");
        assertEquals("暂无数据", lastToast());
        // Code 401 differs by caller: the fragment toasts the message, while the activity puts it
        // in a dialog's tv_content view.
        me.serviceResponseHandle(401, "信息卡已解绑");
        assertEquals("信息卡已解绑", lastToast());
        main.serviceResponseHandle(401, "信息卡已解绑");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("信息卡已解绑", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // On the activity, 150 ignores the server's text, shows the not-login string and opens
        // LoginActivity again.
        main.serviceResponseHandle(150, "请先登录");
        assertEquals(main.getString(R.string.error_not_login), lastToast());
        next(main, LoginActivity.class);
    }
}
