package com.quaranor.dashcam.autoblackbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quaranor.dashcam.autoblackbox.camera.AutoFitTextureView;
import com.quaranor.dashcam.autoblackbox.services.NotificationService;
import com.quaranor.dashcam.autoblackbox.services.RecordingService;

import java.util.List;

/**
 * On-screen recording: the back camera's preview, a record button that records a trip the way
 * RecordingService does, and buttons to the saved media and to the settings. A trip is saved when
 * it is stopped and when the screen is left while recording.
 */
public class CameraOnScreenActivity extends AppCompatActivity {

    AutoFitTextureView texture_camera;
    Button btn_record, btn_saved_media, btn_settings;
    Camera camera;
    SurfaceTexture surfaceTexture;
    /**
     * Null when not recording; the record button starts or stops depending on this.
     */
    RecordingService.TripRecorder tripRecorder;
    /**
     * Set once Dexter has finished asking; the camera is opened only after that.
     */
    boolean isPermissionChecked = false;
    /**
     * Degrees the preview is turned to match the screen; also the video's orientation hint.
     */
    int displayOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_on_screen);
        texture_camera = findViewById(R.id.texture_camera);
        btn_record = findViewById(R.id.btn_record);
        btn_saved_media = findViewById(R.id.btn_saved_media);
        btn_settings = findViewById(R.id.btn_settings);

        // Sized from the display size HomeActivity measured; setAspectRatio then fits the preview
        // inside it.
        ViewGroup.LayoutParams params = texture_camera.getLayoutParams();
        params.width = HomeActivity.width;
        params.height = HomeActivity.height;
        texture_camera.setLayoutParams(params);

        texture_camera.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                // The surface and the permission answer can arrive in either order, so openCamera
                // is called from both places. It returns early until both are there.
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface. The field is cleared so
                // that openCamera will not use it again.
                surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btn_record) {
                    if (tripRecorder == null) {
                        startRecording();
                    } else {
                        stopRecording();
                    }
                } else if (v == btn_saved_media) {
                    startActivity(new Intent(CameraOnScreenActivity.this, VideoImagesActivity.class));
                } else if (v == btn_settings) {
                    startActivity(new Intent(CameraOnScreenActivity.this, SettingsActivity.class));
                }
            }
        };
        btn_record.setOnClickListener(clickListener);
        btn_saved_media.setOnClickListener(clickListener);
        btn_settings.setOnClickListener(clickListener);

        PermissionDilog();
    }

    private void PermissionDilog() {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Whatever was denied, the recorder does without it; only the camera is needed.
                isPermissionChecked = true;
                openCamera();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes straight on to the system dialog without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Opens the back camera once the permissions were asked and the preview surface exists.
     */
    private void openCamera() {
        // Waits for both the permission answer and the surface, and never opens a second camera.
        if (!isPermissionChecked || surfaceTexture == null || camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Camera permission is needed to record.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int cameraId = RecordingService.TripRecorder.findBackCamera();
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Surface.ROTATION_0..270 are 0..3.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Example: a sensor at 90 and an upright screen give (90 - 0 + 360) % 360 = 90. The
            // same sensor with the screen at ROTATION_90 gives 0. The +360 keeps the result from
            // going negative.
            displayOrientation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(displayOrientation);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // At 90 or 270 degrees the preview is turned, so width and height swap. For example, a
            // 1280x720 preview shown at 90 is fitted as 720x1280.
            if (displayOrientation % 180 == 0) {
                texture_camera.setAspectRatio(size.width, size.height);
            } else {
                texture_camera.setAspectRatio(size.height, size.width);
            }
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CameraOnScreen", "camera: " + e);
            releaseCamera();
            Toast.makeText(this, "Camera is not available.", Toast.LENGTH_LONG).show();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        if (camera == null) {
            Toast.makeText(this, "Camera is not available.", Toast.LENGTH_LONG).show();
            return;
        }
        // The recorder uses the camera that is already showing the preview.
        tripRecorder = new RecordingService.TripRecorder(this, camera, false);
        // This is the same orientation the preview uses, so the video plays upright.
        tripRecorder.start(displayOrientation);
        btn_record.setText(R.string.camera_stop);
    }

    private void stopRecording() {
        tripRecorder.stop();
        // Null again means the next press starts a new trip.
        tripRecorder = null;
        btn_record.setText(R.string.camera_record);
        // NotificationService saves the trip left in AppHelper (a DBHandler row and the .srt) on
        // its stop action; RecordingService is not running in this mode, so stopping it there
        // does nothing.
        startService(new Intent(this, NotificationService.class).setAction(HomeActivity.STOPFOREGROUND_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera that onPause released. It returns early until the permission answer
        // and the surface both exist.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording saves the trip.
        if (tripRecorder != null) {
            stopRecording();
        }
        // The camera is released on every pause, whether or not a trip was being recorded.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
