// Stand-in for Firebase Cloud Messaging's RemoteMessage: a pushed message with its notification.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /** Builds a message carrying a notification, as a push delivers it (for a run or test). */
    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
