package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.RegisterActivity;
import com.fenbetor.youjiaxing.util.MD5;

/** What the account and settings tests share: sign-in overrides, popups, dialogs, server reads. */
public abstract class AccountTestCase extends AppTestCase {

    /** Sign-in settings a test overrode (qq.result=cancel...) are dropped after it. */
    @After
    public void clearSignInOverrides() {
        // Runs after every test. stringPropertyNames returns a set not backed by the properties,
        // so clearing keys inside the loop is allowed.
        for (String key : System.getProperties().stringPropertyNames()) {
            // matches needs the whole key to fit: "qq.result" matches, a bare "qq" does not.
            if (key.matches("(qq|sina|wechat)\\..+")) {
                System.clearProperty(key);
            }
        }
    }

    /** Runs the main looper for millis of real time: for replies that must not come. */
    protected static void runFor(long millis) {
        // Unlike waitUntil, it never returns early. It runs the full time, so a late reply would
        // have shown by the end.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new phone number no account has yet. */
    protected static String newMobile() {
        // The last eight digits of nanoTime, zero-padded, always 11 digits: 123456789 gives
        // "13923456789" and 5 gives "13900000005".
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Registers a new phone account through the register screen, as a user would; its mobile. */
    protected String registerWithPhone(String password) {
        String mobile = newMobile();
        RegisterActivity register = launch(RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        type(register, R.id.edit_register_name, mobile);
        type(register, R.id.edit_register_psw, password);
        click(register, R.id.tv_verify_code_get);
        // The stub server records the code it would have texted; the test reads it there.
        waitUntil("the SMS code", () -> server.smsCode(mobile) != null);
        type(register, R.id.edit_verify_code, server.smsCode(mobile));
        click(register, R.id.btn_register);
        waitUntil("the registration", register::isFinishing);
        return mobile;
    }

    /** Clicks the view and returns the toast the click shows, or null when it shows none. */
    protected static String toastOnClick(Activity activity, int id) {
        // Reset so a toast from an earlier step is not taken as this click's.
        ShadowToast.reset();
        click(activity, id);
        return lastToastOrNothing();
    }

    /** Same, for a view of a fragment or popup. */
    protected static String toastOnClick(View root, int id) {
        ShadowToast.reset();
        click(root, id);
        return lastToastOrNothing();
    }

    /** The content of the popup the screen showed last. */
    protected View popup() {
        // The latest popup in the whole app, not one tied to a screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", popup);
        return popup.getContentView();
    }

    /** Taps item pos of a CommonMenuPopupView's list (below its header). */
    protected static void clickMenuItem(View popup, int pos) {
        ListView list = (ListView) popup.findViewById(R.id.listview);
        // List positions count header rows, so item 0 sits at getHeaderViewsCount().
        int position = pos + list.getHeaderViewsCount();
        // The view passed is built fresh from the adapter, not the one on screen. The position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the ConfirmDialog shown last, or null when none is showing. */
    protected static String confirmDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked too.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        return content == null ? null : content.getText().toString();
    }

    /** GET of an /app/... path on the stub server, as JSON: what the server keeps. */
    protected static JsonObject serverGet(String path) {
        return serverCall("GET", path, null);
    }

    /** The server's answer to a phone login (as another device makes it): 0 when the password is the one the app sent. */
    protected static int phoneLogin(String mobile, String password) {
        // The password goes out MD5-hashed, as the app sends it. The JSON is built by
        // concatenation, so mobile and password must hold no quote or backslash.
        return serverCall("POST", "/api/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\""
                + MD5.encodeMD5String(password) + "\"}").get("retCode").getAsInt();
    }

    private static JsonObject serverCall(String method, String path, String json) {
        try {
            // NO_PROXY keeps this call direct, off the http proxy the app's requests go through.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app" + path)
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, which becomes an
            // AssertionError.
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
