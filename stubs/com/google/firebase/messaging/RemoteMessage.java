// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): built from
// intent extras; "from" gives the sender, "gcm.notification.body" the notification body, and the
// other extras form the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private String from;
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            String text = value == null ? null : String.valueOf(value);
            if ("from".equals(key)) {
                from = text;
            } else if (NOTIFICATION_BODY.equals(key)) {
                notification = new Notification(text);
            } else {
                // Every other extra lands in data here, gcm.* and google.* keys included, while
                // Firebase's own RemoteMessage leaves those reserved keys out of getData.
                data.put(key, text);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
