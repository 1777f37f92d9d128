package com.fenbetor.youjiaxing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.thirdparty.AuthConstants;
import com.baidu.location.LocationClient;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import server.StubServer;

/**
 * Runs the app under Robolectric against the stub server: the server is started once, the app is
 * pointed at it through its own setting (UrlConstant.ROOT_URL) and the fixed hosts the code names
 * reach it through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test in the JVM; the first test's setup starts it.
     */
    protected static StubServer server;
    /**
     * Counts QQ logins across all tests, so each nickname differs.
     */
    private static int users;

    protected Context app;

    @Before
    public void pointTheAppAtTheStubServer() {
        if (server == null) {
            // Port 0 asks for any port; getPort() reports the one actually used.
            server = StubServer.start(0);
        }
        String host = "http://127.0.0.1:" + server.getPort();
        // Reset before every test, since some tests overwrite it (the unreachable-server login,
        // for one).
        UrlConstant.ROOT_URL = host + "/app";
        AuthConstants.SINA_AUTH_USER = host + "/2/users/show.json";
        // The app's requests to fixed outside hosts go through this proxy to the stub server. The
        // tests' own calls pass Proxy.NO_PROXY to bypass it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        // -Dlog=true sends the app's android.util.Log output to stdout.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
    }

    /** Places the device at Xi'an's bell tower, the address Android's geocoder gives for it. */
    protected void locateAtXian() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.2611);
        location.setLongitude(108.9423);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("陕西省");
        address.setLocality("西安市");
        address.setSubLocality("碑林区");
        address.setThoroughfare("东大街");
        // The geocoder LocationClient uses, so any coordinates now resolve to this one address.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time as on a device, until the
     * condition holds (network replies included).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 30 s real-time limit. Each round advances the looper 10 ms, then sleeps 10 ms so that
        // network threads can post their replies.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idleFor(10);
            // Checked only after an idle step, so even a condition that is already true runs the
            // looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, for the app's delayed messages. */
    protected static void idleFor(long millis) {
        // Runs the messages due within the span on the looper's fake clock, without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out.
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The screen the given one started last, brought up as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the recorded intent: a second call on the same screen sees the next one, or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Compares class names so that a failure reports which screen was started instead.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        // A new activity built from the started intent, so it receives its extras. The from screen
        // is left as it was.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // idle() runs only messages due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String lastToastOrNothing() {
        Toast toast = ShadowToast.getLatestToast();
        // The null check makes "no toast" read as null.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Every text the screen shows, in layout order: what a user reads on it. */
    protected static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString().trim();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is followed by " | ", and trim drops only the last space: "a | b | "
            // becomes "a | b |".
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Logs a new user in through the login screen's QQ button (the QQ sign-in stand-in gives a
     * fresh account each time), as a user would; returns the user's id on the stub server.
     */
    protected long loginWithQQ() {
        // The counter and nanoTime together make the openid new, so the stub server makes a new
        // account on each call.
        users++;
        System.setProperty("qq.openid", "openid-" + System.nanoTime() + "-" + users);
        System.setProperty("qq.nickname", "车友" + users);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_qq);
        // The screen finishes only on success. A failed login waits out the 30 s and then fails
        // the test.
        waitUntil("the QQ login", login::isFinishing);
        assertNotNull(UserManager.getInstance().getAuthCode(app));
        return UserManager.getInstance().getUserId(app);
    }
}
