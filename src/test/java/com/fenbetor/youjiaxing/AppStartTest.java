/*
 * Drives the app's first start under Robolectric from start to finish. The app's own URL setting
 * screen points it at the StubServer. The launcher intent then starts the splash, which saves
 * three picture URLs and, after its delay, opens the guide pages. The guide's start button leads
 * to the main screen, which must fill with weather, recommendations and adverts before each tab is
 * clicked. A second launcher start must skip the guide, and a separate test checks that back on
 * the splash starts nothing. SCREENS, read once, turns on the text dump and screenshots in show.
 */
package com.fenbetor.youjiaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.renvetra.net.config.UrlConfigActivity;
import cn.com.renvetra.net.config.UrlConstant;
import com.fenbetor.youjiaxing.activity.GuideActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.SplashActivity;
import com.fenbetor.youjiaxing.adapter.BannerAdapter;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/**
 * The app's start, as Android runs it from the launcher, against the stub server. With
 * -Dscreens=DIR (the README's start command) it also prints what each screen shows and saves a
 * screenshot of each there.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    /**
     * Null when the property is absent, and then show returns at once, so ordinary runs write no
     * files.
     */
    private static final String SCREENS = System.getProperty("screens");

    @Test
    public void startsFromTheLauncherToTheMainScreenFilledByTheServer() throws IOException {
        // Location and geocoder answer are set before any screen starts, because the main screen's
        // city name is later expected to be this locality.
        locateAtXian();

        // The app's own setting screen points it at the stub server.
        UrlConfigActivity config = launch(UrlConfigActivity.class);
        show("url-config", config);
        ((EditText) config.findViewById(R.id.config_url)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.config_port)).setText(String.valueOf(server.getPort()));
        ((EditText) config.findViewById(R.id.config_api_root)).setText("app");
        config.onConfigOk(null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/app", UrlConstant.ROOT_URL);

        // The same launcher intent is reused for the second start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = launch(SplashActivity.class, launcher);
        show("splash", splash);
        // picture returns null until the splash has stored that key, so this waits for all three
        // server answers to be saved.
        waitUntil("the three config pictures", () -> picture("img_weather") != null
                && picture("img_group") != null && picture("img_user") != null);
        // The saved URL must be built on the test server's own host and port.
        assertTrue(picture("img_user").startsWith("http://127.0.0.1:" + server.getPort() + "/caricon/"));

        // Advances the main looper's clock 2000 ms without real waiting, so the splash's delayed
        // start fires; next then fails if nothing, or another class, was started.
        idleFor(2000);
        GuideActivity guide = next(splash, GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // Smooth scroll is off so each page switch happens at once before the screenshot.
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            show("guide-" + page, guide);
        }
        click(guide, R.id.btn_guide_start);

        MainActivity main = next(guide, MainActivity.class);
        ListView home = (ListView) main.findViewById(R.id.listView);
        // Passes only after location, geocoding and the weather reply have all reached the screen.
        waitUntil("the weather", () -> "西安市".equals(text(main, R.id.tv_city_info_name)));
        // The adapter count includes header views, so this holds only once at least one real row
        // has arrived.
        waitUntil("the hot recommendations", () -> home.getAdapter().getCount() > home.getHeaderViewsCount());
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
        // A click listener on the banner view at position 3 is taken as the sign that the adverts
        // are bound.
        waitUntil("the adverts", () -> ((BannerAdapter) banner.getAdapter()).getView(3, null, banner).hasOnClickListeners());
        assertNotNull(SharedPreferencesUtils.getStringPreference(main, "weather", null));
        show("main-home", main);

        int[] tabs = {R.id.rb_tab_bbs, R.id.rb_tab_find, R.id.rb_tab_me};
        String[] names = {"bbs", "find", "me"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // The condition is already true, so this only runs the looper one 10 ms step before
            // the screenshot.
            waitUntil("tab " + names[i], () -> true);
            show("main-" + names[i], main);
        }

        // the next start goes straight to the main screen
        SplashActivity again = launch(SplashActivity.class, launcher);
        // The first run finished the guide, so next fails if the splash starts GuideActivity again
        // instead of MainActivity.
        idleFor(2000);
        next(again, MainActivity.class);
    }

    @Test
    public void backDuringTheSplashLeavesTheApp() {
        // setup creates, starts and resumes the splash from the launcher intent.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idleFor(2000);
        // After leaving and 2000 ms of looper time, the splash's delayed start must not have
        // fired.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Null default, so a missing key reads as null.
     */
    private String picture(String key) {
        return SharedPreferencesUtils.getStringPreference(app, key, null);
    }

    /**
     * Waits one looper step, prints the visible texts, draws the decor view into a bitmap of its
     * size and writes NAME.png into SCREENS, creating the directory if needed.
     */
    private static void show(String name, Activity activity) throws IOException {
        if (SCREENS == null) {
            return;
        }
        waitUntil("images", () -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + shownTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(SCREENS);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
