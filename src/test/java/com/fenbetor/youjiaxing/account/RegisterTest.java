/*
 * Tests phone registration against the test server, and the agreement pages. One test registers
 * through registerWithPhone, then checks the stored user and a phone login. The countdown test
 * moves the clock with idleFor and watches the verify-code button count down and reset. The
 * validation test goes through the form's checks one at a time, each failure shown as a toast, and
 * ends with a code the server did not send. The last test opens each agreement by its "type"
 * extra.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;

import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.AgreementDescriptionActivity;
import com.fenbetor.youjiaxing.activity.RegisterActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Jobs 2 and 3: register with an SMS code; the agreement texts. */
public class RegisterTest extends AccountTestCase {

    @Test
    public void registersWithTheCodeTheServerTexted() {
        UserManager.getInstance().clearUser(app);
        String mobile = registerWithPhone("qinling88");
        // Only the end of the toast is fixed, so any text before the success words passes.
        assertTrue(lastToast().endsWith("注册成功！"));
        User user = UserManager.getInstance().getUser(app);
        assertEquals(mobile, user.getMobile());
        // The default nickname is a fixed prefix plus the mobile number from index 7 on. For an
        // 11-digit number such as 13912345678 that is the last four digits, 5678.
        assertEquals("车友" + mobile.substring(7), user.getNickName());
        // the app sent the MD5 of the password: a phone login with it succeeds
        assertEquals(0, phoneLogin(mobile, "qinling88"));
    }

    @Test
    public void theCountdownEndsAfterAMinute() {
        RegisterActivity register = launch(RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        // The agreement box is checked first; without it the code request is refused with a toast,
        // as the next test shows.
        type(register, R.id.edit_register_name, newMobile());
        type(register, R.id.edit_register_psw, "qinling88");
        click(register, R.id.tv_verify_code_get);
        // The wait ends at the countdown value 59; while it counts, the button is not clickable.
        waitUntil("the countdown", () -> text(register, R.id.tv_verify_code_get).equals("59秒后重新获取"));
        assertFalse(register.findViewById(R.id.tv_verify_code_get).isClickable());

        idleFor(30000);
        // After 30 more seconds both 29 and 30 are accepted, since the tick depends on where in a
        // second the countdown began.
        assertTrue(text(register, R.id.tv_verify_code_get).matches("(29|30)秒后重新获取"));
        idleFor(30000);
        // After 60 seconds in all, the label returns to its first text and the button is clickable
        // again.
        assertEquals(app.getString(R.string.desc_verify_code_get), text(register, R.id.tv_verify_code_get));
        assertTrue(register.findViewById(R.id.tv_verify_code_get).isClickable());
    }

    @Test
    public void checksTheAgreementPhonePasswordAndCode() {
        String mobile = newMobile();
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.edit_register_name, mobile);
        type(register, R.id.edit_register_psw, "qinling88");
        type(register, R.id.edit_verify_code, "123456");
        // Without the agreement box the code request is refused before the other fields count,
        // even though they look valid.
        assertEquals(app.getString(R.string.error_agreement_user_use_description),
                toastOnClick(register, R.id.tv_verify_code_get));

        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        // A 10-digit number fails the phone check, and the focus goes back to the phone field.
        type(register, R.id.edit_register_name, "1391234567");
        assertEquals(app.getString(R.string.error_login_name), toastOnClick(register, R.id.btn_register));
        assertTrue(register.findViewById(R.id.edit_register_name).isFocused());

        type(register, R.id.edit_register_name, mobile);
        // A 5-character password is refused when asking for a code, so the password is checked
        // before the request as well.
        type(register, R.id.edit_register_psw, "12345");
        assertEquals(app.getString(R.string.error_login_psw), toastOnClick(register, R.id.tv_verify_code_get));

        type(register, R.id.edit_register_psw, "qinling88");
        type(register, R.id.edit_verify_code, "12345");
        // A 5-digit code is refused locally, and the server shows that no SMS code was sent for
        // this number.
        assertEquals(app.getString(R.string.error_verify_code), toastOnClick(register, R.id.btn_register));
        assertNull(server.smsCode(mobile));

        // a code the server did not send
        click(register, R.id.tv_verify_code_get);
        waitUntil("the code", () -> server.smsCode(mobile) != null);
        // The value that differs from the sent code is typed, so it is surely wrong: a sent
        // "000000" gives "111111", and anything else gives "000000".
        String wrong = server.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(register, R.id.edit_verify_code, wrong);
        click(register, R.id.btn_register);
        // This refusal comes from the server as a toast, and the screen stays open.
        waitUntil("the server's answer", () -> "验证码错误".equals(lastToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void showsEachAgreementFromTheAssets() {
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.tv_user_use_description);
        AgreementDescriptionActivity agreement = next(register, AgreementDescriptionActivity.class);
        // The "type" extra decides which title and text are shown; the link on the register screen
        // sends "user_use".
        assertEquals("user_use", agreement.getIntent().getStringExtra("type"));
        assertEquals(app.getString(R.string.title_user_use_agreement), text(agreement, R.id.tv_title_content));
        assertTrue(text(agreement, R.id.tv_agreement_content).startsWith("欢迎使用优驾行"));
        click(agreement, R.id.btn_agree_continue);
        // Agree and continue returns RESULT_OK to the caller and closes the page.
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertTrue(agreement.isFinishing());

        String[][] types = {{"information_card_bundle", "title_information_card_bundle_agreement"},
                {"car_violation", "title_car_violation_agreement"}};
        for (String[] t : types) {
            agreement = launch(AgreementDescriptionActivity.class,
                    new Intent(app, AgreementDescriptionActivity.class).putExtra("type", t[0]));
            // Each title is looked up by resource name, so each type is paired with its own title
            // string; its content only has to be over 20 characters.
            int title = app.getResources().getIdentifier(t[1], "string", app.getPackageName());
            assertEquals(app.getString(title), text(agreement, R.id.tv_title_content));
            assertTrue(text(agreement, R.id.tv_agreement_content).length() > 20);
        }
    }
}
