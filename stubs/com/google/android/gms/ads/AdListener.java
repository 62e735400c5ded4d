/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (no registry serves the SDK; an ad service
 * is not rebuilt here): the callbacks an interstitial reports, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
