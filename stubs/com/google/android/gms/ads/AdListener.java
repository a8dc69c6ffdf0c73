package com.google.android.gms.ads;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public abstract class AdListener {
    /**
     * Only this callback exists here; the SDK's AdListener also has failure, open and close
     * callbacks.
     */
    public void onAdLoaded() {}
}
