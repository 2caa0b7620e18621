/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here
 * serves: no ad ever fills, so loads report a failure and no reward is ever earned.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The request was fine, but no ad was there to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
