/* Stand-in for the Baidu navigation SDK's BaiduNaviManager: initEngine reports the engine started and
   ready and the key accepted (status 0); launchNavigator hands the route to the app's navigator screen
   through OnStartNavigationListener.onJumpToNavigator, all on the main looper.

   Keys of the Bundle given to onJumpToNavigator (see the KEY_ constants):
     "start_longitude", "start_latitude" (double), "start_name" (String, may be null),
     "end_longitude", "end_latitude" (double), "end_name" (String, may be null). */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

    public static final String KEY_START_LONGITUDE = "start_longitude";
    public static final String KEY_START_LATITUDE = "start_latitude";
    public static final String KEY_START_NAME = "start_name";
    public static final String KEY_END_LONGITUDE = "end_longitude";
    public static final String KEY_END_LATITUDE = "end_latitude";
    public static final String KEY_END_NAME = "end_name";

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    private static final BaiduNaviManager sInstance = new BaiduNaviManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return sInstance;
    }

    /**
     * activity and sdcardPath are ignored here, and engineInitFail is never called.
     */
    public void initEngine(Activity activity, String sdcardPath,
                           final BNaviEngineManager.NaviEngineInitListener initListener,
                           final LBSAuthManagerListener authListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.engineInitStart();
                }
                if (authListener != null) {
                    authListener.onAuthResult(0, null);
                }
                if (initListener != null) {
                    initListener.engineInitSuccess();
                }
            }
        });
    }

    /**
     * calcMode, onlineTraffic and strategy are ignored here, unlike the SDK; onJumpToDownloader is
     * never called.
     */
    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode,
                                boolean onlineTraffic, int strategy, final OnStartNavigationListener listener) {
        final Bundle params = new Bundle();
        params.putDouble(KEY_START_LONGITUDE, start.getLongitude());
        params.putDouble(KEY_START_LATITUDE, start.getLatitude());
        params.putString(KEY_START_NAME, start.getName());
        params.putDouble(KEY_END_LONGITUDE, end.getLongitude());
        params.putDouble(KEY_END_LATITUDE, end.getLatitude());
        params.putString(KEY_END_NAME, end.getName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJumpToNavigator(params);
                }
            }
        });
    }
}
