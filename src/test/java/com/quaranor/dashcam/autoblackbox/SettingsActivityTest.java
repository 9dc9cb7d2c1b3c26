/*
 * Robolectric tests drive SettingsActivity through its rows: each test builds the activity with
 * open(), presses a row with click(), then checks the intents started, the newest dialog, the
 * views' visibility or the flags saved in FastSave. The rows covered are share, rate, licences,
 * privacy policy, ad-free purchase and ad consent. The two purchase tests borrow IabHelperTest's
 * fake billing service and its answer() intents, and call onActivityResult directly in place of
 * the store's reply.
 */
package com.quaranor.dashcam.autoblackbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.dashcam.autoblackbox.inapp.IabHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever it posted, so the views are settled before any assertion.
     */
    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns ShadowDialog.getLatestDialog(), the newest dialog made so far, so it is only
     * meaningful after a click that opens one; otherwise it may be an older dialog or null.
     */
    private Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsVersionSharesRatesAndUpCloses() {
        SettingsActivity activity = open();
        // The same store page is expected inside the share text and as the browser fallback of the
        // rate row.
        String store_page = eu_consent_Helper.rate_url + activity.getPackageName();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.setting_txt_version)).getText().toString());
        // EEA_USER is not saved in this test, so the consent row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_rel_admobconsent).getVisibility());

        click(activity, R.id.setting_rel_shareapp);
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store_page));

        click(activity, R.id.setting_rel_rateus);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // with no store app the store's web page opens
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store_page)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.setting_rel_rateus);
        assertEquals(store_page, shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licencesDialogShowsTheNotices() {
        Dialog dialog = click(open(), R.id.setting_rel_license);
        assertTrue(dialog.isShowing());
        // The notices WebView is the only child of the dialog's custom-view frame, and its HTML is
        // read back from the last loadDataWithBaseURL call.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        for (String name : new String[]{"Android Support Library", "Material Dialogs", "Dexter",
                "Universal Image Loader", "LicensesDialog", "Apache License"}) {
            // Each name is passed as the failure message, so a failing run shows which notice is
            // missing.
            assertTrue(name, html.contains(name));
        }
    }

    @Test
    public void privacyPolicyPageLoadsAndUpClosesIt() throws Exception {
        SettingsActivity activity = open();
        click(activity, R.id.setting_rel_privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(eu_consent_PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        // The privacy activity is built from the captured intent, so it gets whatever extras the
        // settings screen sent.
        eu_consent_PrivacyPolicyActivity privacy = Robolectric.buildActivity(eu_consent_PrivacyPolicyActivity.class, intent).setup().get();
        String url = shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // The "\A" delimiter makes the Scanner return the whole asset as one token; an empty asset
        // would make next() throw.
        String page = new Scanner(privacy.getAssets().open("privacy_policy.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("Privacy Policy"));
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void buyWithNoBillingServiceKeepsAdsAndRows() {
        // No billing service is bound here, so confirming the purchase starts no intent sender and
        // changes nothing.
        SettingsActivity activity = open();
        Dialog confirm = click(activity, R.id.setting_rel_adfree);
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(confirm.isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_rel_adfree).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_view_1).getVisibility());
    }

    @Test
    public void placeholderKeyVerifiesNoPurchaseButAlreadyOwnedRemovesAds() {
        // The fake service must be bound before open(), because the activity's billing setup binds
        // when it starts.
        IabHelperTest.bindBillingService();
        SettingsActivity activity = open();
        click(activity, R.id.setting_rel_adfree).findViewById(R.id.dialog_conform_btn_yes).performClick();
        // A response of 0 whose signature does not verify against the app's key is refused, so
        // REMOVE_ADS stays false and the row stays.
        activity.onActivityResult(SettingsActivity.BUY_REQUEST_CODE, Activity.RESULT_OK,
                IabHelperTest.answer(0, IabHelperTest.JSON, "c2lnbmF0dXJl"));
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_rel_adfree).getVisibility());

        click(activity, R.id.setting_rel_adfree).findViewById(R.id.dialog_conform_btn_yes).performClick();
        // Response 7, the billing already-owned code, is taken as ownership: REMOVE_ADS becomes
        // true and the row and setting_view_1 are hidden.
        activity.onActivityResult(SettingsActivity.BUY_REQUEST_CODE, Activity.RESULT_OK, IabHelperTest.answer(7, null, null));
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_rel_adfree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_view_1).getVisibility());
    }

    @Test
    public void consentAnswerIsStored() {
        // Saved before open() so the activity sees an EEA user and shows the consent row.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        SettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_rel_admobconsent).getVisibility());

        AlertDialog dialog = (AlertDialog) click(activity, R.id.setting_rel_admobconsent);
        // The negative button stores that consent was answered and that ads must be
        // non-personalised.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
    }
}
