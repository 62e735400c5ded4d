package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base of the interstitial helpers. A helper that shows an ad keeps the Runnable that was waiting
 * for it and runs it once the ad is dismissed; the audio fields let a helper pause the app's
 * audio while the ad is on screen and resume it afterwards.
 */
public abstract class InterstitialHelperBase {
    /**
     * These fields are static, so every helper shares one audio state and one receiver.
     */
    static Context showingContext;
    static boolean audioServiceExists;
    static boolean awaitingAudioPause;
    static AudioItem pausedAudioItem;
    static LocalBroadcastManager broadcastManager;

    private static boolean audioReceiverRegistered;

    /** Remembers the item AudioService paused for the ad. */
    static final BroadcastReceiver audioServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first Paused state after awaitingAudioPause is set is kept; later pauses
            // are ignored until it is set again.
            if (awaitingAudioPause && AudioService.PlaybackState.Paused.name().equals(intent.getStringExtra(AudioService.EXTRA_STATE))) {
                pausedAudioItem = intent.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM);
                awaitingAudioPause = false;
            }
        }
    };

    private Runnable pendingRunnable;

    protected InterstitialHelperBase() {
    }

    protected abstract int getAdType();

    protected abstract boolean isSupported();

    protected abstract boolean isLoaded();

    /** Requests an ad; returns true if a request was made. */
    protected abstract boolean loadInterstitial(@Nullable Activity activity);

    /** Shows a loaded ad; returns true if it is shown. */
    protected abstract boolean showInterstitial(Activity activity);

    /** Drops the ad. */
    protected abstract void reset();

    protected void release() {
    }

    static void registerAudioReceiver() {
        // This needs broadcastManager first. Otherwise nothing is registered, and the flag stays
        // false so a later call can try again.
        if (!audioReceiverRegistered && broadcastManager != null) {
            IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastManager.registerReceiver(audioServiceReceiver, filter);
            audioReceiverRegistered = true;
        }
    }

    static void unregisterAudioReceiver() {
        if (audioReceiverRegistered && broadcastManager != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
        }
        // The flag is cleared even when no manager could unregister the receiver.
        audioReceiverRegistered = false;
    }

    /**
     * Shows a loaded ad and keeps the runnable until it is dismissed; without a loaded ad the
     * runnable runs at once and an ad is requested for the next time.
     *
     * @return true if an ad is shown
     */
    boolean runWithInterstitial(Activity activity, Runnable runnable) {
        if (isSupported() && isLoaded()) {
            // Stored before showing so that onDismiss or onLoadFailed finds it. It is cleared
            // again if the show fails, so it does not also run later.
            pendingRunnable = runnable;
            if (showInterstitial(activity)) {
                return true;
            }
            pendingRunnable = null;
        }
        // On this path the runnable runs now; it runs exactly once, either here or through
        // runPending.
        runnable.run();
        if (isSupported()) {
            loadInterstitial(activity);
        }
        return false;
    }

    /** The ad was closed: the runnable that waited for it runs now. */
    protected void onDismiss() {
        runPending();
    }

    /** The ad could not be loaded: nothing waits for it. */
    protected void onLoadFailed() {
        // A failed load also releases the waiting runnable, so the action is not lost.
        runPending();
    }

    private void runPending() {
        // Cleared before running, so a repeated callback cannot run it twice.
        Runnable runnable = pendingRunnable;
        pendingRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
