/*
 * Handles incoming Firebase Cloud Messaging messages by logging the sender and any data or
 * notification payload. It then pulls the message, image and AnotherActivity entries from the data
 * map, loads the launcher icon as a bitmap and reads the REMOVE_ADS flag through FastSave.
 * sendNotification turns a message body into a notification that opens HomeActivity with
 * AnotherActivity as an extra, creating its channel first on Android 8.0 and later. A random id
 * from getRandomInteger and a version-dependent small icon complete it, while getBitmapfromUrl
 * downloads and decodes an image over HTTP.
 */
package com.quaranor.dashcam.autoblackbox.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaranor.dashcam.autoblackbox.HomeActivity;
import com.quaranor.dashcam.autoblackbox.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    /**
     * Channel id, written by sendNotification on API 26 and later just before setChannelId uses
     * it.
     */
    String id;
    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.get returns null for absent keys, so message and AnotherActivity may reach
        // sendNotification as null.
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");
        String AnotherActivity = remoteMessage.getData().get("AnotherActivity");

        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        try {
            FastSave.init(getApplicationContext());
            FastSave sp = FastSave.getInstance();
            sp.getBoolean("REMOVE_ADS");
            // notifications are disabled regardless of the stored flag
            if (false) {
                sendNotification(message, bitmap, AnotherActivity);
            }
        } catch (Exception e) {
            // Exceptions raised inside this block are logged here and do not propagate out of
            // onMessageReceived.
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }

    }

    private void sendNotification(String messageBody, Bitmap image, String AnotherActivity) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        // Android 8.0 and later drop notifications that name no channel, so the channel is created
        // before posting; re-creating it with the same id keeps the importance the user may have
        // changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            id = "id_product";

            // The user-visible name of the channel.
            CharSequence name = "Product";

            // The user-visible description of the channel.
            String description = "Notifications regarding our products";

            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId(id);
        }

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", AnotherActivity);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once. Intents that differ only in extras
        // match the same PendingIntent, so with the fixed request code a still-pending one keeps
        // its earlier AnotherActivity extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int notificationIcon = getNotificationIcon();

        notificationBuilder.setLargeIcon(image);
        notificationBuilder.setSmallIcon(notificationIcon);
        notificationBuilder.setContentTitle(getApplication().getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);

        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids from getRandomInteger(1000, 0) lie in 0..999; a new notification replaces an earlier
        // one only when their ids collide.
        notificationManager.notify(getRandomInteger(1000, 0)/* ID of notification */, notificationBuilder.build());

    }

    public int getRandomInteger(int maximum, int minimum) {
        // The maximum is exclusive: with 1000 and 0, Math.random() in [0, 1) times 1000 truncates
        // to 0..999, and adding the minimum shifts that range.
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }

    private int getNotificationIcon() {
        // API 21 and later get the drawable status-bar icon, older versions the launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.ic_launcher;
    }

    /**
     * Returns null on any failure. The stream and connection are closed once the image is decoded.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // getInputStream throws IOException for HTTP error statuses, and a call on the main
            // thread throws NetworkOnMainThreadException; both land in the catch.
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // returned too.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
