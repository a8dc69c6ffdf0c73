package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setBlockId(String blockId) {}

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest request) {}
}
