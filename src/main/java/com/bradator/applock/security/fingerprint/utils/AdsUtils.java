package com.bradator.applock.security.fingerprint.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {

    /**
     * Puts a banner into the given container and requests an ad for it.
     */
    public static void loadBannerAd(Context context, LinearLayout llBanner) {
        AdView adView = new AdView(context);
        llBanner.removeAllViews();
        llBanner.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
