/*
 * Exercises MainActivity's home tab against the test server. It checks the advert banner and the
 * link a tap opens. It checks how taps on the hot recommendation list depend on the item type, and
 * that a group shows as joined after a pull to refresh. Other tests cover the parsing of a hot
 * list reply, the car violation summary after a car is added, and the four quick entry icons.
 * Private helpers find a list position by item class, tap a position and read the refresh state,
 * while pull fakes a downward drag with raw touch events.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import cn.com.renvetra.net.api.ApiHotRecommendation.GetHotRecommendationListResponse;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.CarAddActivity;
import com.fenbetor.youjiaxing.activity.DrivingLicenceActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UnRealizedActivity;
import com.fenbetor.youjiaxing.activity.ViolationListActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.activity.map.YoujiaxingMapActivity;
import com.fenbetor.youjiaxing.adapter.BannerAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.google.gson.Gson;

/**
 * Jobs 5 to 9, the home tab: the advert banner, the hot recommendations, each car's violation
 * summary, the quick entries and pull to refresh.
 */
public class HomeTabTest extends AppTestCase {

    @Test
    public void theBannerShowsTheAdvertsAndATapOpensItsLink() {
        MainActivity main = launch(MainActivity.class);
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
        BannerAdapter pages = (BannerAdapter) banner.getAdapter();
        // The banner pages only get click listeners once the advert reply has been bound, so
        // polling page 3 tells when the load is done.
        waitUntil("the adverts", () -> pages.getView(3, null, banner).hasOnClickListeners());
        // Page 2 must hold the advert whose link ends in share/5004; the WebViewActivity gets the
        // full URL built on ROOT_URL.
        pages.getView(2, null, banner).performClick();
        WebViewActivity advert = next(main, WebViewActivity.class);
        assertEquals(UrlConstant.ROOT_URL + "/othersb/share/5004", advert.getIntent().getStringExtra("url"));
    }

    @Test
    public void hotRecommendationsOpenTheirGroupsAndTopicsAndKnowTheUsersGroups() {
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Header views take the first positions, so the list has data only once its count exceeds
        // the header count.
        waitUntil("the hot list", () -> list.getCount() > list.getHeaderViewsCount());
        // find returns the first position whose item is of the given class, so each of the three
        // types must appear at least once.
        int group = find(list, Group.class), topic = find(list, Topic.class);
        int activity = find(list, cn.com.renvetra.net.model.Activity.class);
        Group hot = (Group) list.getItemAtPosition(group);
        // Logged out, the hot group is not marked as joined.
        assertFalse(hot.isJoin());

        tap(list, group);
        // A group item opens TopicActivity with the Group as a serializable extra named group.
        assertEquals(hot.getName(), ((Group) next(main, TopicActivity.class).getIntent().getSerializableExtra("group")).getName());
        tap(list, topic);
        // A topic item passes its numeric id to TopicDetailActivity as a string extra named
        // topicId.
        assertEquals(String.valueOf(((Topic) list.getItemAtPosition(topic)).getId()),
                next(main, TopicDetailActivity.class).getIntent().getStringExtra("topicId"));
        tap(list, activity);
        // An activity item starts no screen, so nothing is left to be started after the earlier
        // ones were taken by next.
        assertNull(shadowOf(main).getNextStartedActivity());

        // signed in and in that group: the pulled list marks it joined
        loginWithQQ();
        // Joining the group through the server's own API leaves the app unaware of it until the
        // list reloads.
        Http.get("/api/groupUsers/applyGroup?gid=" + hot.getId() + "&code=" + UserManager.getInstance().getAuthCode(app));
        // Waiting for the first load to finish keeps the pull from landing while a refresh is
        // still running.
        waitUntil("the first load done", () -> !refreshing(main));
        pull(main.findViewById(R.id.swipeRefreshLayout));
        // The same position is read again, so this relies on the reloaded list keeping the group
        // at that index.
        waitUntil("the joined group", () -> ((Group) list.getItemAtPosition(group)).isJoin());
    }

    @Test
    public void aHotListWithoutTopicsHoldsTheGroupsAndActivities() {
        // The reply has one group in list1, one empty activity in list3 and no topic list; getList
        // merges what is present, 1 + 1 = 2 items.
        GetHotRecommendationListResponse reply = new Gson().fromJson(
                "{\"retCode\":0,\"list1\":[{\"name\":\"西安车友会\"}],\"list3\":[{}]}", GetHotRecommendationListResponse.class);
        assertEquals(2, reply.getList().size());
    }

    @Test
    public void eachCarShowsItsViolationsFromTheLocalTable() {
        MainActivity main = launch(MainActivity.class);
        // Logged out, the violation search entry leads to CarAddActivity.
        click(main, R.id.layout_violation_search);
        next(main, CarAddActivity.class);

        loginWithQQ();
        // Signed in but with no car yet, the search entry stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_violation_search).getVisibility());
        click(main, R.id.iv_car_add);
        CarAddActivity add = next(main, CarAddActivity.class);
        type(add, R.id.edit_car_number, "A12345");
        type(add, R.id.edit_engine_number, "123456");
        click(add, R.id.btn_car_add);
        // Once a car exists, the search entry is hidden and the car list takes its place.
        waitUntil("the car added", () -> main.findViewById(R.id.layout_violation_search).getVisibility() == View.GONE);
        LinearLayout cars = (LinearLayout) main.findViewById(R.id.layout_violation_car_list);
        // The plate is shown with a prefix ahead of the typed A12345; an empty local violation
        // table gives zero counts and a fine with two decimals.
        assertEquals("陕A12345 | 违法 0 条 | 扣分 0 | 罚款 0.00 元 |", shownTexts(cars));

        // Adding the car also starts ViolationListActivity from the add screen; taking it here
        // keeps it from being mistaken for the tap's start below.
        next(add, ViolationListActivity.class);

        // a tap on the car opens its violations
        cars.getChildAt(0).performClick();
        // The tap's intent is read directly so that its extras can be checked: the full plate and
        // the engine number typed earlier.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViolationListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("陕A12345", intent.getStringExtra("carNumber"));
        assertEquals("123456", intent.getStringExtra("carEngineNumber"));
    }

    @Test
    public void quickEntriesOpenTheMapTheUnrealizedPageAndTheLicenceQuery() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_parking);
        // The map opens with keyType 1 for parking and 2 for gas stations; 0 is only the default
        // for a missing extra.
        assertEquals(1, next(main, YoujiaxingMapActivity.class).getIntent().getIntExtra("keyType", 0));
        click(main, R.id.iv_gas_station);
        assertEquals(2, next(main, YoujiaxingMapActivity.class).getIntent().getIntExtra("keyType", 0));
        click(main, R.id.iv_high_violation);
        next(main, UnRealizedActivity.class);
        click(main, R.id.iv_driver_license_query);
        next(main, DrivingLicenceActivity.class);
    }

    private static int find(ListView list, Class<?> type) {
        // The search starts after the headers, since those positions hold no items.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // Throwing AssertionError fails the test with the missing type named.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void tap(ListView list, int position) {
        // A null view and id 0 are enough for listeners that read the item by its position.
        list.performItemClick(null, position, 0);
    }

    private static boolean refreshing(MainActivity main) {
        // The refresh view is a SwipyRefreshLayout, whose isRefreshing tells whether a load is
        // still showing its spinner.
        return ((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout)
                main.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** A finger pulling the view down from its top. */
    static void pull(View view) {
        // Every event shares one timestamp. The gesture is a down at y 50, moves every 30 pixels
        // from 60 to 630 (20 moves), then an up at 650, which makes 600 pixels of travel.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
    }
}
