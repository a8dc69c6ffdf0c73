package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class InterstitialAd {

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {}

    /**
     * Needs no unit id set beforehand, unlike the SDK's loadAd, which throws without one.
     */
    public void loadAd(AdRequest request) {}

    public void show() {}
}
