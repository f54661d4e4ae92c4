package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' error of an ad that failed to load. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
