/* Stand-in for the Easemob chat SDK's EMChatOptions: settings of the chat service. The stand-in has no
   chat rooms, so the chat-room setting changes nothing. */
package com.easemob.chat;

public class EMChatOptions {
    public void allowChatroomOwnerLeave(boolean allowed) {
    }
}
