/*
 * Holds, without change, the notification part of a push message as LiveInMessagingService hands
 * it to EventBus subscribers.
 */
package com.torvatia.android.liveinpsa.events;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Posted on EventBus when a push message arrives.
 */
public class NotificationEvent {

    private final RemoteMessage.Notification messagePayload;

    public NotificationEvent(RemoteMessage.Notification messagePayload) {
        this.messagePayload = messagePayload;
    }

    public RemoteMessage.Notification getMessagePayload() {
        return messagePayload;
    }
}
