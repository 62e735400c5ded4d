/*
 * A banner helper that does nothing. It reports ad type 0 and is unsupported, and its add and load
 * calls return false without using their arguments.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public final class NullBanner extends BannerHelperBase {
    @Override
    protected int getAdType() {
        return 0;
    }

    @Override
    protected boolean isSupported() {
        return false;
    }

    @Override
    public boolean addBanner(@Nullable Activity activity, @Nullable ViewGroup parent, int layoutIndex) {
        // Returns false for any activity, parent or index, including null ones.
        return false;
    }

    @Override
    protected boolean loadBanner(@Nullable Activity activity, @Nullable View view) {
        return false;
    }
}
