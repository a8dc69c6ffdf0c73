package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad, and takes no room. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {}

    /**
     * Needs no size or unit id set beforehand, unlike the SDK's loadAd, which throws when either
     * is missing.
     */
    public void loadAd(AdRequest request) {}
}
