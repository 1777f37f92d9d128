/*
 * Adds, queries, picks the model of and deletes cars through the car screens against the server.
 * It checks the user's stored cars, the violation records in CarViolationDao and what the home tab
 * shows. CarsTestCase empties CarManager's car list before each test, so every test begins as a
 * fresh process would. The last two tests call CarManager directly to check the list when the
 * saved cars are not loaded yet and after the local login is cleared.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import cn.com.renvetra.net.model.CarLicence;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.CarAddActivity;
import com.fenbetor.youjiaxing.activity.CarModelActivity;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.ViolationListActivity;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.CarViolationDao;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/** Adding, querying, picking the model of and deleting a car. */
public class CarTest extends CarsTestCase {

    @Test
    public void addsACarFromTheHomeTabAndOpensItsViolations() {
        loginWithQQ();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_car_add);
        CarAddActivity add = next(main, CarAddActivity.class);
        assertEquals("添加车辆", text(add, R.id.tv_title_content));

        // The help icon opens a dialog with a sample engine-number picture; it is dismissed so
        // later dialog checks don't find it.
        click(add, R.id.iv_help);
        assertEquals(R.mipmap.ic_sample_engine_number, helpPicture());
        shownDialog().dismiss();

        // The plate is typed in lower case and without a province; the app saves it as "陕A12345",
        // upper-cased and with the province prefixed.
        type(add, R.id.edit_car_number, "a12345");
        type(add, R.id.edit_engine_number, "123456");
        click(add, R.id.btn_car_add);
        // A successful add finishes the add screen and opens the new car's violation list.
        waitUntil("the car added", add::isFinishing);

        ViolationListActivity list = next(add, ViolationListActivity.class);
        assertEquals("陕A12345", text(list, R.id.tv_title_content));
        List<CarLicence> cars = UserManager.getInstance().getUser(app).getCars();
        assertEquals(1, cars.size());
        assertEquals("陕A12345", cars.get(0).getCarNum());
        assertEquals("123456", cars.get(0).getCarEngineNum());

        // The home tab lists the car with the totals the violation list stored.
        ListView rows = (ListView) list.findViewById(R.id.listview_violation);
        // The list counts as loaded once the adapter holds more items than its header rows.
        waitUntil("the violations", () -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        LinearLayout homeCars = (LinearLayout) main.findViewById(R.id.layout_violation_car_list);
        assertEquals(View.VISIBLE, homeCars.getVisibility());
        // The home list shows totals that the violation list stored, which is why it is only read
        // after that list has loaded.
        assertEquals("陕A12345 | 违法 3 条 | 扣分 9 | 罚款 580.00 元 |", shownTexts(homeCars));
    }

    @Test
    public void picksTheCarModelFromTheServersBrands() {
        loginWithQQ();
        CarAddActivity add = launch(CarAddActivity.class);
        click(add, R.id.layout_car_model);
        CarModelActivity models = next(add, CarModelActivity.class);
        ListView list = (ListView) models.findViewById(R.id.listView);
        // The adapter stays null until the brands arrive from the server.
        waitUntil("the brands", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Sorted by pinyin under their letters: A 奥迪, B 宝马 奔驰 本田 比亚迪 别克, C 长安, D 大众...
        assertEquals("A", list.getAdapter().getItem(0));
        assertEquals("奥迪", list.getAdapter().getItem(1));
        assertEquals("B", list.getAdapter().getItem(2));
        // Scans every row for the brand; a letter row sits directly above the first brand under
        // that letter, so the row before it must be "D".
        int dazhong = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("大众".equals(list.getAdapter().getItem(i))) {
                dazhong = i;
            }
        }
        assertEquals("D", list.getAdapter().getItem(dazhong - 1));
        clickRow(list, dazhong - 1);
        assertFalse("a letter is no model", models.isFinishing());
        clickRow(list, dazhong);
        assertTrue(models.isFinishing());
        // The model screen's result is handed back by hand to the screen that started it.
        returnResult(models, add);
        assertEquals("大众", text(add, R.id.tv_car_model_name));

        type(add, R.id.edit_car_number, "A88888");
        type(add, R.id.edit_engine_number, "888888");
        click(add, R.id.btn_car_add);
        waitUntil("the car added", add::isFinishing);
        String logo = UserManager.getInstance().getUser(app).getCars().get(0).getLogo();
        // A car saved with a chosen brand carries that brand's logo URL.
        assertTrue(logo, logo.endsWith("/caricon/brand_dazhong.png"));
    }

    @Test
    public void theBrandsStayShownAndPickableWhileTheyReload() throws InterruptedException {
        CarModelActivity models = launch(CarModelActivity.class);
        ListView list = (ListView) models.findViewById(R.id.listView);
        waitUntil("the brands", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int rows = list.getAdapter().getCount();

        // The pull starts a reload of the brands.
        pullDown(models.findViewById(R.id.swipeRefreshLayout));
        idleFor(500);
        // the reload's request waits for the main looper, which stands still here
        Thread.sleep(500);
        // While the reload is pending, the old rows stay, and tapping row 1 still returns the
        // first brand as the result.
        assertEquals(rows, list.getAdapter().getCount());
        clickRow(list, 1);
        assertEquals("奥迪", shadowOf(models).getResultIntent().getStringExtra("carModelName"));
    }

    @Test
    public void queriesACarWithoutLoggingIn() {
        CarAddActivity query = launch(CarAddActivity.class);
        assertEquals("违法查询", text(query, R.id.tv_title_content));
        // Without a login the screen is only a query form, so the add button and the model row are
        // hidden.
        assertEquals(View.GONE, query.findViewById(R.id.btn_car_add).getVisibility());
        assertEquals(View.GONE, query.findViewById(R.id.layout_car_model).getVisibility());

        type(query, R.id.edit_car_number, "AB6789");
        type(query, R.id.edit_engine_number, "678901");
        click(query, R.id.btn_car_query);
        waitUntil("the query", query::isFinishing);
        ViolationListActivity list = next(query, ViolationListActivity.class);
        assertEquals("陕AB6789", text(list, R.id.tv_title_content));
        // A car that was only queried and not saved can't be deleted, so the delete icon is
        // hidden.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.iv_car_delete).getVisibility());
        waitUntil("the violations", () -> shownTexts(list.getWindow().getDecorView()).contains("违法1条"));
    }

    @Test
    public void checksThePlateAndEngineNumberAndReportsAnUnknownCar() {
        CarAddActivity query = launch(CarAddActivity.class);
        type(query, R.id.edit_car_number, "12345");
        type(query, R.id.edit_engine_number, "123456");
        click(query, R.id.btn_car_query);
        // A plate must have 6 characters and start with a letter: both five digits and six digits
        // are refused with the same message.
        assertEquals("请输入6位车牌号，以字母开头", dialogText());
        // After a failed check, focus moves to the field at fault.
        assertTrue(query.findViewById(R.id.edit_car_number).isFocused());

        type(query, R.id.edit_car_number, "123456");
        click(query, R.id.btn_car_query);
        assertEquals("请输入6位车牌号，以字母开头", dialogText());

        type(query, R.id.edit_car_number, "A12345");
        type(query, R.id.edit_engine_number, "12345");
        click(query, R.id.btn_car_query);
        // The engine-number check only runs once the plate passes, and it needs 6 characters.
        assertEquals("请输入发动机号后6位", dialogText());
        assertTrue(query.findViewById(R.id.edit_engine_number).isFocused());

        // A car the traffic police do not know: the server's 20 reply is shown as a toast.
        type(query, R.id.edit_engine_number, "654321");
        assertEquals("未查询到该车辆信息，请核对号牌号码和发动机号", toastAfter(() -> click(query, R.id.btn_car_query)));
        assertFalse(query.isFinishing());
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void addingACarAsksToLogInOnceTheLoginHasLapsed() {
        loginWithQQ();
        CarAddActivity add = launch(CarAddActivity.class);
        // The server no longer knows the login (e.g. logged in elsewhere): 150.
        SharedPreferencesUtils.setStringPreference(app, "user_auth_code", "stale");
        type(add, R.id.edit_car_number, "A12345");
        type(add, R.id.edit_engine_number, "123456");
        assertEquals("请先登录", toastAfter(() -> click(add, R.id.btn_car_add)));
        // A refused add opens the login screen and saves no car locally.
        next(add, LoginActivity.class);
        assertTrue(UserManager.getInstance().getUser(app).getCars() == null
                || UserManager.getInstance().getUser(app).getCars().isEmpty());
    }

    @Test
    public void deletesACarFromItsViolationList() {
        // The user id returned by the login, together with the plate, is the key of the stored
        // violation record.
        long userId = loginWithQQ();
        CarAddActivity add = launch(CarAddActivity.class);
        type(add, R.id.edit_car_number, "A88888");
        type(add, R.id.edit_engine_number, "888888");
        click(add, R.id.btn_car_add);
        waitUntil("the car added", add::isFinishing);

        MainActivity main = launch(MainActivity.class);
        LinearLayout homeCars = (LinearLayout) main.findViewById(R.id.layout_violation_car_list);
        click(homeCars.getChildAt(0), R.id.layout_violation_car);
        ViolationListActivity list = next(main, ViolationListActivity.class);
        waitUntil("the empty list", () -> list.findViewById(R.id.tv_violation_null).getVisibility() == View.VISIBLE);
        // A car with no violations still gets a record, with a count of "0".
        assertEquals("0", new CarViolationDao(app).getCarViolation(userId, "陕A88888").getWfts());

        click(list, R.id.iv_car_delete);
        // Menu item 0 confirms the deletion.
        chooseMenuItem(0);
        waitUntil("the car deleted", list::isFinishing);
        assertTrue(UserManager.getInstance().getUser(app).getCars().isEmpty());
        assertNull(new CarViolationDao(app).getCarViolation(userId, "陕A88888"));
        // With no cars left, the home tab shows the search panel again and hides the car list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_violation_search).getVisibility());
        assertEquals(View.GONE, homeCars.getVisibility());
    }

    @Test
    public void aCarAddedBeforeTheListIsLoadedKeepsTheSavedCars() {
        loginWithQQ();
        addCar("A12345", "123456");
        // a new process: the saved car is not loaded yet
        CarManager.getInstance().clearCars();
        // The second add must merge with the saved car rather than replace the list, which gives 2
        // cars.
        addCar("A88888", "888888");
        assertEquals(2, UserManager.getInstance().getUser(app).getCars().size());
    }

    @Test
    public void aCarDeletedAfterTheLoginEndedLeavesTheListWithoutIt() {
        loginWithQQ();
        addCar("A88888", "888888");
        UserManager.getInstance().clearUser(app);
        // The car list must lose the car even though the local user was cleared before the delete.
        CarManager.getInstance().deleteCar(app, "陕A88888", "888888");
        assertTrue(CarManager.getInstance().getCars(app).isEmpty());
    }

    /**
     * Adds a car through its screen, as the user does; the add screen finishing marks success.
     */
    private void addCar(String number, String engineNumber) {
        CarAddActivity add = launch(CarAddActivity.class);
        type(add, R.id.edit_car_number, number);
        type(add, R.id.edit_engine_number, engineNumber);
        click(add, R.id.btn_car_add);
        waitUntil("the car added", add::isFinishing);
    }
}
