/*
 * Started service that keeps an ongoing status-bar notification with photo, video and exit
 * buttons, each of which sends an action back to this same service. onStartCommand switches on
 * that action. The photo and video actions flip flags kept through StoredPreferencesValue, the
 * video one also starts or stops RecordingService, and every listed action except INIT_ACTION
 * redraws the notification from those flags. Turning video off or exiting saves the trip held in
 * AppHelper's static lists to the database through saveData. generateSRTNote then builds subtitle
 * entries that SubtitleProcessingTask writes to an .srt file on a background thread.
 */
package com.quaranor.dashcam.autoblackbox.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.quaranor.dashcam.autoblackbox.AppHelper;
import com.quaranor.dashcam.autoblackbox.HomeActivity;
import com.quaranor.dashcam.autoblackbox.R;
import com.quaranor.dashcam.autoblackbox.classes.SRTFileData;
import com.quaranor.dashcam.autoblackbox.classes.StoredPreferencesValue;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class NotificationService extends Service {

    /**
     * Static so the stop branch can cancel notification 1 through it; it is assigned only inside
     * showNotification, which that branch runs first.
     */
    public static NotificationManager notificationManager;
    /**
     * Used by convertArrayToString to join values; a value that itself contains _,_ cannot be told
     * apart from a boundary once joined.
     */
    public static String strSeparator = "_,_";
    RemoteViews bigViews;
    DBHandler dbHandler;
    /**
     * Rebuilt from AppHelper's lists on each saveData call.
     */
    String[] map_latLang_array, time_array, speed_array;
    boolean isVideoExist;
    boolean isPictureService;
    /**
     * Filled by generateSRTNote on the main thread and read by SubtitleProcessingTask in the
     * background.
     */
    ArrayList<SRTFileData> srtFileDataArrayList = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A fresh DBHandler is created for every command, before any branch can reach
            // saveData.
            dbHandler = new DBHandler(this);
            // A null intent, or one without an action, throws at getAction and lands in the catch,
            // so the command just returns START_STICKY. INIT_ACTION must not call
            // showNotification, because showNotification sends INIT_ACTION to this service and the
            // two would loop.
            if (intent.getAction().equals(HomeActivity.INIT_ACTION)) {
            } else if (intent.getAction().equals(HomeActivity.STARTFOREGROUND_ACTION)) {
                showNotification();
            } else if (intent.getAction().equals(HomeActivity.PICTURE_ACTION)) {
                // Flips the stored photo flag; its default is false, so the first press turns
                // photo on.
                isPictureService = StoredPreferencesValue.getPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, this);
                if (isPictureService == true) {
                    StoredPreferencesValue.setPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, false, this);
                } else {
                    StoredPreferencesValue.setPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, true, this);
                }
                showNotification();
            } else if (intent.getAction().equals(HomeActivity.VIDEO_ACTION)) {
                // The video flag defaults to true, so on a fresh install the first press turns
                // video off, stops RecordingService and saves the trip.
                isVideoExist = StoredPreferencesValue.getVideoUnit(StoredPreferencesValue.VIDEO_CLICKED_SERVICE, NotificationService.this);
                if (isVideoExist == true) {
                    StoredPreferencesValue.setVideoUnit(StoredPreferencesValue.VIDEO_CLICKED_SERVICE, false, this);
                    stopService(new Intent(this, RecordingService.class));
                    saveData();
                } else {
                    StoredPreferencesValue.setVideoUnit(StoredPreferencesValue.VIDEO_CLICKED_SERVICE, true, this);
                    startService(new Intent(this, RecordingService.class));
                }
                showNotification();
            } else if (intent.getAction().equals(HomeActivity.STOPFOREGROUND_ACTION)) {
                // Exit stops recording and saves whatever the video flag says; only the photo flag
                // is reset, so the video flag keeps its last value for the next start.
                stopService(new Intent(this, RecordingService.class));
                saveData();

                StoredPreferencesValue.setPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, false, this);

                // showNotification runs first so notificationManager is set before the cancel
                // below, which removes the id 1 notification it has just posted.
                showNotification();
                stopSelf();
                stopForeground(true);
                notificationManager.cancel(1);
            }
        } catch (Exception ex) {
            ex.toString();
        }
        // The system recreates the service after killing it, passing a null intent.
        return START_STICKY;
    }

    /**
     * Rebuilds the custom notification layout on each call. It wires the three buttons to
     * PendingIntents for this service, draws the on/off icon and label for each stored flag, and
     * posts the result under id 1.
     */
    public void showNotification() {
        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            bigViews = new RemoteViews(getPackageName(), R.layout.notification_bar);

            Intent notificationIntent = new Intent(this, HomeActivity.class);
            notificationIntent.setAction(HomeActivity.MAIN_ACTION);
            // NEW_TASK with CLEAR_TASK makes a tap discard HomeActivity's existing task and start
            // it fresh with MAIN_ACTION.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Intent imgIntent = new Intent(this, NotificationService.class);
            imgIntent.setAction(HomeActivity.PICTURE_ACTION);
            // All four PendingIntents share request code 0. The three service ones stay separate
            // only because their actions differ, since matching compares action, component and
            // request code but not extras.
            PendingIntent pimgIntent = PendingIntent.getService(this, 0,
                    imgIntent, 0);

            Intent videoIntent = new Intent(this, NotificationService.class);
            videoIntent.setAction(HomeActivity.VIDEO_ACTION);
            PendingIntent pvideoIntent = PendingIntent.getService(this, 0,
                    videoIntent, 0);

            Intent closeIntent = new Intent(this, NotificationService.class);
            closeIntent.setAction(HomeActivity.STOPFOREGROUND_ACTION);
            PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                    closeIntent, 0);

            bigViews.setOnClickPendingIntent(R.id.rltv_img_option, pimgIntent);
            bigViews.setOnClickPendingIntent(R.id.rltv_video_option, pvideoIntent);
            bigViews.setOnClickPendingIntent(R.id.rltv_exit, pcloseIntent);

            isPictureService = StoredPreferencesValue.getPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, this);
            if (isPictureService == true) {
                bigViews.setImageViewResource(R.id.img_photo_on_off, R.drawable.f_ic_photo_on);
                bigViews.setTextViewText(R.id.txt_pic_on_off, "PHOTO ON");
            } else {
                bigViews.setImageViewResource(R.id.img_photo_on_off, R.drawable.f_ic_photo_off);
                bigViews.setTextViewText(R.id.txt_pic_on_off, "PHOTO OFF");
            }

            isVideoExist = StoredPreferencesValue.getVideoUnit(StoredPreferencesValue.VIDEO_CLICKED_SERVICE, this);
            if (isVideoExist == true) {
                bigViews.setImageViewResource(R.id.img_video_on_off, R.drawable.f_ic_video_on);
                bigViews.setTextViewText(R.id.txt_video_on_off, "VIDEO ON");
            } else {
                bigViews.setImageViewResource(R.id.img_video_on_off, R.drawable.f_ic_video_off);
                bigViews.setTextViewText(R.id.txt_video_on_off, "VIDEO OFF");
            }

            long when = System.currentTimeMillis();

            // Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; the exit
            // action removes it with cancel(1).
            Notification.Builder builder = new Notification.Builder(this)
                    .setContent(bigViews)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(when)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSound(null)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Once this channel exists, creating it again with a changed importance has no
                // effect, so edits here reach only new installs or a new channel id.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("channel_id", "channel_name", importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId("channel_id");
            }

            // Reusing id 1 replaces the previous notification, so each toggle updates it in place.
            notificationManager.notify(1, builder.build());

            Intent intent = new Intent(this, NotificationService.class);
            intent.setAction(HomeActivity.INIT_ACTION);
            // onStartCommand ignores INIT_ACTION, so this start request only leaves the service in
            // the started state.
            startService(intent);
        } catch (Exception ex) {
            // Any exception is discarded, leaving whatever notification was shown before.
            ex.toString();
        }
    }

    /**
     * Saves only when AppHelper.Trip_Name is non-null and dbHandler.CheckNameExist returns false
     * for it; otherwise no row is added and no subtitle file is written.
     */
    private void saveData() {
        Log.e("data saved called :", "called save data");
        if (AppHelper.Trip_Name != null && !dbHandler.CheckNameExist(AppHelper.Trip_Name)) {

            //latlng array
            map_latLang_array = new String[AppHelper.latlng_arraylist.size()];
            for (int i = 0; i < AppHelper.latlng_arraylist.size(); i++) {
                // String.valueOf stores each element's toString form, and "null" for a null
                // element.
                map_latLang_array[i] = String.valueOf(AppHelper.latlng_arraylist.get(i));
                Log.e("map_latLang_array :", String.valueOf(map_latLang_array[i]));
            }
            Log.e("map_latLang_n size :", String.valueOf(AppHelper.latlng_arraylist.size()));

            time_array = new String[AppHelper.time_arrayList.size()];
            for (int i = 0; i < AppHelper.time_arrayList.size(); i++) {
                time_array[i] = String.valueOf(AppHelper.time_arrayList.get(i));
                Log.e("time_array :", String.valueOf(time_array[i]));
            }

            //speed array
            speed_array = new String[AppHelper.speed_arrayList.size()];
            for (int i = 0; i < AppHelper.speed_arrayList.size(); i++) {

                speed_array[i] = String.valueOf(AppHelper.speed_arrayList.get(i));
                Log.e("speed_array_n :", String.valueOf(speed_array[i]));
            }
            Log.e("speed_array size_n :", String.valueOf(AppHelper.speed_arrayList.size()));

            //trip data
            TripClassData data = new TripClassData();

            //converting to separator-joined strings
            String speed_arr, latlng_arr, time_arr = "";
            // For example, speeds "10", "12", "15" join to "10_,_12_,_15", and an empty list gives
            // "".
            speed_arr = convertArrayToString(speed_array);
            latlng_arr = convertArrayToString(map_latLang_array);
            time_arr = convertArrayToString(time_array);

            //set data
            data.Trip_Name = AppHelper.Trip_Name;
            data.Trip_Date = AppHelper.Trip_Date;
            data.Trip_Video_Path = AppHelper.Trip_Video_Path;
            // Trip_Total_Time is stored empty, and Trip_Time_Set keeps its default "".
            data.Trip_Total_Time = "";
            data.Trip_Time = time_arr;
            data.Trip_Curr_Speed = speed_arr;
            data.Trip_Latitude_Longitude_array = latlng_arr;

            Log.e("Trip_Name_n :", String.valueOf(AppHelper.Trip_Name));
            Log.e("Trip_Date_n :", String.valueOf(AppHelper.Trip_Date));
            Log.e("Trip_Video_Path_n :", String.valueOf(AppHelper.Trip_Video_Path));
            Log.e("Trip_Total_Time_n :", String.valueOf(""));
            Log.e("Trip_Time_n :", String.valueOf(""));
            Log.e("Trip_Curr_Speed_n :", String.valueOf(speed_arr));
            Log.e("Trip_LatLng_array_n :", String.valueOf(latlng_arr));
            // The row is added before the subtitle step, so a failure while writing the .srt still
            // leaves the trip saved.
            dbHandler.addTrip(data);

            //write the subtitle file for the saved trip
            generateSRTNote();
        }
    }

    /**
     * Builds subtitle entries from the time samples. Entry 1 covers time[0] to time[1]; each later
     * entry runs from the previous end to time[i]. A trip with fewer than two samples spans no
     * entry and gets no subtitle file.
     */
    private void generateSRTNote() {
        // Called on the main thread from onStartCommand, which is where the AsyncTask.execute at
        // the end must be called.
        srtFileDataArrayList.clear();
        String roadState = "";
        String strtTime = "", endTime = "";
        int position=1;

        if (AppHelper.time_arrayList.size() < 2) {
            return;
        }

        //getting very first data
        roadState = AppHelper.speed_arrayList.get(0);
        strtTime =  AppHelper.time_arrayList.get(0);
        endTime = AppHelper.time_arrayList.get(1);

        SRTFileData srtFileData = new SRTFileData();
        srtFileData.position = position;
        srtFileData.start_time = strtTime;
        srtFileData.end_time = endTime;
        srtFileData.lable_data = roadState;

        srtFileDataArrayList.add(srtFileData);
        // Carrying each end time forward keeps entries contiguous. With times t0..t3 and speeds
        // s0..s3 the entries are 1: t0 to t1 labelled s0, 2: t1 to t2 labelled s2, and 3: t2 to t3
        // labelled s3.
        strtTime = endTime;

        //loop through others
        for (int i=2; i<AppHelper.speed_arrayList.size(); i++){
            roadState = AppHelper.speed_arrayList.get(i);
            String time = AppHelper.time_arrayList.get(i);
            position = position+1;

            srtFileData = new SRTFileData();
            srtFileData.position = position;
            srtFileData.start_time = strtTime;
            srtFileData.end_time = time;
            srtFileData.lable_data = roadState;

            srtFileDataArrayList.add(srtFileData);
            strtTime = time;
        }

        //start async task
        new SubtitleProcessingTask().execute();
    }

    /**
     * Writes data to fileName plus ".srt". With no stored VIDEO_PATH it uses
     * DashCam/DashCamVideoes under external storage, creating the folders if needed; a stored path
     * is used as given and never created. An IOException is only printed.
     */
    public void generateNoteOnSD(String fileName, String data) {
        try {
            File root;
            String srtPath = StoredPreferencesValue.getVideoPath(StoredPreferencesValue.VIDEO_PATH, this);
            if (srtPath.equals("")) {
                root = new File(Environment.getExternalStorageDirectory(), "DashCam" + "/"
                        + "DashCamVideoes");
                if (!root.exists()) {
                    root.mkdirs();
                }
            } else {
                root = new File(srtPath);
            }
            File srtFile = new File(root, fileName + ".srt");
            // The writer overwrites any existing .srt file with the same name.
            FileWriter writer = new FileWriter(srtFile);
            try {
                writer.append(data);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ["a", "b"] gives "a_,_b", a single item gives itself, and an empty array gives "".
     */
    public static String convertArrayToString(String[] array) {
        String str = "";
        for (int i = 0; i < array.length; i++) {
            str = str + array[i];

            // separator only between items, not after the last one
            if (i < array.length - 1) {
                str = str + strSeparator;
            }
        }
        return str;
    }

    /**
     * Reads the DURATION column, in milliseconds, of the MediaStore video row behind uri, and
     * closes the cursor in every case where one was returned.
     */
    public static long checkVideoDurationValidation(Context context, Uri uri) {
        Log.d("CommonHandler", "Uri: " + uri);

        long timeInMillisec = 0;
        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{MediaStore.Video.VideoColumns.DURATION};
        Cursor cursor = MediaStore.Video.query(cr, uri, projection);
        // Returns 0 when the query finds nothing.
        if (cursor != null && cursor.moveToFirst()) {
            timeInMillisec = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
        }
        if (cursor != null) {
            cursor.close();
        }
        return timeInMillisec;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    /**
     * Inner rather than static, so it reads the service's srtFileDataArrayList and calls
     * generateNoteOnSD on the service instance.
     */
    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String output = "";
                // generateSRTNote clears the list first, so it holds only the trip being saved.
                for (int i = 0; i < srtFileDataArrayList.size(); i++) {
                    // Each entry becomes an SRT block of number, "start --> end", label, then a
                    // blank line; position 1 from A to B labelled 40 gives "1\nA --> B\n40\n\n".
                    // Times are written exactly as stored in AppHelper.time_arrayList.
                    String srt_data = (srtFileDataArrayList.get(i).position) + "\n" +
                            srtFileDataArrayList.get(i).start_time + " --> " + srtFileDataArrayList.get(i).end_time + "\n" +
                            srtFileDataArrayList.get(i).lable_data + "\n\n";
                    output = output + srt_data;
                }
                // replace drops every ".mp4" in the name, so "trip.mp4" yields trip.srt.
                String fileName = AppHelper.Trip_Name.replace(".mp4", "");
                generateNoteOnSD(fileName, output);
            } catch (Exception ex) {
                // A null Trip_Name throws above and is printed here, and no file is written.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
