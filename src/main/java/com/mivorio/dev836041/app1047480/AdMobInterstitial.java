/*
 * Loads and shows an AdMob interstitial for one ad unit, and pauses the app's audio service while
 * the ad is on screen. loadInterstitial builds a new ad and request and starts the load, and the
 * result comes back through the listener; on a failed load the listener drops the ad and calls
 * onLoadFailed. showInterstitial acts only once the ad reports loaded. It stores the showing
 * activity in static fields of InterstitialHelperBase and asks AudioService to pause. When the ad
 * closes, the listener reads those fields to resume the paused item, clears them and calls
 * onDismiss.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitial extends InterstitialHelperBase {
    /**
     * Ad unit given to each new InterstitialAd that loadInterstitial creates; it is set once, in
     * the constructor.
     */
    private String unitId;
    /**
     * Null before the first load and after a failed load, a close, reset or release; isLoaded and
     * showInterstitial treat null as having nothing to show.
     */
    InterstitialAd interstitialAd;

    public AdMobInterstitial(@NonNull String id) {
        super();
        unitId = id;
    }

    private static AdRequest.Builder addTestDevices(
            @Nullable AdRequest.Builder builder,
            @NonNull List<String> testDevices) {
        // Adds each id in list order. A null builder or an empty list adds nothing, and the same
        // builder is returned either way.
        if (builder != null && !testDevices.isEmpty()) {
            for (int i = 0; i < testDevices.size(); ++i) {
                builder.addTestDevice(testDevices.get(i));
            }
        }
        return builder;
    }

    @NonNull
    private static AdRequest buildAdRequest()  {
        // Each request carries the fixed test device ids below, plus the non-personalized flag
        // when AdLoader reports that personalized ads are not allowed.
        AdRequest.Builder builder = new AdRequest.Builder();
        addTestDevices(builder,
                Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "C39203941AC786B976B85F06ACEB89BE", "5444FE11789FF7333B9F56DB9EC0C446", "390628E1FDFD79E35567637E2603A8EB", "EED192D773A9B7436C3A9A743587FA4D", "622AA3C27ADCC76B9ABFE62D22F8D4EF", "2286CDC2A13EC017EDC99FCD411F0C92", "40B1500D2CDD19C0520EF1919AB29C70", "E43A84FAA5F4D1437B4F711DB66BCD5E", "C59B8D0CED3705D8942A7832FB2A3C28"));
        String value = "";
        if (!value.isEmpty()) {
            List<String> devices = !value.isEmpty() ? Arrays.asList(value.split("\\s*,\\s*")) : new ArrayList<String>();
            addTestDevices(builder, devices);
        }

        // request non-personalized ads
        if (!AdLoader.canShowPersonalizedAds()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    @Override
    protected int getAdType() {
        return AdNetworkType.ADMOB;
    }

    @Override
    protected boolean loadInterstitial(@Nullable Activity activity) {
        // Without an activity there is no context to build the ad from, so nothing loads and false
        // is returned.
        if (activity == null) {
            return false;
        }

        // Each call replaces any earlier ad object, so a previously loaded ad is discarded. The ad
        // is built on the application context rather than on the activity.
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(unitId);

        if (interstitialAd != null) {
            // load only if no ad is loaded yet

            if (!interstitialAd.isLoaded()) {
                final AdRequest req = buildAdRequest();
                // The listener is set before loadAd so that the load's outcome reaches it.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Cleared first, so that isLoaded and showInterstitial report nothing to
                        // show once the ad is gone.
                        interstitialAd = null;
                        // This is the context stored by showInterstitial. It is null if the audio
                        // setup there was undone because no AudioService was found, and in that
                        // case the resume step is skipped.
                        Context context = InterstitialHelperBase.showingContext;
                        if (context != null && InterstitialHelperBase.audioServiceExists) {
                            InterstitialHelperBase.unregisterAudioReceiver();
                            // resume the audio that was paused for the ad
                            if (InterstitialHelperBase.pausedAudioItem != null) {
                                // Asks AudioService to resume the recorded item. The item is
                                // cleared afterwards, so a later close cannot resume it a second
                                // time.
                                Intent intent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY_IF_PAUSED",
                                        null, context, AudioService.class);
                                intent.putExtra("com.mivorio.dev836041.app1047480.extra.AUDIO_ITEM",
                                        InterstitialHelperBase.pausedAudioItem);
                                context.startService(intent);
                                InterstitialHelperBase.pausedAudioItem = null;
                            } else {
                                // No item was recorded as paused, so stop waiting for the pause
                                // reply.
                                InterstitialHelperBase.awaitingAudioPause = false;
                            }
                        }
                        // Cleared only after the audio steps above, which need it, and before
                        // onDismiss runs.
                        InterstitialHelperBase.showingContext = null;
                        onDismiss();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        interstitialAd = null;
                        // With the field null, isLoaded stays false and the base class is told
                        // through onLoadFailed.
                        onLoadFailed();
                    }
                });

                // Loading happens asynchronously, and true is returned as soon as the request is
                // sent, before the outcome is known.
                interstitialAd.loadAd(req);
            }

            return true;
        }

        return false;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {

        // Unless an ad exists and has finished loading, nothing is set up and false is returned.
        boolean result = interstitialAd != null && interstitialAd.isLoaded();
        if (result) {
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(activity);
            InterstitialHelperBase.showingContext = activity;
            // The receiver is registered before the pause request goes out, so it is already
            // listening when the service replies.
            InterstitialHelperBase.registerAudioReceiver();
            InterstitialHelperBase.awaitingAudioPause = true;
            // pause any playing audio while the ad is shown
            InterstitialHelperBase.audioServiceExists = activity.startService(new Intent("com.mivorio.dev836041.app1047480.audio.action.PAUSE_IF_PLAYING",
                    null, activity, AudioService.class)) != null;
            // startService returns null when no matching service exists. The listening state set
            // up above is then undone.
            if (!InterstitialHelperBase.audioServiceExists) {
                Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                InterstitialHelperBase.showingContext = null;
                InterstitialHelperBase.awaitingAudioPause = false;
                InterstitialHelperBase.unregisterAudioReceiver();
            }
            // The ad is shown whether or not the audio could be paused.
            interstitialAd.show();
        }

        return result;
    }

    @Override
    protected boolean isLoaded() {
        return null != interstitialAd && interstitialAd.isLoaded();
    }

    @Override
    protected void reset() {
        // Reset and release both only drop the reference; the next loadInterstitial builds a fresh
        // ad.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    protected void release() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
