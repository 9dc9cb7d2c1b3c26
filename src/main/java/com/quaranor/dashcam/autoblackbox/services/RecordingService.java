package com.quaranor.dashcam.autoblackbox.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quaranor.dashcam.autoblackbox.AppHelper;
import com.quaranor.dashcam.autoblackbox.classes.StoredPreferencesValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records one trip in the background, from onCreate until the service is stopped: video and sound
 * from the back camera, the GPS track and speed, and photos while the notification's PHOTO is on.
 * The camera previews into a SurfaceTexture of its own, so no window is needed.
 */
public class RecordingService extends Service {

    Camera camera;
    SurfaceTexture previewTexture;
    TripRecorder tripRecorder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The trip starts here and not in onStartCommand, so the home screen's repeated
        // startService calls keep the trip already running.
        try {
            // findBackCamera returns -1 when there is no back camera. Any failure to open or
            // preview falls through to the catch, and the trip then has no camera.
            camera = Camera.open(TripRecorder.findBackCamera());
            // The preview needs a target before startPreview. This texture is never drawn.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (Exception e) {
            // No camera or no camera permission: the trip still gets its GPS, time and speed.
            Log.e("RecordingService", "camera: " + e);
            camera = null;
        }
        // The service always turns photos on, so the PHOTO switch is read on every tick.
        tripRecorder = new TripRecorder(this, camera, true);
        tripRecorder.start(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service, so no second trip
        // starts on its own through onCreate.
        return START_NOT_STICKY;
    }

    /**
     * Leaves the trip in AppHelper, where NotificationService.saveData() reads it.
     */
    @Override
    public void onDestroy() {
        // The recorder stops before the camera is released, because the MediaRecorder is still
        // using the camera until its own stop.
        tripRecorder.stop();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One trip recorded with a camera that is already previewing; used by this service and by
     * CameraOnScreenActivity. start() names the trip and fills AppHelper's three sample lists once
     * at start, once a second and once at stop(), so the lists stay index-aligned.
     */
    public static class TripRecorder {

        /**
         * Seconds between photos when IMAGE_CAPTURE_TIME was never set (0).
         */
        public static final int DEFAULT_IMAGE_CAPTURE_TIME = 10;

        Context context;
        Camera camera;
        boolean photos;
        MediaRecorder mediaRecorder;
        LocationManager locationManager;
        Location lastLocation;
        long startTime;
        int photoSeconds;
        /**
         * The ticks and the location callbacks both run on the main looper, so lastLocation and
         * the three lists are only touched from that one thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        Runnable tick = new Runnable() {
            @Override
            public void run() {
                addSample();
                // photoSeconds counts only the seconds with PHOTO on. Turning PHOTO off resets it,
                // so turning it back on waits a full interval before the first photo.
                if (photos && StoredPreferencesValue.getPictureClickedUnit(StoredPreferencesValue.PICTURE_CLICKED_SERVICE, context)) {
                    photoSeconds++;
                    // The interval is read again on every tick, so a changed setting applies
                    // without a restart. With interval 10, the photo comes on the 10th tick after
                    // PHOTO is turned on.
                    int interval = StoredPreferencesValue.getImageCaptureTime(StoredPreferencesValue.IMAGE_CAPTURE_TIME, context);
                    if (interval == 0) {
                        interval = DEFAULT_IMAGE_CAPTURE_TIME;
                    }
                    if (photoSeconds >= interval) {
                        photoSeconds = 0;
                        takePhoto();
                    }
                } else {
                    photoSeconds = 0;
                }
                // The tick reposts itself every second until stop() removes it.
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * camera may be null (no camera): the trip then has samples only. photos turns on the
         * PHOTO switch of the notification (PICTURE_CLICKED_SERVICE).
         */
        public TripRecorder(Context context, Camera camera, boolean photos) {
            this.context = context;
            this.camera = camera;
            this.photos = photos;
        }

        /**
         * Id of the first back-facing camera, or -1 when there is none.
         */
        public static int findBackCamera() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Returns the lowest id among the back cameras.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Starts a new trip; orientationHint is the rotation in degrees the player applies to the
         * video.
         */
        public void start(int orientationHint) {
            Date now = new Date();
            // Milliseconds keep two trips started in the same second apart, as saveData skips a
            // name already saved.
            AppHelper.Trip_Name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(now) + ".mp4";
            AppHelper.Trip_Date = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.US).format(now);
            // Same folder rule as NotificationService.generateNoteOnSD, so the .srt lands beside
            // the video.
            File root;
            String videoPath = StoredPreferencesValue.getVideoPath(StoredPreferencesValue.VIDEO_PATH, context);
            if (videoPath.equals("")) {
                root = new File(Environment.getExternalStorageDirectory(), "DashCam" + "/" + "DashCamVideoes");
            } else {
                root = new File(videoPath);
            }
            if (!root.exists()) {
                root.mkdirs();
            }
            AppHelper.Trip_Video_Path = new File(root, AppHelper.Trip_Name).getAbsolutePath();
            // The lists are cleared before the first sample, so index 0 is always the start sample
            // at 00:00:00,000.
            AppHelper.latlng_arraylist.clear();
            AppHelper.time_arrayList.clear();
            AppHelper.speed_arrayList.clear();

            if (camera != null) {
                startVideo(orientationHint);
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // minTime is 1000 ms and minDistance is 0, so fixes arrive about once a second
                // even when standing still.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission or no GPS: the samples keep (0,0) and 0 km/h.
                Log.e("TripRecorder", "location: " + e);
            }
            // A fix left over from an earlier trip of this recorder is not reused. Samples read
            // (0,0) until the first new fix arrives.
            lastLocation = null;
            photoSeconds = 0;
            // elapsedRealtime is not moved by changes to the wall clock, so the SRT timestamps
            // stay monotonic.
            startTime = SystemClock.elapsedRealtime();
            addSample();
            // The first tick comes 1 s after the start sample, matching the later 1 s spacing.
            handler.postDelayed(tick, 1000);
        }

        private void startVideo(int orientationHint) {
            mediaRecorder = new MediaRecorder();
            try {
                // MediaRecorder needs the camera unlocked before setCamera. The sources must be
                // set before the profile or output format, and the output file and orientation
                // hint must be set before prepare.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The profile is looked up for the first back camera, the same camera that
                // onCreate opens.
                int cameraId = findBackCamera();
                if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
                    mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
                } else {
                    // Falling back to the preview size records at a size the camera already
                    // delivers.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setVideoSize(size.width, size.height);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                }
                mediaRecorder.setOutputFile(AppHelper.Trip_Video_Path);
                mediaRecorder.setOrientationHint(orientationHint);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IOException | RuntimeException e) {
                // e.g. no microphone permission: the trip goes on without a video.
                Log.e("TripRecorder", "video: " + e);
                // Nulling the recorder makes stop() skip it.
                mediaRecorder.release();
                mediaRecorder = null;
                // Takes the camera back for the photos.
                try {
                    camera.lock();
                } catch (RuntimeException ex) {
                    Log.e("TripRecorder", "lock: " + ex);
                }
            }
        }

        /**
         * Appends the last fix ((0,0) before any), the elapsed time as an SRT timestamp
         * "HH:MM:SS,mmm" and the speed as "<n> km/h".
         */
        void addSample() {
            // Example: ms = 3723456 gives "01:02:03,456" (1 h, 62 % 60 = 2 min, 3723 % 60 = 3 s,
            // 456 ms).
            long ms = SystemClock.elapsedRealtime() - startTime;
            double lat = 0, lng = 0;
            float speed = 0;
            if (lastLocation != null) {
                lat = lastLocation.getLatitude();
                lng = lastLocation.getLongitude();
                speed = lastLocation.getSpeed();
            }
            AppHelper.latlng_arraylist.add(new LatLng(lat, lng));
            AppHelper.time_arrayList.add(String.format(Locale.US, "%02d:%02d:%02d,%03d",
                    ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000));
            // getSpeed is in m/s.
            AppHelper.speed_arrayList.add(Math.round(speed * 3.6f) + " km/h");
        }

        private void takePhoto() {
            if (camera == null) {
                return;
            }
            try {
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The folder ImagesListActivity lists.
                        File root = new File(Environment.getExternalStorageDirectory(), "DashCam" + "/" + "DashCameraImages");
                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        // The millisecond in the name keeps two photos taken in the same second
                        // from overwriting each other.
                        File file = new File(root, "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date()) + ".jpg");
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(data);
                            out.close();
                        } catch (IOException e) {
                            Log.e("TripRecorder", "photo: " + e);
                        }
                        // The preview stops after a still picture on most devices.
                        try {
                            camera.startPreview();
                        } catch (RuntimeException e) {
                            Log.e("TripRecorder", "preview: " + e);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // Some cameras cannot take a picture while recording.
                Log.e("TripRecorder", "photo: " + e);
            }
        }

        /**
         * Adds the last sample and stops the video and the GPS updates. The trip stays in
         * AppHelper.
         */
        public void stop() {
            // The tick is removed first, so no tick can add a sample after the final one.
            handler.removeCallbacks(tick);
            // The final sample keeps the three lists the same length.
            addSample();
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // stop() throws when nothing was recorded yet.
                    Log.e("TripRecorder", "stop: " + e);
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // stop() must follow start(), because locationManager is set only there.
            locationManager.removeUpdates(locationListener);
        }
    }
}
