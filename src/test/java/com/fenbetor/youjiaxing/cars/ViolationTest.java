/*
 * Opens the violation list for a plate and engine number passed as intent extras, then checks its
 * summary header, its rows, the stored totals, and the paths that lead to or block payment.
 * openList returns only after one of three outcomes: rows beyond the header, the empty notice, or
 * the load-failure notice. Position 0 of the ListView is the summary header and violations start
 * at 1, so payable unwraps the HeaderViewListAdapter and subtracts one. In the payment test, each
 * screen's result goes back to the one below it with returnResult.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.CarViolation;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.AgreementDescriptionActivity;
import com.fenbetor.youjiaxing.activity.InformationCardAddActivity;
import com.fenbetor.youjiaxing.activity.InformationCardDialog;
import com.fenbetor.youjiaxing.activity.ViolationInfoConfirmActivity;
import com.fenbetor.youjiaxing.activity.ViolationListActivity;
import com.fenbetor.youjiaxing.activity.ViolationPaidResultActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.adapter.ViolationListAdapter;
import com.fenbetor.youjiaxing.database.dao.CarViolationDao;
import com.fenbetor.youjiaxing.fragment.WebViewFragment;

/** A car's violation list and paying a violation from it. */
public class ViolationTest extends CarsTestCase {

    private ViolationListActivity openList(String plate, String engine) {
        Intent intent = new Intent(app, ViolationListActivity.class)
                .putExtra("carNumber", plate).putExtra("carEngineNumber", engine);
        ViolationListActivity list = launch(ViolationListActivity.class, intent);
        ListView rows = rows(list);
        // Counts above getHeaderViewsCount mean real rows; the two notices cover the empty and
        // failed outcomes, so the wait ends in all three cases.
        waitUntil("the violations", () -> rows.getAdapter().getCount() > rows.getHeaderViewsCount()
                || list.findViewById(R.id.tv_violation_null).getVisibility() == View.VISIBLE
                || list.findViewById(R.id.tv_loading_failed).getVisibility() == View.VISIBLE);
        return list;
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.listview_violation);
    }

    private static String row(ListView rows, int position) {
        return shownTexts(rows.getAdapter().getView(position, null, rows));
    }

    /** Whether the row is shown as one that can be paid online (not greyed). */
    private static boolean payable(ViolationListActivity list, int position) {
        // Unwraps to the list's own adapter, whose positions are one less than the ListView's
        // because of the header.
        ViolationListAdapter adapter = (ViolationListAdapter) ((HeaderViewListAdapter) rows(list).getAdapter()).getWrappedAdapter();
        // ListView position p is adapter item p - 1, so a count of at least p makes the item
        // exist; a hint item is one greyed as not payable online.
        return adapter.getCount() >= position && !adapter.isHint(adapter.getItem(position - 1));
    }

    @Test
    public void listsUnpaidAndRuledViolationsWithTheirTotalsAndStoresThem() {
        long userId = loginWithQQ();
        ViolationListActivity list = openList("陕A12345", "123456");
        ListView rows = rows(list);
        // The header totals agree with the rows: points 0 + 3 + 6 = 9, and fines 150 + 200 + 200
        // plus the 30 late fee make 580.00.
        assertEquals("违法3条 | 扣9分 | 罚款580.00元 |", row(rows, 0));
        // One header and three violation rows.
        assertEquals(4, rows.getAdapter().getCount());
        // The date is matched by pattern because it is not fixed; this row is unruled and has no
        // late fee.
        assertTrue(row(rows, 1), row(rows, 1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 扣0分 \\| 罚款150元 \\| "
                + "西安市雁塔区小寨东路与长安中路十字 \\| 机动车违反规定停放、临时停车，妨碍其他车辆、行人通行的 \\| 裁决日期：未裁决 \\| 滞纳金0元 \\|"));
        assertTrue(row(rows, 2), row(rows, 2).contains("扣3分 | 罚款200元 | 西安绕城高速西段K12+300"));
        assertTrue(row(rows, 3), row(rows, 3).matches(".*扣6分 \\| 罚款200元 \\| 西安市未央区凤城八路与文景路十字 \\| "
                + "驾驶机动车违反道路交通信号灯通行的 \\| 裁决日期：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 滞纳金30元 \\|"));

        // Totals are stored as strings, keyed by user and plate.
        CarViolation stored = new CarViolationDao(app).getCarViolation(userId, "陕A12345");
        assertEquals("3", stored.getWfts());
        assertEquals("9", stored.getWfjf());
        assertEquals("580.00", stored.getFkje());
    }

    @Test
    public void showsNoViolationsAndOffersARetryAfterANetworkError() {
        ViolationListActivity clean = openList("陕A88888", "888888");
        assertEquals(View.VISIBLE, clean.findViewById(R.id.tv_violation_null).getVisibility());
        assertEquals("违法0条 | 扣0分 | 罚款0.00元 |", row(rows(clean), 0));

        String root = UrlConstant.ROOT_URL;
        // Port 1 on localhost refuses connections, which forces the network-error path. The root
        // is restored right after openList so that the retry reaches the test server.
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        ViolationListActivity list = openList("陕A12345", "123456");
        UrlConstant.ROOT_URL = root;
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_loading_failed).getVisibility());
        assertEquals(app.getString(R.string.error_noconnection), lastToast());
        // The failure notice doubles as the retry button.
        click(list, R.id.tv_loading_failed);
        waitUntil("the violations", () -> rows(list).getAdapter().getCount() == 4);
        assertEquals(View.GONE, list.findViewById(R.id.tv_loading_failed).getVisibility());
    }

    @Test
    public void paysAViolationAfterBindingTheCardAndShowsTheReceipt() {
        loginWithQQ();
        ViolationListActivity list = openList("陕A55555", "555555");
        assertEquals("违法1条 | 扣2分 | 罚款100.00元 |", row(rows(list), 0));
        // Without a card the list offers to bind one.
        clickRow(rows(list), 1);
        // With no card bound, the row click shows the bind-card dialog at once.
        assertTrue(shownDialog() instanceof InformationCardDialog);
        click(shownDialog().getWindow().getDecorView(), R.id.btn_information_card_bind);
        InformationCardAddActivity add = next(list, InformationCardAddActivity.class);
        bindCard(add, "6100000012345678", "13800138000");
        returnResult(add, list);
        // After binding, the list reloads with the licence, and row 1 becomes payable.
        waitUntil("the list reloaded with the licence", () -> payable(list, 1));

        clickRow(rows(list), 1);
        // A check runs before the confirmation screen starts, so the test waits for the started
        // activity.
        waitUntil("the pay time checked", () -> shadowOf(list).peekNextStartedActivity() != null);
        ViolationInfoConfirmActivity confirm = next(list, ViolationInfoConfirmActivity.class);
        assertEquals("张伟", text(confirm, R.id.tv_violation_driver_name));
        // The licence number is shown with its middle digits masked.
        assertEquals("6101021985****1234", text(confirm, R.id.tv_violation_driver_license_number));
        assertEquals("2", text(confirm, R.id.tv_violation_driver_license_score));
        assertEquals("机动车不按规定车道行驶的", text(confirm, R.id.tv_violation_action));
        assertEquals("扣分 2", text(confirm, R.id.tv_violation_minus_score));
        assertEquals("罚款 100 元", text(confirm, R.id.tv_violation_pay_money));

        // The agreement first: read and agreed to, it ticks the box.
        click(confirm, R.id.btn_violation_info_confirm);
        // As on the card form, the agreement has to be accepted before confirming.
        assertEquals("请先阅读并同意违法处理协议", lastToast());
        click(confirm, R.id.tv_car_violation_agreement);
        AgreementDescriptionActivity agreement = next(confirm, AgreementDescriptionActivity.class);
        click(agreement, R.id.btn_agree_continue);
        returnResult(agreement, confirm);
        click(confirm, R.id.btn_violation_info_confirm);
        waitUntil("the payment", () -> shadowOf(confirm).peekNextStartedActivity() != null);

        WebViewActivity receipt = next(confirm, WebViewActivity.class);
        WebView web = (WebView) receipt.findViewById(R.id.webview);
        // The receipt is loaded into the WebView as data, so its page is read from the last loaded
        // data.
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page, page.contains("缴费成功") && page.contains("610100200001235501") && page.contains("100元"));
        // The page's button, as its script calls the app.
        ((WebViewFragment.JsInterface) shadowOf(web).getJavascriptInterface("JsInterface"))
                .runActivity("ViolationListActivity", "");
        idleFor(10);
        // That call finishes the receipt, and each screen below then gets its result in turn.
        assertTrue(receipt.isFinishing());
        returnResult(receipt, confirm);
        assertTrue(confirm.isFinishing());
        returnResult(confirm, list);
        waitUntil("the list reloaded", () -> list.findViewById(R.id.tv_violation_null).getVisibility() == View.VISIBLE);
        // After payment the list reloads with nothing left.
        assertEquals("违法0条 | 扣0分 | 罚款0.00元 |", row(rows(list), 0));
    }

    @Test
    public void checksLoginCardRecordAndLicenceBeforePaying() {
        // Not logged in.
        ViolationListActivity anonymous = openList("陕A12345", "123456");
        clickRow(rows(anonymous), 1);
        // Without a login, the row click only explains what is needed.
        assertEquals("请先登录并添加该车辆", dialogText());

        // Logged in without a card: the offer to bind one can be turned down.
        loginWithQQ();
        ViolationListActivity list = openList("陕AB6789", "678901");
        clickRow(rows(list), 1);
        assertTrue(shownDialog() instanceof InformationCardDialog);
        click(shownDialog().getWindow().getDecorView(), R.id.btn_information_card_cancel);
        // Cancelling closes the dialog and starts nothing.
        assertNull(shownDialog());
        assertNull(shadowOf(list).getNextStartedActivity());

        // With a card: a record the traffic police do not take online is explained, not paid.
        click(list, R.id.iv_title_back);
        InformationCardAddActivity add = launch(InformationCardAddActivity.class);
        bindCard(add, "6100000087654321", "13900139000");
        ViolationListActivity bound = openList("陕AB6789", "678901");
        clickRow(rows(bound), 1);
        // With a card, this plate's record is explained as not handled online, and nothing starts.
        assertEquals("该违法行为不支持在线处理", dialogText());
        assertNull(shadowOf(bound).getNextStartedActivity());

        // A ruled record is not paid online either.
        ViolationListActivity ruled = openList("陕A12345", "123456");
        clickRow(rows(ruled), 3);
        // Row 3 is the ruled one with a decision date, and it is refused online.
        assertEquals("该违法已裁决，请到窗口处理", dialogText());
    }

    @Test
    public void showsThePaidResultScreenWhenStartedByItsIntent() {
        ViolationPaidResultActivity result = launch(ViolationPaidResultActivity.class);
        // The screen's visible texts in layout order, from the back button to the note.
        assertEquals("返回 | 缴款结果 | 罚款缴纳已提交 | 处理结果以交管部门记录为准，可稍后在违章列表中查看。 |",
                shownTexts(result.findViewById(android.R.id.content)));
        click(result, R.id.iv_title_back);
        // Back finishes the result screen.
        assertTrue(result.isFinishing());
    }
}
