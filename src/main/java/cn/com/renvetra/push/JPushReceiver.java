package cn.com.renvetra.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.renvetra.push.model.JMessage;
import cn.com.renvetra.push.model.JPushEventListener;
import cn.jpush.android.api.JPushInterface;

import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives JPush custom messages and hands each one, as a JMessage, to the listeners kept by
 * YJXSDKHelper (its own default listener plus the resumed activities).
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other JPush broadcasts are ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        JMessage jMessage;
        try {
            // Gson returns null for null or empty text, which the check below handles.
            jMessage = new Gson().fromJson(text, JMessage.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "bad push message: " + text, e);
            return;
        }
        if (jMessage == null) {
            return;
        }
        // The singleton must be a YJXSDKHelper, or this cast throws.
        YJXSDKHelper helper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        // A copy, because a listener may unregister itself while it is being called.
        List<JPushEventListener> listeners = new ArrayList<JPushEventListener>(helper.getJPushEventListeners());
        // Each listener receives the same JMessage instance.
        for (JPushEventListener listener : listeners) {
            listener.onJPushEvent(jMessage);
        }
    }
}
