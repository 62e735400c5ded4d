/*
 * An interstitial helper with no network behind it. It reports AdNetworkType.NONE, is unsupported,
 * and never loads, shows or holds an ad; its reset has nothing to clear.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public final class NullInterstitial extends InterstitialHelperBase {

    @Override
    protected int getAdType() {
        return AdNetworkType.NONE;
    }

    @Override
    protected boolean isSupported() {
        return false;
    }

    @Override
    protected boolean loadInterstitial(@Nullable Activity activity) {
        return false;
    }

    @Override
    protected boolean showInterstitial(@Nullable Activity activity) {
        // Returns false even for a non-null activity, so no ad is ever shown.
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected void reset() {

    }
}
