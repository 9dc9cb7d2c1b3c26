/*
 * Tests IabHelper against a fake IInAppBillingService that Robolectric hands to any bindService
 * call, under the component "com.android.vending"/"Billing". The test class is its own setup and
 * purchase listener, and both callbacks store their IabResult in last. The test makes a store key
 * pair and a forger key pair, gives the helper the store's public key, runs setup, and then sends
 * each answer through buy(), which starts a purchase and feeds the answer back through
 * handleActivityResult. bindBillingService and answer are public and static, so
 * SettingsActivityTest reuses them.
 */
package com.quaranor.dashcam.autoblackbox.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Purchase data for the "remove_ads" SKU that buy() requests; swapping the productId produces
     * a purchase of another SKU.
     */
    public static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\",\"purchaseToken\":\"tok\"}";
    /**
     * Written by both callbacks; buy() clears it first so a result left from an earlier purchase
     * cannot satisfy its check.
     */
    IabResult last;

    // Binds a billing service of the test's own that supports billing and answers with a buy intent.
    public static void bindBillingService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
                    @Override
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        // Reports billing as supported for every type, so setup succeeds.
                        return 0;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        // The bundle holds only the buy intent, a PendingIntent for a dummy "buy"
                        // action that the helper launches as an intent sender.
                        Bundle b = new Bundle();
                        b.putParcelable(IabHelper.RESPONSE_BUY_INTENT, PendingIntent.getActivity(
                                RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                        return b;
                    }
                });
    }

    /**
     * A null json or signature is stored as a null extra, which is how the missing-signature case
     * is made.
     */
    public static Intent answer(int response, String json, String signature) {
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, response)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        last = result;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        last = result;
    }

    @Test
    public void onlyAVerifiedPurchaseOfTheSkuAskedForSucceeds() throws Exception {
        // 1024-bit RSA pairs: the store's public key is what the helper verifies against, and the
        // forger's signatures over the same JSON must fail.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair store = generator.generateKeyPair();
        KeyPair forger = generator.generateKeyPair();
        bindBillingService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper takes the X.509-encoded public key as Base64 without line breaks.
        IabHelper helper = new IabHelper(activity, Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(this);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last.isSuccess());

        String other = JSON.replace("remove_ads", "coins");
        // Results in order: a forged signature and a correctly signed purchase of another SKU both
        // fail verification, response 0 with no signature is a bad response, 7 is passed through
        // unchanged, and a store-signed purchase of "remove_ads" gives 0.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, buy(helper, activity, answer(0, JSON, sign(forger.getPrivate(), JSON))));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, buy(helper, activity, answer(0, other, sign(store.getPrivate(), other))));
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, buy(helper, activity, answer(0, JSON, null)));
        assertEquals(7, buy(helper, activity, answer(7, null, null)));
        assertEquals(0, buy(helper, activity, answer(0, JSON, sign(store.getPrivate(), JSON))));
        // once answered, a repeated result is not taken again
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, answer(0, JSON, sign(store.getPrivate(), JSON))));
    }

    /**
     * Checks that the flow used request code 10001, that a result with code 10002 is refused
     * without ending the pending purchase, and that 10001 is then accepted and reaches the
     * listener.
     */
    private int buy(IabHelper helper, Activity activity, Intent data) {
        last = null;
        helper.launchPurchaseFlow(activity, "remove_ads", 10001, this, "");
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, data));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, data));
        assertNotNull(last);
        return last.getResponse();
    }

    private static String sign(PrivateKey key, String json) throws Exception {
        // Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes without wrapping; the
        // correctly signed case passing shows this matches what the helper verifies.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(json.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
