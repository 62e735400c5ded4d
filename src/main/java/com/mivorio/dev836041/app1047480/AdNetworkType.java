package com.mivorio.dev836041.app1047480;

/**
 * The ad networks a banner or interstitial helper reports from getAdType().
 */
public final class AdNetworkType {
    /**
     * Plain int constants, not an enum; compare getAdType() results with ==.
     */
    public static final int NONE = 0;
    public static final int ADMOB = 1;

    private AdNetworkType() {
    }
}
