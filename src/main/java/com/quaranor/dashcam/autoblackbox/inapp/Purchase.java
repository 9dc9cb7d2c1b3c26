package com.quaranor.dashcam.autoblackbox.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON (sku, order id, token, developer payload) and the
 * store's signature of that JSON.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mToken;
    String mDeveloperPayload;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException from here. optString gives an empty string for a
        // missing field, so these four fields are never null. The signature is kept exactly as
        // passed.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getSignature() {
        return mSignature;
    }
}
