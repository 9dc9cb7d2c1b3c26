package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Shared helpers for the screens: network state, toasts, share and rate, and the ad consent
 * dialog whose answer is stored with FastSave (ADS_CONSENT_SET, SHOW_NON_PERSONALIZE_ADS).
 */
public class eu_consent_Class {

    /**
     * Returns false when there is no connectivity service or no active network, and also while the
     * active network is still connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShareApp(Context context) {
        String app_name = context.getResources().getString(R.string.app_name);
        // The store's web address works even on devices without the store app.
        String app_url = eu_consent_Helper.rate_url + context.getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, app_name);
        share.putExtra(Intent.EXTRA_TEXT, app_name + " :\n" + app_url);
        context.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void RateApp(Context context) {
        String package_name = context.getPackageName();
        try {
            // The market scheme opens the store app directly. It throws ActivityNotFoundException
            // when nothing on the device handles it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (ActivityNotFoundException ex) {
            // No store app on the device: open the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(eu_consent_Helper.rate_url + package_name)));
        }
    }

    // Asked by a screen about to load ads: the user must answer, the dialog cannot be dismissed.
    public static void DoConsentProcess(Context context, Activity activity) {
        ShowConsentDialog(context, false);
    }

    // Asked from Settings: the user may cancel and keep the earlier answer.
    public static void DoConsentProcess_Setting(Context context, Activity activity) {
        ShowConsentDialog(context, true);
    }

    // The Activity callers pass may be null, so the dialog is built on the Context.
    private static void ShowConsentDialog(final Context context, final boolean from_setting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ads consent");
        builder.setMessage("This app is kept free by ads. May we use your data to show you ads that "
                + "are more relevant to you? You can change this choice any time in Settings.");
        // Back or a tap outside closes the dialog only when opened from Settings, and then nothing
        // is saved.
        builder.setCancelable(from_setting);
        builder.setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Personalised ads means the non-personalised flag is stored as false.
                SaveConsent(context, false, from_setting);
            }
        });
        builder.setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveConsent(context, true, from_setting);
            }
        });
        builder.show();
    }

    private static void SaveConsent(Context context, boolean non_personalize, boolean from_setting) {
        // Either button marks consent as answered, whatever the choice.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        if (from_setting) {
            // The first-run dialog saves without a message; only a choice made in Settings is
            // confirmed with a toast.
            ShowSuccessToast(context, "Your ad choice is saved.");
        }
    }
}
