/*
 * Shows a Baidu map centred on the device's location and searches nearby points of interest for
 * one of three keyword types. It marks the results on the map, lists them in a swipeable card
 * strip and hands a chosen one to turn-by-turn navigation. Setup runs in two stages: onCreate
 * builds the map and restores the last saved position and zoom, then onMapLoaded starts location
 * updates and the POI search client. The first map settle after a location fix starts a search,
 * and onGetPoiResult keeps asking for further pages and then wider radii until ten results are
 * kept or the radius reaches its limit. overlayOptionsList and searchResultPoiInfos grow in step,
 * so one index names the same result in the markers, the cards and each marker's "pos" extra. A
 * typed search either reuses the default keyword around the user or geocodes the text in the
 * current city and searches around that point.
 */
package com.fenbetor.youjiaxing.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.BaseActivity;
import com.fenbetor.youjiaxing.adapter.MapNavigationAdapter;
import com.fenbetor.youjiaxing.adapter.SearchResultInfo;
import com.fenbetor.youjiaxing.listener.NavigationListener;
import com.fenbetor.youjiaxing.util.LogUtils;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for location fixes, POI results, map gestures and status
 * changes, card switches and card navigation requests, so the whole flow runs through the
 * callbacks below.
 */
public class YoujiaxingMapActivity extends BaseActivity implements BDLocationListener, OnGetPoiSearchResultListener,
        BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMyLocationClickListener, View.OnClickListener, BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMapTouchListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapDoubleClickListener,
        NavigationListener, ViewFlow.ViewSwitchListener {

    /**
     * 搜索类型
     */
    public static final int KEY_TYPE_PARKING = 1;
    /**
     * Values of the "keyType" intent extra, where an absent extra means parking; each value picks
     * the default keyword in getKeyWord and the marker icons in initPoiMarkerBitmapDescriptor.
     */
    public static final int KEY_TYPE_GASTATION = 2;
    public static final int KEY_TYPE_HIGH_VIOLATIOION = 3;

    private static final int REQUEST_CODE_MAP_SEARCH = 1;   //地图搜索请求码
    private static final int REQUEST_CODE_MAP_SEARCH_RESULT_LIST = 2;   //搜索结果列表请求码
    /**
     * A search stops paging and widening once this many results are kept, and addPoiOverlayMarker
     * stops adding at this count.
     */
    private static final int SEARCH_RESULT_MIN_COUNT = 10;  //最小搜索结果个数
    private static final int SEARCH_RESULT_MAX_COUNT = 50;  //最大搜索结果个数
    /**
     * getSearchRadius grows from this value in steps of the same size: 500, 1000, 1500 metres and
     * so on.
     */
    private static final int SEARCH_RADIUS_DEFAULT = 500;   //默认搜索半径 单位为米
    /**
     * The radius is widened only while it is below this value, so 5000 m, reached after nine
     * widenings, is the last radius searched.
     */
    private static final int SEARCH_RADIUS_MAX = 5000;   //最大搜索半径
    /**
     * Divides a radius in metres to get the half-side, in degrees, of the square search bound; 500
     * m gives 0.01 degrees of latitude and longitude on each side of the centre.
     */
    private static final int SEARCH_BOUND_RATIO = 50 * 1000;    //边界搜索范围缩小的比例系数
    private MapView mMapView = null;
    private LinearLayout mLayoutMap;
    private ImageButton mBtnLocation;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocClient = null;
    private PoiSearch mPoiSearch = null;
    /**
     * True until the first map status change settles after a location fix. That settle triggers
     * the initial search, and until then each location fix recentres and zooms the map.
     */
    private boolean isFirstLoc = true;
    /**
     * markerBD is replaced with a fresh descriptor for every marker added; mLocationBD is the icon
     * of the my-location layer.
     */
    private BitmapDescriptor markerBD, mLocationBD;
    /**
     * Draws whatever overlayOptionsList holds, so edits to that list or to its MarkerOptions
     * appear only after addToMap is called again.
     */
    private OverlayManager mOverlayManager;
    /**
     * True while the map should follow the user: any map touch clears it and the location button
     * sets it again.
     */
    private boolean bMoveToLocation = true;

    /**
     * Kept in step with searchResultPoiInfos, so entry i of both lists is the same result.
     */
    private List<OverlayOptions> overlayOptionsList = new ArrayList<>(); //总覆盖物集合
    private List<PoiInfo> searchResultPoiInfos = new ArrayList<>(); //搜索结果信息
    private MapNavigationAdapter mMapNavigationAdapter;
    private ViewFlow mNavigationView;//导航视图
    /**
     * Number of times the search radius was widened; nothing in this class resets it, so a later
     * search starts at the radius already reached.
     */
    private int expandCount = 0; //扩大的次数
    private Handler mHandler = new Handler();

    /**
     * Last position the map was recentred on; later fixes recentre only when they are more than 50
     * m from it.
     */
    private LatLng previousLocationLatLng; //上一个位置经纬度

    /**
     * City that scopes geocoding; it is read from preferences here and replaced by the city of
     * each fix until the first search starts.
     */
    private String mLocationCity;
    private int mKeyType;
    /**
     * POI search keyword; getKeyWord overwrites it with the default for mKeyType, so text typed on
     * the search screen is never used as the POI keyword.
     */
    private String mKeyWord = "";
    /**
     * Set when a search comes from the search screen; the first successful page of that search is
     * shown as it is, with no further paging or widening.
     */
    private boolean bSmallRangeSearch = false;  //通过搜索框搜索的结果

    /**
     * Activity生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.iv_title_menu).setOnClickListener(this);

        //获取搜所类型
        mKeyType = getIntent().getIntExtra("keyType", KEY_TYPE_PARKING);
        // getKeyWord reads mKeyType, so it must run after the line above; it also stores the
        // keyword in mKeyWord itself.
        mKeyWord = getKeyWord();

        // May be null until the first location fix sets it; startGeoCoder does nothing while it is
        // empty.
        mLocationCity = SharedPreferencesUtils.getStringPreference(this, "location_city", null);

        initBitmapDescriptor();

        //地图初始化
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
        baiduMapOptions.scaleControlEnabled(false);
        baiduMapOptions.zoomControlsEnabled(false);
        // The map view is created with the scale and zoom controls off and added to the layout_map
        // container.
        this.mMapView = new MapView(this, baiduMapOptions);
        mLayoutMap = (LinearLayout) findViewById(R.id.layout_map);
        mLayoutMap.addView(mMapView);

        mBtnLocation = (ImageButton) findViewById(R.id.btn_location);
        mBtnLocation.setOnClickListener(this);

        mBaiduMap = mMapView.getMap();
        // Only the load callback and the gesture and status listeners are set here; location,
        // marker clicks and search start in onMapLoaded.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setOnMapTouchListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapDoubleClickListener(this);
        mBaiduMap.setBuildingsEnabled(true); //设置建筑图层
        // Backs the overlay manager directly with overlayOptionsList; its own marker and polyline
        // click callbacks return false and do nothing else.
        mOverlayManager = new OverlayManager(mBaiduMap) {

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return overlayOptionsList;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };

        //获取上次地图中心位置
        String defaultLat = SharedPreferencesUtils.getStringPreference(this, "location_lat", null);
        String defaultLon = SharedPreferencesUtils.getStringPreference(this, "location_lon", null);
        float defaultZoom = SharedPreferencesUtils.getFloatPreference(this, "zoom_level", 13);
        // Restores the position and zoom saved in onDestroy, with zoom 13 as the default; when
        // nothing was saved, the map keeps its initial view.
        if (defaultLat != null && defaultLon != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(defaultLat),
                    Double.valueOf(defaultLon)), defaultZoom));
        }

        //导航
        mMapNavigationAdapter = new MapNavigationAdapter(this);
        // A navigate action on a card calls back into navigation(), and a card swipe calls back
        // into onSwitched.
        mMapNavigationAdapter.setNavigationListener(this);
        mNavigationView = (ViewFlow) findViewById(R.id.view_flow);
        mNavigationView.setHorizontalFadingEdgeEnabled(true);
        mNavigationView.setAdapter(mMapNavigationAdapter);
        mNavigationView.setOnViewSwitchListener(this);
    }

    /**
     * 初始化地图标识物
     */
    private void initBitmapDescriptor() {
        // markerBD depends on mKeyType, so this runs only after the key type has been read.
        markerBD = BitmapDescriptorFactory
                .fromView(initPoiMarkerBitmapDescriptor(false));
        mLocationBD = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location_compass);
    }

    /**
     * 自定义标识物
     */
    private View initPoiMarkerBitmapDescriptor(boolean bSelected) {
        // The selected and unselected violation icons are the fallback for any key type not
        // matched below.
        int backgroundRes = R.mipmap.ic_violation;
        if (bSelected) {
            backgroundRes = R.mipmap.ic_violation_selected;
        }

        if (mKeyType == KEY_TYPE_PARKING) {
            if (bSelected) {
                backgroundRes = R.mipmap.ic_park_selected;
            } else {
                backgroundRes = R.mipmap.ic_park;
            }
        } else if (mKeyType == KEY_TYPE_GASTATION) {
            if (bSelected) {
                backgroundRes = R.mipmap.ic_gas_station_selected;
            } else {
                backgroundRes = R.mipmap.ic_gas_station;
            }
        } else if (mKeyType == KEY_TYPE_HIGH_VIOLATIOION) {
            if (bSelected) {
                backgroundRes = R.mipmap.ic_violation_selected;
            } else {
                backgroundRes = R.mipmap.ic_violation;
            }
        }

        // An empty wrap-content layout whose background is the icon;
        // BitmapDescriptorFactory.fromView renders it into the marker bitmap.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativeLayout.setBackgroundResource(backgroundRes);
        relativeLayout.setGravity(Gravity.CENTER);
        return relativeLayout;
    }

    /**
     * 初始化位置信息
     */
    private void initLocation() {
        /**
         * 设置定位状态
         * LocationMode.NORMAL 普通态
         * LocationMode.FOLLOWING 定位跟随态
         * LocationMode.COMPASS 定位罗盘态
         */
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mLocationBD);
        // NORMAL mode shows the position without moving the map; the true flag shows the direction
        // from the location data on the custom compass icon.
        mBaiduMap.setMyLocationConfigeration(myLocationConfiguration);
        mBaiduMap.setMyLocationEnabled(true);
        // Marker clicks and my-location clicks are handled only once the map has loaded.
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMyLocationClickListener(this);

        // 1. 先实例化
        // 2. 设置相关参数
        // 3. 注册监听
        // 4. 启动定位
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);        // 打开gps
        // bd09ll matches the BD09LL points passed to the navigator in launchNavigator.
        option.setCoorType("bd09ll");   // 设置坐标类型
        // Requests a fix every 1000 ms; onReceiveLocation decides which fixes move the map.
        option.setScanSpan(1000);      //定位时间间隔
        option.setIsNeedAddress(true);//设置定位反馈信息包含地址信息
        option.setNeedDeviceDirect(true);//设置判断是否需要设备方向信息
        /**
         * 设置定位模式
         * Battery_Saving 低功耗（无卫星，基站，Wi-Fi）
         * Device_Sensors 仅卫星定位
         * Hight_Accuracy 高精度（卫星，基站，Wi-Fi效果最理想）
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);
        mLocClient.setLocOption(option);
        // Fixes arrive in onReceiveLocation until onDestroy stops the client.
        mLocClient.start();
    }

    /**
     * 初始化搜索参数
     */
    private void initPoiSearch() {
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // mPoiSearch stays null until the map loads; searches start only after a location fix
        // exists, and fixes come only after initLocation has run here.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * 初始化UI设置
     */
    private void initUISettings() {
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);  //旋转手势
        uiSettings.setOverlookingGesturesEnabled(false); //俯视手势
        uiSettings.setCompassEnabled(false);   //指南针
    }

    /**
     * 添加地图加载事件
     */
    @Override
    public void onMapLoaded() {
        // Location, POI search and gesture settings all need a loaded map, so they start here
        // rather than in onCreate.
        initLocation();
        initPoiSearch();
        initUISettings();

        setMobileGPS();
    }

    @Override
    public boolean onMyLocationClick() {
        // Returning true marks a tap on the my-location icon as handled, with no other effect.
        return true;
    }

    /**
     * 设置我的位置参数信息
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // mMapView is null after onDestroy, so fixes that arrive late are dropped.
        if (location == null || mMapView == null) {
            return;
        }
        // The my-location layer is updated on every fix, even when the map does not move.
        MyLocationData locData = new MyLocationData.Builder()
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.getDirection()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        // Each fix in this state also refreshes mLocationCity and the reference point for the 50 m
        // test, and recentres with a pan followed by a zoom to 17.
        if (isFirstLoc) {
            mLocationCity = location.getCity();
            previousLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mapStatusUpdate(location, 17f);
        } else {
            // Example: with following on, a fix 30 m from the last recentre point is ignored, and
            // one 60 m away recentres the map and becomes the new reference point; while following
            // is off, the reference point does not move.
            LatLng currLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            //如果移动距离超过50m，
            if (bMoveToLocation && DistanceUtil.getDistance(previousLocationLatLng, currLocationLatLng) > 50) {
                previousLocationLatLng = currLocationLatLng;
                mapStatusUpdate(location);
            }
        }
    }

    /**
     * POI详情结果
     * @param result
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // On success it only toasts the coordinates, name and address of the found POI.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtils.showToastShort(this, "抱歉，未找到结果");
        } else {
            //获取POI检索结果
            ToastUtils.showToastShort(this, result.getLocation().latitude
                    + "/" + result.getLocation().longitude
                    + "/" + result.getName()
                    + "/" + result.getAddress());
        }
    }

    /**
     * 搜索POI结果
     * @param result
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // A failed page keeps whatever results earlier pages added and shows them. The "no result"
        // toast appears only when nothing at all was found.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            if (result != null && result.error == SearchResult.ERRORNO.NETWORK_ERROR) {
                hideLoadingDialog();
                ToastUtils.showToastShort(this, String.format(getString(R.string.error_network), mKeyWord));
            } else if (result != null && result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT) {
                hideLoadingDialog();
                ToastUtils.showToastShort(this, String.format(getString(R.string.error_timeout), mKeyWord));
            } else {
                Log.d("zzz", "search error" + result);
                if (result != null) {
                    Log.d("zzz", "search error  code" + result.error);
                }
                hideLoadingDialog();
                if (overlayOptionsList.size() == 0) {
                    ToastUtils.showToastShort(this, String.format(getString(R.string.format_search_result_null), mKeyWord));
                }
            }
            // Runs for every kind of error, so results kept from earlier pages or radii are still
            // shown.
            if (overlayOptionsList.size() != 0) {
                //存在覆盖物直接展示
                showSearchResult();
            }
            return;
        } else {
            Log.d("zzz", result.getAllPoi().size() + "/ " + result.getCurrentPageCapacity() + "/" + result.getCurrentPageNum() + "/"
                    + result.getTotalPageNum() + "/" + result.getTotalPoiNum());

            //获取POI搜索结果
            List<PoiInfo> infos = result.getAllPoi();
            // Adds only enough markers to reach ten kept results, and skips positions already in
            // the list.
            addPoiOverlayMarker(infos);

            // A search from the search screen shows its first page even with fewer than ten
            // results.
            if (bSmallRangeSearch) {
                bSmallRangeSearch = false;
                hideLoadingDialog();
                //存在覆盖物直接展示
                showSearchResult();
            } else {
                // getCurrentPageNum is zero-based, so page n+1 exists only while n + 1 < total;
                // for example, page 0 of 3 pages leaves pages 1 and 2 to fetch.
                if ((result.getCurrentPageNum() + 1 < result.getTotalPageNum())) {
                    //当前页码小于总页数
                    if (overlayOptionsList.size() >= SEARCH_RESULT_MIN_COUNT) {
                        //搜索结果存在，并不小于10
                        hideLoadingDialog();
                        /**
                         * 进入搜索结果页面
                         */
                        showSearchResult();
                    } else {
                        // With fewer than ten kept, fetch the next page; this request and the
                        // widening one below are centred on the my-location fix, not on the map
                        // target the first request used, and they pass false so kept results stay.
                        startPoiSearch(mBaiduMap.getLocationData().latitude,
                                mBaiduMap.getLocationData().longitude,
                                result.getCurrentPageNum() + 1, false);
                    }
                } else if (getSearchRadius() < SEARCH_RADIUS_MAX && overlayOptionsList.size() < SEARCH_RESULT_MIN_COUNT) {
                    //当前搜索范围小于5000m
                    expandCount++;
                    // The last page gave under ten results, so widen the radius by 500 m and start
                    // again from page 0; earlier results stay, and repeats are skipped by
                    // position.
                    startPoiSearch(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude, 0, false);
                } else if (overlayOptionsList.size() != 0) {
                    // Reached when the radius is already 5000 m or ten results are kept; whatever
                    // was found is shown.
                    hideLoadingDialog();
                    //存在覆盖物直接展示
                    showSearchResult();
                } else {
                    hideLoadingDialog();
                    // Nothing was found even at the largest radius, so the result-list menu stays
                    // hidden.
                    findViewById(R.id.iv_title_menu).setVisibility(View.GONE);
                    ToastUtils.showToastShort(YoujiaxingMapActivity.this,
                            String.format(getString(R.string.format_search_result_null), mKeyWord));
                }
            }
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResult() {
        findViewById(R.id.iv_title_menu).setVisibility(View.VISIBLE);
        mBtnLocation.setVisibility(View.VISIBLE);
        // The cards receive the kept POIs, in the same order as the markers, together with the
        // user's current position from the location layer.
        mMapNavigationAdapter.addPoiInfos(searchResultPoiInfos, new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
        mNavigationView.setSelection(0);
        // Zooms the map so every overlay in overlayOptionsList is in view.
        mOverlayManager.zoomToSpan();
    }

    /**
     * 标注物点击事件
     * @param marker
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only search markers carry extra info, where "pos" is the marker's index into
        // overlayOptionsList and into the card list.
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            mapStatusUpdate(marker.getPosition());
            int pos = bundle.getInt("pos");
            //如果选中覆盖物与当前展示的不一致,改变选中覆盖物
            if (pos != mNavigationView.getSelectedItemPosition()) {
                mNavigationView.setSelection(pos);
                mMapNavigationAdapter.notifyDataSetChanged();
                marker.setToTop();
            }
        }
        // Returning true consumes the tap, whether or not the marker carried extra info.
        return true;
    }

    /**
     * 控件点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_title_back) {
            finish();
        } else if (v.getId() == R.id.btn_location) {
            //重新移动到当前位置
            bMoveToLocation = true;
            // Following resumes: the button hides and the map pans back to the latest fix over 800
            // ms, and later fixes recentre again once they are 50 m away.
            mBtnLocation.setVisibility(View.GONE);
            mapStatusUpdate(mBaiduMap.getLocationData());
        } else if (v.getId() == R.id.tv_search) {
            //进入搜索界面
            startActivityForResult(MapSearchActivity.class, REQUEST_CODE_MAP_SEARCH);
        } else if (v.getId() == R.id.iv_title_menu) {
            // Converts the kept POIs, in card order, into SearchResultInfo objects for the list
            // screen, which also gets the keyword and the user's position.
            List<SearchResultInfo> searchResultInfos = new ArrayList<>();
            for (PoiInfo poiInfo : searchResultPoiInfos) {
                searchResultInfos.add(new SearchResultInfo().poiInfo2SearchResultInfo(poiInfo));
            }
            Intent intent = new Intent(this, MapSearchResultListActivity.class);
            intent.putExtra("keyword", mKeyWord);
            intent.putExtra("locationLat", mBaiduMap.getLocationData().latitude);
            intent.putExtra("locationLng", mBaiduMap.getLocationData().longitude);
            intent.putExtra("searchResultInfos", (Serializable) searchResultInfos);
            // A pick in that list comes back to onActivityResult with endLat, endLng and endName.
            startActivityForResult(intent, REQUEST_CODE_MAP_SEARCH_RESULT_LIST); //查看搜索结果
        }
    }

    /**
     * Activity回调
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_MAP_SEARCH) {
            if (intent != null) {
                // Set before either path, so the first page of the coming search is shown without
                // paging or widening.
                bSmallRangeSearch = true;
                String keyword = intent.getStringExtra("keyword");
                /**
                 * 搜索周边的泊车点
                 */
                if (keyword.trim().equals(getKeyWord())) {
                    // The typed text, after trimming, matches the default keyword, so a new search
                    // runs around the user; the getKeyWord call above also resets mKeyWord to that
                    // default.
                    startPoiSearch(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude, 0, true);
                } else {
                    // Any other text is treated as an address to geocode, and the POI search near
                    // that address still uses the default keyword.
                    startGeoCoder(keyword);
                }
            }
        } else if (requestCode == REQUEST_CODE_MAP_SEARCH_RESULT_LIST) {
            // Navigates from the current fix to the chosen result; missing end coordinates default
            // to 0.
            if (intent != null) {
                //进入百度地图导航
                launchNavigator(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude
                        , null,
                        intent.getDoubleExtra("endLat", 0),
                        intent.getDoubleExtra("endLng", 0),
                        intent.getStringExtra("endName"));
            }
        }
    }

    /**
     * 监听Activity生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the last my-location fix, not the map centre, plus the current zoom; onCreate
        // restores both the next time.
        MyLocationData locationData = mBaiduMap.getLocationData();
        if (locationData != null) {
            //保存上次地图中心位置
            SharedPreferencesUtils.setStringPreference(this, "location_lat", String.valueOf(locationData.latitude));
            SharedPreferencesUtils.setStringPreference(this, "location_lon", String.valueOf(locationData.longitude));
            SharedPreferencesUtils.setFloatPreference(this, "zoom_level", mBaiduMap.getMapStatus().zoom);
        }

        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        // Nulled so that onReceiveLocation ignores any fixes that still arrive.
        mMapView = null;
        if (markerBD != null) {
            markerBD.recycle();
        }
        if (mLocationBD != null) {
            mLocationBD.recycle();
        }
    }

    /**
     * 移动到指定位置
     * @param ll
     */
    private void mapStatusUpdate(LatLng ll) {
        // Pans without changing the zoom, using the map's default animation time.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    private void mapStatusUpdate(BDLocation location) {
        if (location != null) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    private void mapStatusUpdate(final MyLocationData myLocationData) {
        if (myLocationData != null) {
            LatLng ll = new LatLng(myLocationData.latitude, myLocationData.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            // Pans over 800 ms; the location button uses this to return to the user.
            mBaiduMap.animateMapStatus(u, 800);
        }
    }

    /**
     * Pans over 800 ms, then posts a second 800 ms animation that zooms once the pan has had time
     * to finish; the zoom is skipped if the activity is finishing.
     */
    private void mapStatusUpdate(final MyLocationData myLocationData, final float zoomLevel) {
        if (myLocationData != null) {
            LatLng ll = new LatLng(myLocationData.latitude, myLocationData.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u, 800);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
                        mBaiduMap.animateMapStatus(u, 800);
                    }
                }
            }, 800);
        }
    }

    /**
     * Same two-step pan then zoom as the MyLocationData version, but from a raw fix; the first
     * fixes use it with zoom 17.
     */
    private void mapStatusUpdate(BDLocation location, final float zoomLevel) {
        if (location != null) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u, 800);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
                        mBaiduMap.animateMapStatus(u, 800);
                    }
                }
            }, 800);
        }
    }

    /**
     * 地址信息转换为坐标
     * @param keyword
     */
    private void startGeoCoder(final String keyword) {
        // Does nothing without a known city, because each geocode request is scoped to
        // mLocationCity.
        if (!TextUtils.isEmpty(mLocationCity)) {
            // 初始化geo搜索模块，注册事件监听
            GeoCoder geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    geoCoder.destroy();
                    if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

                        // The prefix is the city up to its first 市, or the whole city when it has
                        // none.
                        int index = mLocationCity.indexOf("市");
                        //已带城市名前缀仍无结果时不再重试
                        if (keyword.contains(mLocationCity)
                                || (index != -1 && keyword.startsWith(mLocationCity.substring(0, index)))) {
                            ToastUtils.showToastShort(YoujiaxingMapActivity.this,
                                    String.format(getString(R.string.format_search_result_null), keyword));
                        } else {
                            // Retries with the prefix in front. Example: city "X市" and keyword "K"
                            // retry with "XK"; if that also fails, "XK" starts with "X", so the
                            // toast above ends the attempts.
                            if (index == -1) {
                                startGeoCoder(mLocationCity + keyword);
                            } else {
                                startGeoCoder(mLocationCity.substring(0, index) + keyword);
                            }
                        }
                    } else {
                        //搜索本地结果
                        startPoiSearch(geoCodeResult.getLocation().latitude,
                                geoCodeResult.getLocation().longitude,
                                0, true);
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                }
            });
            // A new GeoCoder is created for each attempt, including each retry, and destroyed once
            // its result arrives.
            geoCoder.geocode(new GeoCodeOption().city(mLocationCity).address(keyword));
        }
    }

    /**
     * 开始搜索周边停车点
     */
    private void startPoiSearch(double latitude, double longitude, int currPageNum, boolean bNewSearch) {
        // A new search shows the loading dialog and wipes the markers, results, cards and
        // selected-marker index; a follow-up page or widening passes false and keeps them.
        if (bNewSearch) {
            showLoadingDialog(R.string.loading_search, false);
            //清空老数据
            mBaiduMap.clear();
            mOverlayManager.removeFromMap();
            overlayOptionsList.clear();
            searchResultPoiInfos.clear();
            mMapNavigationAdapter.clear();
            preMarkerOptionsPosition = -1;
            findViewById(R.id.iv_title_menu).setVisibility(View.GONE);
            mBtnLocation.setVisibility(View.GONE);
        }

        // The radius comes from expandCount, so the same call searches wider as expandCount grows.
        poiSearch(latitude, longitude, getSearchRadius(), currPageNum);
    }

    /**
     * 根据搜索半径搜索POI兴趣点
     * @param latitude
     * @param longitude
     * @param radius
     */
    private void poiSearch(double latitude, double longitude, int radius, int pageNum) {
        // The bound is a square in degrees, not a circle in metres, because the same offset is
        // used for latitude and longitude.
        double differ = distanceByRadius(radius);
        PoiBoundSearchOption boundSearchOption = new PoiBoundSearchOption();
        LatLng southwest = new LatLng(latitude - differ,
                longitude - differ);    //左下角
        LatLng northeast = new LatLng(latitude + differ,
                longitude + differ);    //右上角
        LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
                .include(northeast).build();

        boundSearchOption.bound(bounds); //设置搜索边界
        boundSearchOption.keyword(mKeyWord);//设置搜索关键字
        // Ten results per page, matching SEARCH_RESULT_MIN_COUNT, so one full page can satisfy a
        // search.
        boundSearchOption.pageCapacity(10);
        // Zero-based page index, counted the same way as in onGetPoiResult.
        boundSearchOption.pageNum(pageNum);//设置查询分页的索引，
        // Results come back asynchronously in onGetPoiResult.
        mPoiSearch.searchInBound(boundSearchOption);
    }

    /**
     * Converts metres to a degree offset; for example, 1000 m gives 0.02.
     */
    private double distanceByRadius(int radius) {
        return radius / (double) SEARCH_BOUND_RATIO;
    }

    /**
     * 添加覆盖物
     */
    private void addPoiOverlayMarker(List<PoiInfo> poiInfos) {
        if (poiInfos == null || poiInfos.size() == 0) {
            return;
        }

        //显示 限制最大展示个数
        for (int i = 0; i < poiInfos.size(); i++) {
            PoiInfo poiInfo = poiInfos.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("uid", poiInfo.uid);
            bundle.putString("name", poiInfo.name);
            // The index this result will have in both lists if it is kept; a skipped repeat leaves
            // that index for the next item.
            bundle.putInt("pos", overlayOptionsList.size());

            LogUtils.debug(YoujiaxingMapActivity.class, "pos = " + overlayOptionsList.size());

            markerBD = BitmapDescriptorFactory.fromView(initPoiMarkerBitmapDescriptor(false));
            OverlayOptions oo = new MarkerOptions()
                    .position(poiInfo.location)
                    .icon(markerBD)
                    .extraInfo(bundle)
                    .draggable(false);
            // A result at exactly the coordinates of a kept one is dropped, which matters when a
            // wider radius returns earlier results again.
            if (!existOverlay(oo)) {
                overlayOptionsList.add(oo);
                searchResultPoiInfos.add(poiInfo);
            }

            // Checked after each item, so a call that starts under ten kept results ends with at
            // most ten.
            if (searchResultPoiInfos.size() >= SEARCH_RESULT_MIN_COUNT) {
                break;
            }
        }

        // Draws the overlays now in the list, including those kept from earlier pages.
        if (overlayOptionsList.size() != 0) {
            //加载覆盖物
            mOverlayManager.addToMap();
        }
    }

    /**
     * 地图状态监听事件
     * @param mapStatus
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        //地图中心位置改变时回调
        if (isFirstLoc && mBaiduMap.getLocationData() != null) {
            isFirstLoc = false;
            // Runs once only. It searches around where the camera settled once a location fix is
            // known, so a settle on the restored position before the first fix is skipped.
            startPoiSearch(mapStatus.target.latitude, mapStatus.target.longitude, 0, true);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Any touch on the map stops following and shows the button that resumes it.
        bMoveToLocation = false;
        mBtnLocation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapDoubleClick(LatLng point) {
    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * 获取当前搜索半径
     *
     * @return
     */
    public int getSearchRadius() {
        // Example: expandCount 0 gives 500 m, 3 gives 2000 m and 9 gives 5000 m.
        return expandCount * SEARCH_RADIUS_DEFAULT + SEARCH_RADIUS_DEFAULT;
    }

    /**
     * 判断覆盖物集合存在当前Marker
     *
     * @param overlayOptions
     * @return
     */
    public boolean existOverlay(OverlayOptions overlayOptions) {
        // Compares by exact coordinate equality; every entry is a MarkerOptions built in
        // addPoiOverlayMarker, so the casts hold.
        boolean bExist = false;
        for (OverlayOptions oo : overlayOptionsList) {
            if (((MarkerOptions) oo).getPosition().latitude == ((MarkerOptions) overlayOptions).getPosition().latitude
                    && ((MarkerOptions) oo).getPosition().longitude == ((MarkerOptions) overlayOptions).getPosition().longitude) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    @Override
    public void navigation(double endLat, double endLng, String endName) {
        // Called from a card through NavigationListener, and routes from the current fix with no
        // start name.
        launchNavigator(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude
                , null, endLat, endLng, endName);
    }

    /**
     * Index of the marker drawn as selected, or -1 when none is; each new search resets it.
     */
    int preMarkerOptionsPosition = -1;

    /**
     * 导航列表视图选中回调
     *
     * @param view
     * @param position
     */
    @Override
    public void onSwitched(View view, int position) {

        // Ignores card positions that have no marker behind them.
        if (position < mOverlayManager.getOverlayOptions().size()) {
            //选中Marker
            Log.d("zzz", "marker size = " + mOverlayManager.getOverlayOptions().size());
            MarkerOptions markerOptions = (MarkerOptions) mOverlayManager.getOverlayOptions().get(position);
            // Changes only the stored MarkerOptions; the new icons appear after addToMap at the
            // end.
            markerOptions.icon(BitmapDescriptorFactory.fromView(initPoiMarkerBitmapDescriptor(true)));
            if (preMarkerOptionsPosition != -1) {
                //还原前一个Markder
                MarkerOptions preMarkerOptions = (MarkerOptions) mOverlayManager.getOverlayOptions().get(preMarkerOptionsPosition);
                preMarkerOptions.icon(BitmapDescriptorFactory.fromView(initPoiMarkerBitmapDescriptor(false)));
                // The map pans to the selected marker only when a previous marker was selected, so
                // the first selection after a search does not move the map.
                mapStatusUpdate(markerOptions.getPosition());
            }
            preMarkerOptionsPosition = position;

            // Redraws the markers from the list so the changed icons show.
            mOverlayManager.addToMap();
        }
    }

    private String getKeyWord() {
        // Writes the default keyword for mKeyType into mKeyWord and returns it; an unknown type
        // leaves mKeyWord as it was.
        switch (mKeyType) {
            case KEY_TYPE_PARKING:
                mKeyWord = getString(R.string.default_search_keyword_parking);
                break;
            case KEY_TYPE_GASTATION:
                mKeyWord = getString(R.string.default_search_keyword_gas_station);
                break;
            case KEY_TYPE_HIGH_VIOLATIOION:
                mKeyWord = getString(R.string.default_search_keyword_high_violation);
                break;
            default:
                break;
        }
        return mKeyWord;
    }

    /**
     * 开启百度地图导航功能
     * @param startLat
     * @param startLng
     * @param startName
     * @param endLat
     * @param endLng
     * @param endName
     */
    private void launchNavigator(double startLat, double startLng, String startName, double endLat, double endLng, String endName) {
        // Each point is built with longitude first, in the coordinate type named here.
        BNaviPoint startPoint = new BNaviPoint(startLng, startLat, startName, BNaviPoint.CoordinateType.BD09LL);
        BNaviPoint endPoint = new BNaviPoint(endLng, endLat, endName, BNaviPoint.CoordinateType.BD09LL);
        BaiduNaviManager.getInstance().launchNavigator(this,
                startPoint, endPoint,
                2,
                true,           //设置是否使用在线路况
                1,
                new BaiduNaviManager.OnStartNavigationListener() {

                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        // Forwards the SDK's configuration bundle unchanged to the navigation
                        // screen.
                        Intent intent = new Intent(YoujiaxingMapActivity.this, BNavigatorActivity.class);
                        intent.putExtras(configParams);
                        startActivity(intent);
                    }

                    @Override
                    public void onJumpToDownloader() {
                    }
                });
    }
}
