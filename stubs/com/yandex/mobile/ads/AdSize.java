package com.yandex.mobile.ads;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdSize {
    /**
     * Holds no width or height, unlike the SDK's size of this name.
     */
    public static final AdSize BANNER_320x100 = new AdSize();
}
