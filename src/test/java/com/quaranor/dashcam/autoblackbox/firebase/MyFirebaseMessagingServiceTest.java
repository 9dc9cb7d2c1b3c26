/*
 * Starts MyFirebaseMessagingService with a push intent carrying "from" and "message" extras and
 * checks that the service logs the sender and the body under the "FirebaseMessageService" tag
 * while posting no notification.
 */
package com.quaranor.dashcam.autoblackbox.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessageIsHandledAndPostsNoNotification() {
        Intent push = new Intent().putExtra("from", "sender-1").putExtra("message", "Drive safe");
        // startCommand hands the push intent to onStartCommand, so the message is read from the
        // intent's extras.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // The log list is joined with toString, so one contains check covers all entries, and the
        // joined text is printed if it fails.
        String logs = ShadowLog.getLogsForTag("FirebaseMessageService").toString();
        assertTrue(logs, logs.contains("From: sender-1") && logs.contains("Drive safe"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
