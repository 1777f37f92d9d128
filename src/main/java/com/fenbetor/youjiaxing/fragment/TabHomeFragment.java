/*
 * Shows the home tab: a header with a swipeable banner (a weather card followed by three advert
 * slots), shortcut icons, and a per-car violation summary, above a list of recommended groups and
 * topics. Opening the view schedules a first refresh, and each resume after that calls loadData,
 * which fires the advert, weather, recommendation and config-image requests together. The advert
 * and recommendation requests set bits in loadingState, and the pull-to-refresh spinner stops only
 * once both bits are cleared. Weather JSON and background image URLs are cached in shared
 * preferences, so the header can be filled before any network reply. Every request is tagged with
 * TAG so onDestroyView can cancel all of them at once.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiAdvert;
import cn.com.renvetra.net.api.ApiAdvert.GetAdvertResponse;
import cn.com.renvetra.net.api.ApiConfigImgs;
import cn.com.renvetra.net.api.ApiConfigImgs.ConfigImgUrlResponse;
import cn.com.renvetra.net.api.ApiDrivingLicence;
import cn.com.renvetra.net.api.ApiDrivingLicence.GetDrivingLicenceResponse;
import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ApiGroup.ExitGroupResponse;
import cn.com.renvetra.net.api.ApiHotRecommendation;
import cn.com.renvetra.net.api.ApiHotRecommendation.GetHotRecommendationListResponse;
import cn.com.renvetra.net.api.ApiWeather;
import cn.com.renvetra.net.api.ApiWeather.GetWeatherResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Advert;
import cn.com.renvetra.net.model.CarLicence;
import cn.com.renvetra.net.model.CarViolation;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.CarAddActivity;
import com.fenbetor.youjiaxing.activity.DrivingLicenceActivity;
import com.fenbetor.youjiaxing.activity.DrivingLicenceResultActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UnRealizedActivity;
import com.fenbetor.youjiaxing.activity.ViolationListActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.activity.map.YoujiaxingMapActivity;
import com.fenbetor.youjiaxing.adapter.BannerAdapter;
import com.fenbetor.youjiaxing.adapter.HotRecommendationListAdapter;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.CarViolationDao;
import com.fenbetor.youjiaxing.listener.OnHotRecommendationClickListener;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends BaseFragment implements OnItemClickListener, OnClickListener,OnRefreshListener,OnHotRecommendationClickListener {
	public static final String TAG="TabHomeFragment";
    /**
     * Request code for ViolationListActivity; onActivityResult matches it and re-reads the
     * violation counts.
     */
    private static final int REQUEST_CODE_VIOLATION_LIST=1;
	
	/**
	 * Bit flags OR-ed into loadingState; LOADING_NORMAL (0) means no tracked request is pending.
	 * Only LOADING_ADVERT and LOADING_HOT_RECOMMENDATION are passed to startLoading and
	 * endLoading.
	 */
	private static final int LOADING_NORMAL=0;
	private static final int LOADING_WEATHER=1;
	private static final int LOADING_ADVERT=2;
	private static final int LOADING_TRAFFIC_BROADCAST=3;
	private static final int LOADING_HOT_RECOMMENDATION=4;
	
	private View mHeaderView;
	private BannerView mBannerView;
	private BannerAdapter mBannerAdapter;
	/**
	 * Banner pages: index 0 is the weather card built in initBannerView, and indexes 1 to 3 are
	 * ImageViews that getAdvert fills with adverts.
	 */
	private List<View> mBannerList;
	private RelativeLayout mLayoutViolationSearch;
	private LinearLayout mLayoutViolationCarList;
	
	private ListView mListView;
	private SwipyRefreshLayout mPullRefreshLayout;

	/**
	 * Holds mixed Group and Topic items; the adapter shares this list, so changes here need
	 * notifyDataSetChanged.
	 */
	private List<Object> mHotRecommendations;
	private HotRecommendationListAdapter mAdapter;
	/**
	 * Kept across view recreation, so the inflated widgets and loaded data are reused instead of
	 * rebuilt.
	 */
	private View rootView;

	/**
	 * Bitmask of requests still in flight. Example: starting the advert and recommendation
	 * requests gives 2|4 = 6; the advert reply leaves 4, and the recommendation reply leaves 0,
	 * which stops the spinner.
	 */
	private int loadingState;
	
	/**
	 * True until the first onCreateView schedules the automatic refresh; after that, onResume
	 * loads data itself.
	 */
	private boolean bFirstLoad=true;

	/**
	 * Builds the fragment and stores the label in its arguments under the key "label".
	 */
	static TabHomeFragment newInstance(CharSequence label) {

		TabHomeFragment f=new TabHomeFragment();

		Bundle b = new Bundle();
		b.putCharSequence("label", label);

		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflation and wiring happen only once; later calls return the same cached view.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_tab_home, container, false);
			ImageView ivCar=(ImageView) rootView.findViewById(R.id.iv_car_add);
			ivCar.setOnClickListener(this);
			
			// The header is inflated without a parent and added as a ListView header, so the
			// banner and violation panel scroll with the list.
			mHeaderView=inflater.inflate(R.layout.list_hot_recommendation_header, null);
			initBannerView(mHeaderView);
			mHeaderView.findViewById(R.id.iv_parking).setOnClickListener(this);
			mHeaderView.findViewById(R.id.iv_gas_station).setOnClickListener(this);
			mHeaderView.findViewById(R.id.iv_high_violation).setOnClickListener(this);
			mHeaderView.findViewById(R.id.iv_driver_license_query).setOnClickListener(this);
			
			mLayoutViolationSearch=(RelativeLayout) mHeaderView.findViewById(R.id.layout_violation_search);
			mLayoutViolationCarList=(LinearLayout) mHeaderView.findViewById(R.id.layout_violation_car_list);
			// Runs after both violation layouts are looked up, because it toggles their
			// visibility.
			initViolationView();
			
			mListView=(ListView) rootView.findViewById(R.id.listView);
			mListView.addHeaderView(mHeaderView);
			mListView.setOnItemClickListener(this);
			
			mPullRefreshLayout=(SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
			mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
			mPullRefreshLayout.setOnRefreshListener(this);
			
			mHotRecommendations=new ArrayList<Object>();
			mAdapter=new HotRecommendationListAdapter(getActivity(), mHotRecommendations);
			mAdapter.setOnHotRecommendationClickListener(this);
			mListView.setAdapter(mAdapter);
			
			// By the time onResume first runs, bFirstLoad is already false, so onResume also calls
			// loadData on every resume, including the first.
			if(bFirstLoad){
				onAutoRefresh();
				bFirstLoad=false;
			}
		}
		// The cached view is passed to removeRootView before it is returned, because the same
		// instance is reused each time the view is created.
		removeRootView(rootView);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mBannerView is set in onCreateView, which runs before onResume.
		mBannerView.startAutoScroll();
		if(!bFirstLoad){
			loadData();
		}
	}
	
	@Override
	public void onPause() {
		// Stops the spinner so it is not still showing when the tab comes back.
		if (mPullRefreshLayout != null) {
			mPullRefreshLayout.setRefreshing(false);
			mPullRefreshLayout.hiddenCircleView();
		}
		super.onPause();
		mBannerView.stopAutoScroll();
	}
	
	@Override
	public void onDestroyView() {
		if (mPullRefreshLayout.isRefreshing()) {
			mPullRefreshLayout.setRefreshing(false);
		}
		super.onDestroyView();
		// Cancels every pending Volley request this fragment queued, since each API call is tagged
		// with TAG.
		YJXApplication.getRequestQueue().cancelAll(TAG);
	}
	
	private void initBannerView(View headerView){
		// The weather card is inflated without a parent because the banner adapter places it as a
		// page.
		View cityInfoView=LayoutInflater.from(getActivity()).inflate(R.layout.view_city_info, null);
		ImageView ivBackground=(ImageView) cityInfoView.findViewById(R.id.iv_city_info_background);
		String backgroundImgUrl=SharedPreferencesUtils.getStringPreference(getActivity(), "img_weather", null);
		// When no background URL is cached yet (null), the empty-URI placeholder from
		// getImageOptions is shown until loadConfigImgs stores one.
		ImageLoader.getInstance().displayImage(backgroundImgUrl, ivBackground, getImageOptions());
		
		// Three placeholder pages give getAdvert fixed slots; at most three adverts can ever be
		// shown.
		ImageView imageView1=new ImageView(getActivity());
		imageView1.setScaleType(ScaleType.FIT_XY);
		imageView1.setImageResource(R.mipmap.bg_default_advert);
		ImageView imageView2=new ImageView(getActivity());
		imageView2.setScaleType(ScaleType.FIT_XY);
		imageView2.setImageResource(R.mipmap.bg_default_advert);
		ImageView imageView3=new ImageView(getActivity());
		imageView3.setScaleType(ScaleType.FIT_XY);
		imageView3.setImageResource(R.mipmap.bg_default_advert);
		
		mBannerList = new ArrayList<View>();
		mBannerList.add(cityInfoView);
		mBannerList.add(imageView1);
		mBannerList.add(imageView2);
		mBannerList.add(imageView3);
		mBannerAdapter = new BannerAdapter(mBannerList);
		mBannerAdapter.setInfiniteLoop(true);

		mBannerView=(BannerView) headerView.findViewById(R.id.bannerview);
		mBannerView.setBannerAdapter(mBannerAdapter);
		// While the pager is dragged, pull-to-refresh is disabled so a horizontal swipe is not
		// taken as a refresh; it is turned back on when the finger lifts or the gesture is
		// cancelled. Returning false leaves the event to the pager.
		mBannerView.getViewPager().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						mPullRefreshLayout.setEnabled(false);
						break;
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL:
						mPullRefreshLayout.setEnabled(true);
						break;
					default:
						break;
				}
				return false;
			}
		});

		// Shows the last saved weather right away, before getWeather's reply arrives.
		String savedWeatherJson=SharedPreferencesUtils.getStringPreference(getActivity(), "weather", null);
		if(!TextUtils.isEmpty(savedWeatherJson)){
			setWeatherData(new Gson().fromJson(savedWeatherJson, GetWeatherResponse.class));
		}
	}
	
	/**
	 * 主动加载数据
	 */
	private void onAutoRefresh(){
		// Waits 100 ms, shows the spinner, and then goes through onRefresh, which adds its own 500
		// ms delay, so the first load starts roughly 600 ms after the view is created.
		if(mPullRefreshLayout!=null){
			new Handler().postDelayed(new Runnable() {
	
				@Override
				public void run() {
					mPullRefreshLayout.setRefreshing(true);
					onRefresh(SwipyRefreshLayoutDirection.TOP);
				}
			}, 100);
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a top pull reloads; a pull from the bottom does nothing, and the spinner stays up
		// until the user releases it.
		if(direction==SwipyRefreshLayoutDirection.TOP){
			//下拉刷新
			new Handler().postDelayed(new Runnable() {
	
				@Override
				public void run() {
					// The fragment may have left its activity meanwhile.
					if(getActivity()!=null){
						// Reloads every section of the page; endLoading hides the spinner once the
						// tracked requests have replied.
						loadData();
					}
				}
			}, 500);
		}
	}
	
	@Override
	public void groupAdd(int position, long groupId) {
		// A guest is sent to login instead; the cast assumes the host activity is MainActivity.
		if (UserManager.getInstance().isLogin(getActivity())) {
			groupJoin(position,groupId);
		} else {
			((MainActivity)getActivity()).jumpLoginPage();
		}
	}
	
	/**
	 * 初始化车辆违章视图
	 */
	public void initViolationView(){
		//判断用户是否已登录并已添加车辆，未添加车辆显示提示添加车辆view
		if(UserManager.getInstance().isLogin(getActivity())
				&& CarManager.getInstance().getCars(getActivity())!=null
				&& CarManager.getInstance().getCars(getActivity()).size()!=0){
			
			mLayoutViolationSearch.setVisibility(View.GONE);
			mLayoutViolationCarList.setVisibility(View.VISIBLE);
			// The car rows must exist before getCarViolationList, which reads their tags to fill
			// in the counts.
			addCarViews(mLayoutViolationCarList);
			getCarViolationList();
		}else{
			// The click listener is set only in this branch, where the search prompt is what the
			// user sees.
			mLayoutViolationSearch.setOnClickListener(this);
			mLayoutViolationSearch.setVisibility(View.VISIBLE);
			mLayoutViolationCarList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the list, adding a divider after each car except the last. Three cars give children
	 * car, divider, car, divider, car, so cars always sit at even indexes. The tags stored here
	 * are read back by onClick and getCarViolationList.
	 */
	private void addCarViews(LinearLayout layoutCarList) {
		layoutCarList.removeAllViews();
		List<CarLicence> cars = CarManager.getInstance().getCars(getActivity());

		for (int i = 0; i < cars.size(); i++) {
			View viewCar = LayoutInflater.from(getActivity()).inflate(R.layout.list_violation_car_item, null);
			viewCar.setTag(R.id.car_number, cars.get(i).getCarNum());
			viewCar.setTag(R.id.car_engine_number, cars.get(i).getCarEngineNum());
			viewCar.setTag(R.id.car_logo, cars.get(i).getLogo());
			viewCar.setOnClickListener(this);
			layoutCarList.addView(viewCar);

			if (i != cars.size() - 1) {
				View viewDivider = LayoutInflater.from(getActivity()).inflate(R.layout.divider_view_horizontal, null);
				layoutCarList.addView(viewDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an index in mHotRecommendations by subtracting the header
		// count. With one header, position 1 maps to item 0, and position 0 (the header) gives -1.
		int i=position-mListView.getHeaderViewsCount();
		//点击的是列表头部
		if(i<0){
			return;
		}
		// Groups open TopicActivity with the whole object; topics open the detail page with only
		// their id, passed as a string.
		if(mHotRecommendations.get(i) instanceof Group){
			Intent intent=new Intent(getActivity(),TopicActivity.class);
			intent.putExtra("group", (Group)mHotRecommendations.get(i));
			startActivity(intent);
		}else if(mHotRecommendations.get(i) instanceof Topic){
			Intent intent=new Intent(getActivity(),TopicDetailActivity.class);
			long topicId=((Topic)mHotRecommendations.get(i)).getId();
			intent.putExtra("topicId", String.valueOf(topicId));
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_parking:
			onParking();
			break;
		case R.id.iv_gas_station:
			onGasStation();
			break;
		case R.id.iv_high_violation:
			onHighViolation();
			break;
		case R.id.iv_driver_license_query:
			onDrivingLicenseQuery();
			break;
		case R.id.layout_violation_search:
		case R.id.iv_car_add:
			addCar();
			break;
			
		// Car rows built by addCarViews take this id from their layout, so their tags carry the
		// car and engine numbers.
		case R.id.layout_violation_car:
			String carNumber=(String) v.getTag(R.id.car_number);
			String carEngineNumber=(String) v.getTag(R.id.car_engine_number);
			gotoViolationList(carNumber,carEngineNumber);
			break;
		}
	}

	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // The result code is not checked: any return from the violation list re-reads the locally
        // stored totals.
        if (requestCode == REQUEST_CODE_VIOLATION_LIST) {  
        	//查询车辆违章信息
        	getCarViolationList();
        }
    }
	
	//查看周边停车场
	public void onParking(){
		Intent intent=new Intent(getActivity(),YoujiaxingMapActivity.class);
		intent.putExtra("keyType", YoujiaxingMapActivity.KEY_TYPE_PARKING);
		startActivity(intent);
	}
	
	//查看周边加油站
	public void onGasStation(){
		Intent intent=new Intent(getActivity(),YoujiaxingMapActivity.class);
		intent.putExtra("keyType", YoujiaxingMapActivity.KEY_TYPE_GASTATION);
		startActivity(intent);
	}
	
	//驾驶证查询
	public void onDrivingLicenseQuery(){
		User user=UserManager.getInstance().getUser(getActivity());
		//判断本地是否有驾驶证号，可进行查询
		if(user!=null && !TextUtils.isEmpty(user.getCard())){
			getDriverLicenseBundle();
		}else{
			Intent intent=new Intent(getActivity(),DrivingLicenceActivity.class);
			startActivity(intent);
		}
	}
	
	//高发违章（打开未实现功能页面）
	public void onHighViolation(){
		Intent intent=new Intent(getActivity(),UnRealizedActivity.class);
		startActivity(intent);
	}
	
	private void addCar() {
		Intent intent=new Intent(getActivity(),CarAddActivity.class);
		startActivity(intent);
	}
	
	//车辆违章查询
	private void gotoViolationList(String carNumber,String carEngineNumber){
		Intent intent=new Intent(getActivity(),ViolationListActivity.class);
		intent.putExtra("carNumber", carNumber);
		intent.putExtra("carEngineNumber", carEngineNumber);
		//返回后刷新违章条数、扣分、罚款
		startActivityForResult(intent,REQUEST_CODE_VIOLATION_LIST);
	}
	
	public void getWeather(){
		// The activity is checked both before the request and again in the reply, because the
		// reply can arrive after the fragment has left.
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		String city = SharedPreferencesUtils.getStringPreference(getActivity(), "location_city", null);
		// With no saved location city the request is skipped, and any cached weather stays on
		// screen.
		if (city != null) {
			ApiWeather apiWeather = new ApiWeather();
			apiWeather.getWeather(getActivity(), TAG, city, new Response.Listener<GetWeatherResponse>() {
				@Override
				public void onResponse(GetWeatherResponse response) {
					if (response.getRetCode() == ResponseCode.STATUS_OK) {
						if(getActivity()==null || getActivity().isFinishing()){
							return;
						}
						// Saves the raw response as JSON so initBannerView can restore it on the
						// next start.
						SharedPreferencesUtils.setStringPreference(getActivity(), "weather", new Gson().toJson(response));
						setWeatherData(response);
					} else {
						serviceResponseHandle(response.getRetCode(), response.getRetInfo());
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					volleyResponseHandle(error);
				}
			});
		}
	}
	
	/**
	 * Clears the advert bit in both reply paths, so the spinner cannot get stuck on a failed
	 * request.
	 */
	private void getAdvert(){
		startLoading(LOADING_ADVERT);
		// Scrolling is paused while the adverts load; the reply either restarts it with the server
		// value or leaves it stopped.
		mBannerView.stopAutoScroll();
		ApiAdvert apiAdvert=new ApiAdvert();
		apiAdvert.getAdvert(getActivity(), TAG, new Response.Listener<GetAdvertResponse>() {

			@Override
			public void onResponse(GetAdvertResponse response) {
				endLoading(LOADING_ADVERT);
				if(response.getRetCode()==ResponseCode.STATUS_OK){
					List<Advert> adverts=response.getList();
					
					// Advert k goes into banner slot k+1, because slot 0 is the weather card. With
					// two adverts, slots 1 and 2 are filled and slot 3 keeps what it already had.
					final int startIndex=1;
					for(int i=startIndex;i<mBannerList.size();i++){
						if(mBannerList.get(i) instanceof ImageView && i-startIndex<adverts.size()){
							final Advert advert=adverts.get(i-startIndex);
							mBannerList.get(i).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getActivity(),WebViewActivity.class);
									intent.putExtra("url", advert.getLink());
									startActivity(intent);
								}
							});
							ImageLoader.getInstance().displayImage(advert.getPic(), (ImageView)mBannerList.get(i), getImageOptions());
						}
					}
					mBannerAdapter.notifyDataSetChanged();
					// A value of 0 from getS leaves the banner still; any other value is passed to
					// startAutoScroll after being cast to int.
					if(response.getS()==0){
						mBannerView.stopAutoScroll();
					}else{
						mBannerView.startAutoScroll((int)response.getS());
					}
				}else{
					serviceResponseHandle(response.getRetCode(),response.getRetInfo());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				endLoading(LOADING_ADVERT);
				volleyResponseHandle(error);
			}
		});
	}
	
	public void getHotRecommendationList(){
		startLoading(LOADING_HOT_RECOMMENDATION);
		ApiHotRecommendation apiHotRecommendation=new ApiHotRecommendation();
		// The login state is sent with the request, so guests and logged-in users may receive
		// different lists.
		apiHotRecommendation.getHotRecommendationList(getActivity(), TAG,UserManager.getInstance().isLogin(getActivity()), new Response.Listener<GetHotRecommendationListResponse>() {

			@Override
			public void onResponse(GetHotRecommendationListResponse response) {
				endLoading(LOADING_HOT_RECOMMENDATION);
				if(response.getRetCode()==ResponseCode.STATUS_OK){
					// Replaces the whole list rather than appending, so each refresh shows only
					// the latest server data.
					mHotRecommendations.clear();
					mHotRecommendations.addAll(response.getList());
					mAdapter.notifyDataSetChanged();
				}else{
					serviceResponseHandle(response.getRetCode(),response.getRetInfo());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				endLoading(LOADING_HOT_RECOMMENDATION);
				volleyResponseHandle(error);
			}
		});
	}
	
	/**
	 * 从本地数据库获取车辆违章信息并显示（偶数位为车辆视图，奇数位为分隔线）
	 */
	public void getCarViolationList(){
		CarViolationDao carViolationDao=new CarViolationDao(getActivity());

		// Only even children are car rows; the odd children are the dividers added by addCarViews.
		for(int i=0;i<mLayoutViolationCarList.getChildCount();i++){
			if((i&0x01)==0){
				View childView=mLayoutViolationCarList.getChildAt(i);
				String carNumber=(String) childView.getTag(R.id.car_number);
				String carLogo=(String) childView.getTag(R.id.car_logo);
				((TextView)childView.findViewById(R.id.tv_violation_car_number)).setText(carNumber);
				
				ImageView carLogoView=(ImageView) childView.findViewById(R.id.iv_violation_car_photo);
				ImageLoader.getInstance().displayImage(carLogo, carLogoView,getCarLogoImageOptions());
				
				// These defaults are shown when the local database has no record for this user and
				// car.
				String totalCount="0";
				String totalScore="0";
				String totalFine="0.00";
				// The record is looked up by the current user's id and the car number.
				CarViolation carViolation=carViolationDao.getCarViolation(UserManager.getInstance().getUserId(getActivity()), carNumber);
				if(carViolation!=null){
					totalCount=carViolation.getWfts();
					totalScore=carViolation.getWfjf();
					totalFine=carViolation.getFkje();
				}
				((TextView)childView.findViewById(R.id.tv_violation_count)).setText(String.format(getString(R.string.format_violation_count), totalCount));
				((TextView)childView.findViewById(R.id.tv_violation_score)).setText(String.format(getString(R.string.format_violation_score1), totalScore));
				((TextView)childView.findViewById(R.id.tv_violation_fine)).setText(String.format(getString(R.string.format_violation_pay_money1), totalFine));
			}
		}
	}
	
	//查询驾驶证信息
	private void getDriverLicenseBundle(){
		((MainActivity)getActivity()).showLoadingDialog(R.string.loading_info, false);
		ApiDrivingLicence apiDrivingLicence = new ApiDrivingLicence();
		apiDrivingLicence.getDrivingLicenceBundle(getActivity(), TAG, new Response.Listener<GetDrivingLicenceResponse>() {
			@Override
			public void onResponse(GetDrivingLicenceResponse response) {
				((MainActivity)getActivity()).hideLoadingDialog();
				if (response.getRetCode() == ResponseCode.STATUS_OK) {
					Intent intent=new Intent(getActivity(),DrivingLicenceResultActivity.class);
					intent.putExtra("drivingLicence", response.getDrivingLicence());
					startActivity(intent);
				} else if(response.getRetCode()==ResponseCode.STATUS_INFORMATION_CARD_ERROR) {
					deleteCard();
					Intent intent=new Intent(getActivity(),DrivingLicenceActivity.class);
					startActivity(intent);
				}else{
					serviceResponseHandle(response.getRetCode(), response.getRetInfo());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((MainActivity)getActivity()).hideLoadingDialog();
				volleyResponseHandle(error);
			}
		});
	}
	
	/**
	 * Relies on a non-null user; the only call follows onDrivingLicenseQuery, which checks the
	 * user and the card.
	 */
	private void deleteCard(){
		User user=UserManager.getInstance().getUser(getActivity());
		user.setCard(null);
		UserManager.getInstance().updateUser(getActivity(), user);
	}
	
	/**
	 * Each of the three background URLs is requested only while its preference is empty; once a
	 * URL is saved, it is reused and not fetched again here. Failed requests are ignored and
	 * simply retried on the next load.
	 */
	private void loadConfigImgs(){
		ApiConfigImgs apiImg=new ApiConfigImgs();
		String weatherBackgroundImgUrl = SharedPreferencesUtils.getStringPreference(getActivity(), "img_weather", null);
		String groupBackgroundImgUrl = SharedPreferencesUtils.getStringPreference(getActivity(), "img_group", null);
		String userBackgroundImgUrl = SharedPreferencesUtils.getStringPreference(getActivity(), "img_user", null);
		
		if(TextUtils.isEmpty(weatherBackgroundImgUrl)){
			apiImg.getConfigImg(getActivity(), TAG, UrlConstant.getWeatherBg(), new Response.Listener<ConfigImgUrlResponse>() {

				@Override
				public void onResponse(ConfigImgUrlResponse response) {
					// Besides saving it, only the weather URL is shown at once, on the card at
					// banner index 0; the group and user URLs are only stored.
					if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl()) && getActivity()!=null){
						SharedPreferencesUtils.setStringPreference(getActivity(), "img_weather",
								response.getUrl());
						ImageView ivBackground=(ImageView) mBannerList.get(0).findViewById(R.id.iv_city_info_background);
						ImageLoader.getInstance().displayImage(response.getUrl(), ivBackground, getImageOptions());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}else{
			// The weather URL is already cached, so it is shown again without a request.
			ImageView ivBackground=(ImageView) mBannerList.get(0).findViewById(R.id.iv_city_info_background);
			ImageLoader.getInstance().displayImage(weatherBackgroundImgUrl, ivBackground, getImageOptions());
		}
		if(TextUtils.isEmpty(groupBackgroundImgUrl)){
			apiImg.getConfigImg(getActivity(), TAG, UrlConstant.getGroupBg(), new Response.Listener<ConfigImgUrlResponse>() {

				@Override
				public void onResponse(ConfigImgUrlResponse response) {
					if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl()) && getActivity()!=null){
						SharedPreferencesUtils.setStringPreference(getActivity(), "img_group",
								response.getUrl());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
		if(TextUtils.isEmpty(userBackgroundImgUrl)){
			apiImg.getConfigImg(getActivity(), TAG, UrlConstant.getUserBg(), new Response.Listener<ConfigImgUrlResponse>() {

				@Override
				public void onResponse(ConfigImgUrlResponse response) {
					if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl()) && getActivity()!=null){
						SharedPreferencesUtils.setStringPreference(getActivity(), "img_user",
								response.getUrl());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}
	
	// 加入群组，并更新群组状态标识
	private void groupJoin(final int position, long groupId) {
		// The tapped item is kept now: a refresh may replace the list while the request runs.
		final Object item = mHotRecommendations.get(position);
		final ApiGroup apiGroup = new ApiGroup();
		apiGroup.joinGroup(getActivity(), TAG, groupId, new Response.Listener<ExitGroupResponse>() {
			@Override
			public void onResponse(ExitGroupResponse response) {

				switch (response.getRetCode()) {
				case ResponseCode.STATUS_OK:
					ToastUtils.showToastShort(getActivity(), R.string.info_group_add_success);
					// Only groups get their joined flag; the flag is also passed to GroupManager
					// so other screens can read the new state.
					if( item instanceof Group){
						((Group)item).setJoin(true);
						mAdapter.notifyDataSetChanged();
						GroupManager.getInstance().setFlag((Group)item);
					}
					break;
				default:
					serviceResponseHandle(response.getRetCode(), response.getRetInfo());
					break;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				volleyResponseHandle(error);
			}
		});
	}
	
	private void setWeatherData(GetWeatherResponse response){
		// Requires at least one weatherData entry and at least two status entries, because the
		// car-wash text reads status index 1.
		String weather=response.getWeatherData().get(0).getWeather();
		// Drops the first five characters of the response date, then appends the first two
		// characters of the first forecast entry's date.
		String date=response.getDate().substring(5)+"  "+response.getWeatherData().get(0).getDate().substring(0, 2);
		String temperature=response.getWeatherData().get(0).getTemperature();
		String city=response.getCity();
		String wind=response.getWeatherData().get(0).getWind();
		String carWash=String.format(getString(R.string.format_car_wash), response.getStatus().get(1).getZs());
		
		// These lookups need the weather card at index 0, which initBannerView adds before it
		// calls this method.
		if(mBannerList==null || mBannerList.size()==0){
			return;
		}
		View cityInfoView=mBannerList.get(0);
		// Hides the error text and shows the info layout, because a card filled with data replaces
		// the error state.
		cityInfoView.findViewById(R.id.tv_city_info_error).setVisibility(View.GONE);
		cityInfoView.findViewById(R.id.layout_city_info).setVisibility(View.VISIBLE);
		
		ImageView ivWeather=(ImageView) cityInfoView.findViewById(R.id.iv_city_info_weather);
		TextView tvDate=(TextView) cityInfoView.findViewById(R.id.tv_city_info_date);
		TextView tvCityName=(TextView) cityInfoView.findViewById(R.id.tv_city_info_name);
		TextView tvTemperature=(TextView) cityInfoView.findViewById(R.id.tv_city_info_temperature);
		TextView tvWind=(TextView) cityInfoView.findViewById(R.id.tv_city_info_wind);
		TextView tvCarWash=(TextView) cityInfoView.findViewById(R.id.tv_city_info_car_wash);
		
		ivWeather.setImageResource(ServerDataMatcher.matchWeatherIconRes(weather));
		tvDate.setText(date);
		tvTemperature.setText(temperature);
		tvCityName.setText(city);
		tvWind.setText(wind);
		tvCarWash.setText(carWash);
	}
	
	/**
	 * Advert and background images show the default advert picture when the URI is empty or
	 * loading fails, and are cached in memory and on disk.
	 */
	private DisplayImageOptions getImageOptions(){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.bg_default_advert)
		.showImageOnFail(R.mipmap.bg_default_advert)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}
	
	/**
	 * Same caching as getImageOptions, but the placeholder for car logos is the default topic
	 * picture.
	 */
	private DisplayImageOptions getCarLogoImageOptions(){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.bg_default_topic)
		.showImageOnFail(R.mipmap.bg_default_topic)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}
	
	/**
	 * The four requests run at the same time, and their replies can arrive in any order.
	 */
	private void loadData(){
		getAdvert();
		getWeather();
		getHotRecommendationList();
		loadConfigImgs();
	}

	private void startLoading(int state) {
		// OR keeps bits that are already set, so starting a request twice leaves a single bit.
		loadingState |= state;
	}

	private void endLoading(int state) {
		// AND with the complement clears only this request's bit; the spinner stops only once no
		// tracked bit remains.
		loadingState &= ~state;
		if (loadingState == LOADING_NORMAL) {
			mPullRefreshLayout.setRefreshing(false);
		}
	}

}
