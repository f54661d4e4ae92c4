package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' listener of MobileAds.initialize. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
