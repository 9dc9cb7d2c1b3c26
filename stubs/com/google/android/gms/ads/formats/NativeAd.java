// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no Maven registry serves: the native ad base with its image asset.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
