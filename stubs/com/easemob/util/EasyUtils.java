/*
 * Stand-in for the Easemob chat SDK's EasyUtils: tells whether the app is in the foreground, i.e.
 * one of its activities is resumed. EMChat.init installs the activity tracking it relies on.
 */
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EasyUtils {
    private static Application tracked;
    private static int resumedActivities;

    public static synchronized boolean isAppRunningForeground(Context context) {
        return resumedActivities > 0;
    }

    /** Counts the resumed activities of app from now on (called once by EMChat.init). */
    public static synchronized void trackActivities(Application app) {
        if (tracked == app) {
            return;
        }
        tracked = app;
        resumedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (EasyUtils.class) {
                    resumedActivities++;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (EasyUtils.class) {
                    resumedActivities--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
