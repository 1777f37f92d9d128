/*
 * Forwards network changes to an OnNetWorkListener. On each broadcast it reads the active network:
 * connect() is called when that network is connected, disconnect() when there is none. An active
 * network that is not connected triggers neither callback. The intent action is only logged, so
 * every broadcast this receiver gets runs the same check.
 */
package com.fenbetor.youjiaxing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String LOGTAG = "ConnectivityReceiver";

    /**
     * Must be set before the receiver is registered, because onReceive calls it without checking
     * for null.
     */
    private OnNetWorkListener mOnNetWorkListener;

    private Context mContext;

    public ConnectivityReceiver(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 设置网络监听
     *
     * @param onNetWorkListener
     */
    public void setOnNetWorkListener(OnNetWorkListener onNetWorkListener) {
        this.mOnNetWorkListener = onNetWorkListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "ConnectivityReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which is the only case that leads to
        // disconnect().
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            Log.d(LOGTAG, "Network Type  = " + mNetworkInfo.getTypeName());
            Log.d(LOGTAG, "Network State = " + mNetworkInfo.getState());

            if (mNetworkInfo.isConnected()) {
                Log.i(LOGTAG, "Network connected");
                mOnNetWorkListener.connect();
            }
        } else {
            Log.e(LOGTAG, "Network unavailable");
            mOnNetWorkListener.disconnect();
        }
    }
}
