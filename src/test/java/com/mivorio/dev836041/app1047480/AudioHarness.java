/*
 * Stands in for Android so the audio screens can run in a Robolectric test. The constructor resets
 * the shared broadcast state and the cache map, and gives every media source a fake two-minute
 * length. It then creates one AudioService and one AudioCacheService and registers their binders,
 * so each bind returns these same instances. pump idles the main looper and drains started-service
 * intents, sending those for the two services to their onStartCommand and cancels to a fresh
 * FileDownloader. Every other intent runs as an IntentService through run, which points the
 * playlist manager at the test's feed URL and counts its expand actions in expansions.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android for the audio screens: the screens bind the one AudioService and
 * AudioCacheService, and every service they start is handed over as Android would. The podcast's
 * feed entry is served by the test's own server.
 */
class AudioHarness {
    final AudioService audio;
    final AudioCacheService cache;
    private final String feedUrl;
    /** How many times the playlist manager expanded the podcast. */
    int expansions;

    AudioHarness(String feedUrl) {
        this.feedUrl = feedUrl;
        // Clearing the LocalBroadcastManager singleton drops receivers that earlier tests in the
        // same process registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AudioCacheService.registerMap("audio_cache.dat", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaInfo takes a duration and a preparation delay: 120000 ms is two minutes, and the
        // delay of 0 lets prepare finish on the next looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binding by component returns this instance's binder, so the screens and the test share
        // one AudioService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), audio.onBind(new Intent()));
        // The cache binder is matched by intent, so only a bind with this START action and this
        // component resolves to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.START", null,
                        RuntimeEnvironment.getApplication(), AudioCacheService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class), cache.onBind(new Intent()));
    }

    /** Hands every started service its intent until none is left; cancels reach a downloader before its queue. */
    void pump() {
        // At most 50 rounds, so services that keep starting each other cannot loop forever; a
        // round that starts nothing returns early.
        for (int round = 0; round < 50; round++) {
            // Idle first so work posted to the main thread can start services before the queue is
            // drained.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = new ArrayList<Intent>();
            Intent next;
            // The whole queue is drained before dispatch, so intents started while these are
            // handled wait for the next round.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                started.add(next);
            }
            if (started.isEmpty()) {
                return;
            }
            List<Intent> queued = new ArrayList<Intent>();
            for (Intent intent : started) {
                String name = intent.getComponent().getClassName();
                if (name.equals(AudioService.class.getName())) {
                    audio.onStartCommand(intent, 0, 1);
                } else if (name.equals(AudioCacheService.class.getName())) {
                    cache.onStartCommand(intent, 0, 1);
                } else if (FileDownloader.ACTION_CANCEL.equals(intent.getAction())) {
                    Robolectric.buildService(FileDownloader.class).create().get().onStartCommand(intent, 0, 1);
                } else {
                    queued.add(intent);
                }
            }
            // Queued intents run only after the dispatch loop, so within one round every cancel is
            // delivered before any queued intent runs.
            for (Intent intent : queued) {
                run(intent);
            }
        }
    }

    /**
     * Builds a fresh instance of the intent's service class and calls its onHandleIntent on the
     * test thread instead of on a worker thread. Classes that are not IntentServices are skipped.
     * The final idle runs anything the service posted to the main thread.
     */
    private void run(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) {
                return;
            }
            Service service = Robolectric.buildService(type, intent).create().get();
            if (type == Podcast_1579447134_2f2f76515f_PlaylistManager.class) {
                if (intent.getAction().endsWith("action.EXPAND")) {
                    expansions++;
                }
                serveFeedFrom(service);
            }
            // onHandleIntent is protected, so it is reached by reflection.
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        } catch (ClassNotFoundException e) {
            // An intent naming a class that does not exist fails the test.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manager reads the podcast's files array with the feed at the test server. */
    private void serveFeedFrom(Service manager) {
        final Resources base = manager.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return id == R.array.Podcast_1579447134_2f2f76515f_track_files ? new String[]{feedUrl} : base.getStringArray(id);
            }
        };
        ReflectionHelpers.setField(manager, "mBase", new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }
}
