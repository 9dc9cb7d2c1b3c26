/*
 * Drives the on-screen recording flow under Robolectric and checks AutoFitTextureView's measuring.
 * The main test clicks from HomeActivity into CameraOnScreenActivity and records two trips. After
 * each trip it hands the queued save intent to NotificationService, then reads both rows back
 * through DBHandler and checks the video path and the .srt files. The static AppHelper fields
 * carry the trip name between the screen, the service and the asserts.
 */
package com.quaranor.dashcam.autoblackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.quaranor.dashcam.autoblackbox.camera.AutoFitTextureView;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.services.NotificationService;
import com.quaranor.dashcam.autoblackbox.services.RecordingService;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraOnScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onScreenButtonOpensCameraThatRecordsSavedTrips() {
        // Registers one back-facing camera at id 0, so TripRecorder.findBackCamera returns 0
        // instead of -1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Runs every AsyncTask inline on the calling thread, so background work the screens start
        // is finished by the time the click or command returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_btn_service_onscreen).performClick();
        // The click only queues the intent; the activity is built from it below, so the screen
        // gets the extras home put there.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraOnScreenActivity.class.getName(), intent.getComponent().getClassName());

        // Granted before setup, so permission checks made while the screen is created find the
        // permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraOnScreenActivity> controller = Robolectric.buildActivity(CameraOnScreenActivity.class, intent).setup();
        CameraOnScreenActivity activity = controller.get();
        AutoFitTextureView preview = activity.findViewById(R.id.texture_camera);
        assertEquals(HomeActivity.width, preview.getLayoutParams().width);
        assertEquals(HomeActivity.height, preview.getLayoutParams().height);
        // No real surface is created here, so the texture listener is called by hand; idle then
        // runs whatever that posts to the main looper.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), HomeActivity.width, HomeActivity.height);
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in camera previews 640x480: the view keeps 4:3 inside the screen's width.
        assertEquals(HomeActivity.width * 3 / 4, preview.getMeasuredHeight());

        Button record = activity.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        // Advances the paused looper clock by 2 s, so work posted at 1 s intervals runs twice
        // before the stop.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        record.performClick();
        assertEquals("Record", record.getText().toString());
        // Each stop is expected to have queued exactly one save request, which save() consumes.
        String trip1 = save();

        record.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The second trip is ended by leaving the screen, not by the record button, so pausing
        // must stop and save it.
        activity.findViewById(R.id.btn_settings).performClick();
        controller.pause();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String trip2 = save();

        // Two rows show that each save added one trip; the order checks that getAllTrip returns
        // them in the order they were saved.
        ArrayList<TripClassData> trips = new DBHandler(app).getAllTrip();
        assertEquals(2, trips.size());
        assertEquals(trip1, trips.get(0).Trip_Name);
        assertEquals(trip2, trips.get(1).Trip_Name);
        // No VIDEO_PATH is set in this test, so trips land in the default folder, each .srt beside
        // its video.
        File videos = new File(Environment.getExternalStorageDirectory(), "DashCam/DashCamVideoes");
        assertEquals(new File(videos, trip2).getAbsolutePath(), trips.get(1).Trip_Video_Path);
        assertTrue(new File(videos, trip1.replace(".mp4", ".srt")).exists());
        assertTrue(new File(videos, trip2.replace(".mp4", ".srt")).exists());
    }

    /**
     * Delivers the save request the screen sent, as the host does; returns the saved trip's name.
     */
    private String save() {
        // Takes the next queued service intent; anything else queued before it would fail the
        // action check.
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(HomeActivity.STOPFOREGROUND_ACTION, save.getAction());
        // Robolectric does not start services itself, so the lifecycle is driven here: create,
        // then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, save).create().startCommand(0, 1);
        // What the service sends itself (INIT_ACTION) does nothing.
        shadowOf(app).clearStartedServices();
        return AppHelper.Trip_Name;
    }

    @Test
    public void onScreenButtonIsRefusedWhileBackgroundRecordingRuns() {
        // Only the component is filled in; the test expects HomeActivity to find RecordingService
        // in this list and refuse.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecordingService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_btn_service_onscreen).performClick();
        assertEquals("Please stop background recording..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void autoFitTextureViewKeepsItsRatioInsideTheOfferedSize() {
        AutoFitTextureView view = new AutoFitTextureView(app);
        int exactly = View.MeasureSpec.EXACTLY;
        // With no ratio set, the exact sizes pass through unchanged.
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, exactly), View.MeasureSpec.makeMeasureSpec(1080, exactly));
        assertEquals(1920, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        view.setAspectRatio(4, 3);
        // Too wide: the height is kept.
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, exactly), View.MeasureSpec.makeMeasureSpec(1080, exactly));
        // 1080 * 4 / 3 = 1440 fits within 1920, so the width shrinks to 1440.
        assertEquals(1440, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        // Too narrow: the width is kept.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        assertEquals(1080, view.getMeasuredWidth());
        // 1080 * 3 / 4 = 810, the height that goes with the full 1080 width.
        assertEquals(810, view.getMeasuredHeight());
    }
}
