package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad, and takes no room. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setBlockId(String blockId) {}

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest request) {}
}
