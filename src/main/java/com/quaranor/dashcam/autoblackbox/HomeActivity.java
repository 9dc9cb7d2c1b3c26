/*
 * Home screen from which the user starts recording. Its two image buttons share one listener: one
 * starts the notification service in foreground mode together with the recording service, and the
 * other opens the on-screen camera screen unless the recording service is already running. The
 * `clicked_code` field is shared by the back press, the on-screen button and the interstitial
 * close callback. It tells `BackScreen` whether to finish the activity (0) or open
 * `CameraOnScreenActivity` (1). On resume the listeners are bound again and the ad layout is
 * either hidden or filled through the consent, interstitial and native ad loaders.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quaranor.dashcam.autoblackbox.classes.StoredPreferencesValue;
import com.quaranor.dashcam.autoblackbox.services.NotificationService;
import com.quaranor.dashcam.autoblackbox.services.RecordingService;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;
import com.thekhaeng.pushdownanim.PushDownAnim;

public class HomeActivity extends AppCompatActivity {

    ImageView img_btn_service_background, img_btn_service_onscreen;
    public static Activity activity;
    /**
     * Screen size in pixels, filled in `onCreate` from the default display's metrics; static, so
     * other classes can read it without an instance.
     */
    public static int width,height;
    /**
     * Intent for `RecordingService`, rebuilt in every `setData` call and started together with the
     * notification service by the background button.
     */
    Intent recorderIntent;
    DBHandler dbHandler;
    /**
     * Public static intent action strings; of these, this class itself only sends
     * `STARTFOREGROUND_ACTION`, on the intent to `NotificationService`.
     */
    public static String STARTFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.startforeground";
    public static String VIDEO_ACTION = "com.marothiatechs.customnotification.action.next";
    public static String PICTURE_ACTION = "com.marothiatechs.customnotification.action.prev";
    public static String MAIN_ACTION = "com.marothiatechs.customnotification.action.main";
    public static String INIT_ACTION = "com.marothiatechs.customnotification.action.init";
    public static String STOPFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.stopforeground";

    /**
     * Set to true when background recording is started; nothing in this class sets it back to
     * false.
     */
    public static boolean isRunning = false;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Tells `BackScreen` what to do: 0 (set on back press) finishes the activity, 1 (set by the
     * on-screen button) starts the camera screen.
     */
    int clicked_code;
    RelativeLayout rel_native_ad;
    /**
     * Needed because `Settings.canDrawOverlays` only exists from API 23 (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        img_btn_service_background=findViewById(R.id.img_btn_service_background);
        img_btn_service_onscreen=findViewById(R.id.img_btn_service_onscreen);

        /*Width and height set for onscreen camrera */
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
         width = metrics.widthPixels;

        // Without the overlay permission, a dialog offers the system overlay-permission page; "No"
        // only dismisses it, and setup continues either way.
        if (!Settings.canDrawOverlays(HomeActivity.this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
            alertDialog.setMessage("You need to allow us to write system setting.without permission you can't modify size of system font.");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent();
                    myIntent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The "package" URI points the settings page at this app's own entry instead
                    // of the full app list.
                    myIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(myIntent);
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }

        // `setData` runs again in `onResume`, so the DB handler, the recorder intent and the
        // button listener are recreated on every resume.
        setData();


    }

    private void setData() {
        dbHandler=new DBHandler(HomeActivity.this);
        recorderIntent  = new Intent(this,RecordingService.class);


        PushDownAnim.setPushDownAnimTo(img_btn_service_background,img_btn_service_onscreen)
                .setScale(1,10)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons share this listener, so the clicked view is identified by
                        // reference. The background path stores the clicked flag, marks
                        // `isRunning`, and then starts the foreground notification service before
                        // the recording service.
                        if (v  ==img_btn_service_background){
                            StoredPreferencesValue.setVideoUnit("VIDEO_CLICKED_SERVICE",true , HomeActivity.this);
                            isRunning = true;
                            Intent startIntent = new Intent(HomeActivity.this, NotificationService.class);
                            startIntent.setAction(STARTFOREGROUND_ACTION);
                            HomeActivity.this.startService(startIntent);
                            HomeActivity.this.startService(recorderIntent);
                        }else if (v==img_btn_service_onscreen){
                            // The on-screen camera is refused while `RecordingService` appears in
                            // the running-services list; the user must stop background recording
                            // first.
                            if (isServiceRunning()) {
                                Toast.makeText(HomeActivity.this, "Please stop background recording..", Toast.LENGTH_LONG).show();
                            }else{
                                // Must be set before `BackScreen` runs, directly or after an
                                // interstitial closes, so that it opens the camera screen instead
                                // of finishing.
                                clicked_code = 1;
                                // The stored flag is read but ads are always treated as removed
                                FastSave.getInstance().getBoolean("REMOVE_ADS");
                                final boolean isRemoved = true;
                                if (!isRemoved){
                                    ShowInterstitialAd();
                                }else{
                                    BackScreen();
                                }
                            }
                        }
                    }
                });
    }




    /**
     * Checks whether `RecordingService` is running by comparing class names against every running
     * service. `Integer.MAX_VALUE` keeps the list from being cut short.
     */
    private boolean isServiceRunning(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RecordingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Rebinds buttons and then decides on ads; both steps repeat on every return to this
        // screen.
        super.onResume();
        setData();
        AdMobConsent();

    }

    /**
     * Decides whether ads are shown. In the other branch, an offline device hides the ad layout.
     * An EEA user loads ads only after consent has been stored, and otherwise goes through the
     * consent process. Every other user loads the interstitial and native ads directly.
     */
    private void AdMobConsent(){
        // The stored flag is read but ads are always treated as removed
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        final boolean isRemoved = true;
        if(isRemoved){
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }else {
            if(eu_consent_Class.isOnline(HomeActivity.this)){
                boolean isEU = FastSave.getInstance().getBoolean("EEA_USER");
                if (isEU){
                    boolean isConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if(isConsentSet){
                        LoadAd();
                        LoadUnifiedNativeAd();
                    }else {
                        eu_consent_Class.DoConsentProcess(this,activity);
                    }
                }else {
                    LoadAd();
                    LoadUnifiedNativeAd();
                }
            }else {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds and starts loading the interstitial. The listener is attached after `loadAd`, and its
     * `onAdClosed` calls `BackScreen`, so navigation resumes once the ad is dismissed. Any
     * exception is only printed.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The AdMob "npa" extra set to "1" requests non-personalized ads; it is attached only
            // when the stored `SHOW_NON_PERSONALIZE_ADS` flag is true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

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
        // Resetting to 0 makes `BackScreen` finish the activity, even if an earlier on-screen
        // click left it at 1.
        clicked_code = 0;
        // The stored flag is read but ads are always treated as removed
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        final boolean isRemoved = true;

         if (isRemoved) {
             BackScreen();
         }else{
            ShowInterstitialAd();
        }
    }

    /**
     * Shows the interstitial only when it exists and has finished loading. When it is shown,
     * `BackScreen` runs later from `onAdClosed`; in both other cases it runs at once, so
     * navigation never waits on the ad.
     */
    private void ShowInterstitialAd() {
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

    /**
     * Final navigation step after the back press or the on-screen click, with or without an ad.
     */
    private void BackScreen() {

        if (clicked_code == 0) {
            finish();
            // Passing 0 for both animations closes the screen without an exit transition.
            overridePendingTransition(0, 0);
        } else{
            Intent it = new Intent(this,CameraOnScreenActivity.class);
            startActivity(it);
        }

    }

    /*<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<Load Native Ad>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>*/

    AdRequest native_ad_request;

    /**
     * Requests one unified native ad for `native_ad_layout`, with video set to play unmuted. A
     * loaded ad is inflated from `native_ad_unified`, filled and placed in the frame. A failure is
     * only logged. The request uses the same non-personalized choice as the interstitial.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing the frame first means a new ad from a later resume replaces the old one
                // instead of stacking below it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:","Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")){
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }else{
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);

    }

    /**
     * Registers each asset view with the ad view, fills in text and images, and hides assets the
     * ad lacks. The static image view is hidden because the `MediaView` shows the main image or
     * video.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });

        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ImageView adImage = adView.findViewById(R.id.ad_image);
        adImage.setVisibility(View.GONE);

        // Set other ad assets.
        ((TextView) adHeadline).setText(nativeAd.getHeadline());
        ((TextView) adBody).setText(nativeAd.getBody());
        ((Button) adCallToAction).setText(nativeAd.getCallToAction());

        // Icon, price, store, stars and advertiser are optional assets that may be null; each is
        // hidden when absent.
        if (nativeAd.getIcon() == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These overrides run after the null checks, so body, store and price always end up hidden
        // and stars and advertiser always visible, whatever the ad supplied.
        adBody.setVisibility(View.GONE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // Called last, after every asset view is registered and filled, so the SDK binds to the
        // finished layout.
        adView.setNativeAd(nativeAd);

    }

}
