package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The app's ad facade: banners go into a screen's R.id.contentAdLayout through the banner
 * helpers, and an interstitial may be shown before a screen opens another one.
 */
public final class AdLoader {
    /**
     * Tried in this order by loadAd; the first helper that is supported and adds a banner stops
     * the search.
     */
    private static final BannerHelperBase[] BANNERS = {
            new NullBanner(), new NullBannerB(), new NullBannerC(), new NullBannerD()};
    /**
     * The AdMob interstitial unit: a placeholder that the build which publishes the app fills in;
     * no build here does, so the stand-in SDK gets it as it stands.
     */
    private static final String ADMOB_UNIT_ID = "${mivorio.ads.interstitial.mivorio.admob.pool.id}";
    /**
     * current() takes the first supported helper here, and index 0 is the fallback when none is.
     */
    private static final InterstitialHelperBase[] INTERSTITIALS = {
            new AdMobInterstitial(ADMOB_UNIT_ID), new NullInterstitial(), new NullInterstitialB(), new NullInterstitialC()};

    private AdLoader() {
    }

    /** Adds a banner below the screen's content; returns true if one was added. */
    public static boolean showBanner(Activity activity, LinearLayout container) {
        return loadAd(activity, container, AdSettings.AdPlacement.CONTENT, false);
    }

    /**
     * Adds a banner for the placement; the first helper that supports banners and adds one wins.
     * The flag is passed by the web screens and changes nothing here.
     */
    public static boolean loadAd(Activity activity, LinearLayout container, int placement, boolean flag) {
        if (activity == null || container == null) {
            return false;
        }
        for (BannerHelperBase banner : BANNERS) {
            if (banner.isSupported() && banner.addBanner(activity, container, placement)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the current interstitial so that the next one is requested afresh. */
    public static void reset() {
        current().reset();
    }

    /** The first helper that can show interstitials, else the first helper. */
    private static InterstitialHelperBase current() {
        for (InterstitialHelperBase helper : INTERSTITIALS) {
            if (helper.isSupported()) {
                return helper;
            }
        }
        // Returned even when unsupported, so reset and runWithInterstitial always have a helper to
        // call; hasInterstitial then reports false.
        return INTERSTITIALS[0];
    }

    /** Whether any interstitial helper can show ads. */
    static boolean hasInterstitial() {
        return current().isSupported();
    }

    /**
     * Runs the runnable after an interstitial, or at once when none is shown. A screen whose
     * shouldShowInterstitial() is false never shows one.
     *
     * @return true if an ad is shown
     */
    public static boolean runWithInterstitial(Activity activity, Runnable runnable) {
        // The runnable runs here on the calling thread. Screens that are not MivorioActivity
        // always go to the helper.
        if (activity instanceof MivorioActivity && !((MivorioActivity) activity).shouldShowInterstitial()) {
            runnable.run();
            return false;
        }
        // From here the helper decides whether and when the runnable runs.
        return current().runWithInterstitial(activity, runnable);
    }

    /** Whether the user agreed to personalised ads; no consent is ever recorded. */
    public static boolean canShowPersonalizedAds() {
        return false;
    }
}
