/*
 * Lets the user pick between saved images and saved videos, asking for a fixed set of runtime
 * permissions through Dexter before moving on. Each button click, and the back key, stores its
 * choice in clicked_code, and BackScreen later reads that code to finish the screen or open
 * ImagesListActivity or VideoListActivity. Navigation runs either directly or after an AdMob
 * interstitial is closed, depending on remove_ads. On each resume AdMobConsent chooses between
 * loading the interstitial and a native ad, starting the EEA consent flow, or hiding the ad
 * container; with remove_ads set to true, the container is hidden.
 */
package com.quaranor.dashcam.autoblackbox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class VideoImagesActivity extends AppCompatActivity
{

    ImageView img_btn_images, img_btn_videos;
    AdRequest interstitial_adRequest, native_ad_request;
    InterstitialAd admob_interstitial;
    /**
     * Stays null in this class; it is passed as the second argument of
     * eu_consent_Class.DoConsentProcess.
     */
    Activity home_activity = null;
    RelativeLayout rel_native_ad;
    /**
     * As an int field it starts at 0, so BackScreen finishes the activity if it runs before any
     * choice is made; any value other than 0 or 1 falls into the videos branch of BackScreen.
     */
    int clicked_code; // 0 = BACK CLICKED, 1 = IMAGES CLICKED, 2 =VIDEOS CLICKED


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_video_images);


        img_btn_images = findViewById(R.id.img_btn_images);
        img_btn_videos = findViewById(R.id.img_btn_videos);


        // ANIMATION CODE //
        PushDownAnim.setPushDownAnimTo(img_btn_images, img_btn_videos)
                .setScale(1, 10f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Views are matched by identity, so a click on any other view registered
                        // with the animation does nothing.
                        if (v == img_btn_images)
                        {
                            PermissionDilogImages();
                        }
                        else if (v == img_btn_videos)
                        {
                            PermissionDilogVideos();
                        }
                    }
                });

    }

    /**
     * Requests all seven permissions in one Dexter check; the listener runs once the user has
     * answered, and it does not read the report, so navigation goes ahead whatever was granted.
     */
    private void PermissionDilogImages()
    {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                // Must be set before BackScreen or ShowInterstitialAd runs, because both paths,
                // including the interstitial's onAdClosed callback, choose the destination from
                // clicked_code.
                clicked_code = 1;

                FastSave.getInstance().getBoolean("REMOVE_ADS");
                // ads are always treated as removed
                boolean remove_ads = true;

                // With remove_ads true this goes straight to BackScreen; the other branch would
                // show the interstitial and leave navigation to onAdClosed.
                if (remove_ads == true)
                {
                    BackScreen();
                }
                else
                {
                    ShowInterstitialAd();
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
            {
                // Continuing the request lets Dexter go on to the system permission dialog without
                // showing a custom rationale first.
                token.continuePermissionRequest();
            }
        }).check();

    }

    /**
     * Same request and flow as PermissionDilogImages, except it stores code 2 so BackScreen opens
     * VideoListActivity.
     */
    private void PermissionDilogVideos()
    {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                clicked_code = 2;

                FastSave.getInstance().getBoolean("REMOVE_ADS");
                // ads are always treated as removed
                boolean remove_ads = true;

                if (remove_ads == true)
                {
                    BackScreen();
                }
                else
                {
                    ShowInterstitialAd();
                }


            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
            {
                token.continuePermissionRequest();
            }
        }).check();

    }


    /**
     * Starts the list screen on top of this one, so pressing back there returns here.
     */
    private void ImageListScreen()
    {
        Intent intent = new Intent(this,ImagesListActivity.class);
        startActivity(intent);
    }

    private void VideoListScreen()
    {
        Intent intent = new Intent(this,VideoListActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a list screen evaluates the ad and consent
        // state again and reloads any ads.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are always treated as removed
        boolean remove_ads = true;
        // Ads load only for an online user who is outside the EEA or is in the EEA and has given
        // consent; an EEA user without consent goes through DoConsentProcess, and an offline user
        // gets the ad container hidden.
        if (remove_ads == false)
        {
            if (eu_consent_Class.isOnline(this))
            {
                boolean eu_user = FastSave.getInstance().getBoolean("EEA_USER");

                if (eu_user == true)
                {
                    boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (ads_consent_set == true)
                    {
                        LoadAd();
                        LoadUnifiedNativeAd(); // MEDIATION NATIVE AD //
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(VideoImagesActivity.this,home_activity);
                    }
                }
                else
                {
                    LoadAd();
                    LoadUnifiedNativeAd(); // MEDIATION NATIVE AD //
                }
            }
            else
            {
                // NO INTERNET CONNECTION, HIDE AD LAYOUT //
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        }
        else
        {
            // This branch is the one taken while remove_ads is true, so the ad container is hidden
            // on each resume.
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new InterstitialAd on each call, replacing whatever admob_interstitial held
     * before.
     */
    private void LoadAd()
    {


        try
        {
            Bundle extras = new Bundle();
            // The "npa" = "1" network extra is the AdMob adapter flag for non-personalized ads; it
            // is attached only when SHOW_NON_PERSONALIZE_ADS is set, the same rule
            // LoadUnifiedNativeAd uses.
            extras.putString("npa", "1");
            boolean non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
            if (non_personalized_ads == true)
            {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener()
            {

                @Override
                public void onAdLoaded()
                {
                }

                @Override
                public void onAdFailedToLoad(int i)
                {
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    // show() returns at once, so navigation after an ad happens here, when the
                    // user dismisses it, using the clicked_code set before the ad was shown.
                    BackScreen();
                }
            });


        }
        catch (Exception e)
        {
            // A failure during setup is only printed; admob_interstitial may then still be null,
            // which ShowInterstitialAd treats as having no ad.
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed()
    {
        // Code 0 makes BackScreen finish the activity instead of opening a list;
        // super.onBackPressed is not called, so leaving happens only through BackScreen.
        clicked_code = 0;

        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are always treated as removed
        boolean remove_ads = true;

        if (remove_ads == true)
        {
            BackScreen();
        }
        else
        {
            ShowInterstitialAd();

        }
    }

    /**
     * Falls back to BackScreen when no interstitial exists or it has not finished loading, so
     * navigation does not wait for an ad.
     */
    private void ShowInterstitialAd()
    {
        if (admob_interstitial != null)
        {
            if (admob_interstitial.isLoaded())
            {
                admob_interstitial.show();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }

    private void BackScreen()
    {
        // Example: tapping the videos button stores 2, which is neither 0 nor 1, so the last
        // branch opens VideoListActivity.
        if (clicked_code == 0)
        {
            finish();
            // Passing 0 for both animations makes the activity close without a transition.
            overridePendingTransition(0, 0);
        }
        else if (clicked_code == 1)
        {
            ImageListScreen(); // IMAGES
        }
        else
        {
            VideoListScreen(); // VIDEOS
        }
    }


    // UNIFIED NATIVE AD MEDIATION //
    private void LoadUnifiedNativeAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                // Inflated with a null parent because the view is attached to frameLayout only
                // after it has been populated.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing first means the ad loaded on each resume replaces the previous one
                // instead of being stacked beneath it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video assets in the native ad start with their sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                // A failure is only logged, so the frame keeps showing whatever it held before.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        boolean non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        if (non_personalized_ads == true)
        {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView and fills it from the ad, then calls
     * setNativeAd last so the SDK binds the ad to views that are already registered.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
        {
            @Override
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        });

        View adView_AppIcon = adView.findViewById(R.id.ad_app_icon);
        View adView_Headline = adView.findViewById(R.id.ad_headline);
        View adView_Body = adView.findViewById(R.id.ad_body);
        View adView_Rating = adView.findViewById(R.id.ad_stars);
        View adView_Price = adView.findViewById(R.id.ad_price);
        View adView_Store = adView.findViewById(R.id.ad_store);
        View adView_Advertiser = adView.findViewById(R.id.ad_advertiser);

        View adView_Call_Action = adView.findViewById(R.id.ad_call_to_action);


        adView.setIconView(adView_AppIcon);
        adView.setHeadlineView(adView_Headline);
        adView.setBodyView(adView_Body);
        adView.setStarRatingView(adView_Rating);
        adView.setPriceView(adView_Price);
        adView.setStoreView(adView_Store);
        adView.setAdvertiserView(adView_Advertiser);
        adView.setCallToActionView(adView_Call_Action);


        MediaView unified_MediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(unified_MediaView);


        ImageView unified_ImageView = adView.findViewById(R.id.ad_image);
        // The static image view is hidden because the registered MediaView shows the ad's main
        // media.
        unified_ImageView.setVisibility(View.GONE);


        ((TextView) adView_Headline).setText(nativeAd.getHeadline());
        ((TextView) adView_Body).setText(nativeAd.getBody());
        ((Button) adView_Call_Action).setText(nativeAd.getCallToAction());


        // A missing icon is removed with GONE, while the price, store, rating and advertiser
        // checks below use INVISIBLE, which keeps their space in the layout.
        if (nativeAd.getIcon() == null)
        {
            adView_AppIcon.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) adView_AppIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView_AppIcon.setVisibility(View.VISIBLE);
        }


        if (nativeAd.getPrice() == null)
        {
            adView_Price.setVisibility(View.INVISIBLE);
        }
        else
        {
            adView_Price.setVisibility(View.VISIBLE);
            ((TextView) adView_Price).setText(nativeAd.getPrice());
        }


        if (nativeAd.getStore() == null)
        {
            adView_Store.setVisibility(View.INVISIBLE);
        }
        else
        {
            adView_Store.setVisibility(View.VISIBLE);
            ((TextView) adView_Store).setText(nativeAd.getStore());
        }


        if (nativeAd.getStarRating() == null)
        {
            adView_Rating.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((RatingBar) adView_Rating).setRating(nativeAd.getStarRating().floatValue());
            adView_Rating.setVisibility(View.VISIBLE);
        }


        if (nativeAd.getAdvertiser() == null)
        {
            adView_Advertiser.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView) adView_Advertiser).setText(nativeAd.getAdvertiser());
            adView_Advertiser.setVisibility(View.VISIBLE);
        }

        // These fixed settings override the null checks above: body, store and price always end up
        // GONE, and rating and advertiser end up VISIBLE, so an ad with no star rating still has
        // its RatingBar shown.
        adView_Body.setVisibility(View.GONE);
        adView_Rating.setVisibility(View.VISIBLE);
        adView_Advertiser.setVisibility(View.VISIBLE);
        adView_Store.setVisibility(View.GONE);
        adView_Price.setVisibility(View.GONE);


        adView.setNativeAd(nativeAd);
    }


}
