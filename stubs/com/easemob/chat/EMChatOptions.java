/* Stand-in for the Easemob chat SDK's EMChatOptions: settings of the chat service. */
package com.easemob.chat;

public class EMChatOptions {
    private boolean chatroomOwnerLeaveAllowed = true;

    public void allowChatroomOwnerLeave(boolean allowed) {
        chatroomOwnerLeaveAllowed = allowed;
    }
}
