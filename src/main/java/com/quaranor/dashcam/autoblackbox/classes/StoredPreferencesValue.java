/*
 * Static helpers that read and write single values in the app's default SharedPreferences, with
 * the key passed in by the caller; the constants below are the keys other code uses. Every setter
 * writes through an editor and calls commit(), which writes synchronously before returning, so the
 * next getter call anywhere in the process sees the value. Getters fall back to a fixed default
 * when the key has never been written.
 */
package com.quaranor.dashcam.autoblackbox.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoredPreferencesValue {
    /**
     * Read each key with the getter matching the type it was written with; SharedPreferences
     * throws ClassCastException when, for example, an int value is read as a boolean.
     */
    public static final String IMAGE_CAPTURE_TIME = "IMAGE_CAPTURE_TIME";
    public static final String PICTURE_CLICKED_SERVICE = "PICTURE_CLICKED_SERVICE";
    public static final String VIDEO_CLICKED_SERVICE = "VIDEO_CLICKED_SERVICE";
    public static final String VIDEO_PATH = "VIDEO_PATH";
    public static final String VIDEO_PATH_POSITION = "VIDEO_PATH_POSITION";
    public static final String VIDEO_QUALITY = "VIDEO_QUALITY";
    public static final String VIDEO_RECORDING_TIME = "VIDEO_RECORDING_TIME";

    public static void setPictureClickedUnit(String key, boolean value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Defaults to false, so the photo toggle reads as off until first written.
     */
    public static boolean getPictureClickedUnit(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setVideoUnit(String key, boolean value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Unlike the photo flag this defaults to true, so a video flag that was never written reads as
     * on.
     */
    public static boolean getVideoUnit(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static void setVideoQuality(String key, int value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns 0 when unset, and callers cannot tell that apart from a stored 0; the other int
     * getters behave the same way.
     */
    public static int getVideoQuality(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setVideoRecordTime(String key, int value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getVideoRecordTime(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setImageCaptureTime(String key, int value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getImageCaptureTime(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setVideoPathPosition(String key, int value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getVideoPathPosition(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setVideoPath(String key, String value, Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * An empty string means no path was saved, and NotificationService.generateNoteOnSD takes it
     * as the signal to use its own default folder.
     */
    public static String getVideoPath(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

}
