package com.google.ads.mediation.admob;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdMobAdapter {
}
