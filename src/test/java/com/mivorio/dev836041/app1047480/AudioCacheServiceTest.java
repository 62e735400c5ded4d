/*
 * Robolectric tests of AudioCacheService against a local HTTP server. They cover a download with
 * its status broadcasts and autoplay, errors for a 404 and for an HTML answer, a repeat request
 * for a cached file, cancelling mid-transfer, and deleting, merging, saving and reloading the
 * cache map. setUp resets the broadcast singleton, mounts shared storage, registers the shared
 * cache file, and records every cache broadcast in received. run() plays Android's part: it builds
 * each worker service the cache started and runs its intent synchronously, so results can be
 * checked right after.
 */
package com.mivorio.dev836041.app1047480;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Extra names are this prefix plus a name such as FILE, STATUS or TO_PATH.
     */
    private static final String EXTRA = "com.mivorio.dev836041.app1047480.extra.";
    /**
     * Served as the audio body; its length is the size a finished download must have on disk.
     */
    private static final String AUDIO = "ID3-and-some-audio-bytes";
    private LocalServer server;
    private AudioCacheService cache;
    /**
     * Every broadcast that matched the filter, in arrival order; statuses() and last() read from
     * it.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    /** Services the cache started that are not its workers. */
    private final List<Intent> others = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager is a process singleton: drop the receivers of earlier tests
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new LocalServer();
        // a device with its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered before any service starts; deleteSaveLoadAndMerge registers it again before
        // its fresh load.
        AudioCacheService.registerMap("audio_cache.dat", null);
        IntentFilter filter = new IntentFilter();
        // One action per cache event. A broadcast with any other action is not recorded.
        for (String name : new String[]{"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DOWNLOADING", "ERROR", "DELETED", "LOADED", "SAVED"}) {
            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast." + name);
        }
        // All of an intent's categories must be in the filter, so a broadcast that carries DEFAULT
        // matches only a filter that lists it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        cache = start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A cache service on the shared cache file, as the screens set it up. */
    private AudioCacheService start() {
        // Only created, not started. The work that setCurrentFile starts runs in run() below.
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.setCurrentFile("audio_cache.dat");
        run();
        return service;
    }

    /** Runs the worker services the cache started, as Android would, until none is left. */
    private void run() {
        // Idle first, so that posted main-thread work has started its services before the loop
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component, or addressed to the cache itself, are skipped, since
            // the test already holds that instance.
            if (next.getComponent() == null || next.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                // Targets that are not IntentServices are kept, not run. In the first test the
                // autoplay intent to AudioService lands here.
                if (!android.app.IntentService.class.isAssignableFrom(type)) {
                    others.add(next);
                    continue;
                }
                Service worker = Robolectric.buildService(type, next).create().get();
                // A cancel request goes through onStartCommand, as a running service would receive
                // it. Other requests call onHandleIntent directly, so their work ends before the
                // loop goes on.
                if (worker instanceof FileDownloader && FileDownloader.ACTION_CANCEL.equals(next.getAction())) {
                    worker.onStartCommand(next, 0, 1);
                } else {
                    // Called through reflection because onHandleIntent is protected.
                    ReflectionHelpers.callInstanceMethod(worker, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next));
                }
            } catch (ClassNotFoundException e) {
                // A component class that cannot be loaded fails the test.
                throw new AssertionError(e);
            }
            // Delivers the broadcasts and any further service starts the worker posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> statuses(String uri) {
        List<String> list = new ArrayList<String>();
        for (Intent intent : received) {
            // Keeps only this URI's STATUS_CHANGE broadcasts, in order, e.g. [QUEUED, DOWNLOADING,
            // DOWNLOADED].
            if (intent.getAction().endsWith("STATUS_CHANGE") && uri.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                list.add(intent.getStringExtra(EXTRA + "STATUS"));
            }
        }
        return list;
    }

    private Intent last(String action) {
        // The latest match wins, and the result is null when none came.
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().endsWith("broadcast." + action)) {
                found = intent;
            }
        }
        return found;
    }

    /** Waits for the cache's file deletions, which run off the main thread. */
    private static void awaitDeleted(File file) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds. It then waits 50 ms more and runs
        // main-thread work, so what the deletion posted is delivered.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsIntoTheCacheAndAutoplays() {
        String uri = server.put("/episode1.mp3", "audio/mpeg", AUDIO);
        Intent play = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY", null,
                RuntimeEnvironment.getApplication(), AudioService.class);
        // The cache starts this intent when the download ends; run() puts it in others, as it is
        // not an IntentService.
        PendingIntent autoplay = PendingIntent.getService(RuntimeEnvironment.getApplication(), 7, play, 0);
        assertTrue(cache.download(uri, false, true, autoplay));
        run();
        // Checks the whole status sequence, not only the last status.
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED]", statuses(uri).toString());
        assertTrue(cache.isCached(uri));
        File file = new File(cache.getFilePath(uri));
        assertTrue(file.getPath().startsWith(cache.getCacheDirectory()));
        assertEquals(AUDIO.length(), file.length());
        assertEquals(file.getPath(), last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));
        // The autoplay request reached AudioService and was kept, not run.
        assertEquals(play.getAction(), others.get(0).getAction());
        // the notification went with the last download
        assertTrue(shadowOf(cache).isForegroundStopped());

        // with the cache on, AudioService plays the downloaded copy
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        player.setCacheEnabled(true);
        Playlist.PlaylistExpander episodes = new Playlist.PlaylistExpander("episodes", "");
        episodes.expand(new String[]{uri}, new String[]{"One"}, new String[]{""}, new String[]{"FILE"});
        player.setPlaylist(episodes.build());
        player.onStartCommand(new Intent(player.getPlayAction()).putExtra(EXTRA + "TRACK_INDEX", 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Local playback shows the player took the cached file, not the server URL.
        assertTrue(player.isPlayingLocal());
    }

    @Test
    public void aMissingFileOrAWebPageEndsInErrorWithNoFile() {
        String missing = server.url("/gone.mp3");
        cache.download(missing, false, false, null);
        run();
        // Only the last status is checked, since the statuses before it may vary.
        assertEquals("ERROR", statuses(missing).get(statuses(missing).size() - 1));
        assertTrue(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertFalse(new File(cache.getFilePath(missing)).exists());

        // The server answers this .mp3 with text/html. The error message names that type, and
        // neither the file nor its ".part" partial stays behind.
        String page = server.put("/page.mp3", "text/html; charset=utf-8", "<html></html>");
        cache.download(page, false, false, null);
        run();
        assertTrue(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertFalse(new File(cache.getFilePath(page)).exists());
        assertFalse(new File(cache.getFilePath(page) + ".part").exists());
        assertFalse(cache.isCached(page));
    }

    @Test
    public void anAlreadyCachedFileLeavesNoNotificationBehind() {
        String uri = server.put("/episode2.mp3", "audio/mpeg", AUDIO);
        cache.download(uri, false, false, null);
        run();
        // A second request returns true at once. Only main-thread work is run, with no worker. It
        // must still bring activeDownloads back to 0 and stop the foreground notification.
        assertTrue(cache.download(uri, false, false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(last("ALREADY_IN_CACHE"));
        assertEquals(0, (int) ReflectionHelpers.getField(cache, "activeDownloads"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cancellingARunningDownloadLeavesNoPartialFile() throws Exception {
        // sent opens once the first 100000 bytes are flushed. release lets the handler write the
        // rest, and the handler waits at most 5 s for it.
        final CountDownLatch sent = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/long.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Declares 400000 bytes but sends 100000 before pausing, so the download is still in
            // progress when it is cancelled.
            exchange.sendResponseHeaders(200, 400000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100000]);
                out.flush();
                sent.countDown();
                release.await(5, TimeUnit.SECONDS);
                out.write(new byte[300000]);
            } catch (Exception e) {
                // the client went away
            }
        });
        slow.start();
        try {
            final String uri = "http://127.0.0.1:" + slow.getAddress().getPort() + "/long.mp3";
            cache.download(uri, false, false, null);
            // The first service the cache started is the download request. It is built by hand,
            // not through run(), so it can run on its own thread.
            final Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            final FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
            // The worker blocks in onHandleIntent on its own thread while the test cancels from
            // this one.
            Thread worker = new Thread(() -> downloader.onHandleIntent(request));
            worker.start();
            assertTrue(sent.await(5, TimeUnit.SECONDS));
            cache.cancelDownload(uri);
            // cancelDownload starts a cancel request, which is handed to the same downloader
            // instance the worker is using.
            Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            downloader.onStartCommand(cancel, 0, 2);
            // Lets the server write again, so the worker's read does not wait out the server's
            // timeout.
            release.countDown();
            worker.join(10000);
            // Delivers whatever the cancelled worker posted, including its last status.
            run();
            List<String> list = statuses(uri);
            assertEquals("CANCELLED", list.get(list.size() - 1));
            assertFalse(new File(cache.getFilePath(uri)).exists());
            assertFalse(new File(cache.getFilePath(uri) + ".part").exists());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void deleteSaveLoadAndMerge() throws Exception {
        String uri = server.put("/episode3.mp3", "audio/mpeg", AUDIO);
        cache.download(uri, false, false, null);
        run();
        File file = new File(cache.getFilePath(uri));
        // Returns at once; the file itself is removed off the main thread, so the test waits for
        // it.
        assertTrue(cache.deleteCacheFile(uri));
        awaitDeleted(file);
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        assertEquals(uri, last("DELETED").getStringExtra(EXTRA + "FROM_URI"));

        // a screen's old cache file is merged in and deleted
        AudioCacheMap old = new AudioCacheMap(16, null);
        old.setProgressAndStatus("http://127.0.0.1/old.mp3", 5000, CacheItem.CacheStatus.STOPPED);
        old.write(RuntimeEnvironment.getApplication(), "Podcast_1579447134_2f2f76515f_cache.dat");
        File oldFile = RuntimeEnvironment.getApplication().getFileStreamPath("Podcast_1579447134_2f2f76515f_cache.dat");
        // Merges that map into the shared one; the old file is then deleted.
        cache.loadAndMerge("Podcast_1579447134_2f2f76515f_cache.dat");
        run();
        awaitDeleted(oldFile);
        assertFalse(oldFile.exists());
        assertEquals(5000, cache.getProgress("http://127.0.0.1/old.mp3"));

        // positions and statuses survive a save and a fresh load
        cache.setProgressAndStatus(uri, 42000, CacheItem.CacheStatus.PAUSED);
        // The SAVED broadcast carries the name of the file written.
        AudioCacheService.saveCacheIfChanged(RuntimeEnvironment.getApplication(), cache);
        run();
        assertEquals("audio_cache.dat", last("SAVED").getStringExtra(EXTRA + "FILENAME"));
        // Registering again and starting a new service loads from the file, as after a restart.
        // Both the saved entry and the merged one must come back.
        AudioCacheService.registerMap("audio_cache.dat", null);
        AudioCacheService fresh = start();
        assertEquals(42000, fresh.getProgress(uri));
        assertEquals(CacheItem.CacheStatus.PAUSED, fresh.getStatus(uri));
        assertEquals(5000, fresh.getProgress("http://127.0.0.1/old.mp3"));
    }
}
