package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.InformationCardAddActivity;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.UserManager;

import java.io.IOException;
import java.net.URL;

/** Helpers of the car, licence, card, map and notice tests. */
public abstract class CarsTestCase extends AppTestCase {

    /**
     * Set only by bindCard, so tests that bind no card make no server call at the end.
     */
    private boolean cardBound;

    @Before
    public void forgetTheCarsOfEarlierUsers() {
        // The car list is kept per process; a new process starts without it.
        CarManager.getInstance().clearCars();
    }

    /** A card of the stub server's stock data is bound to one account at a time: free it again. */
    @After
    public void unbindTheCard() throws IOException {
        // callServer needs the login's code; without a login there is nothing to free.
        if (cardBound && UserManager.getInstance().isLogin(app)) {
            callServer("/api/card/unbind");
        }
    }

    /** Binds an information card through its screen, as the user does: card, mobile, SMS code. */
    protected void bindCard(InformationCardAddActivity add, String card, String mobile) {
        cardBound = true;
        type(add, R.id.edit_information_card_number, card);
        type(add, R.id.edit_information_card_mobile, mobile);
        click(add, R.id.check_information_card_agreement);
        click(add, R.id.tv_information_card_verify_code_get);
        // The get-code button stops being clickable once the code request is sent.
        waitUntil("the SMS code sent", () -> !add.findViewById(R.id.tv_information_card_verify_code_get).isClickable());
        type(add, R.id.edit_information_card_verify_code, server.smsCode(mobile));
        click(add, R.id.btn_information_card_add);
        waitUntil("the card bound", add::isFinishing);
    }

    /** A call to the stub server's API under the logged-in user's code, as another device of the user makes it. */
    protected void callServer(String path) throws IOException {
        // openStream throws IOException on an error status, so a failing call fails the test. The
        // body is not read.
        new URL("http://127.0.0.1:" + server.getPort() + "/app" + path + "?code="
                + UserManager.getInstance().getAuthCode(app)).openStream().close();
    }

    /** Waits for the next toast after the action and returns its text. */
    protected static String toastAfter(Runnable action) {
        // Cleared so that a toast from an earlier step is not returned.
        ShadowToast.reset();
        action.run();
        waitUntil("a toast", () -> lastToastOrNothing() != null);
        return lastToast();
    }

    /** The dialog shown last if it still shows, else null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the confirm dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = shownDialog();
        assertNotNull("no dialog shows", dialog);
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    /** The picture a HelpDialog shows. */
    protected static int helpPicture() {
        ImageView image = (ImageView) shownDialog().findViewById(R.id.iv_help_sample);
        // The resource id the drawable was loaded from, compared against R.mipmap ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps an item of the slide-up menu (CommonMenuPopupView) shown last. */
    protected static void chooseMenuItem(int item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu shown", popup);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        // Item 0 is the first menu item after any headers.
        int position = item + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Runs the work the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list: its view as the list shows it. */
    protected static void clickRow(ListView list, int position) {
        // A fresh row view is built, since rows off screen have none to click.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the view down by half its height, as a finger does. */
    protected static void pullDown(View view) {
        // For example, a view 800 tall gets ten moves of 40 px from y 1 to 401, 10 ms apart, then
        // up at 120 ms. A view of height 0 is not pulled at all.
        float x = view.getWidth() / 2f;
        float to = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, 1 + to * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, 1 + to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result the started screen set back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        // The started screen's own intent identifies which request of the starting screen the
        // result answers.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
