package com.quaranor.dashcam.autoblackbox;

/**
 * Constants the screens read: ad unit ids, the font asset, the ad-free product id and the
 * store's app page address.
 */
public class eu_consent_Helper {
    // Google's published test ad unit ids (interstitial, native advanced).
    public static final String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";

    /**
     * A path inside the app's assets folder, not on device storage; it must match the font file
     * shipped there.
     */
    public static final String roboto_font_path = "fonts/Roboto-Regular.ttf";

    // The in-app product that removes ads.
    public static final String remove_ads_sku = "remove_ads";

    // The store's app page; callers append the package name.
    public static final String rate_url = "https://play.google.com/store/apps/details?id=";
}
