/*
 * Stand-in for the Easemob chat SDK's CmdMessageBody: the action of an EMMessage.Type.CMD
 * (pass-through) message. Such messages are never stored in a conversation.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
