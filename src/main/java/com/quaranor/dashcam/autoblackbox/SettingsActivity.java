/*
 * Settings screen that shows the app version and offers ad removal by purchase, ad consent,
 * sharing, rating, a privacy policy and open-source licenses. setview builds the screen and starts
 * the billing helper. Tapping the ad-free row opens a confirmation dialog whose BUY button starts
 * the purchase flow, and the result comes back through onActivityResult to the helper's listener.
 * The billing helper, the activity reference and several views are static so the static dialog and
 * purchase methods can reach them, which means setview must have run before a purchase starts.
 * Flags such as EEA_USER and REMOVE_ADS are read from and written to FastSave, the native ad area
 * is hidden on every resume, and leaving the screen finishes it without a transition animation.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quaranor.dashcam.autoblackbox.inapp.IabHelper;
import com.quaranor.dashcam.autoblackbox.inapp.IabResult;
import com.quaranor.dashcam.autoblackbox.inapp.Purchase;

import de.psdev.licensesdialog.LicensesDialog;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set to this activity in setview; the static purchase path launches the billing flow on it,
     * so it holds the most recently built settings screen.
     */
    public static Activity setting_activity;
    public static Activity activity;

    ActionBar actionBar;
    TextView txt_actionTitle;

    TextView lbl_versionname, lbl_adfree, lbl_adconsent, lbl_shareapp, lbl_rateus, lbl_privacy, lbl_license, txt_versionname;
    /**
     * Static, like rel_native_ad and view_below_adfree, so the static purchase listener can hide
     * the ad-free row, its divider and the ad area after REMOVE_ADS is saved.
     */
    static RelativeLayout rel_adfree;
    RelativeLayout rel_adconsent, rel_shareapp, rel_rateus, rel_privacy, rel_license;
    static RelativeLayout rel_native_ad;
    static View view_below_adfree;

    View view_below_adconsent;


    Typeface font_type;

    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest native_ad_request;
    boolean is_eea_user = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    /**
     * Inflates the layout, sets up the action bar, starts billing, binds the rows and fonts, and
     * attaches the click listeners. All steps share one try block, so an exception at any step
     * (for example a missing action bar or a failed package lookup) is printed and every later
     * step, including the listeners, is skipped.
     */
    private void setview() {
        try {
            //init layout
            setContentView(R.layout.activity_settings);
            //init actionbar
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("Settings");

            setting_activity = SettingsActivity.this;
            font_type = Typeface.createFromAsset(getAssets(), eu_consent_Helper.roboto_font_path);
            // buyHelper is static and is replaced each time setview runs; InappProductProcess and
            // onActivityResult both use the current instance.
            buyHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            // The setup result is only logged, at error level for both success and failure; no row
            // or flag depends on it.
            buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e("InApp", "Failed: " + result);
                    } else {
                        Log.e("InApp", "In-app set up OK");
                    }
                }
            });

            lbl_versionname = findViewById(R.id.setting_lbl_version);
            lbl_adfree = findViewById(R.id.setting_lbl_adfree);
            lbl_adconsent = findViewById(R.id.setting_lbl_admobconsent);
            lbl_shareapp = findViewById(R.id.setting_lbl_shareapp);
            lbl_rateus = findViewById(R.id.setting_lbl_rateus);
            lbl_privacy = findViewById(R.id.setting_lbl_privacy);
            lbl_license = findViewById(R.id.setting_lbl_license);
            txt_versionname = findViewById(R.id.setting_txt_version);

            rel_adfree = findViewById(R.id.setting_rel_adfree);
            rel_adconsent = findViewById(R.id.setting_rel_admobconsent);
            rel_shareapp = findViewById(R.id.setting_rel_shareapp);
            rel_rateus = findViewById(R.id.setting_rel_rateus);
            rel_privacy = findViewById(R.id.setting_rel_privacy);
            rel_license = findViewById(R.id.setting_rel_license);
            rel_native_ad = findViewById(R.id.ad_layout);

            view_below_adfree = findViewById(R.id.setting_view_1);
            view_below_adconsent = findViewById(R.id.setting_view_3);

            //Set Font Type
            lbl_versionname.setTypeface(font_type);
            lbl_adfree.setTypeface(font_type);
            lbl_adconsent.setTypeface(font_type);
            lbl_shareapp.setTypeface(font_type);
            lbl_rateus.setTypeface(font_type);
            lbl_privacy.setTypeface(font_type);
            lbl_license.setTypeface(font_type);
            txt_versionname.setTypeface(font_type);


            //set android version name here
            String ver = SettingsActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_versionname.setText(ver);


            // The consent row and its divider appear only when FastSave records the user as EEA;
            // all other users never see the consent option.
            is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
            if (is_eea_user == false) {
                rel_adconsent.setVisibility(View.GONE);
                view_below_adconsent.setVisibility(View.GONE);
            } else {
                rel_adconsent.setVisibility(View.VISIBLE);
                view_below_adconsent.setVisibility(View.VISIBLE);
            }

            rel_adfree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmInAppDialog(SettingsActivity.this);
                }
            });
            rel_adconsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The consent process starts only when eu_consent_Class reports a connection;
                    // otherwise an error toast asks the user to go online.
                    boolean is_online = eu_consent_Class.isOnline(SettingsActivity.this);
                    if (is_online) {
                        eu_consent_Class.DoConsentProcess_Setting(SettingsActivity.this, setting_activity);
                    } else {
                        eu_consent_Class.ShowErrorToast(SettingsActivity.this, "Please enable your internet connection!");
                    }
                }
            });
            rel_shareapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eu_consent_Class.ShareApp(SettingsActivity.this);
                }
            });
            rel_rateus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eu_consent_Class.RateApp(SettingsActivity.this);
                }
            });
            rel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyScreen();
                }
            });
            rel_license.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from building or showing the license dialog are caught here, so a bad
                    // notices resource does not crash the click.
                    try {
                        LicenseAgreement();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static so it can take any Context, but BUY always launches the purchase on setting_activity
     * through the static buyHelper, so a settings screen must have run setview first. It reuses
     * the rate dialog layout and replaces the header, message and button texts.
     */
    public static void ConfirmInAppDialog(final Context context) {
        final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.eu_consent_dialog_rate);

        final Button yesButton = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button noButton = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        // The font is loaded from assets again on every call, because this static method cannot
        // use the instance's font_type.
        Typeface font_roboto = Typeface.createFromAsset(context.getAssets(), eu_consent_Helper.roboto_font_path);
        yesButton.setTypeface(font_roboto);
        noButton.setTypeface(font_roboto);
        header.setTypeface(font_roboto);
        message.setTypeface(font_roboto);
        header.setText("Confirm Your In-App Purchase");
        message.setText("With purchasing this item all ads from application will be removed.");
        yesButton.setText("BUY");
        noButton.setText("Cancel");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog closes first, then the purchase for the remove-ads SKU is launched.
                conform_dialog.dismiss();
                InappProductProcess(setting_activity, eu_consent_Helper.remove_ads_sku);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    private static IabHelper buyHelper;
    /**
     * Request code under which the purchase flow's result returns to onActivityResult.
     */
    protected static final int BUY_REQUEST_CODE = 10001;

    /**
     * Starts the billing purchase for product_name with an empty payload string. A success and
     * response code 7, which the toast reports as already purchased, are handled the same way:
     * REMOVE_ADS is saved as true and the ad area, the ad-free row and its divider are hidden. Any
     * other response leaves the flags and views unchanged and shows no message.
     */
    private static void InappProductProcess(final Activity mContext, String product_name) {
        buyHelper.launchPurchaseFlow(mContext, product_name, BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // Exceptions raised in the listener, such as from a static view that was never
                // bound, are printed instead of propagating into the billing callback.
                try {
                    if (result.isSuccess()) {
                        eu_consent_Class.ShowSuccessToast(mContext, "Ads removed successfully.");
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        rel_native_ad.setVisibility(View.GONE);
                        rel_adfree.setVisibility(View.GONE);
                        view_below_adfree.setVisibility(View.GONE);
                    } else if (result.getResponse() == 7) {
                        eu_consent_Class.ShowSuccessToast(mContext, "Item already purchased.");
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        rel_native_ad.setVisibility(View.GONE);
                        rel_adfree.setVisibility(View.GONE);
                        view_below_adfree.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to buyHelper so the purchase listener in InappProductProcess
        // receives the BUY_REQUEST_CODE result. Without this the purchase flow would never report
        // back. When buyHelper is null, only the framework handling runs.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (buyHelper == null) return;

        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the privacy policy screen as a separate activity on top of this one.
     */
    private void PrivacyPolicyScreen() {
        startActivity(new Intent(SettingsActivity.this, eu_consent_PrivacyPolicyActivity.class));
    }

    /**
     * Builds the licenses dialog from the notices raw resource and shows it.
     */
    private void LicenseAgreement() {
        new LicensesDialog.Builder(SettingsActivity.this)
                .setNotices(R.raw.notices)
                .build()
                .show();
    }

    @Override
    protected void onResume() {
        // The ad logic runs on every resume, not only on creation, so it is applied again when the
        // user returns from the consent or privacy screens.
        super.onResume();
        AdMobConsent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }
        return super.onOptionsItemSelected(item);
    }

    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are always hidden on this screen
        if (true) {
            // The layout is looked up again before it is hidden, so the static rel_native_ad
            // points at this activity's view.
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        } else {
            boolean is_online = eu_consent_Class.isOnline(SettingsActivity.this);
            if (is_online) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    boolean is_admob_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (is_admob_consent_set) {
                        LoadAd();
                    } else {
                        eu_consent_Class.DoConsentProcess(SettingsActivity.this, activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the interstitial request, shows the ad area, requests the native ad, and then creates
     * and loads the interstitial. When SHOW_NON_PERSONALIZE_ADS is set, the request carries the
     * extras bundle through AdMobAdapter; otherwise a plain request is built. Any exception is
     * printed and the remaining ad steps are skipped.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            boolean is_non_persionalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
            if (is_non_persionalize_ads) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            ////////////Native ad//////////////////////////
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
            /////////////BACK INTERSTITIAL AD////////////////////////////////
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // The load and failure callbacks do nothing; closing the ad finishes the screen
            // through BackScreen, so the ad takes the place of the back navigation it interrupted.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one unified native ad. When it arrives, it is inflated from native_ad_unified,
     * filled by PopulateUnifiedNativeAdView and placed in native_ad_layout. A failure is only
     * logged, which leaves the ad container empty.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Earlier ad views are removed first, so a repeated load replaces the ad instead
                // of stacking a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads start with sound, because muting at start is turned off.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();


        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // Makes the same personalization choice as LoadAd, but builds a separate request for the
        // native loader.
        boolean is_non_persionalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        if (is_non_persionalize_ads) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Binds the asset views, fills the headline, body and call-to-action texts, and shows or hides
     * the icon, price, store, rating and advertiser according to whether the ad supplies them. The
     * final visibility calls then override several of those choices: body, store and price end up
     * gone, and rating and advertiser end up visible whatever the ad contains.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd mNativeAd, UnifiedNativeAdView adView) {
        VideoController vc = mNativeAd.getVideoController();
        // The video end callback only defers to the default behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Set other ad assets.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));


        // The media view shows the ad's main image or video, so the separate ad_image view is
        // hidden.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        ImageView ad_image = adView.findViewById(R.id.ad_image);
        ad_image.setVisibility(View.GONE);
        ((TextView) adView.getHeadlineView()).setText(mNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(mNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(mNativeAd.getCallToAction());


        if (mNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(mNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (mNativeAd.getPrice() == null) {
            // INVISIBLE keeps the view's space in the layout, unlike the GONE used for a missing
            // icon.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(mNativeAd.getPrice());
        }

        if (mNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(mNativeAd.getStore());
        }

        // With no rating the view is hidden here, but the override below makes it visible again
        // with whatever rating it already holds.
        if (mNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(mNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (mNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(mNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.getBodyView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.VISIBLE);
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
        adView.getStoreView().setVisibility(View.GONE);
        adView.getPriceView().setVisibility(View.GONE);

        // Called last, after every asset view has been assigned and filled.
        adView.setNativeAd(mNativeAd);
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first, and then BackScreen finishes the screen with no
        // transition animation.
        super.onBackPressed();
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // the interstitial is never shown on leaving this screen
        if (true) {
            BackScreen();
        } else {
            ShowInterstitialAd();
        }
    }

    /**
     * Shows the interstitial only when it exists and has finished loading; its onAdClosed then
     * calls BackScreen. In every other case the screen finishes at once, so going back never waits
     * for an ad.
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
     * Finishes the activity and passes 0 and 0 to overridePendingTransition, which turns off the
     * exit animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
