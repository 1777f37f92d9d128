/*
 * Exercises the map screen reached from MainActivity's home buttons. locateAtXian fixes the user's
 * position first, and moveTo later changes it through the shadowed LocationManager. The helpers
 * dig into the layout: the MapView is the first child of layout_map, markers are those inside
 * whole-world bounds, and cards are rendered from the ViewFlow's adapter into their shown texts.
 * openMap keeps the ActivityController in a field so that a test can destroy the screen and then
 * check what it saved to SharedPreferences. Searches go through MapSearchActivity, and
 * returnResult hands the choice back to the map.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.PromptDialog;
import com.fenbetor.youjiaxing.activity.map.BNavigatorActivity;
import com.fenbetor.youjiaxing.activity.map.MapSearchActivity;
import com.fenbetor.youjiaxing.activity.map.MapSearchResultListActivity;
import com.fenbetor.youjiaxing.activity.map.YoujiaxingMapActivity;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.widget.ViewFlow;

/** The map of parking lots and gas stations, its searches, result list and navigation. */
public class MapTest extends CarsTestCase {

    private static MapView mapView(YoujiaxingMapActivity map) {
        // The cast relies on the map screen putting its MapView at index 0 of layout_map.
        return (MapView) ((LinearLayout) map.findViewById(R.id.layout_map)).getChildAt(0);
    }

    private static List<Marker> markers(YoujiaxingMapActivity map) {
        // Bounds from (-90, -180) to (90, 180) cover the whole globe, so every marker on the map
        // is returned.
        return mapView(map).getMap().getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build());
    }

    private static ViewFlow cards(YoujiaxingMapActivity map) {
        return (ViewFlow) map.findViewById(R.id.view_flow);
    }

    private static String card(YoujiaxingMapActivity map, int position) {
        // Builds the card at position afresh, with no recycled view, and flattens its visible
        // texts into the " | "-joined form the assertions compare.
        return shownTexts(cards(map).getAdapter().getView(position, null, cards(map)));
    }

    private static boolean resultsShown(YoujiaxingMapActivity map) {
        // The tests treat the visible title menu, which opens the result list, as the sign that
        // results have loaded.
        return map.findViewById(R.id.iv_title_menu).getVisibility() == View.VISIBLE;
    }

    /**
     * Set by openMap and by the prompt test, so a test can drive pause, stop and destroy itself.
     */
    private ActivityController<YoujiaxingMapActivity> controller;

    private YoujiaxingMapActivity openMap(int homeButton) {
        locateAtXian();
        MainActivity main = launch(MainActivity.class);
        click(main, homeButton);
        // The home button only starts an intent; the test builds the map from that same intent so
        // that it gets whatever extras main put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YoujiaxingMapActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(YoujiaxingMapActivity.class, intent).setup();
        YoujiaxingMapActivity map = controller.get();
        // Waits for the search made at start, so callers get a map whose cards are already filled.
        waitUntil("the nearby places", () -> resultsShown(map));
        return map;
    }

    /** Searches from the map's search screen: typed text, or one of its keyword buttons. */
    private static void search(YoujiaxingMapActivity map, String typed, int button) {
        click(map, R.id.tv_search);
        MapSearchActivity search = next(map, MapSearchActivity.class);
        // A null typed text leaves the field untouched, for keyword buttons that search without
        // input.
        if (typed != null) {
            type(search, R.id.edit_map_search, typed);
        }
        click(search, button);
        // Passing the search screen's result back to the map is what makes it run the search.
        returnResult(search, map);
    }

    @Test
    public void findsTheParkingLotsAroundMeAndByKeywordWithTheirDistances() {
        YoujiaxingMapActivity map = openMap(R.id.iv_parking);
        // Ten lots, nearest first, each a marker and a card with its distance from me.
        assertEquals(10, cards(map).getAdapter().getCount());
        assertEquals(10, markers(map).size());
        // Distances under 1 km show in metres and larger ones in km with one decimal, e.g. 127m
        // against 1.1km.
        assertEquals("钟楼地下停车场 | 127m | 碑林区东大街钟楼东北角 | 导航 |", card(map, 0));
        assertEquals("南门广场停车场 | 1.1km | 碑林区南大街永宁门外 | 导航 |", card(map, 4));
        // At start the first card, the nearest, is selected.
        assertEquals(0, cards(map).getSelectedItemPosition());
        // The location layer sits on the fixed start point at latitude 34.2611.
        assertEquals(34.2611, mapView(map).getMap().getLocationData().latitude, 1e-9);

        // Tapping a marker selects its card.
        Marker marker = markers(map).get(3);
        mapView(map).getMap().performMarkerClick(marker);
        // Each marker carries its card position under "pos" in its extra info, and the click
        // selects that card.
        assertEquals(marker.getExtraInfo().getInt("pos"), cards(map).getSelectedItemPosition());

        // A place typed into the search screen: the lots around it, nearest it first.
        search(map, "小寨", R.id.tv_map_search);
        waitUntil("the lots around 小寨", () -> resultsShown(map) && cards(map).getAdapter().getCount() > 0);
        assertEquals("小寨赛格停车场 | 4.3km | 雁塔区长安中路123号 | 导航 |", card(map, 0));
        assertEquals("大雁塔北广场停车场 | 4.7km | 雁塔区雁塔路南段 | 导航 |", card(map, 1));

        click(map, R.id.iv_title_menu);
        MapSearchResultListActivity results = next(map, MapSearchResultListActivity.class);
        // The result list titles itself with the kind of place searched.
        assertEquals("停车场", text(results, R.id.tv_title_content));
        ListView list = (ListView) results.findViewById(R.id.listView);
        assertEquals(cards(map).getAdapter().getCount(), list.getAdapter().getCount());
        // List rows repeat the card texts with a 1-based number before the name, so position 1
        // reads "2.".
        assertEquals("2.大雁塔北广场停车场 | 4.7km | 雁塔区雁塔路南段 | 导航 |",
                shownTexts(list.getAdapter().getView(1, null, list)));
        click(results, R.id.iv_title_menu);
        // The list's title menu closes it.
        assertTrue(results.isFinishing());

        // The last fix and zoom are kept for the next start, which opens there.
        float zoom = mapView(map).getMap().getMapStatus().zoom;
        controller.pause().stop().destroy();
        // The fix is saved as strings under location_lat and location_lon.
        assertEquals("34.2611", SharedPreferencesUtils.getStringPreference(app, "location_lat", null));
        assertEquals("108.9423", SharedPreferencesUtils.getStringPreference(app, "location_lon", null));
        // Only created, so the centre and zoom checked below are those the screen sets up from the
        // saved values.
        YoujiaxingMapActivity again = Robolectric.buildActivity(YoujiaxingMapActivity.class).create().get();
        assertEquals(34.2611, mapView(again).getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(zoom, mapView(again).getMap().getMapStatus().zoom, 1e-6);
    }

    @Test
    public void navigatesToAPlaceFromItsCardOrFromTheResultList() {
        YoujiaxingMapActivity map = openMap(R.id.iv_gas_station);
        assertEquals("中国石化东大街加油站 | 904m | 碑林区东大街东段 | 导航 |", card(map, 0));
        click(cards(map).getAdapter().getView(0, null, cards(map)), R.id.layout_navigation);
        // The route is planned asynchronously, so the test waits for a started activity before
        // taking it.
        waitUntil("the route", () -> shadowOf(map).peekNextStartedActivity() != null);
        BNavigatorActivity navigator = next(map, BNavigatorActivity.class);
        // Each end shows a label and then its coordinates to six decimals, e.g. 34.2611 as
        // 34.261100.
        assertEquals("我的位置\n34.261100, 108.942300", text(navigator, R.id.tv_navigator_start));
        assertEquals("中国石化东大街加油站\n34.259800, 108.952000", text(navigator, R.id.tv_navigator_end));

        click(map, R.id.iv_title_menu);
        MapSearchResultListActivity results = next(map, MapSearchResultListActivity.class);
        ListView list = (ListView) results.findViewById(R.id.listView);
        click(list.getAdapter().getView(1, null, list), R.id.layout_navigation);
        // Returning the list's result is what makes the map plan the route to row 1.
        returnResult(results, map);
        waitUntil("the route", () -> shadowOf(map).peekNextStartedActivity() != null);
        navigator = next(map, BNavigatorActivity.class);
        assertEquals("我的位置\n34.261100, 108.942300", text(navigator, R.id.tv_navigator_start));
        // Only the names are compared: the card text before its first " | " against the end label
        // before its newline.
        assertEquals(card(map, 1).split(" \\| ")[0], text(navigator, R.id.tv_navigator_end).split("\n")[0]);
    }

    @Test
    public void searchesTheDefaultKeywordAroundMeAndReportsNothingFound() {
        YoujiaxingMapActivity map = openMap(R.id.iv_parking);

        // With nothing typed, the parking keyword button searches around the user, so the nearest
        // lot is the same as at start.
        search(map, null, R.id.tv_map_search_parking);
        waitUntil("the lots around me", () -> resultsShown(map));
        assertEquals("钟楼地下停车场 | 127m | 碑林区东大街钟楼东北角 | 导航 |", card(map, 0));

        click(map, R.id.tv_search);
        MapSearchActivity search = next(map, MapSearchActivity.class);
        click(search, R.id.tv_map_search);
        // The plain search button with an empty field only toasts and keeps the search screen
        // open.
        assertEquals("请输入要搜索的地点", lastToast());
        assertFalse(search.isFinishing());

        // A place the map does not know, tried with and without the city's name.
        search(map, "火星基地", R.id.tv_map_search);
        // The reply's toast puts the city's name before the place.
        waitUntil("the reply", () -> "附近没有找到西安火星基地".equals(lastToastOrNothing()));

        // The map follows me while I move more than 50 m...
        MapView view = mapView(map);
        // Going from 34.2611 to 34.2630 is 0.0019 degrees of latitude, about 210 m, well over the
        // 50 m needed for the map to follow.
        moveTo(34.2630, 108.9423);
        // Gives the location update time to reach the map.
        idleFor(2000);
        assertEquals(34.2630, view.getMap().getMapStatus().target.latitude, 1e-6);

        // ...until I touch it; the location button brings me back.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 300, 0));
        idleFor(1000);
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_location).getVisibility());
        double dragged = view.getMap().getMapStatus().target.latitude;
        // The drag moved the centre more than 1e-4 degrees away from the last fix.
        assertTrue(Math.abs(dragged - 34.2630) > 1e-4);
        moveTo(34.2650, 108.9423);
        idleFor(2000);
        // Moving again after the drag leaves the centre where the drag put it.
        assertEquals(dragged, view.getMap().getMapStatus().target.latitude, 1e-9);
        click(map, R.id.btn_location);
        idleFor(1000);
        // The location button hides again, and the map recentres on the newest fix.
        assertEquals(View.GONE, map.findViewById(R.id.btn_location).getVisibility());
        assertEquals(34.2650, view.getMap().getMapStatus().target.latitude, 1e-6);
        assertEquals(108.9423, view.getMap().getMapStatus().target.longitude, 1e-6);
    }

    /**
     * Replaces the GPS provider's last known location, stamped with the current time so that it
     * reads as a new fix.
     */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void asksToTurnOnGpsWhenItIsOff() {
        // GPS is turned off before the screen starts, so its start-up check prompts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locateAtXian();
        YoujiaxingMapActivity map = launch(YoujiaxingMapActivity.class);
        waitUntil("the prompt", () -> shownDialog() != null);
        assertEquals("请打开定位服务，以便更加精确的搜索附近", dialogText());
        // The prompt's left button opens the system location settings.
        click(shownDialog().getWindow().getDecorView(), R.id.tv_left);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }

    @Test
    public void theGpsPromptGoesWithItsScreenAndAPromptOfItsOwnShows() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locateAtXian();
        controller = Robolectric.buildActivity(YoujiaxingMapActivity.class).setup();
        waitUntil("the prompt", () -> shownDialog() != null);
        Dialog prompt = shownDialog();
        controller.pause().stop().destroy();
        // Destroying the screen dismisses its prompt.
        assertFalse(prompt.isShowing());

        YoujiaxingMapActivity map = launch(YoujiaxingMapActivity.class);
        waitUntil("the prompt", () -> shownDialog() != null);
        // A new screen shows a new prompt rather than the old one.
        assertNotSame(prompt, shownDialog());
        shownDialog().dismiss();

        PromptDialog own = new PromptDialog(map);
        own.show("请打开定位服务，以便更加精确的搜索附近", true);
        // A PromptDialog the test makes on the same screen still shows after the screen's own
        // prompt was dismissed.
        assertTrue(own.isShowing());
    }
}
