/*
 * Plays back a recorded trip video and replays that trip's stored route and speeds beside it, one
 * stored entry for each second of video. onCreate splits the separator-joined coordinate and speed
 * strings held in AppHelper into lists, then wires up the video, seek bar, map toggle and share
 * button. Once the video is prepared, a Timer task fires about once a second: it shows the speed
 * at the current index, reverse-geocodes that route point, draws the route up to it, moves the
 * camera and advances the index. A Handler runnable keeps the seek bar and time label in step with
 * playback. The index video_count is shared by the timer thread, the seek bar, the play/pause
 * button and the completion listener, and the button's tag ("Play" or "Pause") picks which branch
 * its next click takes.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {


    RelativeLayout rltv_videoview, rltv_share, map_layout, rltv_show_map;
    VideoView videoview;
    SeekBar seekbar_time;
    TextView txt_time, txt_address, txt_current_speed;
    ImageView img_video_play_pause, img_show_hide_map;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFragment;
    LocationManager locationManager;
    Location myLocation;
    Location location = null;
    MyTimerTask myTimerTask;
    public static Timer timer;

    /**
     * Raw pieces from splitting AppHelper's joined strings on strSeparator, parsed into the lists
     * below.
     */
    String[] map_latLang_array, speed_array;
    double current_latitude, current_longitude;
    /**
     * One route point per second of video, read at video_count - 1 and drawn up to video_count
     * points.
     */
    private ArrayList<LatLng> latlng_arraylist = new ArrayList<LatLng>();
    private ArrayList<String> time_arrayList = new ArrayList<String>();
    private ArrayList<String> speed_arrayList = new ArrayList<String>();

    Geocoder geocoder;
    List<Address> addresses;
    DBHandler dbHandler;
    int am_pm, current_hour, current_minute;

    /**
     * One-based index into latlng_arraylist and speed_arrayList. The current entry is read at
     * video_count - 1. MyTimerTask advances it once per tick, and seeking or pausing sets it from
     * the video position in whole seconds, plus one.
     */
    int video_count = 1;
    /**
     * Delimiter for convertStringToArray; String.split reads it as a regular expression, and these
     * three characters have no special meaning there, so it matches literally.
     */
    public static String strSeparator = "_,_";
    Polyline line;
    public static Activity activity;

    /**
     * duration is the video length in milliseconds and casted_video_seconds is the same length in
     * whole seconds.
     */
    int duration, casted_video_seconds;
    long video_seconds;
    int delay = 0;
    static final float LOCATION_DISTANCE = 10f;
    static final int LOCATION_INTERVAL = 1000;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        rltv_videoview = findViewById(R.id.rltv_videoview);
        videoview = findViewById(R.id.videoview);
        map_layout = findViewById(R.id.map_layout);
        rltv_show_map = findViewById(R.id.rltv_show_map);
        seekbar_time = findViewById(R.id.seekbar_time);
        txt_time = findViewById(R.id.txt_time);
        txt_address = findViewById(R.id.txt_address);
        txt_current_speed = findViewById(R.id.txt_current_speed);
        img_video_play_pause = findViewById(R.id.img_video_play_pause);
        img_show_hide_map = findViewById(R.id.img_show_hide_map);
        rltv_share = findViewById(R.id.rltv_share);


        // The map starts hidden, and the rltv_show_map tag cycle below controls its visibility
        // from then on.
        map_layout.setVisibility(View.GONE);
        dbHandler = new DBHandler(VideoPlayerActivity.this);

        // Uses the device's default locale, so the address lines come back in its language.
        geocoder = new Geocoder(VideoPlayerActivity.this, Locale.getDefault());

        Uri uri = Uri.parse(AppHelper.Trip_Video_Path);
        videoview.setVideoURI(uri);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // VideoView reports milliseconds; toSeconds truncates, so 65400 ms gives 65
                // seconds.
                duration = videoview.getDuration();
                video_seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                casted_video_seconds = (int) video_seconds;
                Log.e("casted_video_seconds ", String.valueOf(casted_video_seconds));

                // The seek bar works in milliseconds, so its progress equals the playback position
                // and can be passed straight to seekTo.
                seekbar_time.setMax(duration);

                mp.setLooping(false);
                videoview.start();
                videoview.setRotation(0);
                timer = new Timer();

                myTimerTask = new MyTimerTask();

                // The first tick comes 1500 ms after playback starts, then one every 1000 ms;
                // resuming from pause schedules with no initial delay instead.
                timer.schedule(myTimerTask, 1500, 1000);

                // Starts the self-reposting seek bar and time-label updates.
                handler.postDelayed(seekrunnable, 0);
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, rewind and reset the one-second stepping to the first entry. The
                // Timer is cancelled and the tag is flipped so the next click takes the start branch.
                videoview.seekTo(0);
                seekbar_time.setProgress(0);
                video_count = 1;
                timer.cancel();
                handler.removeCallbacks(seekrunnable);
                img_video_play_pause.setImageResource(R.drawable.f_ic_play);
                img_video_play_pause.setTag("Pause");
            }
        });

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress calls from seekrunnable also reach this listener, so only user drags
                // seek the video and reset the index.
                if (fromUser == true) {

                    videoview.seekTo(progress);
                    // Converts the millisecond position to the one-based per-second index. For
                    // example, a drag to 12750 ms sets video_count to 13.
                    video_count = (int) TimeUnit.MILLISECONDS.toSeconds(progress) + 1;
                    Log.e("progress ", String.valueOf(casted_video_seconds));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each entry is expected in the form "lat/lng: (lat,lng)"; the prefix and parentheses are
        // stripped and the rest split on the comma, so "lat/lng: (12.5,77.25)" becomes latitude
        // 12.5 and longitude 77.25.
        map_latLang_array = convertStringToArray(AppHelper.Trip_LatLng_array);


        if (map_latLang_array.length > 0) {
            for (int i = 0; i < map_latLang_array.length; i++) {

                String latLngText = map_latLang_array[i].replaceAll("lat/lng: ", "");
                latLngText = latLngText.replace("(", "");
                latLngText = latLngText.replace(")", "");

                String[] LatLong_array = latLngText.split(",");
                // A piece without a comma or with non-numeric text throws here and stops onCreate.
                current_latitude = Double.parseDouble(LatLong_array[0]);
                current_longitude = Double.parseDouble(LatLong_array[1]);

                LatLng ll = new LatLng(current_latitude, current_longitude);
                latlng_arraylist.add(ll);
            }

            // Speeds stay as strings because they are only displayed. The timer stops advancing at
            // the speed list's size, so the route list must hold at least as many points for the
            // shared index to stay valid.
            speed_array = convertStringToArray(AppHelper.Trip_Current_Speed);

            for (int j = 0; j < speed_array.length; j++) {
                speed_arrayList.add(speed_array[j]);
            }
        }


        // GPSDilog may prompt to enable GPS; getMap loads the map asynchronously and onMapReady
        // continues the setup.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        GPSDilog();
        getMap();

        img_video_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A "Play" tag means the video is playing, so this click pauses it.
                if (img_video_play_pause.getTag().equals("Play")) {
                    img_video_play_pause.setImageResource(R.drawable.f_ic_play);
                    img_video_play_pause.setTag("Pause");

                    videoview.pause();
                    // A cancelled java.util.Timer cannot be rescheduled, which is why the start
                    // branch builds a new Timer.
                    timer.cancel();
                    // Re-derives the index from the actual position so resuming continues at the
                    // right entry: a pause at 7400 ms gives index 8.
                    video_count = (int) TimeUnit.MILLISECONDS.toSeconds(videoview.getCurrentPosition()) + 1;
                    handler.removeCallbacks(seekrunnable);
                } else {
                    img_video_play_pause.setImageResource(R.drawable.f_ic_pause);
                    img_video_play_pause.setTag("Play");

                    videoview.start();
                    timer = new Timer();

                    myTimerTask = new MyTimerTask();

                    timer.schedule(myTimerTask, 0, 1000);

                    // Restarts seekrunnable, which the pause branch removed.
                    handler.postDelayed(seekrunnable, 0);
                }
            }
        });

        rltv_show_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles through three tag states: first the map is shown beside the video, next
                // the video is hidden to leave the map alone, then both return to video only.
                if (rltv_show_map.getTag().equals("do_map_video_half")) {
                    map_layout.setVisibility(View.VISIBLE);
                    rltv_show_map.setTag("do_map_full");
                    img_show_hide_map.setImageResource(R.drawable.f_ic_full_map);
                } else if (rltv_show_map.getTag().equals("do_map_full")) {
                    rltv_show_map.setTag("do_map_hide");
                    rltv_videoview.setVisibility(View.GONE);
                    img_show_hide_map.setImageResource(R.drawable.f_ic_cancel_map);
                } else {
                    rltv_show_map.setTag("do_map_video_half");
                    map_layout.setVisibility(View.GONE);
                    rltv_videoview.setVisibility(View.VISIBLE);
                    img_show_hide_map.setImageResource(R.drawable.f_ic_map);
                }
            }
        });

        rltv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares the video together with its subtitle file of the same name, so "trip.mp4"
                // also offers "trip.srt".
                List<File> list = new ArrayList<>();
                list.add(new File(AppHelper.Trip_Video_Path));

                String path = AppHelper.Trip_Video_Path;

                if (path.contains(".mp4")) {
                    path = path.replaceAll(".mp4", ".srt");
                }
                list.add(new File(path));

                shareMultiple(list, VideoPlayerActivity.this);
            }
        });

    }

    /**
     * Built at field initialisation on the main thread, so seekrunnable and its reposts run on the
     * UI thread.
     */
    Handler handler = new Handler();
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {

            // While playing, it reposts itself with no delay, so it runs again on each pass of the
            // main message loop until the position equals duration or playback stops.
            if (videoview.isPlaying()) {
                int current_time = videoview.getCurrentPosition();
                seekbar_time.setProgress(current_time);
                try {
                    txt_time.setText("" + formatTimeUnit(current_time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                if (current_time == duration) {
                    seekbar_time.setProgress(0);
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 0);
                }
            } else {
                // Once playback has stopped, the bar and label jump to the full duration and no
                // further repost is queued.
                seekbar_time.setProgress(duration);
                try {
                    txt_time.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Splits milliseconds into hours, the leftover minutes and the leftover seconds: 3725000 ms
     * gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // timer is static and is only created when the video is prepared or play is pressed, hence
        // the null check; cancelling stops the ticks while the screen is not visible.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the GPS updates that onMapReady requested.
        locationManager.removeUpdates(mLocationListener);
    }

    /**
     * Turns each existing file into a content URI through the FileProvider whose authority is the
     * package name plus ".fileprovider", and the read-permission flag lets the receiving app open
     * them.
     */
    public void shareMultiple(List<File> uris, Context context) {
        String txt = getResources().getString(R.string.app_name) + " :";
        String urlstr = eu_consent_Helper.rate_url + getPackageName();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : uris) {
            // Files that do not exist are skipped, so the chooser may receive only the video or no
            // streams at all.
            if (f.exists()) {
                imageUris.add(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", f));
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The shared text is the app name followed on a new line by the rating link built from the
        // package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt + "\n" + urlstr);
        // The chooser dialog is titled with the trip's name.
        context.startActivity(Intent.createChooser(shareIntent, AppHelper.Trip_Name));
    }

    /*----------  Method for Check GPS Location is enable or not  ----------*/
    private void GPSDilog() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The prompt appears only while the GPS provider is off; the positive button opens the
        // system location settings and the negative one just closes the dialog.
        if (!statusOfGPS) {

            new MaterialDialog.Builder(this)
                    .content(R.string.gps_dilog_content)
                    .positiveText(R.string.gps_dilog_yes)
                    .negativeText(R.string.gps_dilog_no)
                    .backgroundColor(getResources().getColor(R.color.grey_light))
                    .contentColor(getResources().getColor(R.color.white))
                    .positiveColor(getResources().getColor(R.color.white))
                    .negativeColor(getResources().getColor(R.color.white))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /*---------- Method to get maps ----------*/
    private void getMap() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // When Play Services is unavailable, only the error dialog (request code 10) is shown and
        // the map is never requested; otherwise getMapAsync calls onMapReady later.
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        } else {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
        }
    }

    /*---------- Initialize Google Map Method ----------*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Without either location permission the map keeps its default settings and no location
        // updates are requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            this.mGoogleMap.setMyLocationEnabled(true);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            locationManager.getBestProvider(criteria, true);

            try
            {


                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    // myLocation holds the last network fix, which is null if the device has none.
                    myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // GPS updates go to mLocationListener with no minimum interval and a 1 m minimum
                // distance; onDestroy removes them.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, mLocationListener);

                // Draws the address, route and camera for the current index once the map is ready,
                // before the first timer tick.
                getCurrentLocation();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Check map object
            if (googleMap == null) {
                Toast.makeText(this, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            } else {
                // Keeps the my-location button and zoom controls, and turns off the compass and
                // rotate gestures.
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /*---------- Location listener for GPS updates (no-op) ----------*/
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    /**
     * Called once from onMapReady and on each timer tick through the UI thread. The address, route
     * and camera are updated only when the network provider is enabled, and they follow the
     * recorded point at the current index, not the device's position.
     */
    private void getCurrentLocation() {
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.e("isGPSEnabled : ", String.valueOf(isGPSEnabled));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (isNetworkEnabled) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The device's last network fix is used only for the marker below.
            location = locationManager.getLastKnownLocation(
                    LocationManager.NETWORK_PROVIDER);

            current_latitude = latlng_arraylist.get(video_count - 1).latitude;
            current_longitude = latlng_arraylist.get(video_count - 1).longitude;

            try {
                // Geocoder blocks on the calling thread; on IOException the previously shown
                // address stays on screen.
                addresses = geocoder.getFromLocation(current_latitude, current_longitude, 1);

                if (addresses.size() != 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    txt_address.setText(address);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.e("points array size", String.valueOf(latlng_arraylist.size()));
            Log.e("current lat :", String.valueOf(current_latitude));
            Log.e("current long :", String.valueOf(current_longitude));

            // Each tick adds a new polyline covering points 0 to video_count - 1 on top of those
            // added earlier, once the map is ready.
            if (mGoogleMap != null) {
                redrawLine();

                LatLng latLng = new LatLng(current_latitude, current_longitude);

                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }
        }

        if (location != null) {

            // The marker is placed only when the index is 0.
            if (video_count == 0) {
                drawMarker(location);
            }

        }
    }

    /**
     * Places the marker at the current recorded route point, while its title shows the device's
     * own coordinates, then zooms the camera to level 16 on that point.
     */
    private void drawMarker(Location location) {

        if (mGoogleMap != null) {
            LatLng currentPosition = new LatLng(current_latitude, current_longitude);

            mGoogleMap.addMarker(new MarkerOptions()
                    .position(currentPosition)
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .title("Latitude : " + location.getLatitude() + "Longitude : " + location.getLongitude()));

            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16));
        }
    }

    /**
     * Collects the first video_count recorded points into a red, 10-pixel, geodesic polyline, so
     * video_count must not exceed latlng_arraylist.size().
     */
    private void redrawLine() {

        PolylineOptions options = new PolylineOptions().width(10).color(Color.RED).geodesic(true);
        for (int i = 0; i < video_count; i++) {
            LatLng point = latlng_arraylist.get(i);
            options.add(point);
            Log.e("options :", String.valueOf(options));
        }
        // line keeps only the most recently added polyline.
        line = mGoogleMap.addPolyline(options); //add Polyline
    }

    /**
     * String.split drops trailing empty strings, so "a_,_b_,_" gives ["a", "b"].
     */
    public static String[] convertStringToArray(String str) {
        return str.split(strSeparator);
    }

    /**
     * The activity's own listener callbacks are empty; location requests in this class go to
     * mLocationListener instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Runs on the Timer's background thread, so view and map work is posted to the UI thread and
     * the index is advanced here afterwards.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
            simpleDateFormat.format(calendar.getTime());

            // Reads the current wall-clock hour, minute and AM/PM flag into fields that are only
            // logged here.
            current_hour = calendar.getTime().getHours();
            current_minute = calendar.getTime().getMinutes();
            am_pm = calendar.get(Calendar.AM_PM);

            Log.e("wpaper current hour ::", String.valueOf(current_hour));
            Log.e("wpaper current Minte ::", String.valueOf(current_minute));
            Log.e("wpaper current ampm ::", String.valueOf(am_pm));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The last four characters of the speed text are drawn at a quarter of the
                    // size, so each stored speed must be at least four characters long.
                    SpannableString s = new SpannableString(speed_arrayList.get(video_count - 1));
                    s.setSpan(new RelativeSizeSpan(0.25f), s.length() - 4, s.length(), 0);
                    txt_current_speed.setText(s);
                    getCurrentLocation();
                }
            });

            // The index stops at the speed list's size, so with 30 entries it reaches 30 and entry
            // 29 keeps being shown until playback ends.
            if (video_count < speed_arrayList.size()) {
                video_count++;

            }
            Log.e("video_count :", String.valueOf(video_count));
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Stores this instance in the static activity field, which is passed to the consent
            // process.
            activity = this;

            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are disabled regardless of the stored preference
        boolean show_ads = false;
        if (show_ads) {

            // Once enabled, ads load only when online, and EEA users also need a stored consent
            // first, otherwise the consent process runs instead of loading.
            if (eu_consent_Class.isOnline(VideoPlayerActivity.this)) {

                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER");

                if (eea_user) {
                    boolean consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");

                    if (consent_set) {
                        LoadAd();
                    } else {
                        eu_consent_Class.DoConsentProcess(VideoPlayerActivity.this, activity);
                    }

                } else {
                    LoadAd();
                }
            }
        }

    }
    private void LoadAd() {

        try {

            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is added only when the non-personalised preference is
            // set; otherwise a plain request is built.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            admob_interstitial = new InterstitialAd(VideoPlayerActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);

            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorcode) {

                }

                // Closing the interstitial leaves the screen the same way a plain back press does.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are disabled regardless of the stored preference
        boolean show_ads = false;
        // With show_ads false, back goes straight to BackScreen.
        if (show_ads) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // Falls back to BackScreen when no ad exists or none has loaded yet, so a back press
        // always leaves the screen.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
        // Zero animation resources make the activity close with no exit transition.
        VideoPlayerActivity.this.overridePendingTransition(0, 0);
    }
}
