// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which
// can't be had in this build. A message is a data map plus an optional notification body.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** data may be null (no data); notificationBody null means no notification payload. */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data);
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    /** The data payload, in the order given; its toString is the usual Map form {key=value, ...}. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
