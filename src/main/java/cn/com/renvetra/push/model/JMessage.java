package cn.com.renvetra.push.model;

/**
 * A JPush custom message, read from its JSON text with Gson (e.g. {"message":"违章"}) and saved
 * back as JSON under the "failed_notice" preference when loading the notices fails.
 */
public class JMessage {

    /** What the push is about, shown as "您有一条<message>消息". */
    private String message;

    /**
     * Null when the JSON has no "message" field.
     */
    public String getMessage() {
        return message;
    }
}
