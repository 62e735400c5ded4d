/*
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter (no registry serves the SDK): only its
 * class is used, as the key of the request's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
