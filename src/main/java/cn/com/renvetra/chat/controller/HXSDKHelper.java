package cn.com.renvetra.chat.controller;

import android.content.Context;

import cn.com.renvetra.chat.model.HXNotifier;
import cn.com.renvetra.chat.model.HXSDKModel;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Sets up the chat service for the app and holds what goes with it: the app's chat model
 * (contacts, settings) and the notifier for new messages. The app creates exactly one subclass
 * instance at start-up and reaches it through getInstance().
 */
public abstract class HXSDKHelper {

    /**
     * Set by the constructor, so getInstance returns the last subclass instance created, and null
     * before any exists.
     */
    private static HXSDKHelper instance;

    protected Context appContext;
    protected HXSDKModel hxModel;
    protected HXNotifier notifier;

    private boolean sdkInited = false;

    protected HXSDKHelper() {
        // Publishing here means getInstance works as soon as the subclass is built, before onInit
        // has run.
        instance = this;
    }

    /**
     * Not null-checked by callers such as HXNotifier, so a subclass must be constructed before any
     * message is notified.
     */
    public static HXSDKHelper getInstance() {
        return instance;
    }

    /**
     * Starts the chat service, then builds the model, the notifier and the event listeners. Chat
     * events are held back by the service until the listeners are in place. Returns true once
     * the helper is ready (also on later calls).
     */
    public synchronized boolean onInit(Context context) {
        // Later calls keep the first context, model and notifier, even if given another context.
        if (sdkInited) {
            return true;
        }
        // Must be set before initHXOptions, which hands appContext to the notifier.
        appContext = context;
        EMChat.getInstance().init(context);
        // Created before the notifier, whose onNewMsg reads its settings from this model.
        hxModel = createModel();
        initHXOptions();
        initListener();
        // Must stay after initListener; calling it earlier would release held-back events before
        // any listener is registered.
        EMChat.getInstance().setAppInited();
        // Set last, so if a step above throws, the flag stays false and the next call runs every
        // step again.
        sdkInited = true;
        return true;
    }

    /**
     * Creates the notifier and gives it the app's texts, intent and icon for chat notices.
     */
    protected void initHXOptions() {
        notifier = createNotifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(getNotificationListener());
    }

    /**
     * Subclasses register their chat event listeners here.
     */
    protected void initListener() {
    }

    /**
     * The texts, intent and icon of chat notices; null keeps the notifier's defaults.
     */
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        return null;
    }

    /**
     * Hooks for a kicked-out session: the account signed in elsewhere, or removed from the chat
     * server. The in-process chat service never reports either, so nothing calls them here.
     */
    protected void onConnectionConflict() {
    }

    protected void onCurrentAccountRemoved() {
    }

    protected abstract HXSDKModel createModel();

    protected HXNotifier createNotifier() {
        return new HXNotifier();
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * Signs out of the chat service; unbindDeviceToken also drops the device's push binding.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        // The caller's callback may be null; each outcome is passed on only when it is given.
        EMChatManager.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Cleared only on success, so the next account's summary counts start from zero; a
                // failed logout keeps them.
                notifier.reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }
}
