/*
 * Stand-in for the Easemob chat SDK's EMMessage: a one-to-one chat message, text (TXT) or
 * pass-through command (CMD). A message to send: createSendMessage(Type.TXT), setReceipt(peer),
 * addBody(new TextMessageBody(text)), then EMChatManager.sendMessage.
 */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
    /**
     * The SDK also has image, voice, video, location and file types.
     */
    public enum Type {
        TXT, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    public enum ChatType {
        Chat
    }

    /** SEND for a message of the signed-in user, RECEIVE for one sent to them. */
    public Direct direct;
    public Status status = Status.CREATE;

    private final Type type;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime;
    boolean unread;
    private MessageBody body;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    /** The copy of a sent message that lands with its receiver, unread. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.unread = true;
        copy.body = body;
        copy.status = Status.SUCCESS;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** Sets the receiver's chat id. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Always Chat here; the SDK also has a group chat type.
     */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    // The stand-in service sends no delivery or read receipts, so these marks are never read.
    public void setDelivered(boolean delivered) {
    }

    public void setAcked(boolean acked) {
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", time:" + msgTime + ", body:" + body + "}";
    }
}
