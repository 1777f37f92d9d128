/*
 * Stand-in for the Easemob chat servers (the backend of the stand-in chat SDK), in process: it keeps
 * the registered chat accounts, each account's conversations, the messages that arrived while the
 * account was signed out, and which account is signed in from this app (EMChatManager.login).
 * The stub server calls register() when it hands out a chat account and deliver() to send a text
 * message (deliverCmd() a pass-through command) to a user.
 */
package com.easemob.chat;

import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatServer {
    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private static final Map<String, List<EMMessage>> offlineMessages = new HashMap<String, List<EMMessage>>();
    private static String signedIn;

    public static synchronized void register(String user, String password) {
        accounts.put(user, password);
    }

    /** Sends text from `from` to the chat user `to`; IllegalArgumentException when `to` has no account. */
    public static void deliver(String from, String to, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE);
        message.from = from;
        message.to = to;
        message.addBody(new TextMessageBody(text));
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        receive(message);
    }

    /** Sends a pass-through command; it reaches `to` only while `to` is signed in. */
    public static void deliverCmd(String from, String to, String action) {
        EMMessage message = new EMMessage(EMMessage.Type.CMD, EMMessage.Direct.RECEIVE);
        message.from = from;
        message.to = to;
        message.addBody(new CmdMessageBody(action));
        message.status = EMMessage.Status.SUCCESS;
        receive(message);
    }

    /** Signs user in; returns the messages that arrived while signed out, or null for a wrong user/password. */
    static synchronized List<EMMessage> signIn(String user, String password) {
        if (user == null || password == null || !password.equals(accounts.get(user))) {
            return null;
        }
        signedIn = user;
        List<EMMessage> waiting = offlineMessages.remove(user);
        return waiting != null ? waiting : new ArrayList<EMMessage>();
    }

    static synchronized void signOut() {
        signedIn = null;
    }

    static synchronized String signedInUser() {
        return signedIn;
    }

    /** A copy of owner's conversations, by peer. */
    static synchronized Map<String, EMConversation> conversationsOf(String owner) {
        Map<String, EMConversation> all = conversations.get(owner);
        return all != null ? new LinkedHashMap<String, EMConversation>(all) : new LinkedHashMap<String, EMConversation>();
    }

    /** owner's conversation with peer, created when missing. */
    static synchronized EMConversation conversation(String owner, String peer) {
        Map<String, EMConversation> all = conversations.get(owner);
        if (all == null) {
            all = new LinkedHashMap<String, EMConversation>();
            conversations.put(owner, all);
        }
        EMConversation conversation = all.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            all.put(peer, conversation);
        }
        return conversation;
    }

    /** Takes a message from the signed-in user; returns null, or why it was refused. */
    static synchronized String send(EMMessage message) {
        if (signedIn == null) {
            return "not logged in";
        }
        if (message.to == null || !accounts.containsKey(message.to)) {
            return "no such chat user: " + message.to;
        }
        message.from = signedIn;
        message.msgTime = System.currentTimeMillis();
        if (message.getType() == EMMessage.Type.TXT) {
            conversation(signedIn, message.to).addMessage(message);
        }
        receive(message.copyForReceiver());
        return null;
    }

    private static synchronized void receive(EMMessage message) {
        if (!accounts.containsKey(message.to)) {
            throw new IllegalArgumentException("no such chat user: " + message.to);
        }
        if (message.msgTime == 0) {
            message.msgTime = System.currentTimeMillis();
        }
        boolean online = message.to.equals(signedIn);
        if (message.getType() == EMMessage.Type.CMD) {
            if (online) {
                EMChatManager.getInstance().dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, message));
            }
            return;
        }
        conversation(message.to, message.from).addMessage(message);
        if (online) {
            EMChatManager.getInstance().dispatch(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        } else {
            List<EMMessage> waiting = offlineMessages.get(message.to);
            if (waiting == null) {
                waiting = new ArrayList<EMMessage>();
                offlineMessages.put(message.to, waiting);
            }
            waiting.add(message);
        }
    }
}
