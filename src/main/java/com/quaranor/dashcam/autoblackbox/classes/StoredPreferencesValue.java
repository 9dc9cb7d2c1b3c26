package com.quaranor.dashcam.autoblackbox.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default shared preferences. Each setter uses commit(), so it writes
 * synchronously and blocks the caller until the write is stored.
 */
public class StoredPreferencesValue {
    public static final String IMAGE_CAPTURE_TIME = "IMAGE_CAPTURE_TIME";
    public static final String PICTURE_CLICKED_SERVICE = "PICTURE_CLICKED_SERVICE";
    public static final String VIDEO_CLICKED_SERVICE = "VIDEO_CLICKED_SERVICE";
    public static final String VIDEO_PATH = "VIDEO_PATH";
    public static final String VIDEO_PATH_POSITION = "VIDEO_PATH_POSITION";
    public static final String VIDEO_QUALITY = "VIDEO_QUALITY";
    public static final String VIDEO_RECORDING_TIME = "VIDEO_RECORDING_TIME";

    public static void setPictureClickedUnit(String str, boolean aBoolean, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(str, aBoolean);
        edit.commit();
    }

    /**
     * Picture mode defaults to off (false) when the key has never been written.
     */
    public static boolean getPictureClickedUnit(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(str, false);
    }

    public static void setVideoUnit(String str, boolean aBoolean, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(str, aBoolean);
        edit.commit();
    }

    /**
     * Video mode defaults to on (true) when the key is absent, which is the opposite of the
     * picture default.
     */
    public static boolean getVideoUnit(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(str, true);
    }

    public static void setVideoQuality(String str, int aInt, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(str, aInt);
        edit.commit();
    }

    /**
     * All int getters fall back to 0, so a stored 0 cannot be told apart from a key that was never
     * saved.
     */
    public static int getVideoQuality(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(str, 0);
    }

    public static void setVideoRecordTime(String str, int aInt, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(str, aInt);
        edit.commit();
    }

    public static int getVideoRecordTime(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(str, 0);
    }

    public static void setImageCaptureTime(String str, int aInt, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(str, aInt);
        edit.commit();
    }

    public static int getImageCaptureTime(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(str, 0);
    }

    public static void setVideoPathPosition(String str, int aInt, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(str, aInt);
        edit.commit();
    }

    public static int getVideoPathPosition(String str, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(str, 0);
    }

    public static void setVideoPath(String str, String value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(str, value);
        edit.commit();
    }

    public static String getVideoPath(String str, Context context) {
        // An empty string means no custom folder is set; generateNoteOnSD then falls back to its
        // default directory.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(str, "");
    }

}
