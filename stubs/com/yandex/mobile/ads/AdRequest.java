package com.yandex.mobile.ads;

/** Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad. */
public class AdRequest {

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
