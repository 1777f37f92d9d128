/*
 * Hosts the app's four main tabs and routes outside events into them. onCreate builds the tab host
 * and its radio-button bar, starts location updates, starts navigation-engine setup, asks for an
 * update check, registers for user and car changes and replays a stored push notice. onResume and
 * onPause attach and detach the chat-event and push-event listeners, so messages reach this screen
 * only while it is in front. Incoming chat or push messages either refresh the fragment tagged
 * "TabHost3" or, if it has not been created yet, show the unread badge. User and car callbacks
 * find fragments by the same "TabHost" plus index tags.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.renvetra.push.model.JMessage;
import cn.com.renvetra.push.model.JPushEventListener;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.TabBBSFragment;
import com.fenbetor.youjiaxing.fragment.TabFindFragment;
import com.fenbetor.youjiaxing.fragment.TabHomeFragment;
import com.fenbetor.youjiaxing.fragment.TabMeFragment;
import com.fenbetor.youjiaxing.listener.OnCarMenuClickListener;
import com.fenbetor.youjiaxing.listener.OnUserClickListener;
import com.fenbetor.youjiaxing.util.Constant;
import com.fenbetor.youjiaxing.util.LogUtils;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, OnUserClickListener, OnCarMenuClickListener, EMEventListener, JPushEventListener {

	//退出时间控制
    private long exitTime = 0;
    private FragmentTabHost mTabHost;
    private RadioGroup mRadioGroup;
    private ImageView mUnReadCountView;

    private LocationClient mLocClient;
    /**
     * Becomes true only in engineInitSuccess. It stays false when the engine fails or is never
     * started because no SD card exists.
     */
    private boolean mIsEngineInitSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_main);
        initView();
        initLocation();
        initBaiduNaviManager();
        umengUpdate();
        //注册用户数据监听器
        UserManager.getInstance().registerListener(this);
        CarManager.getInstance().registerListener(this);

        // Must run after initView, because its callback shows mUnReadCountView, which initView
        // assigns.
        loadFailedNotice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for exactly the three event kinds that onEvent switches on. onPause
        // unregisters, so chat events are handled only while this screen is resumed.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged});
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        sdkHelper.registerJPushEventListener(this);

        // A logged-out user has no messages, so the badge is hidden each time the screen returns.
        // For a logged-in user the badge keeps its current state.
        if (!UserManager.getInstance().isLogin(this)) {
            refreshUnReadUI(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        sdkHelper.unRegisterJPushEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        updateListener = null;
    }

    protected void initView() {
        // Tab fragments are placed in R.id.layout_tab_content. FragmentTabHost uses each tab
        // spec's tag as the fragment tag, so "TabHost0" to "TabHost3" are the keys that
        // findFragmentByTag uses throughout this class.
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.layout_tab_content);

        // The indicators are empty because the visible bar is the RadioGroup below. That bar
        // drives the tabs by index, so the order of these addTab calls fixes the index-to-tab
        // mapping.
        mTabHost.addTab(mTabHost.newTabSpec("TabHost0").setIndicator(""), TabHomeFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("TabHost1").setIndicator(""), TabBBSFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("TabHost2").setIndicator(""), TabFindFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("TabHost3").setIndicator(""), TabMeFragment.class, null);

        // Gives the selected tab's label color_text_5 and the other three color_text_2, by
        // comparing tabId with the same tag strings used in addTab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                ((TextView)findViewById(R.id.rb_tab_home)).setTextColor(getResources().getColor(tabId.equals("TabHost0") ? R.color.color_text_5 : R.color.color_text_2));
                ((TextView)findViewById(R.id.rb_tab_bbs)).setTextColor(getResources().getColor(tabId.equals("TabHost1") ? R.color.color_text_5 : R.color.color_text_2));
                ((TextView)findViewById(R.id.rb_tab_find)).setTextColor(getResources().getColor(tabId.equals("TabHost2") ? R.color.color_text_5 : R.color.color_text_2));
                ((TextView)findViewById(R.id.rb_tab_me)).setTextColor(getResources().getColor(tabId.equals("TabHost3") ? R.color.color_text_5 : R.color.color_text_2));
            }
        });

        mRadioGroup = (RadioGroup)findViewById(R.id.rg_tab_menu);
        // Maps each radio button to the tab index of its addTab call: 0 home, 1 BBS, 2 find, 3 me.
        // An unknown id falls through and leaves the tab unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_home:
                        mTabHost.setCurrentTab(0);
                        break;
                    case R.id.rb_tab_bbs:
                        mTabHost.setCurrentTab(1);
                        break;
                    case R.id.rb_tab_find:
                        mTabHost.setCurrentTab(2);
                        break;
                    case R.id.rb_tab_me:
                        mTabHost.setCurrentTab(3);
                        break;
                }
            }
        });

        // Selects the home button at start-up; through the listener above, this maps to tab 0.
        mRadioGroup.check(R.id.rb_tab_home);

        mUnReadCountView = (ImageView)findViewById(R.id.iv_unread_count);
    }

    /**
     * Requests a fix every 1000 ms with GPS on, high-accuracy mode, bd09ll coordinates, street
     * address and device direction. The client is built on the application context and delivers
     * each fix to onReceiveLocation.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Called after the first fix that reaches the home fragment, and again from onDestroy.
     */
    private void stopLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null){
            LogUtils.debug(MainActivity.class, "location service, latitude = " + bdLocation.getLatitude() + " / longitude = " + bdLocation.getLongitude()
                    + " / LocType = " + bdLocation.getLocType() + " / accuracy = " + bdLocation.getRadius());
            LogUtils.debug(MainActivity.class, "location service, addrStr = " + bdLocation.getAddrStr() + " / province = " + bdLocation.getProvince() + " / city = "
                    + bdLocation.getCity() + " / cityCode = " + bdLocation.getCityCode() + " / district = " + bdLocation.getDistrict()
                    + " / street = " + bdLocation.getStreet() + " / streetNumber = " + bdLocation.getStreetNumber());

            // When the fix has no city name, a fixed fallback city is stored instead, so the
            // weather lookup always has a value.
            String city = bdLocation.getCity();
            if(city == null) {
                city = "西安市";
            }
            // The city is saved and updates stop only when the home fragment exists. Otherwise
            // this fix is dropped and the next one, about 1000 ms later, tries again.
            TabHomeFragment tabHomeFragment = (TabHomeFragment) getSupportFragmentManager().findFragmentByTag("TabHost0");
            if(tabHomeFragment != null){
                SharedPreferencesUtils.setStringPreference(MainActivity.this, "location_city", city);
                tabHomeFragment.getWeather();
                stopLocation();
            }
        }
    }

    /**
     * 检查应用更新
     */
    private void umengUpdate() {
        //不限于wifi下更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        //不自动弹出更新对话框
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Auto popup is off, so showing the dialog is left to this listener. The field is
        // initialised when the activity is constructed, before onCreate, so it is already non-null
        // here.
        UmengUpdateAgent.setUpdateListener(updateListener);
        // Starts the check at once; the result arrives in updateListener.onUpdateReturned.
        UmengUpdateAgent.forceUpdate(this);
    }

    private UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Only status 0 with a non-null response opens the update dialog; every other status
            // is ignored.
            switch (updateStatus) {
                case 0: // has update
                    if(updateInfo!=null){
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only success changes state. Start and failure leave mIsEngineInitSuccess as it was.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

        @Override
        public void engineInitSuccess() {
            mIsEngineInitSuccess = true;
        }

        @Override
        public void engineInitStart() {
        }

        @Override
        public void engineInitFail() {
        }
    };

    //导航key授权回调
    private LBSAuthManagerListener mLBSAuthManagerListener = new LBSAuthManagerListener(){

        @Override
        public void onAuthResult(int status, String msg) {
            if (0 != status) {
                String str = "baidu key校验失败, " + msg;
            }
        }

    };

    /**
     * Engine setup is attempted only when an SD card is present, with
     * Constant.BAIDU_MAP_LOCAL_PATH as its local path. Without a card nothing is started.
     */
    private void initBaiduNaviManager() {
        // 初始化导航引擎
        if (Utils.existSDCard()) {
            BaiduNaviManager.getInstance().initEngine(this, Constant.BAIDU_MAP_LOCAL_PATH,
                    mNaviEngineInitListener, mLBSAuthManagerListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the current tab's fragment receives the result. The tag is rebuilt from the index,
        // for example tab 2 gives "TabHost2", matching the tags given in initView.
        int curTab = mTabHost.getCurrentTab();
        String tag = "TabHost" + curTab;
        Fragment fg = getSupportFragmentManager().findFragmentByTag(tag);
        fg.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新Fragment页面
     */
    @Override
    public void onClickUserAdd() {
        //首页
        TabHomeFragment tabHomeFragment = (TabHomeFragment)getSupportFragmentManager().findFragmentByTag("TabHost0");
        // Fragments for tabs not yet shown may not exist, so each refresh is guarded by a null
        // check. The home tab reloads both its violation view and its hot recommendation list.
        if(tabHomeFragment != null){
            tabHomeFragment.initViolationView();
            tabHomeFragment.getHotRecommendationList();
        }

        //我的
        TabMeFragment tabMeFragment = (TabMeFragment)getSupportFragmentManager().findFragmentByTag("TabHost3");
        if(tabMeFragment != null){
            tabMeFragment.initView();
        }

        //BBS
        TabBBSFragment tabBBSFragment = (TabBBSFragment)getSupportFragmentManager().findFragmentByTag("TabHost1");
        // The BBS tab is not refreshed directly. Setting FLAG_ALL_GROUP on GroupManager marks its
        // groups for a reload, and this happens only when that fragment already exists.
        if(tabBBSFragment != null){
            //通知刷新BBS
            GroupManager.getInstance().setFlag(GroupManager.FLAG_ALL_GROUP);
        }
    }

    /**
     * 刷新个人页面
     */
    @Override
    public void onClickUserUpdate() {
        // Only the me tab shows profile data, so it is the only tab rebuilt after a profile
        // update.
        TabMeFragment tabMeFragment = (TabMeFragment)getSupportFragmentManager().findFragmentByTag("TabHost3");
        if(tabMeFragment != null){
            tabMeFragment.initView();
        }
    }

    /**
     * 刷新Fragment页面
     */
    @Override
    public void onClickUserClear() {
        //首页
        TabHomeFragment tabHomeFragment = (TabHomeFragment)getSupportFragmentManager().findFragmentByTag("TabHost0");
        // Refreshes the same set of tabs as onClickUserAdd, so signing in and signing out leave
        // the home, me and BBS tabs in step.
        if(tabHomeFragment != null){
            tabHomeFragment.initViolationView();
            tabHomeFragment.getHotRecommendationList();
        }

        //我的
        TabMeFragment tabMeFragment = (TabMeFragment)getSupportFragmentManager().findFragmentByTag("TabHost3");
        if(tabMeFragment != null){
            tabMeFragment.initView();
        }

        //BBS
        TabBBSFragment tabBBSFragment = (TabBBSFragment)getSupportFragmentManager().findFragmentByTag("TabHost1");
        if(tabBBSFragment != null){
            //通知刷新BBS
            GroupManager.getInstance().setFlag(GroupManager.FLAG_ALL_GROUP);
        }
    }

    /**
     * 刷新首页
     */
    @Override
    public void onClickCarAdd() {
        // Car changes only affect the home tab's violation view, so add, delete and update all
        // rebuild just that view.
        TabHomeFragment tabHomeFragment = (TabHomeFragment)getSupportFragmentManager().findFragmentByTag("TabHost0");
        if(tabHomeFragment != null){
            tabHomeFragment.initViolationView();
        }
    }

    /**
     * 刷新首页
     */
    @Override
    public void onClickCarDelete() {
        TabHomeFragment tabHomeFragment = (TabHomeFragment)getSupportFragmentManager().findFragmentByTag("TabHost0");
        if(tabHomeFragment != null){
            tabHomeFragment.initViolationView();
        }
    }

    @Override
    public void onClickCarUpdate() {
        TabHomeFragment tabHomeFragment = (TabHomeFragment)getSupportFragmentManager().findFragmentByTag("TabHost0");
        if(tabHomeFragment != null){
            tabHomeFragment.initViolationView();
        }
    }

    /**
     * 按两次返回键退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Worked case: a press at t = 10000 ms shows the hint and stores 10000. A press at 11500
        // (1500 ms later) finishes the activity, while one at 12500 (2500 ms later) shows the hint
        // again and resets the time. Back presses are always consumed; other keys return false
        // without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000L) {
                ToastUtils.showToastShort(this, R.string.error_exit_app_click_again);
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // UI work is posted through refreshUI's runOnUiThread, so this callback does not assume
        // which thread the chat library calls it on.
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                // The helper loads data for the message first, and the UI is refreshed only when
                // that finishes. On failure nothing is redrawn.
                EMMessage message = (EMMessage) event.getData();
                YJXSDKHelper hxsdkHelper = (YJXSDKHelper)YJXSDKHelper.getInstance();
                hxsdkHelper.onNewMsg(message, new YJXSDKHelper.OnUserDataLoadingListener() {
                    @Override
                    public void onLoadingFinish() {
                        refreshUI();
                    }
                    @Override
                    public void onLoadingFailure() {
                    }
                });
                break;
            }

            case EventOfflineMessage:
            {
                // An offline batch is passed to the helper and the UI is refreshed at once,
                // without waiting for any loading.
                List<EMMessage> messages = (List<EMMessage>) event.getData();
                YJXSDKHelper hxsdkHelper = (YJXSDKHelper)YJXSDKHelper.getInstance();
                hxsdkHelper.onNewMsgs(messages);
                refreshUI();
                break;
            }

            case EventConversationListChanged:
                refreshUI();
                break;
            default:
                break;
        }
    }

    /**
     * If the me tab exists it refreshes its own message list; otherwise the unread badge on the
     * tab bar is shown. Either runs on the UI thread.
     */
    private void refreshUI() {
        // The fragment is looked up once and captured as final for the Runnable. The cast relies
        // on "TabHost3" being added with TabMeFragment in initView.
        final Fragment fg = getSupportFragmentManager().findFragmentByTag("TabHost3");
        if (fg != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ((TabMeFragment) fg).refreshEMessage();
                }
            });
        }else {
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshUnReadUI(true);
                }
            });
        }
    }

    @Override
    public void onJPushEvent(final JMessage event) {
        // The me fragment is looked up when the push arrives, not when loading finishes, and the
        // Runnable uses that captured reference.
        final Fragment fg = getSupportFragmentManager().findFragmentByTag("TabHost3");
        YJXSDKHelper sdkHelper = (YJXSDKHelper)YJXSDKHelper.getInstance();
        sdkHelper.onNewJMsg(event, new YJXSDKHelper.onMessageLoadListener() {

            @Override
            public void onLoadFinish() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Mirrors refreshUI: if the me tab exists, its push list is refreshed; if
                        // not, only the badge is shown.
                        if (fg != null) {
                            ((TabMeFragment) fg).refreshJPushMessage();
                        }else{
                            refreshUnReadUI(true);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailure() {
            }
        }, true);
    }

    /**
     * Only toggles visibility. GONE is used rather than INVISIBLE, so the hidden badge takes no
     * layout space.
     */
    public void refreshUnReadUI(boolean hasNews) {
        if (hasNews) {
            mUnReadCountView.setVisibility(View.VISIBLE);
        } else {
            mUnReadCountView.setVisibility(View.GONE);
        }
    }

    private void loadFailedNotice() {
        //从SharedPreferences中取数据
        String messageJsonStr = SharedPreferencesUtils.getStringPreference(getApplicationContext(), "failed_notice", null);
        // A missing or empty "failed_notice" value is skipped. Otherwise the JSON is parsed into a
        // JMessage and passed through the same helper as a live push, and the badge is shown once
        // loading finishes.
        if(!TextUtils.isEmpty(messageJsonStr)) {
            Gson gson = new Gson();
            JMessage jMessage = gson.fromJson(messageJsonStr, JMessage.class);
            YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
            sdkHelper.onNewJMsg(jMessage, new YJXSDKHelper.onMessageLoadListener() {
                @Override
                public void onLoadFinish() {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshUnReadUI(true);
                        }
                    });
                }

                @Override
                public void onLoadFailure() {
                }
            }, true);
        }
    }
}
