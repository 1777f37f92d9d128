/*
 * Tests the settings screen's own items with Robolectric: the version, the cache size, sharing,
 * rating, the update check and the help guide. Each test launches SettingActivity, clicks one item
 * and checks the toast, popup, dialog or started activity it leads to. Rating relies on the
 * package manager shadow, which is given a market activity. Sharing relies on the popup and toast
 * shadows to show what was displayed.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GuideActivity;
import com.fenbetor.youjiaxing.activity.SettingActivity;

/** Job 12: the settings screen's items (notices, feedback, about and logout have their own tests). */
public class SettingTest extends AccountTestCase {

    @Test
    public void showsTheVersionAndClearsTheCache() throws IOException {
        // A 512 KB file under the volley cache folder makes the shown cache size at least 0.5 M.
        File cached = new File(app.getCacheDir(), "volley/0123456789");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[512 * 1024]);
        }
        SettingActivity settings = launch(SettingActivity.class);
        assertEquals(app.getString(R.string.title_setting), text(settings, R.id.tv_title_content));
        assertEquals("v 1.0", text(settings, R.id.tv_app_version));
        String size = text(settings, R.id.tv_clear_cache);
        // The size needs two decimals and a " M" unit. 512 * 1024 bytes is 0.5 MB, so any value
        // from 0.50 up passes, which leaves room for other cached files.
        assertTrue(size, size.matches("\\d+\\.\\d\\d M") && Float.parseFloat(size.split(" ")[0]) >= 0.5f);

        click(settings, R.id.layout_clear_cache);
        // After clearing, the label reads "0 M" with no decimals, and the file written above is
        // gone.
        assertEquals("0 M", text(settings, R.id.tv_clear_cache));
        assertFalse(cached.exists());
    }

    @Test
    public void sharesTheAppToQQAndWeibo() {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.layout_app_share);
        View menu = popup();
        assertEquals(app.getString(R.string.desc_app_share), text(menu, R.id.tv_header));
        click(menu, R.id.tv_share_qq);
        waitUntil("the QQ share", () -> lastToastOrNothing() != null);
        // The QQ share is awaited through the first toast, which must be the share-success text.
        assertEquals(app.getString(R.string.error_share_successed), lastToast());

        // Weibo takes the share; the app's Weibo callbacks are empty, so nothing is shown
        click(settings, R.id.layout_app_share);
        View second = popup();
        // Toasts are reset so the QQ toast above cannot be mistaken for one from the Weibo share.
        ShadowToast.reset();
        click(second, R.id.tv_share_sina);
        runFor(500);
        assertNull(lastToastOrNothing());
        // Choosing Weibo closes the share popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void ratingOpensTheMarketOrSaysThereIsNone() {
        // With checkActivities on, an intent that no activity can handle is refused; the screen
        // reports that with its no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingActivity settings = launch(SettingActivity.class);
        assertEquals("手机未安装应用市场", toastOnClick(settings, R.id.layout_app_score));

        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("com.example.market", "com.example.market.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // Once an activity accepts ACTION_VIEW with the market scheme in the default category, no
        // toast is shown. The started intent asks for the app's details by package name.
        assertNull(toastOnClick(settings, R.id.layout_app_score));
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.fenbetor.youjiaxing"), rate.getData());
    }

    @Test
    public void theUpdateCheckSaysThisIsTheNewestVersion() {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.layout_app_update_version);
        waitUntil("the answer", () -> lastToastOrNothing() != null);
        assertEquals(app.getString(R.string.desc_newest_version), lastToast());
        // Once the answer is shown, the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());      // the loading dialog
    }

    @Test
    public void useHelpShowsTheGuideAndComesBack() {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.layout_use_help);
        GuideActivity guide = next(settings, GuideActivity.class);
        assertTrue(guide.getIntent().getBooleanExtra("useHelp", false));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // The pager is moved straight to its last page, where the start button is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        click(guide, R.id.btn_guide_start);
        assertTrue(guide.isFinishing());
        // Opened with "useHelp", the guide just finishes and returns to settings, starting no
        // other activity.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
