// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no Maven registry serves: ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
