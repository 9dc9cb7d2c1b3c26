// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no Maven registry serves: an ad request; this stand-in serves no ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        /**
         * The extras are ignored, unlike the real builder.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
