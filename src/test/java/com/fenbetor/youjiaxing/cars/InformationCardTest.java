/*
 * Drives the information-card screens through the shared CarsTestCase helpers and checks both what
 * the screens show and what UserManager keeps for the logged-in user. Each test logs in first,
 * then opens screens with launch or follows the one just started with next. Because of that, the
 * card and driver number read from UserManager reflect the server's replies. Replies arrive
 * asynchronously, so dialog and field checks sit behind waitUntil.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.AgreementDescriptionActivity;
import com.fenbetor.youjiaxing.activity.InformationCardAddActivity;
import com.fenbetor.youjiaxing.activity.InformationCardDialog;
import com.fenbetor.youjiaxing.activity.InformationCardInfoActivity;
import com.fenbetor.youjiaxing.activity.LoadingDialog;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Binding, viewing and unbinding the information card. */
public class InformationCardTest extends CarsTestCase {

    @Test
    public void bindsViewsAndUnbindsTheCardFromTheMeTab() {
        loginWithQQ();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        // Before any binding, the Me tab labels the card row as unbound; the later assertions flip
        // this baseline.
        assertEquals("未绑定", text(main, R.id.tv_user_information_card));
        click(main, R.id.layout_user_information_card);
        InformationCardAddActivity add = next(main, InformationCardAddActivity.class);
        bindCard(add, "6100000012345678", "13800138000");
        assertEquals("6100000012345678", UserManager.getInstance().getUser(app).getCard());
        // The test passes only a card and a mobile to bindCard, so the stored driver number comes
        // back from the binding reply.
        assertEquals("610100123456", UserManager.getInstance().getUser(app).getDriverNo());
        // The same main instance is read again, so its label has been refreshed after binding
        // without a relaunch.
        assertEquals("已绑定", text(main, R.id.tv_user_information_card));

        click(main, R.id.layout_user_information_card);
        InformationCardInfoActivity info = next(main, InformationCardInfoActivity.class);
        // The info screen fills its fields after a reply, so the test waits for a non-empty name
        // before checking any field.
        waitUntil("the card", () -> text(info, R.id.tv_information_card_user_name).length() > 0);
        assertEquals("张伟", text(info, R.id.tv_information_card_user_name));
        // The card number keeps its first eight and last two digits, so 6100000012345678 becomes
        // 61000000******78. The driver number keeps four at each end, so 610100123456 becomes
        // 6101****3456.
        assertEquals("61000000******78", text(info, R.id.tv_information_card_number));
        assertEquals("6101****3456", text(info, R.id.tv_information_card_driver_licence_number));

        click(info, R.id.btn_information_card_delete);
        // Unbinding finishes the info screen, so isFinishing marks that the reply has been
        // handled.
        waitUntil("the card unbound", info::isFinishing);
        assertNull(UserManager.getInstance().getUser(app).getCard());
        assertEquals("未绑定", text(main, R.id.tv_user_information_card));
    }

    @Test
    public void checksTheFormAndTheServerRefusesAWrongMobileOrCode() {
        loginWithQQ();
        InformationCardAddActivity add = launch(InformationCardAddActivity.class);
        type(add, R.id.edit_information_card_number, "6100000012345678");
        type(add, R.id.edit_information_card_mobile, "13800138000");
        click(add, R.id.tv_information_card_verify_code_get);
        // The card and mobile are both valid here, so the toast shows that the agreement check
        // comes first.
        assertEquals("请先阅读并同意信息卡绑定协议", lastToast());

        click(add, R.id.tv_information_card_agreement);
        AgreementDescriptionActivity agreement = next(add, AgreementDescriptionActivity.class);
        assertEquals("信息卡绑定协议", text(agreement, R.id.tv_title_content));
        click(agreement, R.id.btn_agree_continue);
        // Delivering the agreement screen's result to add is what lets the later code requests
        // pass the agreement check.
        returnResult(agreement, add);

        type(add, R.id.edit_information_card_mobile, "1380013800");
        click(add, R.id.tv_information_card_verify_code_get);
        // A ten-digit mobile fails the length check and gets the 11-digit toast.
        assertEquals("请输入11位手机号", lastToast());

        // The server checks the mobile against the card: 401 shows its text.
        type(add, R.id.edit_information_card_mobile, "13900139000");
        click(add, R.id.tv_information_card_verify_code_get);
        waitUntil("the reply", () -> shownDialog() != null);
        assertEquals("信息卡号与手机号不一致", dialogText());
        // Dismissed so that the later wait on shownDialog cannot stop at this old dialog.
        shownDialog().dismiss();

        type(add, R.id.edit_information_card_mobile, "13800138000");
        click(add, R.id.tv_information_card_verify_code_get);
        waitUntil("the count-down", () -> text(add, R.id.tv_information_card_verify_code_get).endsWith("秒后重新获取"));
        // The count-down starts at 59 seconds, and the get-code view stops taking clicks while it
        // runs.
        assertEquals("59秒后重新获取", text(add, R.id.tv_information_card_verify_code_get));
        assertFalse(add.findViewById(R.id.tv_information_card_verify_code_get).isClickable());

        type(add, R.id.edit_information_card_verify_code, "12345");
        click(add, R.id.btn_information_card_add);
        // Five digits fail the six-digit check before any request.
        assertEquals("请输入6位验证码", lastToast());
        // Picks a six-digit code that cannot equal the one the server sent: 000000, unless the
        // server's code is 000000, and then 111111.
        String wrong = "000000".equals(server.smsCode("13800138000")) ? "111111" : "000000";
        type(add, R.id.edit_information_card_verify_code, wrong);
        click(add, R.id.btn_information_card_add);
        // A LoadingDialog shows while the request runs, so the wait skips it and stops at the
        // reply's dialog.
        waitUntil("the reply", () -> shownDialog() != null && !(shownDialog() instanceof LoadingDialog));
        assertEquals("验证码错误", dialogText());
        assertFalse(add.isFinishing());
        assertNull(UserManager.getInstance().getUser(app).getCard());
    }

    @Test
    public void offersToBindAgainWhenTheServerNoLongerKnowsTheCard() throws Exception {
        loginWithQQ();
        bindCard(launch(InformationCardAddActivity.class), "6100000087654321", "13900139000");
        // Unbinds on the server only, so the user object still holds the card locally when the
        // info screen opens.
        callServer("/api/card/unbind");
        InformationCardInfoActivity info = launch(InformationCardInfoActivity.class);
        waitUntil("the reply", () -> shownDialog() instanceof InformationCardDialog);
        // The info screen clears the local card once the server reports it unknown.
        assertNull(UserManager.getInstance().getUser(app).getCard());
        // The bind button lives in the dialog's own window, so the click goes through its decor
        // view.
        click(shownDialog().getWindow().getDecorView(), R.id.btn_information_card_bind);
        next(info, InformationCardAddActivity.class);
        // Choosing to bind again starts the add screen and finishes the info screen.
        assertTrue(info.isFinishing());
    }
}
