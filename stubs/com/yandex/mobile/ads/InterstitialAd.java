package com.yandex.mobile.ads;

import android.content.Context;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class InterstitialAd {

    public InterstitialAd(Context context) {}

    public void setBlockId(String blockId) {}

    public void setInterstitialEventListener(InterstitialEventListener listener) {}

    public void loadAd(AdRequest request) {}

    public void show() {}
}
