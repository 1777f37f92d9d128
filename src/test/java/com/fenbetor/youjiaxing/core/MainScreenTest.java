/*
 * Covers MainActivity's shell and the state it keeps across starts. The tab test clicks each radio
 * button and checks the TabHost index, the visible fragment under its tag and the button text
 * colours. It then checks the unread dot when logged out and the exit on a second back press. The
 * weather test fixes the location, compares the shown weather with the server's reply, and
 * restarts against an unreachable server to see the saved values. The rest check the find tab's
 * entries, and that login and logout change the me tab's title and whether a push to the user's
 * alias is accepted.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.net.URLEncoder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.renvetra.net.config.UrlConstant;
import cn.jpush.android.api.JPushInterface;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.SettingActivity;
import com.fenbetor.youjiaxing.activity.UnRealizedActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.TabBBSFragment;
import com.fenbetor.youjiaxing.fragment.TabFindFragment;
import com.fenbetor.youjiaxing.fragment.TabHomeFragment;
import com.fenbetor.youjiaxing.fragment.TabMeFragment;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/**
 * Jobs 2, 3, 4, 10 and 17: the main screen's tabs, unread dot and exit; the weather of the
 * located city, kept for the next start; the update check; the find tab; login and logout reaching
 * the tabs, and the push alias set at login.
 */
public class MainScreenTest extends AppTestCase {

    @Test
    public void theRadioGroupSwitchesTheFourTabsAndBackTwiceLeaves() {
        // buildActivity().setup() is used instead of launch so the test keeps the controller and
        // can pause and resume the activity later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        int[] buttons = {R.id.rb_tab_home, R.id.rb_tab_bbs, R.id.rb_tab_find, R.id.rb_tab_me};
        Class<?>[] fragments = {TabHomeFragment.class, TabBBSFragment.class, TabFindFragment.class, TabMeFragment.class};
        // The selected button's text takes color_text_5 and every other button color_text_2.
        int checked = main.getResources().getColor(R.color.color_text_5);
        int unchecked = main.getResources().getColor(R.color.color_text_2);
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(i, tabs.getCurrentTab());
            // Each tab's fragment is found under the tag TabHost plus its index and must be of the
            // expected class and visible.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("TabHost" + i);
            assertTrue(fragments[i].isInstance(shown) && shown.isVisible());
            for (int b = 0; b < buttons.length; b++) {
                assertEquals(b == i ? checked : unchecked, ((TextView) main.findViewById(buttons[b])).getCurrentTextColor());
            }
        }

        // the unread dot is no one's when logged out
        main.refreshUnReadUI(true);
        // The dot is asked for and the activity is paused and resumed; with nobody logged in, it
        // must still end up gone.
        screen.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.iv_unread_count).getVisibility());

        // The first back press only warns with a toast and leaves the activity running; the second
        // one finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.error_exit_app_click_again), lastToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLocatedCitysWeatherIsShownAndKeptForTheNextStart() throws IOException {
        // locateAtXian fixes the device's location; the located city is both shown and saved under
        // the location_city preference.
        locateAtXian();
        MainActivity main = launch(MainActivity.class);
        waitUntil("the weather", () -> "西安市".equals(text(main, R.id.tv_city_info_name)));
        assertEquals("西安市", SharedPreferencesUtils.getStringPreference(app, "location_city", null));
        // The expected values come from the server's weather reply for the same city, taking the
        // first entry of weatherData.
        JsonObject today = Http.get("/api/weather?city=" + URLEncoder.encode("西安市", "UTF-8")).getAsJsonArray("weatherData").get(0).getAsJsonObject();
        assertEquals(today.get("temperature").getAsString(), text(main, R.id.tv_city_info_temperature));
        assertEquals(today.get("wind").getAsString(), text(main, R.id.tv_city_info_wind));
        // The whole block's shown texts are kept to compare with the next start.
        String shown = shownTexts(main.findViewById(R.id.layout_city_info));

        // the update check found nothing to offer
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the next start, before any reply: the kept weather
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        // Port 1 refuses the connection, so no fresh weather can replace what the new activity
        // reads from its saved values.
        MainActivity next = launch(MainActivity.class);
        assertEquals(shown, shownTexts(next.findViewById(R.id.layout_city_info)));
    }

    @Test
    public void theFindTabsEntriesOpenTheNotYetAvailablePage() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_find);
        // Each of these entries leads to UnRealizedActivity; next takes each start, so every click
        // is checked on its own.
        int[] entries = {R.id.tv_hot_activity_more, R.id.tv_vehicle_service_yxhp, R.id.tv_vehicle_service_bhlhp,
                R.id.tv_vehicle_service_bhlxsz, R.id.tv_vehicle_service_bhljybz, R.id.tv_vehicle_service_jdcjyyy,
                R.id.tv_driving_licence_service_hzbz, R.id.tv_driver_license_service_jszcx, R.id.tv_driving_licence_service_ksyy};
        for (int entry : entries) {
            click(main, entry);
            next(main, UnRealizedActivity.class);
        }
    }

    @Test
    public void loginAndLogoutReachTheTabsAndLoginSetsThePushAlias() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        // The me tab is opened before login, so its title must update on a tab that is already
        // showing.
        long me = loginWithQQ();
        assertEquals(UserManager.getInstance().getUser(app).getNickName(), text(main, R.id.tv_title_content));
        // A push addressed to the user id as alias is accepted once login has set that alias.
        assertTrue(JPushInterface.sendMessage(String.valueOf(me), "{\"message\":\"新\"}"));
        click(main, R.id.iv_settings);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.btn_logout);
        ListView confirm = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // Position 1 of the popup list is taken as the logout confirmation.
        confirm.performItemClick(null, 1, 0);
        next(settings, LoginActivity.class);
        // After logout, the me tab's title falls back to the desc_tab_me string.
        assertEquals(main.getString(R.string.desc_tab_me), text(main, R.id.tv_title_content));
        // Logout drops the alias, so the same push is no longer accepted.
        assertFalse(JPushInterface.sendMessage(String.valueOf(me), "{\"message\":\"新\"}"));
    }
}
