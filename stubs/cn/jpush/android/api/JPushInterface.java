/*
 * Stand-in for the JPush SDK's JPushInterface, with the push service in process: sendMessage (called
 * by the stub server) pushes a custom message to the device whose alias matches, as a broadcast of
 * ACTION_MESSAGE_RECEIVED to the app, while push is initialised and not stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPush";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context appContext;
    private static boolean debugMode;
    private static boolean stopped;
    private static String alias;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback always gets code 0 here, while the JPush service can answer
                // setAlias with a non-zero error code.
                callback.gotResult(0, newAlias, null);
            }
        });
    }

    /** The push service side: true when the message went out to this device. */
    public static synchronized boolean sendMessage(String toAlias, String message) {
        if (appContext == null || stopped || toAlias == null || !toAlias.equals(alias)) {
            if (debugMode) {
                Log.d(TAG, "no device for alias " + toAlias);
            }
            return false;
        }
        final Context context = appContext;
        final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        if (debugMode) {
            Log.d(TAG, "push to " + toAlias + ": " + message);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
