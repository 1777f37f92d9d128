package com.fenbetor.youjiaxing.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenbetor.youjiaxing.R;

public class CommonUtils {

    /**
     * What a chat message says, for a notice: the text of a text message, a bracketed word for
     * any other kind.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // A null type would throw NullPointerException in the switch.
        switch (message.getType()) {
            case TXT:
                // A TXT message is taken to carry a TextMessageBody; another body type would throw
                // ClassCastException.
                return ((TextMessageBody) message.getBody()).getMessage();
            case CMD:
                return context.getString(R.string.text_message_digest_cmd);
            // Every other type shares one word.
            default:
                return context.getString(R.string.text_message_digest_other);
        }
    }
}
