package com.google.android.gms.ads;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdSize {
    /**
     * Holds no width or height, unlike the SDK's SMART_BANNER, which sizes itself to the screen
     * width.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
