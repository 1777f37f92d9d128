/*
 * Covers the driving-licence query: help pictures, field checks in order, the masked result
 * screen, clearing on a new intent, and the home-tab shortcut when an information card is bound.
 * Card binding goes through bindCard of CarsTestCase, which sets a flag so that the card is
 * unbound again after the test. The last test unbinds the card through callServer, as another
 * device would, and checks that the app falls back to the manual form.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.DrivingLicenceActivity;
import com.fenbetor.youjiaxing.activity.DrivingLicenceResultActivity;
import com.fenbetor.youjiaxing.activity.InformationCardAddActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Querying a driving licence, by hand or through the bound information card. */
public class DrivingLicenceTest extends CarsTestCase {

    @Test
    public void queriesALicenceByNameIdNumberAndFileNumber() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_driver_license_query);
        DrivingLicenceActivity query = next(main, DrivingLicenceActivity.class);
        assertEquals("驾驶证查询", text(query, R.id.tv_title_content));
        click(query, R.id.iv_driving_licence_number_help);
        assertEquals(R.mipmap.ic_sample_driving_license_number, helpPicture());
        shownDialog().dismiss();
        click(query, R.id.iv_driving_licence_dabh_help);
        assertEquals(R.mipmap.ic_sample_driving_license_dabh, helpPicture());
        shownDialog().dismiss();

        type(query, R.id.edit_driving_licence_name, "李娜");
        type(query, R.id.edit_driving_licence_number, "610103199002022345");
        type(query, R.id.edit_driving_licence_dabh, "610100654321");
        click(query, R.id.btn_driving_licence_query);
        // The query runs on the server, so the test polls until the result screen is started.
        waitUntil("the licence", () -> shadowOf(query).peekNextStartedActivity() != null);

        DrivingLicenceResultActivity result = next(query, DrivingLicenceResultActivity.class);
        assertEquals("李娜", text(result, R.id.tv_driving_licence_name));
        // The 18-digit ID number keeps its first 10 and last 4 digits, and its middle 4 are
        // masked: 10 + 4 + 4 = 18.
        assertEquals("6101031990****2345", text(result, R.id.tv_driving_licence_number));
        // The 12-digit file number keeps its first 6 and last 2 digits, and 4 are masked: 6 + 4 +
        // 2 = 12.
        assertEquals("610100****21", text(result, R.id.tv_driving_licence_archives));
        assertEquals("C1", text(result, R.id.tv_driving_licence_type));
        assertEquals("陕A", text(result, R.id.tv_driving_licence_department));
        // Expects today plus 40 days (40 × 86,400,000 ms), formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 40 * 86400000L)),
                text(result, R.id.tv_driving_licence_validity_period));
        assertEquals("0分", text(result, R.id.tv_driving_licence_integral));
        assertEquals("正常", text(result, R.id.tv_driving_licence_status));

        // The licence link finishes the result screen and opens the query form again.
        click(result, R.id.tv_driving_licence);
        assertTrue(result.isFinishing());
        next(result, DrivingLicenceActivity.class);
    }

    @Test
    public void checksTheFieldsInOrderAndReportsAnUnknownLicence() {
        DrivingLicenceActivity query = launch(DrivingLicenceActivity.class);
        click(query, R.id.btn_driving_licence_query);
        // With every field empty, the name is the first field checked.
        assertEquals("请输入驾驶人姓名", dialogText());

        type(query, R.id.edit_driving_licence_name, "李娜");
        // 16 digits is neither the 18- nor the 15-digit form, so the ID number is refused.
        type(query, R.id.edit_driving_licence_number, "6101031990020223");
        click(query, R.id.btn_driving_licence_query);
        assertEquals("请输入正确的身份证号", dialogText());
        assertTrue(query.findViewById(R.id.edit_driving_licence_number).isFocused());

        // An 18-digit number ending in X passes the ID check, so the file-number check is reached,
        // and 11 digits fail it.
        type(query, R.id.edit_driving_licence_number, "61010319900202234X");
        type(query, R.id.edit_driving_licence_dabh, "61010065432");
        click(query, R.id.btn_driving_licence_query);
        assertEquals("请输入12位档案编号", dialogText());

        // An old 15-digit ID number passes the check; this one is not on file: the 20 reply.
        type(query, R.id.edit_driving_licence_number, "610103900202234");
        type(query, R.id.edit_driving_licence_dabh, "610100654321");
        assertEquals("未查询到驾驶证信息，请核对后重试", toastAfter(() -> click(query, R.id.btn_driving_licence_query)));
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void aNewIntentBeforeAnyQueryEmptiesTheForm() {
        ActivityController<DrivingLicenceActivity> controller = Robolectric.buildActivity(DrivingLicenceActivity.class).setup();
        DrivingLicenceActivity query = controller.get();
        type(query, R.id.edit_driving_licence_name, "李娜");
        // The new intent goes to the same instance, and since no query has run, the typed name is
        // emptied.
        controller.newIntent(new Intent(app, DrivingLicenceActivity.class));
        assertEquals("", text(query, R.id.edit_driving_licence_name));
    }

    @Test
    public void showsTheLicenceOfTheBoundCardFromTheHomeTab() throws Exception {
        loginWithQQ();
        // Binds the card through its screen, which also sets the flag that unbinds it after the
        // test.
        bindCard(launch(InformationCardAddActivity.class), "6100000012345678", "13800138000");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_driver_license_query);
        // With a card bound, the home icon skips the form and opens the licence result directly.
        waitUntil("the licence", () -> shadowOf(main).peekNextStartedActivity() != null);
        DrivingLicenceResultActivity result = next(main, DrivingLicenceResultActivity.class);
        assertEquals("张伟", text(result, R.id.tv_driving_licence_name));
        assertEquals("2分", text(result, R.id.tv_driving_licence_integral));

        // The card was unbound on another device: the server's 401 clears it here and the manual
        // query opens.
        callServer("/api/card/unbind");
        click(main, R.id.iv_driver_license_query);
        waitUntil("the reply", () -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, DrivingLicenceActivity.class);
        // The server's refusal also removes the card from the locally stored user.
        assertNull(UserManager.getInstance().getUser(app).getCard());
    }
}
