/*
 * Shows a single saved image as a screen-wide square and offers share, home and delete actions for
 * it. onCreate binds the views first, then sizes the image view, starts the image loader and loads
 * the file at AppHelper.file_saved_image_path, the same path that sharing and deletion use.
 * Sharing sends that file as a FileProvider content Uri. Deletion asks for confirmation before it
 * removes the file and closes the screen. onResume runs the ad consent check, which hides the ad
 * layout, and every exit ends in BackScreen.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SavedImageActivity extends AppCompatActivity
{

    /**
     * Square image view whose side is set from the screen width in setImageOnScreen.
     */
    ImageView img_saved;
    RelativeLayout rltv_share,rltv_home,rltv_delete;
    int screen_width;
    /**
     * File built from AppHelper.file_saved_image_path in setImageOnScreen. The delete callback
     * removes it, so it must be set before the delete button can be pressed.
     */
    File savedFile;
    ImageLoader imageLoader;
    DisplayImageOptions image_loader_options;

    //    ========== AdMob Details ==========
    AdView admob_banner_view;
    /**
     * Built in LoadAd. They carry the non-personalized extra only when SHOW_NON_PERSONALIZE_ADS is
     * set.
     */
    AdRequest banner_adRequest,interstitial_adRequest;
    /**
     * Stays null unless LoadAd runs, and ShowInterstitialAd checks for that case.
     */
    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;
    /**
     * Static reference to the resumed instance, assigned in onResume and passed to the consent
     * process. It outlives the activity until the next resume replaces it.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_image);
        // Views must be bound before setImageOnScreen runs, because that method reads their layout
        // params and attaches click listeners to them.
        findID();
        setImageOnScreen();
    }

    private void findID()
    {
        img_saved=findViewById(R.id.img_saved);
        rltv_share=findViewById(R.id.rltv_share);
        rltv_home=findViewById(R.id.rltv_home);
        rltv_delete=findViewById(R.id.rltv_delete);
    }

    /**
     * Sizes the image view, displays the saved file through the image loader, and wires the three
     * action buttons.
     */
    private void setImageOnScreen()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        // The params object is edited in place before the first layout pass, so the view is
        // measured as width by width. On a 1080-pixel-wide display it becomes 1080 × 1080.
        ViewGroup.LayoutParams layoutParam = img_saved.getLayoutParams();
        layoutParam.height = screen_width;
        layoutParam.width = screen_width;

        //        ====== Image Loader ========
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config_image = new ImageLoaderConfiguration.Builder(this).build();
        // The loader drawable is used for the loading, empty-Uri and failure cases, so a missing
        // file still shows the placeholder. RGB_565 uses two bytes per pixel instead of four.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.init(config_image);
        savedFile=new File(AppHelper.file_saved_image_path);
        // The file scheme prefix makes the loader read the local path instead of a network Uri.
        imageLoader.displayImage("file:///" + savedFile,img_saved,image_loader_options);
//        ==========================================================

//        ======= Button Click ========
        rltv_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareImage();
            }
        });

        rltv_home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onBackPressed ends in BackScreen, which already finishes this screen. The
                // explicit finish and the static list activity's finish then close the list screen
                // as well, returning past it.
                onBackPressed();
                finish();
                ImagesListActivity.imagesListActivity.finish();

            }
        });

        rltv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DeleteImage();
            }
        });
//=============================================================
    }

    private void ShareImage()
    {
        // The extra text is the app name followed by a colon, then on the next line the rate URL
        // with the package name appended.
        String shareBody = getResources().getString(R.string.app_name)+" :";
        String shareSub = eu_consent_Helper.rate_url + getPackageName();
        Bitmap icon = BitmapFactory.decodeFile(AppHelper.file_saved_image_path);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The stream extra is the stored file's content Uri from the app's FileProvider, which the
        // receiving app may read. The bytes compressed above are not attached to the intent.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(AppHelper.file_saved_image_path)));
        // Without this flag the chooser's target app could not open the content Uri, because
        // FileProvider does not export its files.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_TEXT, shareBody + "\n" + shareSub);
        startActivity(Intent.createChooser(share, "Select"));
    }

    /**
     * Opens a white-on-dialog-background confirmation. Only the positive button touches the file,
     * and the negative one just dismisses.
     */
    private void DeleteImage()
    {
        new MaterialDialog.Builder(this)
                .content(R.string.delete_dilog_content_img)
                .positiveText(R.string.gps_dilog_yes)
                .negativeText(R.string.gps_dilog_no)
                .backgroundColor(getResources().getColor(R.color.dialog_bg))
                .contentColor(getResources().getColor(R.color.white))
                .positiveColor(getResources().getColor(R.color.white))
                .negativeColor(getResources().getColor(R.color.white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // File.delete returns false on failure, and that result is not checked, so
                        // the screen closes whether or not the file was removed.
                        savedFile.delete();
                        BackScreen();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onResume()
    {
        // The try wraps super.onResume as well, so an exception from the consent or ad code is
        // swallowed and the screen stays up.
        try
        {
            super.onResume();
            activity= this;
            AdMobConsent();
        }
        catch (Exception e) {e.toString();}
    }

    /**
     * For online users it would load ads directly for non-EEA users or EEA users with consent set,
     * and otherwise start the consent process. Offline users get the ad layout hidden.
     */
    private void AdMobConsent()
    {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // Ads are disabled: the consent branch is never taken and the ad layout is always hidden
        if(1==0)
        {
            if(eu_consent_Class.isOnline(this))
            {
                boolean status=FastSave.getInstance().getBoolean("EEA_USER");  // check EEA User
                if(status==false)  //False = Not EEA user , Add Ad load
                {
                    LoadAd();
                }
                else if(status==true) // True= EEA user, Show Ad Content by admob consent
                {
                    boolean consent_set=FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (consent_set == true)  // Status is the consent set or not, True = consent ok, add Ad load
                    {
                        LoadAd();
                    }
                    else
                    {
                        // Passes the static activity reference assigned in onResume just before
                        // this call.
                        eu_consent_Class.DoConsentProcess(this,activity);
                    }
                }
            }
            else
            {
                rel_ad_layout=findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
        else
        {
            rel_ad_layout=findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }
    private void LoadAd()
    {
        try
        {
            Bundle extras = new Bundle();
            // The "npa" value of "1" asks AdMob for non-personalized ads. The bundle is attached
            // only in the branch below.
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"))
            {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
//                        ========== Banner_View ==========
            admob_banner_view = findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);


//                        ========== Interstitial View ==========
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd has started. Its only action is in onAdClosed,
            // which leaves the screen once the user dismisses the interstitial.
            admob_interstitial.setAdListener(new AdListener(){
                                                     @Override
                                                     public void onAdLoaded(){
                                                     }
                                                     @Override
                                                     public void onAdFailedToLoad(int errorCode){
                                                     }

                                                     @Override
                                                     public void onAdClosed(){
                                                         super.onAdClosed();
                                                         BackScreen();
                                                     }
                                                 }
            );
        }
        catch(Exception ex) {
            ex.printStackTrace();}
    }

    @Override
    public void onBackPressed()
    {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // Ads are disabled: the interstitial is never shown
        if(1==0)
        {
            ShowInterstitialAd();
        }
        else
        {
            BackScreen();
        }

    }

    /**
     * Every path either shows the interstitial, whose close callback then calls BackScreen, or
     * calls BackScreen directly. A back press therefore always ends up leaving the screen.
     */
    private void ShowInterstitialAd()
    {
        if(admob_interstitial!=null)
        {
            if(admob_interstitial.isLoaded())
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
    /**
     * overridePendingTransition(0,0) right after finish suppresses the exit animation, so the
     * screen disappears without a transition.
     */
    private void BackScreen()
    {
        finish();
        overridePendingTransition(0,0);
    }
}
