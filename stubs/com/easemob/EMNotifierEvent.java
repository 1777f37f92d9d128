/*
 * Stand-in for the Easemob chat SDK's EMNotifierEvent: one chat event. getData() is the EMMessage
 * of EventNewMessage / EventNewCMDMessage, or the List<EMMessage> of EventOfflineMessage.
 */
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventNewCMDMessage, EventDeliveryAck, EventReadAck,
        EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
