/*
 * Opens the feedback and about-us screens through openFromSettings, which clicks a settings row
 * and brings up the screen it started. Blank feedback must be dropped silently. Real feedback must
 * be sent, acknowledged, cleared from the input and listed. A guest's feedback leads to the login
 * screen with the text kept, and the about text must come from the server.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.AboutUsActivity;
import com.fenbetor.youjiaxing.activity.FeedbackActivity;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.SettingActivity;
import com.fenbetor.youjiaxing.activity.ThirdPartyManagerActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/**
 * Job 11: feedback, about us, and the placeholder screens (UnRealizedActivity from the login
 * screen's WeChat button is in LoginTest).
 */
public class FeedbackTest extends AccountTestCase {

    @Test
    public void feedbackIsSentAndListed() {
        loginWithQQ();
        FeedbackActivity feedback = openFromSettings(R.id.layout_app_feedback, FeedbackActivity.class);
        assertEquals(app.getString(R.string.title_feedback), text(feedback, R.id.tv_title_content));
        ListView list = (ListView) feedback.findViewById(R.id.listview);

        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("   ");
        // Three spaces count as empty: no toast on the click, none after 500 ms of looping either,
        // and the list stays empty, so nothing was sent.
        assertNull(toastOnClick(feedback, R.id.tv_commit));
        runFor(500);
        assertNull(lastToastOrNothing());
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("违章查询能否支持外省车牌？");
        click(feedback, R.id.tv_commit);
        // lastToastOrNothing stays null until some toast appears; the next line checks that it is
        // the success text.
        waitUntil("the answer", () -> lastToastOrNothing() != null);
        assertEquals(app.getString(R.string.error_feedback_successed), lastToast());
        // On success the input is cleared, and the list holds exactly the sent string as its only
        // item.
        assertEquals("", text(feedback, R.id.edit_feedback));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("违章查询能否支持外省车牌？", list.getAdapter().getItem(0));
    }

    @Test
    public void aGuestsFeedbackAsksForALogin() {
        // The login state is shared across tests, so it is cleared to make this user a guest.
        UserManager.getInstance().clearUser(app);
        FeedbackActivity feedback = openFromSettings(R.id.layout_app_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("建议增加夜间模式");
        click(feedback, R.id.tv_commit);
        waitUntil("the answer", () -> lastToastOrNothing() != null);
        assertEquals(app.getString(R.string.error_not_login), lastToast());
        // next fails unless LoginActivity was the screen started; the typed text must survive.
        next(feedback, LoginActivity.class);
        assertEquals("建议增加夜间模式", text(feedback, R.id.edit_feedback));
    }

    @Test
    public void aboutUsShowsTheServersTextAndTheThirdPartyScreenItsTitle() {
        AboutUsActivity about = openFromSettings(R.id.layout_about_us, AboutUsActivity.class);
        assertEquals(app.getString(R.string.title_about_us), text(about, R.id.tv_title_content));
        // The text arrives from the server, so the test waits for it before checking how it
        // begins.
        waitUntil("the text", () -> text(about, R.id.tv_about_us).length() > 0);
        assertTrue(text(about, R.id.tv_about_us).startsWith("本应用为车主提供违章查询与缴费"));

        ThirdPartyManagerActivity thirdParty = launch(ThirdPartyManagerActivity.class);
        assertEquals(app.getString(R.string.title_third_party_manager), text(thirdParty, R.id.tv_title_content));
    }

    /**
     * Each call launches a new SettingActivity and returns the screen the clicked row started.
     */
    private <T extends android.app.Activity> T openFromSettings(int row, Class<T> screen) {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, row);
        return next(settings, screen);
    }
}
