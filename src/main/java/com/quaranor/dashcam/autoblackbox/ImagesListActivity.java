/*
 * Shows the image files found in the `DashCam/DashCameraImages` folder of external storage as a
 * three-column grid, with a "no data" layout when the folder yields none. Each resume clears the
 * shared list, rescans the folder and, if files were found, attaches a new adapter over that list.
 * The list, views and adapter are static, so the static `getFromSdcard` and `resetdata` can
 * refresh the grid through them. The ad layout is hidden or filled in through the same consent
 * flow as the home screen.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaranor.dashcam.autoblackbox.adapter.ImagesListAdapter;

import java.io.File;
import java.util.ArrayList;

public class ImagesListActivity extends AppCompatActivity {
    /**
     * Static view references, set in `findID` and used by the static refresh methods.
     */
    static RelativeLayout rltv_nodata;
    static RecyclerView rv_mywork;
    static String appName;
    static File[] listFile;
    /**
     * One list shared by every adapter created here; it must be cleared before each scan, or paths
     * would be added twice.
     */
    static ArrayList<String> array_string_mywork = new ArrayList<>();
    static ImagesListAdapter imagesListAdapter;
    /**
     * Set in `onCreate` and never cleared here.
     */
    public static ImagesListActivity imagesListActivity;
    Resources resources;
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow is routed to the back handling in `onOptionsItemSelected`.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Images List");

        findID();
        imagesListActivity = this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    private void findID() {
        rv_mywork = findViewById(R.id.rv_mywork);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(layoutManager);
        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    /**
     * Appends the absolute path of each regular file in the folder, skipping subfolders. It does
     * not clear the list itself, and it adds nothing when the folder does not exist.
     */
    public static void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DashCam/DashCameraImages");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            for ( int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    array_string_mywork.add(listFile[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Rescans and refreshes the current adapter; it assumes an adapter already exists, which is
     * only the case after a resume that found images. It can only show the "no data" layout, never
     * hide it.
     */
    public static void resetdata() {
        array_string_mywork.clear();
        getFromSdcard();
        imagesListAdapter.notifyDataSetChanged();

        if(array_string_mywork.size()==0)
        {
            rltv_nodata.setVisibility(View.VISIBLE);
        }
    }

    public void BackScreen(){
        finish();
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    @Override
    public void onResume() {
        // Any exception in these steps is caught and its text discarded, so the remaining steps
        // are skipped without a log.
        try {
            super.onResume();

            array_string_mywork.clear();
            getFromSdcard();

            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                // A fresh adapter is created on each resume that finds images. With no images, the
                // previous adapter stays attached and is told that its shared list was emptied.
                imagesListAdapter = new ImagesListAdapter(this, array_string_mywork);
                rv_mywork.setAdapter(imagesListAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                if (imagesListAdapter != null) {
                    imagesListAdapter.notifyDataSetChanged();
                }
            }

            // Stored before `AdMobConsent`, which passes it on to the consent process.
            activity = this;
            AdMobConsent();

        }catch (Exception e){
            e.toString();
        }
    }

    /**
     * Same decision as on the home screen, but only a banner is loaded; an offline device hides
     * the ad layout.
     */
    private void AdMobConsent(){
        // The stored flag is read but ads are always treated as removed
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        final boolean isRemoved = true;
        if(isRemoved){
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }else{
            if(eu_consent_Class.isOnline(ImagesListActivity.this)) {
                boolean isEU = FastSave.getInstance().getBoolean("EEA_USER");
                if (isEU){
                    boolean isConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if(isConsentSet){
                        LoadAd();
                    }else{
                        eu_consent_Class.DoConsentProcess(this,activity);
                    }
                }else{
                    LoadAd();
                }
            }else{
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the banner already in the layout, with the non-personalized extra when the stored flag
     * asks for it; exceptions are printed.
     */
    private void LoadAd() {
        try{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")){
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else{
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }
            admob_banner_view = findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
