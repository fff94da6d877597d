/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging), which
 * no reachable registry serves. A message is built from its parts, so that it can be handed to
 * FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * from is the sender, e.g. "/topics/updates"; data may be null (an empty payload). The message
     * carries a notification when title or body is not null.
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationTitle,
                         String notificationBody) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notificationTitle == null && notificationBody == null ? null
                : new Notification(notificationTitle, notificationBody);
    }

    public String getFrom() {
        return from;
    }

    /**
     * The data payload; never null, empty when the message has none.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification payload, or null when the message has none.
     */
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
