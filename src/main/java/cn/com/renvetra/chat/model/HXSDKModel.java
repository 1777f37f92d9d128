package cn.com.renvetra.chat.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings: whether a new message is notified, with sound and with vibration, and
 * whether a chat-room owner may leave the room. They are kept in a preferences file and are on
 * until turned off.
 */
public abstract class HXSDKModel {

    private static final String PREFERENCES_NAME = "hx_settings";
    private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
    private static final String KEY_MSG_SOUND = "setting_msg_sound";
    private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
    private static final String KEY_CHATROOM_OWNER_LEAVE = "setting_chatroom_owner_leave";

    protected Context context;

    public HXSDKModel(Context context) {
        this.context = context;
    }

    /**
     * Nothing in this class writes these keys. A writer must use the same file name and keys, or
     * these getters keep returning true.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getSettingMsgNotification() {
        return getPreferences().getBoolean(KEY_MSG_NOTIFICATION, true);
    }

    public boolean getSettingMsgSound() {
        return getPreferences().getBoolean(KEY_MSG_SOUND, true);
    }

    public boolean getSettingMsgVibrate() {
        return getPreferences().getBoolean(KEY_MSG_VIBRATE, true);
    }

    public boolean isChatroomOwnerLeaveAllowed() {
        return getPreferences().getBoolean(KEY_CHATROOM_OWNER_LEAVE, true);
    }
}
