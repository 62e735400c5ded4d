/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (no registry serves the SDK; an ad
 * service is not rebuilt here). There is no network behind it: loadAd always reports
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper, isLoaded() stays false and show()
 * shows nothing. Only a test may make it report a loaded ad (setLoadedForTest), which then does
 * not fail.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getAdListener() {
        return listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** No ad can be fetched: the failure is reported on the main looper. */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, which requests an ad over the network, this only ever reports no fill.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !loaded) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }

    /** For tests only: the app never calls it. */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }
}
