package com.yandex.mobile.ads;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public interface InterstitialEventListener {

    /**
     * Only the loaded callback exists here; the SDK's listener also reports load failure, showing
     * and dismissal.
     */
    void onInterstitialLoaded();

    class SimpleInterstitialEventListener implements InterstitialEventListener {
        @Override
        public void onInterstitialLoaded() {}
    }
}
