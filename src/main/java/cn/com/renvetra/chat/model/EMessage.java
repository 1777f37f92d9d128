package cn.com.renvetra.chat.model;

import cn.com.renvetra.net.model.User;

import com.easemob.chat.EMMessage;

/**
 * A chat message together with the app user who sent it (null when the sender is unknown).
 */
public class EMessage {

    private final EMMessage message;
    /**
     * HXNotifier shows the message's chat id in place of a nickname when this is null.
     */
    private final User user;

    public EMessage(EMMessage message, User user) {
        this.message = message;
        this.user = user;
    }

    public EMMessage getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
