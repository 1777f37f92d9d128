/*
 * Lists message actions in three groups (basic, forum post and group), each carrying a short
 * string code that value() returns.
 */
package cn.com.renvetra.net.model;

/**
 * @Description 消息action
 */
public enum MessageAction {
    /**
     * 基础类型
     */
    BASIC_CHANGE_LICENSE("licenseLimited"), BASIC_TRANSGRESS("wf"), BASIC_OVERDUE("overdue"), BASIC_LIMITED("limited"), BASIC_PAY("pay"),
    /**
     * 论坛类型
     */
    POST_ANSWER("answer"), POST_DELETE("deleteM"), POST_REPLY_DELETE("deleteR"), POST_CLOSE("close"), POST_REPORT("report"), POST_BLOCK("shell"), POST_UNBLOCK("unShell"),
    /**
     * 组队类型
     */
    GROUP_INVENT("invent"), GROUP_SHUTUP("shutup"), GROUP_UNSHUTUP("unShutup"), GROUP_UP("up"), GROUP_DOWN("down"), GROUP_KICK("kick"), GROUP_SIGNOUT("signOut"), GROUP_REPLYEVENT("replyInvent");

    private String msgAction;

    private MessageAction(String msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * Codes are not derived from the constant names; for example, POST_BLOCK returns "shell" and
     * GROUP_REPLYEVENT returns "replyInvent", so compare codes via value() rather than name().
     */
    public String value() {
        return msgAction;
    }
}
