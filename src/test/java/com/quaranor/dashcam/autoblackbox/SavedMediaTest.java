/*
 * Tests the saved-media screens under Robolectric: reaching the image and video lists through
 * Dexter's permission flow, viewing, sharing and deleting images, and playing a saved trip with
 * its speed, address and route. It also covers the player's map toggle, the empty views and
 * formatTimeUnit. Each test writes its own files into external storage or a DBHandler row and
 * builds each activity by hand from the intent the previous screen queued. Asynchronous loading is
 * settled with waitUntil, which polls the main looper against a wall-clock deadline. confirm()
 * accepts dialogs, and layout() gives RecyclerViews a size so their rows exist.
 */
package com.quaranor.dashcam.autoblackbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.DexterActivity;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.services.NotificationService;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedMediaTest
{
    /**
     * JUnit makes a new instance for each test, so this is the application of the current test.
     */
    Application app = RuntimeEnvironment.getApplication();
    /** What VideoImagesActivity's buttons ask Dexter for. */
    static final String[] LIST_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void buttonsOpenBothListsAfterPermissionCheck() throws Exception
    {
        // With every permission granted, each click leads straight to its list, with no
        // DexterActivity in between.
        shadowOf(app).grantPermissions(LIST_PERMISSIONS);
        VideoImagesActivity activity = Robolectric.buildActivity(VideoImagesActivity.class).setup().get();

        activity.findViewById(R.id.img_btn_images).performClick();
        assertEquals(ImagesListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.img_btn_videos).performClick();
        assertEquals(VideoListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsAskAgainAfterRationaleThenOpenLists() throws Exception
    {
        // denied before, so the system wants the rationale shown first
        for (String permission : LIST_PERMISSIONS)
        {
            // Nothing is granted here, so each click starts DexterActivity; the test builds it
            // from the queued intent and answers its request itself.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        VideoImagesActivity activity = Robolectric.buildActivity(VideoImagesActivity.class).setup().get();
        int[] buttons = {R.id.img_btn_images, R.id.img_btn_videos};
        Class<?>[] lists = {ImagesListActivity.class, VideoListActivity.class};
        for (int i = 0; i < buttons.length; i++)
        {
            activity.findViewById(buttons[i]).performClick();
            DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, nextStarted(activity)).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so every requested
            // permission is reported granted.
            int[] granted = new int[request.requestedPermissions.length];
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Once Dexter reports, the list is started from VideoImagesActivity, not from
            // DexterActivity.
            assertEquals(lists[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    /**
     * The next activity started from the given one, once the main looper has run. With every
     * permission granted, Dexter answers without starting its DexterActivity.
     */
    private static Intent nextStarted(Activity activity)
    {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void imagesListOpensViewerAndBothDeletesRemoveFiles() throws Exception
    {
        // Real 40x30 JPEGs, so the viewer's bitmap can later be recognised by its width.
        File folder = new File(Environment.getExternalStorageDirectory(), "DashCam/DashCameraImages");
        folder.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"})
        {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ActivityController<ImagesListActivity> list = Robolectric.buildActivity(ImagesListActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.rv_mywork);
        // A RecyclerView creates its rows only when measured and laid out; without this,
        // getChildCount would stay 0.
        layout(rv);
        assertEquals(2, rv.getChildCount());

        // long press: confirm, the file goes and resetdata rescans the folder
        String first = ImagesListActivity.array_string_mywork.get(0);
        // The file recorded in first is the one this long press deletes.
        rv.getChildAt(0).performLongClick();
        confirm();
        assertFalse(new File(first).exists());
        // One item is left, so the empty view stays hidden.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, list.get().findViewById(R.id.rltv_nodata).getVisibility());

        // Laid out again after the change, so child 0 is now the remaining image.
        layout(rv);
        String second = ImagesListActivity.array_string_mywork.get(0);
        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The click stores the path in AppHelper, and the viewer is expected to load that file.
        assertEquals(second, AppHelper.file_saved_image_path);
        SavedImageActivity viewer = Robolectric.buildActivity(SavedImageActivity.class, intent).setup().get();
        final ImageView img = viewer.findViewById(R.id.img_saved);
        // The image loads asynchronously; a width of 40 tells the decoded file apart from any
        // placeholder drawable.
        waitUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return img.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 40;
            }
        });

        // the shared image is a content Uri that the receiving app can read
        forgetFileProviderRoots();
        viewer.findViewById(R.id.rltv_share).performClick();
        // The started activity is a chooser; the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Equal sizes show that the content Uri resolves, through the app's FileProvider, to the
        // same file.
        assertEquals(new File(second).length(), sharedSize((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));

        viewer.findViewById(R.id.rltv_delete).performClick();
        confirm();
        assertFalse(new File(second).exists());
        // Deleting from the viewer also closes it.
        assertTrue(viewer.isFinishing());

        // Pausing and resuming the list is expected to rescan the folder, which is now empty.
        list.pause().resume();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.rltv_nodata).getVisibility());
    }

    @Test
    public void savedTripPlaysWithSpeedAndRouteThenDeletes() throws Exception
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "DashCam/DashCamVideoes");
        folder.mkdirs();
        // Empty files are enough, as the test only checks their paths, their existence and their
        // deletion.
        File video = new File(folder, "Trip_1.mp4");
        File srt = new File(folder, "Trip_1.srt");
        video.createNewFile();
        srt.createNewFile();
        LatLng p1 = new LatLng(12.5, 77.5), p2 = new LatLng(12.6, 77.6);
        // saved the way NotificationService.saveData saves a trip
        TripClassData trip = new TripClassData();
        trip.Trip_Name = "Trip_1.mp4";
        trip.Trip_Date = "01-Jan-2020 10:00:00 AM";
        trip.Trip_Video_Path = video.getAbsolutePath();
        // Each list is packed with the same convertArrayToString used when saving, so the screens
        // read it as a saved trip.
        trip.Trip_Time = NotificationService.convertArrayToString(new String[]{"00:00:00,000", "00:00:01,000"});
        trip.Trip_Curr_Speed = NotificationService.convertArrayToString(new String[]{"42 km/h", "55 km/h"});
        // String.valueOf of a LatLng gives its "lat/lng: (12.5,77.5)" form, the form the map test
        // writes directly.
        trip.Trip_Latitude_Longitude_array = NotificationService.convertArrayToString(
                new String[]{String.valueOf(p1), String.valueOf(p2)});
        new DBHandler(app).addTrip(trip);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on and fine location is granted, unlike the map test, where GPS off
        // brings up a dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.rv_videoList);
        // The adapter is set only after the trips are loaded in the background.
        waitUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return rv.getAdapter() != null;
            }
        });
        layout(rv);
        assertEquals("Trip_1.mp4", ((TextView) rv.getChildAt(0).findViewById(R.id.txt_trip_name)).getText().toString());

        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        final VideoPlayerActivity activity = player.get();
        VideoView videoView = activity.findViewById(R.id.videoview);
        // This address answers any reverse lookup made through the activity's geocoder.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Trip Road");
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoURIString());

        // A player prepared with a 2000 ms duration is handed to the VideoView's prepared listener
        // by hand, with the view's duration set to match.
        MediaPlayer mp = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        mp.setDataSource(video.getAbsolutePath());
        mp.prepare();
        shadowOf(videoView).setDuration(2000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);

        // the seek runnable reposts itself while playing, so tasks are run one by one
        final TextView speed = activity.findViewById(R.id.txt_current_speed);
        // Tasks run one at a time under a 4 s wall-clock cap; 55 km/h is the second sample, so the
        // loop ends once playback has moved to second 1.
        long end = System.currentTimeMillis() + 4000;
        while (!speed.getText().toString().equals("55 km/h") && System.currentTimeMillis() < end)
        {
            shadowOf(getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertEquals("55 km/h", speed.getText().toString());
        assertEquals("1 Trip Road", ((TextView) activity.findViewById(R.id.txt_address)).getText().toString());
        // The last polyline added holds both fixes in order, and the camera ends on the last fix,
        // p2.
        assertEquals(Arrays.asList(p1, p2), activity.mGoogleMap.getPolylines()
                .get(activity.mGoogleMap.getPolylines().size() - 1).getPoints());
        assertEquals(p2, activity.mGoogleMap.getCameraTarget());

        // a drag to 1.2 s and a pause there both point at the one-based entry of second 1
        SeekBar seekBar = activity.findViewById(R.id.seekbar_time);
        // fromUser is true; 1200 ms falls in second 1 (1200 / 1000 = 1), and counted one-based
        // that is entry 2.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
        assertEquals(2, activity.video_count);
        // Pausing must not move the entry the drag chose.
        activity.findViewById(R.id.img_video_play_pause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(2, activity.video_count);
        // Runs what the pause posted before sharing is tested.
        shadowOf(getMainLooper()).idle();

        forgetFileProviderRoots();
        activity.findViewById(R.id.rltv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two streams, both content Uris rather than file paths.
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        // Tearing the player down must remove its GPS listener from the LocationManager.
        player.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity.mLocationListener));

        // long press on the row deletes the trip, its video and its subtitles
        rv.getChildAt(0).performLongClick();
        // The list activity is still alive, so its row takes the long press after the player is
        // gone.
        confirm();
        // The delete removes the row, both files and the adapter item, and shows the empty view.
        assertEquals(0, new DBHandler(app).getAllTrip().size());
        assertFalse(video.exists());
        assertFalse(srt.exists());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_video_relative).getVisibility());
    }

    @Test
    public void mapToggleCyclesThreeStatesAndGpsOffAsks()
    {
        // The player is built without an intent here; these static values supply the trip it
        // shows.
        AppHelper.Trip_Video_Path = "/sdcard/Trip_2.mp4";
        AppHelper.Trip_LatLng_array = "lat/lng: (1.0,2.0)";
        AppHelper.Trip_Current_Speed = "10 km/h";
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off while network is on; the player is expected to ask with a dialog once
        // started.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create() runs, so the timer task can be run before the later lifecycle steps.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class).create();
        VideoPlayerActivity activity = controller.get();
        // a tick that comes before the map is handed over
        assertNull(activity.mGoogleMap);
        // The task must set the speed without a map.
        activity.new MyTimerTask().run();
        assertEquals("10 km/h", ((TextView) activity.findViewById(R.id.txt_current_speed)).getText().toString());
        controller.start().postCreate(null).resume().visible();
        MaterialDialog gps = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gps_dilog_content), gps.getContentView().getText().toString());

        View toggle = activity.findViewById(R.id.rltv_show_map);
        View map = activity.findViewById(R.id.map_layout);
        View video = activity.findViewById(R.id.rltv_videoview);
        // Starts with the map hidden; each click moves from video only to map plus video, then to
        // map alone, then back to video only.
        assertEquals(View.GONE, map.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void emptyListsShowTheirEmptyViews() throws Exception
    {
        // This test writes no images, so the folder has none and the empty view shows at once.
        ImagesListActivity images = Robolectric.buildActivity(ImagesListActivity.class).setup().get();
        assertEquals(View.VISIBLE, images.findViewById(R.id.rltv_nodata).getVisibility());

        // The video list loads in the background, so its empty view appears only after polling.
        final VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        waitUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return videos.findViewById(R.id.no_video_relative).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void formatTimeUnitPastAnHour() throws Exception
    {
        // 75000 ms is 1 min 15 s; 3700000 ms is 3600 s plus 100 s, i.e. 1 h 1 min 40 s, so hours
        // are kept past 59 minutes.
        assertEquals("00:01:15", VideoPlayerActivity.formatTimeUnit(75000));
        assertEquals("01:01:40", VideoPlayerActivity.formatTimeUnit(3700000));
    }

    /** The size that the app's FileProvider reports for a shared Uri. */
    private long sharedSize(Uri uri)
    {
        // FileProvider answers a null projection with its display name and size columns, the size
        // being that of the file on disk.
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        return size;
    }

    /**
     * FileProvider keeps its roots in a static map, while each test has its own external storage
     * folder, so the roots of an earlier test are dropped.
     */
    private static void forgetFileProviderRoots() throws Exception
    {
        // The private static field is read by reflection; once it is cleared, the next
        // FileProvider call builds its roots from the current storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void layout(View view)
    {
        // A fixed 1080x1920 portrait size, given exactly, so every test lays its rows out the same
        // way.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Presses the positive button of the most recent dialog; idle then runs what that posts, such
     * as the list refresh.
     */
    private static void confirm()
    {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 3000;
        // Idles the main looper and sleeps 10 ms each round, so background threads can post their
        // results; gives up after 3 s.
        while (!condition.call() && System.currentTimeMillis() < end)
        {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a timeout fails here with a plain assertion.
        assertTrue(condition.call());
    }
}
