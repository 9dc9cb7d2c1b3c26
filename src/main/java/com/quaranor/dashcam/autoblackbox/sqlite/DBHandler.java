/*
 * Stores trip records in a single SQLite table and offers adding, listing, updating, deleting by
 * id and checking whether a name is taken. Every method gets the database from the same open
 * helper, which creates the table on first open. addTrip closes that connection after inserting,
 * and the next call to getWritableDatabase reopens it. Raising the schema version drops the table,
 * so all stored trips are lost.
 */
package com.quaranor.dashcam.autoblackbox.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quaranor.dashcam.autoblackbox.classes.TripClassData;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "DB_Trip";
    // Trip table name
    public static final String TABLE_TRIP_DETAIL= "TripData";
    // TABLE TripData
    public static final String KEY_TRIP_ID = "Trip_id";
    public static final String KEY_TRIP_NAME = "Trip_Name";
    public static final String KEY_TRIP_DATE = "Trip_Date";
    public static final String KEY_VIDEO_PATH = "Trip_Video_Path";
    public static final String KEY_TRIP_TOTAL_TIME = "Trip_Total_Time";
    public static final String KEY_TRIP_TIME = "Trip_Time";
    public static final String KEY_TRIP_CURR_SPEED= "Trip_Current_Speed";
    public static final String KEY_START_TIME = "Trip_Start_Time";  //not used
    public static final String KEY_TRIP_TIME_SET= "Trip_Tim_Set";
    public static final String KEY_TRIP_LATITUDE_LONGITUDE_ARRAY = "Trip_Latitude_Longitude";

    /**
     * The database file is not opened here; it opens on the first getWritableDatabase call, which
     * runs onCreate if the file does not exist yet.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Trip_id is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid. An insert that
        // leaves it out gets an id one more than the current largest, for example 4 after rows 1
        // to 3.
        String CREATE_Trip_TABLE = "CREATE TABLE " + TABLE_TRIP_DETAIL + "(" + KEY_TRIP_ID + " INTEGER PRIMARY KEY," + KEY_TRIP_NAME
                + " TEXT," + KEY_TRIP_DATE + " TEXT," + KEY_VIDEO_PATH + " TEXT," + KEY_TRIP_TOTAL_TIME
                + " TEXT," + KEY_TRIP_TIME  + " LO," + KEY_TRIP_CURR_SPEED + " TEXT," + KEY_TRIP_TIME_SET + " TEXT,"
                + KEY_TRIP_LATITUDE_LONGITUDE_ARRAY+ " TEXT" + " )";
        db.execSQL(CREATE_Trip_TABLE);
        Log.e("database table :", "Table Created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP_DETAIL );
        // Create tables again
        onCreate(db);
    }

    // code to add the new trip detail
    public void addTrip(TripClassData trip) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // No id is put here, so SQLite assigns it. The insert's return value, which is -1 on
        // failure, is ignored, so a failed insert goes unreported.
        values.put(KEY_TRIP_NAME, trip.Trip_Name); // name
        values.put(KEY_TRIP_DATE,  trip.Trip_Date); // trip date
        values.put(KEY_VIDEO_PATH,  trip.Trip_Video_Path); // trip video path
        values.put(KEY_TRIP_TOTAL_TIME,  trip.Trip_Total_Time); // trip time
        values.put(KEY_TRIP_TIME, trip.Trip_Time);
        values.put(KEY_TRIP_CURR_SPEED, trip.Trip_Curr_Speed);
        values.put(KEY_TRIP_LATITUDE_LONGITUDE_ARRAY, trip.Trip_Latitude_Longitude_array);

        // Inserting Row
        db.insert(TABLE_TRIP_DETAIL, null, values);
        db.close(); // Closing database connection
    }

    // code to get all trips that have a video path
    public ArrayList<TripClassData> getAllTrip() {

        ArrayList<TripClassData> tripList = new ArrayList<TripClassData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TRIP_DETAIL;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty table, so the do-while body never runs and an
            // empty list is returned.
            do {
                // fetching Trip data
                TripClassData fdata = new TripClassData();
                // Columns are looked up by name, so this mapping does not depend on the order of
                // columns returned by SELECT *.
                fdata.Trip_ID = cursor.getInt(cursor.getColumnIndex(KEY_TRIP_ID));
                fdata.Trip_Name = cursor.getString(cursor.getColumnIndex(KEY_TRIP_NAME));
                fdata.Trip_Date= cursor.getString(cursor.getColumnIndex(KEY_TRIP_DATE));
                fdata.Trip_Video_Path= cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                fdata.Trip_Total_Time = cursor.getString((cursor.getColumnIndex(KEY_TRIP_TOTAL_TIME)));
                fdata.Trip_Time = cursor.getString(cursor.getColumnIndex(KEY_TRIP_TIME));
                fdata.Trip_Curr_Speed = cursor.getString(cursor.getColumnIndex(KEY_TRIP_CURR_SPEED));
                fdata.Trip_Latitude_Longitude_array = cursor.getString(cursor.getColumnIndex(KEY_TRIP_LATITUDE_LONGITUDE_ARRAY));
                // adding trip data to list
                if(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH)) != null) {
                    tripList.add(fdata);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tripList;
    }

    // code to update the entry of Trip data detail
    public int updateTrip(TripClassData trip) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is rewritten with its own value. Total time and video path are not included, so
        // those columns keep their stored values.
        values.put(KEY_TRIP_ID,trip.Trip_ID);
        values.put(KEY_TRIP_NAME,trip.Trip_Name);
        values.put(KEY_TRIP_DATE,trip.Trip_Date);
        values.put(KEY_TRIP_TIME,trip.Trip_Time);
        values.put(KEY_TRIP_CURR_SPEED,trip.Trip_Curr_Speed);
        values.put(KEY_TRIP_LATITUDE_LONGITUDE_ARRAY, trip.Trip_Latitude_Longitude_array);

        // updating row
        return db.update(TABLE_TRIP_DETAIL, values, KEY_TRIP_ID + " = ?",
                new String[]{String.valueOf(trip.Trip_ID)});
    }

    // Deleting single trip detail
    public void deleteTrip(int trip_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String VideoDeleteString= KEY_TRIP_ID + " = ?";
        String[] whereArgs = { String.valueOf(trip_id) };

        // An id with no matching row deletes nothing and raises no error.
        db.delete(TABLE_TRIP_DETAIL, VideoDeleteString, whereArgs);
    }

    public boolean CheckNameExist(String trip_name){
        SQLiteDatabase db = this.getWritableDatabase();
        // The name is bound as a parameter and compared exactly and case-sensitively. A null
        // argument becomes the text "null" through String.valueOf, so it matches only a trip
        // literally named that.
        Cursor cursor=db.rawQuery("Select * from TripData where Trip_Name = ?", new String[]{String.valueOf(trip_name)});
        // Any matching row, whether one or several, counts as existing.
        if (cursor.getCount() <= 0){
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }
}
