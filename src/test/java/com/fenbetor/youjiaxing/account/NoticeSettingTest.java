/*
 * Tests the notice switches. After clearing, every switch starts checked, and each click is
 * written to ApiNoticeSetting at once. The stored values decide which pushed notices reach the
 * NotificationManager. The first test queues notices on the test server and counts posted
 * notifications through the Robolectric shadow. The second test relaunches the screen to check the
 * saved state, and checks that the main switch enables or disables the four switches in
 * SUB_SWITCHES.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;

import cn.com.renvetra.net.api.ApiNoticeSetting;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.NoticeSettingActivity;
import com.fenbetor.youjiaxing.activity.SettingActivity;

/** Job 10: the notice switches, kept where the notifier reads them. */
public class NoticeSettingTest extends AccountTestCase {

    /**
     * These are the four switches that depend on the main switch; the main switch itself is not in
     * the list.
     */
    private static final int[] SUB_SWITCHES = {R.id.check_illegal_notice, R.id.check_lincence_notice,
            R.id.check_inspection_notice, R.id.check_social_notice};

    @Test
    public void theSwitchesDecideWhichPushedNoticesAreShown() {
        long me = loginWithQQ();
        // Clearing the stored settings makes every switch start checked, as the loop below
        // asserts.
        new ApiNoticeSetting().clearNoticeSetting(app);
        NoticeSettingActivity notices = openNoticeSettings();
        assertEquals(app.getString(R.string.title_notice_setting), text(notices, R.id.tv_title_content));
        for (int id : new int[]{R.id.check_total_notice, R.id.check_illegal_notice, R.id.check_lincence_notice,
                R.id.check_inspection_notice, R.id.check_social_notice}) {
            assertTrue(((CheckBox) notices.findViewById(id)).isChecked());
        }

        click(notices, R.id.check_illegal_notice);
        assertFalse(new ApiNoticeSetting().getIllegalNotice(app));
        notices.finish();

        // a traffic violation notice is not shown; a licence notice is
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current count is a baseline, so only notifications posted after this point are
        // compared.
        int shown = shadowOf(manager).size();
        // "wf" is the kind the illegal switch turned off above, and "licenseLimited" is the
        // licence kind; only the second may add a notification.
        server.queueNotice(me, "pub", "wf", "您的车辆有一条新的违章记录");
        server.queueNotice(me, "pub", "licenseLimited", "您的驾驶证即将到期");
        waitUntil("the licence notice", () -> shadowOf(manager).size() == shown + 1);
        // Running one more second after the wait gives the first notice time to arrive too, so a
        // notification it wrongly posted would break the count.
        runFor(1000);
        assertEquals(shown + 1, shadowOf(manager).size());

        // the main switch off: nothing is shown
        notices = openNoticeSettings();
        click(notices, R.id.check_total_notice);
        assertFalse(new ApiNoticeSetting().getTotalNotice(app));
        notices.finish();
        // With the main switch off, even the licence kind, which is still on by itself, must add
        // nothing; the count stays at shown + 1.
        server.queueNotice(me, "pub", "licenseLimited", "您的行驶证即将到期");
        runFor(1000);
        assertEquals(shown + 1, shadowOf(manager).size());
    }

    @Test
    public void theSavedSwitchesAreShownAgain() {
        new ApiNoticeSetting().clearNoticeSetting(app);
        NoticeSettingActivity notices = launch(NoticeSettingActivity.class);
        click(notices, R.id.check_social_notice);
        // Social is turned off before the main switch, so after the relaunch each switch shows it
        // kept its own value while the main switch is off.
        click(notices, R.id.check_total_notice);

        notices = launch(NoticeSettingActivity.class);
        assertFalse(((CheckBox) notices.findViewById(R.id.check_total_notice)).isChecked());
        assertFalse(((CheckBox) notices.findViewById(R.id.check_social_notice)).isChecked());
        assertTrue(((CheckBox) notices.findViewById(R.id.check_illegal_notice)).isChecked());
        for (int id : SUB_SWITCHES) {
            // While the main switch is off the four switches are disabled; turning it back on
            // enables all four.
            assertFalse(notices.findViewById(id).isEnabled());
        }
        click(notices, R.id.check_total_notice);
        for (int id : SUB_SWITCHES) {
            assertTrue(notices.findViewById(id).isEnabled());
        }
    }

    private NoticeSettingActivity openNoticeSettings() {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.layout_notice_switch);
        return next(settings, NoticeSettingActivity.class);
    }
}
