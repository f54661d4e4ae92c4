package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' start status. */
public interface InitializationStatus {
}
