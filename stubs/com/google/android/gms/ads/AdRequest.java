package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdRequest {

    public static class Builder {
        /**
         * The adapter class and extras are dropped here; the SDK hands them to that mediation
         * adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
