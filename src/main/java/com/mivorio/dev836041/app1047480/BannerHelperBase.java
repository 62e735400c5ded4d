package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner helpers: a helper inflates its banner into a container and loads it.
 */
public abstract class BannerHelperBase {
    /** One of the AdNetworkType values. */
    protected abstract int getAdType();

    /** Whether this helper can show banners at all. */
    protected abstract boolean isSupported();

    /**
     * Adds a banner for the placement (AdSettings.AdPlacement) into the parent and loads it.
     *
     * @return true if a banner was added
     */
    public abstract boolean addBanner(@Nullable Activity activity, @Nullable ViewGroup parent, int layoutIndex);

    /** Loads an ad into a banner view that addBanner inflated. */
    protected abstract boolean loadBanner(@Nullable Activity activity, @Nullable View adView);
}
