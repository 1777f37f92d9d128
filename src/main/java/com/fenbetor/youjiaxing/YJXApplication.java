/*
 * Sets up process-wide services when the app process starts, and exposes the application object
 * and one shared Volley request queue through static getters. onCreate stores the instance, then
 * init sets up push, maps, image loading, the request queue, a connectivity listener and the chat
 * helper, in that order. When the network comes back, the listener reads a notice saved as JSON
 * under the "failed_notice" preference and gives it to the chat helper to load again. The
 * connectivity receiver is unregistered in onTerminate.
 */
package com.fenbetor.youjiaxing;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.com.renvetra.push.model.JMessage;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenbetor.youjiaxing.util.ConnectivityReceiver;
import com.fenbetor.youjiaxing.util.Constant;
import com.fenbetor.youjiaxing.util.FileUtils;
import com.fenbetor.youjiaxing.util.OnNetWorkListener;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.Utils;

import java.io.File;

public class YJXApplication extends Application {
    /**
     * Set in onCreate, so it stays null until the framework has created the application.
     */
    private static YJXApplication application;
    /**
     * Created once during init and shared with callers through getRequestQueue.
     */
    private static RequestQueue requestQueue;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Only connect does any work: after reconnecting it retries a notice whose earlier load
     * failed. Disconnect is ignored.
     */
    private OnNetWorkListener mNetWorkListener = new OnNetWorkListener() {
        @Override
        public void connect() {
            loadFailedNotice();
        }

        @Override
        public void disconnect() {
        }
    };

    private static YJXSDKHelper hxSDKHelper;

    public static YJXApplication getInstance() {
        return application;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before init runs, so code called from init that uses getInstance gets this
        // object.
        application = this;
        init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterConnectivityReceiver();
    }

    /**
     * These steps run in this fixed order on the main thread during onCreate.
     */
    private void init() {
        initJPush();
        initBaiduMap();
        initImageLoader();
        initRequestQueue();
        initNetListener();
        initEasemobe();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initBaiduMap() {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        if (Utils.existSDCard()) {
            // Creates the cache directory if it is missing, so the map SDK is given a path that
            // exists.
            if (!FileUtils.isFileExists(Constant.BAIDU_MAP_LOCAL_PATH)) {
                new File(Constant.BAIDU_MAP_LOCAL_PATH).mkdirs();
            }
            SDKInitializer.initialize(Constant.BAIDU_MAP_LOCAL_PATH, this);
        } else {
            // Without external storage the SDK is initialised without a cache path.
            SDKInitializer.initialize(this);
        }
    }

    private void initImageLoader() {
        // Uses a 2 MB memory cache (2 * 1024 * 1024 bytes) and a thread priority below normal
        // (NORM_PRIORITY - 2 = 3). LIFO ordering loads the most recently requested images first,
        // and only one size of each image is kept in memory.
        ImageLoaderConfiguration imgLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(2 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(imgLoaderConfig);
    }

    private void initRequestQueue() {
        requestQueue = Volley.newRequestQueue(this);
    }

    private void initNetListener() {
        // The receiver passes connectivity broadcasts to mNetWorkListener; it is registered for
        // CONNECTIVITY_ACTION only.
        mConnectivityReceiver = new ConnectivityReceiver(this);
        mConnectivityReceiver.setOnNetWorkListener(mNetWorkListener);
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(mConnectivityReceiver);
    }

    private void initEasemobe() {
        // 环信初始化
        hxSDKHelper = new YJXSDKHelper();
        // onInit sets up the chat SDK, then getContactList fills the helper's cached contact map
        // from its model.
        hxSDKHelper.onInit(this);
        hxSDKHelper.getContactList();
    }

    private void loadFailedNotice() {
        Context context = getApplicationContext();
        // Reads the JSON that YJXSDKHelper.onNewJMsg stores under "failed_notice" after a timeout
        // or network error. A null or empty value means there is nothing to retry.
        String messageJsonStr = SharedPreferencesUtils.getStringPreference(context, "failed_notice", null);
        if (!TextUtils.isEmpty(messageJsonStr)) {
            // Rebuilds the JMessage and reloads messages with notifications on; a response from
            // the server then clears the stored key.
            JMessage jMessage = new Gson().fromJson(messageJsonStr, JMessage.class);
            /**
             * 重新加载通知
             */
            ((YJXSDKHelper) YJXSDKHelper.getInstance()).onNewJMsg(jMessage, null, true);

        }
    }
}
