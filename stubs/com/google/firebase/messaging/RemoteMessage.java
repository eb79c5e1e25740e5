/*
 * Stand-in for the Firebase Cloud Messaging library (not on Maven Central): a push message, built
 * with the public constructors by whoever stands in for the push server.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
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

    private final Map<String, String> data;
    private final Notification notification;

    /** A null map is taken as empty; a null notification makes a data message. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(
                data == null ? new HashMap<String, String>() : new HashMap<>(data));
        this.notification = notification;
    }

    /** Never null; unmodifiable. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data message. */
    public Notification getNotification() {
        return notification;
    }
}
