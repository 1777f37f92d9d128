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

    // A check always answers "no update" through the listener, on any network; nothing pops up.
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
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
        final UpdateResponse response = new UpdateResponse(installed);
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

    /**
     * A plain dialog with only OK, unlike the Umeng dialog, which offers to download the update.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("版本 " + response.version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
