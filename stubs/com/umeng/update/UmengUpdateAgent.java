/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: no newer version of the app is published
 * through this stand-in, so a version check answers status 1 ("no update") with the installed
 * version, through the listener, on the main looper.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(Context context) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        final UpdateResponse response = new UpdateResponse(false, installed, null);
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        String message = "版本 " + response.version;
        if (response.updateLog != null) {
            message += "\n" + response.updateLog;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
