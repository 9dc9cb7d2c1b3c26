/*
 * Tests the background recording flow without the system's service manager: HomeActivity's
 * background button starts NotificationService, whose notification buttons start and stop
 * RecordingService. The deliver() helper hands every queued start and stop intent to one shared
 * NotificationService instance and one RecordingService controller, then idles the main looper.
 * The first test records a video trip and a photo-plus-video trip under simulated GPS fixes, then
 * checks the notification, the saved image, the database rows and the .srt subtitle files. The
 * second exits at once, and the third round-trips lists through NotificationService's join and
 * VideoPlayerActivity's split.
 */
package com.quaranor.dashcam.autoblackbox.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaranor.dashcam.autoblackbox.AppHelper;
import com.quaranor.dashcam.autoblackbox.HomeActivity;
import com.quaranor.dashcam.autoblackbox.R;
import com.quaranor.dashcam.autoblackbox.VideoPlayerActivity;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance is kept across deliver() calls, so its state carries from one notification
     * click to the next.
     */
    private NotificationService notificationService;
    /**
     * Non-null only while a RecordingService is running; deliver() clears it when that service is
     * stopped, which the first test checks at the end.
     */
    private ServiceController<RecordingService> recording;

    @Test
    public void backgroundButtonAndNotificationButtonsRecordAndSaveTwoTrips() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera at id 0 so the recorder has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the simulated fixes to reach listeners.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // SubtitleProcessingTask writes the .srt at once.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_btn_service_background).performClick();
        // deliver() drains the queue until it is empty, so a RecordingService started by
        // NotificationService during this call is also created here.
        deliver();
        // Trip_Name is a static field that the next trip overwrites, so it is captured while trip
        // 1 is running.
        String trip1 = AppHelper.Trip_Name;
        shadowOf(locationManager).simulateLocation(fix(48.1, 11.5, 10f));
        // The fix reports 10 m/s, shown as 10 × 3.6 = 36 km/h; idling three seconds lets three
        // more one-second samples run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("VIDEO ON", text(R.id.txt_video_on_off));
        // Pressing the video option while video is on ends trip 1, which is then saved.
        click(R.id.rltv_video_option);

        click(R.id.rltv_img_option);
        assertEquals("PHOTO ON", text(R.id.txt_pic_on_off));
        // Video is turned on again and starts trip 2 under a new name.
        click(R.id.rltv_video_option);
        String trip2 = AppHelper.Trip_Name;
        assertNotEquals(trip1, trip2);
        // 20 m/s gives 20 × 3.6 = 72 km/h in trip 2's subtitles.
        shadowOf(locationManager).simulateLocation(fix(48.2, 11.6, 20f));
        // Idling one full image-capture period produces the single .jpg checked below.
        shadowOf(Looper.getMainLooper()).idleFor(RecordingService.TripRecorder.DEFAULT_IMAGE_CAPTURE_TIME, TimeUnit.SECONDS);
        click(R.id.rltv_exit);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Exit stopped RecordingService, so deliver() destroyed it and cleared the controller.
        assertNull(recording);
        File images = new File(Environment.getExternalStorageDirectory(), "DashCam/DashCameraImages");
        assertEquals(1, images.listFiles().length);
        assertTrue(images.listFiles()[0].getName().endsWith(".jpg"));

        ArrayList<TripClassData> trips = new DBHandler(app).getAllTrip();
        // Trips come back in the order they were saved.
        assertEquals(2, trips.size());
        assertEquals(trip1, trips.get(0).Trip_Name);
        assertEquals(trip2, trips.get(1).Trip_Name);
        File videos = new File(Environment.getExternalStorageDirectory(), "DashCam/DashCamVideoes");
        assertEquals(new File(videos, trip1).getAbsolutePath(), trips.get(0).Trip_Video_Path);
        // Trip 1: samples at 0 (before the fix), 1, 2 and 3 s, saved before its stop sample.
        String srt1 = new String(Files.readAllBytes(new File(videos, trip1.replace(".mp4", ".srt")).toPath()), "UTF-8");
        // Entry n covers n−1 to n seconds: entry 1 shows 0 km/h because its sample was taken
        // before the fix, and entries 2 and 3 show 36 km/h.
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\n0 km/h\n\n"
                + "2\n00:00:01,000 --> 00:00:02,000\n36 km/h\n\n"
                + "3\n00:00:02,000 --> 00:00:03,000\n36 km/h\n\n", srt1);
        assertEquals("0 km/h", VideoPlayerActivity.convertStringToArray(trips.get(0).Trip_Curr_Speed)[0]);
        // Index 1 holds the first fix, because index 0 was sampled before it arrived.
        assertEquals("lat/lng: (48.1,11.5)", VideoPlayerActivity.convertStringToArray(trips.get(0).Trip_Latitude_Longitude_array)[1]);
        String srt2 = new String(Files.readAllBytes(new File(videos, trip2.replace(".mp4", ".srt")).toPath()), "UTF-8");
        assertTrue(srt2.startsWith("1\n00:00:00,000 --> 00:00:01,000\n0 km/h\n\n2\n00:00:01,000 --> 00:00:02,000\n72 km/h\n\n"));
        assertTrue(srt2.endsWith("\n10\n00:00:09,000 --> 00:00:10,000\n72 km/h\n\n"));
        // Trip 2 opens at 0 km/h and never shows 36 km/h, so speed does not carry over from trip
        // 1.
        assertFalse(srt2.contains("36 km/h"));
    }

    @Test
    public void exitInTheFirstSecondSavesTheTripAndEndsTheNotification() {
        // Location is not granted here, so the trip is saved with no fix at all.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_btn_service_background).performClick();
        deliver();
        // only the start sample is taken when the trip is saved
        click(R.id.rltv_exit);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Even a trip with only its start sample is saved as one row.
        assertEquals(1, new DBHandler(app).getAllTrip().size());
    }

    @Test
    public void joinedTripListsSplitBackAsThePlayerReadsThem() {
        // The lists include entries with commas, a negative coordinate and a single element; each
        // must split back into exactly the same array.
        String[][] lists = {
                {"lat/lng: (48.1,11.5)", "lat/lng: (0.0,0.0)", "lat/lng: (-33.9,151.2)"},
                {"00:00:00,000", "00:00:01,000"},
                {"36 km/h"}};
        for (String[] list : lists) {
            assertArrayEquals(list, VideoPlayerActivity.convertStringToArray(NotificationService.convertArrayToString(list)));
        }
    }

    /**
     * Speed is in metres per second, and the time is set to now.
     */
    private static Location fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Inflates the RemoteViews of notification id 1 fresh on each call, so the text and buttons
     * reflect the latest posted notification.
     */
    private View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Clicking a button here queues a service intent, which deliver() then hands over.
        notificationView().findViewById(id).performClick();
        deliver();
    }

    /**
     * Hands the intents the app sent with startService and stopService to the services, as the
     * host does after the sender's call returns.
     */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Any intent not for NotificationService is treated as a RecordingService start.
            if (intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
                if (notificationService == null) {
                    notificationService = Robolectric.buildService(NotificationService.class, intent).create().get();
                }
                // onStartCommand is called directly on the kept instance, so a second
                // NotificationService is never created.
                notificationService.onStartCommand(intent, 0, 1);
            } else if (recording == null) {
                recording = Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
            } else {
                // Later starts go to the same RecordingService rather than creating a new one.
                recording.startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Stops addressed to other services are drained and ignored.
            if (intent.getComponent().getClassName().equals(RecordingService.class.getName()) && recording != null) {
                recording.destroy();
                recording = null;
            }
        }
        // Runs work posted by the services before the caller inspects the notification or the
        // files.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
