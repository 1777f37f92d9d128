package cn.com.renvetra.push.model;

/**
 * Called by JPushReceiver for every JPush custom message.
 */
public interface JPushEventListener {

    /**
     * Called from JPushReceiver.onReceive, once per message for each registered listener.
     */
    void onJPushEvent(JMessage jMessage);
}
