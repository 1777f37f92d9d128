/*
 * Checks the forum tab's four pages against the seed groups. After five groups are joined through
 * the server, the my page lists four of them with a more link and four recommended names, and the
 * full list shows all five. The city and brand pages each show the one matching joined group, and
 * the other page starts with the official group. Two more tests tap a brand while the brand list
 * reloads, and destroy the main screen right after the forum opens while the pages' delayed loads
 * are still due.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/** The forum tab: its pages of my, city, car-brand and other groups, and all my groups. */
public class ForumTabTest extends ForumTestCase {

    @Test
    public void forumTabShowsMyCityCarBrandAndOtherGroups() {
        loginWithQQ();
        // the user is in five groups (joined as the app does)
        for (long gid : new long[]{OFFICIAL, XIAN, BAOJI, DAZHONG, FENGTIAN}) {
            // Joining through the API with the user's code leaves the app unaware of it until the
            // forum loads.
            api("/api/groupUsers/applyGroup?gid=" + gid + "&code=" + code());
        }
        MainActivity main = openForum();

        // my groups: the first four, "more", and four recommended groups
        Fragment my = page(main, 0);
        ListView myList = (ListView) my.getView().findViewById(R.id.listView);
        // Footer rows are subtracted; four data rows show that the page caps my groups at four
        // although five were joined.
        waitUntil("my groups", () -> myList.getAdapter().getCount() - myList.getFooterViewsCount() == 4);
        waitUntil("recommended groups", () -> text(my, R.id.tv_group4).length() > 0);
        // A row reads as all its texts joined by " | ": name, label, then the member and topic
        // counts taken live from the server.
        assertEquals("车主服务官方群 | 官方 | " + counts(OFFICIAL), rows(myList).get(0));
        assertEquals("大众车友群", rows(myList).get(3).split(" \\| ")[0]);
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.tv_more).getVisibility());
        assertEquals(Arrays.asList("车主服务官方群", "西安车友会", "大众车友群", "秦岭自驾游"), Arrays.asList(text(my, R.id.tv_group1),
                text(my, R.id.tv_group2), text(my, R.id.tv_group3), text(my, R.id.tv_group4)));

        // all my groups
        click(my.getView(), R.id.tv_more);
        GroupListActivity all = next(main, GroupListActivity.class);
        ListView allList = (ListView) all.findViewById(R.id.listView);
        waitUntil("all my groups", () -> allList.getAdapter().getCount() - allList.getFooterViewsCount() == 5);
        assertEquals("我的小组", text(all, R.id.tv_title_content));
        assertEquals("丰田车友群", rows(allList).get(4).split(" \\| ")[0]);
        assertEquals(View.GONE, all.findViewById(R.id.tv_null).getVisibility());

        // city groups of the user's city, with the leave button on the joined one
        Fragment city = page(main, 1);
        ListView cityList = (ListView) city.getView().findViewById(R.id.listView);
        waitUntil("city groups", () -> cityList.getAdapter().getCount() > 0);
        // Exactly one city group is expected, the joined group of the user's city.
        assertEquals(Arrays.asList("西安车友会 | " + counts(XIAN)), rows(cityList));

        // car brands, sorted by pinyin under their letters, with the index bar
        Fragment car = page(main, 2);
        ListView carList = (ListView) car.getView().findViewById(R.id.listView);
        waitUntil("car brands", () -> carList.getAdapter() != null && carList.getAdapter().getCount() > 0);
        // Letter headers are rows too, so letters and brands alternate as the adapter lays them
        // out.
        assertEquals("[A, 奥迪, B, 宝马, 奔驰, 本田, 别克, 比亚迪, C, 长安, D, 大众, F, 丰田, 福特, H, 哈弗, J, 吉利, "
                + "M, 马自达, R, 日产, X, 现代, 雪佛兰]", rows(carList).toString().replace(" |", ""));
        // Touching F brings F's header to the top. A, 奥迪, B, 宝马, 奔驰, 本田, 别克, 比亚迪, C, 长安, D and 大众
        // take positions 0 to 11, so F sits at 12.
        touchIndexBar(carList, "F");
        assertEquals("the F section at the top", 12, carList.getFirstVisiblePosition());
        // Position 11 is 大众, which holds the joined DAZHONG group.
        clickItem(carList, 11);
        GroupListActivity brand = next(main, GroupListActivity.class);
        ListView brandList = (ListView) brand.findViewById(R.id.listView);
        waitUntil("the brand's groups", () -> brandList.getAdapter().getCount() > brandList.getFooterViewsCount());
        assertEquals("车型小组", text(brand, R.id.tv_title_content));
        assertEquals(Arrays.asList("大众车友群 | " + counts(DAZHONG)), rows(brandList));

        // other groups: the official group and the users' own groups
        Fragment other = page(main, 3);
        ListView otherList = (ListView) other.getView().findViewById(R.id.listView);
        waitUntil("other groups", () -> otherList.getAdapter().getCount() > 0);
        List<String> others = rows(otherList);
        assertEquals("车主服务官方群 | 官方 | " + counts(OFFICIAL), others.get(0));
        assertTrue(others.toString(), others.get(1).startsWith("秦岭自驾游 | "));
    }

    @Test
    public void aCarBrandTappedWhileTheBrandsReloadOpensItsGroups() throws InterruptedException {
        MainActivity main = openForum();
        Fragment car = page(main, 2);
        ListView carList = (ListView) car.getView().findViewById(R.id.listView);
        waitUntil("car brands", () -> carList.getAdapter() != null && carList.getAdapter().getCount() > 0);
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) car.getView().findViewById(R.id.swipeRefreshLayout);
        // Pulling from the top starts the reload; the idle and the sleep give it time to be in
        // flight before the tap.
        pull(refresh, false);
        idleFor(500);
        Thread.sleep(300);      // the reload waits for the server, the list still shows the brands
        clickItem(carList, 11);
        // The brand screen gets the brand name as its car extra.
        assertEquals("大众", shadowOf(main).getNextStartedActivity().getStringExtra("car"));
        // After the tap, the reload must still come to an end.
        waitUntil("the reloaded brands", () -> !refresh.isRefreshing());
    }

    @Test
    public void leavingTheForumAtOnceLeavesNoLoadBehind() {
        // The bbs tab and its brand page are shown, and then the screen is destroyed at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_tab_bbs);
        page(main.get(), 2);
        main.pause().stop().destroy();
        // The two wall-clock seconds give the pages' delayed loads time to run after the destroy;
        // the test asserts nothing else.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the pages' delayed loads", () -> System.currentTimeMillis() > end);
    }

    /**
     * Reads a text from the fragment's view.
     */
    private static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /** Touches the index bar drawn at the list's right edge on a letter of its ten. */
    private static void touchIndexBar(ListView list, String letter) {
        // The bar's ten letters in drawing order, matching the headers of the brand list.
        List<String> letters = Arrays.asList("A", "B", "C", "D", "F", "H", "J", "M", "R", "X");
        float x = list.getWidth() - 4;
        // Each letter gets an equal band of the list's height, and the touch goes to the middle of
        // its band. For F, index 4 of 10 on an 800-pixel list gives y = 4.5 × 80 = 360.
        float y = (letters.indexOf(letter) + 0.5f) * list.getHeight() / letters.size();
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap; idleFor then lets the
        // list's scroll take effect.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(10);
    }
}
