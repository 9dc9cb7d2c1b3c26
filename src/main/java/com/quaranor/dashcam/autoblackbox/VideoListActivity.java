/*
 * Shows saved trips in a RecyclerView. onCreate sets up the list and an empty-state view, then
 * starts MyTask, which reads every trip from DBHandler on a background thread into the static
 * tripClassDataList and then, on the main thread, shows either the empty view or a TripListAdapter
 * over that list. onResume stores this instance in the static activity field and runs the same
 * remove-ads and consent decision as VideoImagesActivity, here for a banner; with remove_ads true
 * the banner container is hidden.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaranor.dashcam.autoblackbox.adapter.TripListAdapter;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import java.util.ArrayList;

/**
 * This activity is to view all the saved videos.
 **/
public class VideoListActivity extends AppCompatActivity
{
    AdRequest banner_adRequest;
    AdView admob_banner_view;
    RelativeLayout rel_ad_layout;
    /**
     * Static, so it outlives this instance; it is set on each resume and passed to
     * DoConsentProcess.
     */
    public static Activity activity;

    RecyclerView rv_videoList;
    DBHandler dbHandler;
    TripListAdapter tripListAdapter;
    /**
     * Static and shared: each MyTask run replaces it with a new list from the database, and the
     * adapter keeps the list object it was given when created.
     */
    public static ArrayList<TripClassData> tripClassDataList = new ArrayList<>();
    RelativeLayout no_video_relative;

    MyTask myTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Video List");


        rv_videoList = findViewById(R.id.rv_videoList);
        rv_videoList.setHasFixedSize(true);
        rv_videoList.setLayoutManager(new LinearLayoutManager(this));

        no_video_relative = findViewById(R.id.no_video_relative);
        // Hidden until the query finishes, so the empty-state message is not shown before it is
        // known to apply.
        no_video_relative.setVisibility(View.INVISIBLE);

        dbHandler = new DBHandler(this);


        myTask = new MyTask();
        // The task runs once per onCreate, so coming back through onResume does not reload the
        // list.
        myTask.execute();
    }

    private class MyTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs off the main thread; onPostExecute reads this assignment only after
            // doInBackground has returned.
            tripClassDataList = dbHandler.getAllTrip();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(String result)
        {
            // An empty result leaves the RecyclerView without an adapter and shows only
            // no_video_relative.
            if (tripClassDataList.size() == 0)
            {
                no_video_relative.setVisibility(View.VISIBLE);
            }
            else
            {
                no_video_relative.setVisibility(View.INVISIBLE);
                tripListAdapter = new TripListAdapter(VideoListActivity.this, tripClassDataList);
                rv_videoList.setAdapter(tripListAdapter);
            }
        }

    }

    @Override
    public void onResume()
    {
        // super.onResume is inside the try, so an exception from it or from the ad setup is
        // swallowed and the screen carries on.
        try
        {
            super.onResume();
            activity=this;
            AdMobConsent();
        }
        catch (Exception e)
        {
            e.toString();
        }

    }

    private void AdMobConsent()
    {
        FastSave.getInstance().getBoolean("REMOVE_ADS");
        // ads are always treated as removed
        boolean remove_ads = true;
        // Only the else branch runs while remove_ads is true, which hides the banner container on
        // each resume.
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
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(VideoListActivity.this, activity);
                    }
                }
                else
                {
                    LoadAd();
                }
            }
            else
            {
                // NO INTERNET CONNECTION, HIDE AD LAYOUT //
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
        else
        {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadAd()
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
            if (non_personalized_ads == true)
            {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
            }
            admob_banner_view = findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        // The toolbar's up arrow is routed to onBackPressed, which closes this screen and returns
        // to the one that started it.
        return super.onOptionsItemSelected(item);
    }
}
