/*
 * Stand-in for the Easemob chat SDK's EMChat: start-up of the chat service. init(Context) once at
 * application start; setAppInited() once the app's event listeners are registered: chat events
 * that come earlier are held back until then (see EMChatManager).
 */
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private Context appContext;
    private volatile boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        if (appContext != null && appContext != app) {
            // a new app process: what the previous one registered went with it
            appInited = false;
            EMChatManager.getInstance().reset();
        }
        appContext = app;
        if (appContext instanceof Application) {
            EasyUtils.trackActivities((Application) appContext);
        }
    }

    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().flushEvents();
    }

    boolean isAppInited() {
        return appInited;
    }
}
