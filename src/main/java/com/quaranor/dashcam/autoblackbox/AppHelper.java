package com.quaranor.dashcam.autoblackbox;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The application class. It initialises FastSave for every screen and holds the trip being
 * recorded, saved or played back.
 */
public class AppHelper extends Application {

    /**
     * Screens pass the current trip to one another through these statics, which last as long as
     * the process.
     */
    public static String Trip_Name, Trip_Date, Trip_Video_Path, Trip_LatLng_array, Trip_Current_Speed;
    public static String file_saved_image_path;
    public static ArrayList<LatLng> latlng_arraylist = new ArrayList<>();
    public static ArrayList<String> time_arrayList = new ArrayList<>();
    public static ArrayList<String> speed_arrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity or service is created, so FastSave.getInstance is ready
        // wherever it is called.
        FastSave.init(getApplicationContext());
    }
}
