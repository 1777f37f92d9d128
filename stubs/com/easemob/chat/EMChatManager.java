/*
 * Stand-in for the Easemob chat SDK's EMChatManager: the signed-in chat session with the in-process
 * chat service EMChatServer. Callbacks and events arrive on the main looper. Events go to the
 * listeners registered for their type, once EMChat.setAppInited() has been called.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** Easemob's error code for a wrong user name or password. */
    private static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;
    private static final int ERROR_GENERAL = -1;

    private static final EMChatManager instance = new EMChatManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<EMEventListener, EnumSet<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, EnumSet<EMNotifierEvent.Event>>();
    /** Events not yet handed to the listeners; touched on the main looper only. */
    private final List<EMNotifierEvent> pendingEvents = new ArrayList<EMNotifierEvent>();
    private final EMChatOptions chatOptions = new EMChatOptions();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void registerEventListener(EMEventListener listener) {
        registerEventListener(listener, EMNotifierEvent.Event.values());
    }

    /** listener receives only the events of the given types. */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        EnumSet<EMNotifierEvent.Event> types = EnumSet.noneOf(EMNotifierEvent.Event.class);
        types.addAll(Arrays.asList(events));
        listeners.put(listener, types);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the listeners and undelivered events of an app process that has ended. */
    synchronized void reset() {
        listeners.clear();
        pendingEvents.clear();
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> offline = EMChatServer.signIn(user, password);
                if (offline == null) {
                    callback.onError(ERROR_INVALID_PASSWORD_USERNAME, "invalid user or password");
                    return;
                }
                callback.onSuccess();
                if (!offline.isEmpty()) {
                    dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, offline));
                }
            }
        });
    }

    /** unbindDeviceToken concerns the GCM push binding, which this stand-in has none of. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        logout(callback);
    }

    public void logout(final EMCallBack callback) {
        EMChatServer.signOut();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** The in-process service is always reachable, so connected means signed in. */
    public boolean isConnected() {
        return EMChatServer.signedInUser() != null;
    }

    /** The signed-in chat id, or null. */
    public String getCurrentUser() {
        return EMChatServer.signedInUser();
    }

    /** The signed-in user's conversations by peer (empty when signed out). */
    public Hashtable<String, EMConversation> getAllConversations() {
        String user = EMChatServer.signedInUser();
        Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
        if (user != null) {
            all.putAll(EMChatServer.conversationsOf(user));
        }
        return all;
    }

    /** The signed-in user's conversation with peer, created empty when there is none yet. */
    public EMConversation getConversation(String peer) {
        String user = EMChatServer.signedInUser();
        return user != null ? EMChatServer.conversation(user, peer) : new EMConversation(peer);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Sends message (to its receipt) as the signed-in user; a text message joins the sender's
     * conversation with the peer at once and the peer's conversation on the server.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        // Unlike the SDK, the send completes before this returns, so status never passes through
        // an in-progress state.
        final String error = EMChatServer.send(message);
        message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(ERROR_GENERAL, error);
                    }
                }
            });
        }
    }

    /** The stand-in has no GCM push binding. */
    public void setGCMProjectNumber(String projectNumber) {
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /** Ends the active voice call; the stand-in has no voice calls, so there is never one to end. */
    public void endCall() {
    }

    void dispatch(final EMNotifierEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingEvents.add(event);
                deliverPending();
            }
        });
    }

    void flushEvents() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverPending();
            }
        });
    }

    private void deliverPending() {
        while (EMChat.getInstance().isAppInited() && !pendingEvents.isEmpty()) {
            EMNotifierEvent event = pendingEvents.remove(0);
            List<EMEventListener> targets = new ArrayList<EMEventListener>();
            synchronized (this) {
                for (Map.Entry<EMEventListener, EnumSet<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
                    if (entry.getValue().contains(event.getEvent())) {
                        targets.add(entry.getKey());
                    }
                }
            }
            for (EMEventListener listener : targets) {
                synchronized (this) {
                    if (!listeners.containsKey(listener)) {
                        continue;
                    }
                }
                listener.onEvent(event);
            }
        }
    }
}
