/*
 * Drives the playlist manager services of the podcast and radio screens directly, calling
 * onHandleIntent on a created service, and checks the local broadcast each answers with. setUp
 * resets the LocalBroadcastManager singleton, starts a LocalServer and registers one receiver for
 * every outcome action of both managers, collecting intents into received. handle swaps a
 * Resources wrapper into the service so the fake array ids 1 to 4 resolve to the test's track
 * lists, and returns the last broadcast. Tests that expand first seed the manager's static current
 * playlist, because expanding keeps what the seed carries.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are built as prefix + "action." + name and broadcasts as prefix + "broadcast." +
     * name.
     */
    private static final String PODCAST = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.";
    private static final String RADIO = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.";
    /**
     * Extras use one shared prefix for both managers.
     */
    private static final String EXTRA = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.";
    /**
     * Written by the save after expanding and read back by LOAD in the first test.
     */
    private static final String FILE = "Podcast_1579447134_2f2f76515f_playlist.json";

    private LocalServer server;
    /**
     * Broadcasts in arrival order; handle clears it just before the handled intent, so the cancel
     * test can count what that intent alone produced.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    /** The track arrays the EXPAND intents name, by the ids 1 to 4. */
    private final Map<Integer, String[]> arrays = new HashMap<Integer, String[]>();

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager is a process singleton: drop the receivers of earlier tests
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new LocalServer();
        IntentFilter filter = new IntentFilter();
        // Each manager has five outcome actions, so whichever manager answers is heard.
        for (String prefix : new String[]{PODCAST, RADIO}) {
            for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(prefix + "broadcast." + name);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Runs the manager on the intent as its worker thread would, reading the test's arrays; the
     * earlier intents reach onStartCommand first.
     */
    private Intent handle(Class<? extends IntentService> manager, Intent intent, Intent... earlier) {
        // create() runs onCreate only; the handled intent is passed straight to onHandleIntent
        // below rather than through the service's worker.
        IntentService service = Robolectric.buildService(manager).create().get();
        final Resources base = service.getResources();
        // Answers the test's array ids from arrays and passes every other id to the real
        // resources, sharing their assets, metrics and configuration.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return arrays.containsKey(id) ? arrays.get(id) : base.getStringArray(id);
            }
        };
        // Replacing ContextWrapper's base context field mBase makes the service's getResources()
        // return the wrapper for the code run below.
        ReflectionHelpers.setField(service, "mBase", new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        // Earlier intents pass only through onStartCommand, so whatever state it sets from them is
        // in place before the handled intent runs.
        for (Intent start : earlier) {
            service.onStartCommand(start, 0, 1);
        }
        // LocalBroadcastManager's sendBroadcast delivers via the main looper, so the idle below is
        // what fills received.
        received.clear();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast is the outcome; none at all ends in an IndexOutOfBoundsException.
        return received.get(received.size() - 1);
    }

    private static Intent expand(Class<?> manager, String prefix) {
        // The four resource-id extras name the fake ids in arrays. Filename is empty and saving is
        // off by default, and callers override either with a later putExtra.
        return new Intent(prefix + "action.EXPAND", null, RuntimeEnvironment.getApplication(), manager)
                .putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
                .putExtra(EXTRA + "FILENAME", "").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", false);
    }

    /**
     * One track: its file or URL, title, description and a type name (PODCAST, STREAM_PLAYLIST or
     * PLAYLIST in these tests).
     */
    private void tracks(String file, String type) {
        arrays.put(1, new String[]{file});
        arrays.put(2, new String[]{"Entry"});
        arrays.put(3, new String[]{"About"});
        arrays.put(4, new String[]{type});
    }

    private static Playlist seed(String id) {
        // The seed carries a folder, manual order and the episode screen class, which expansion is
        // expected to keep.
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(id, "");
        seed.folder = "Podcast_1579447134_2f2f76515f/podcast_playlist_8";
        seed.orderMode = Playlist.OrderMode.MANUAL;
        seed.activityClassName = EPISODE_SCREEN;
        return seed.build();
    }

    private static final String EPISODE_SCREEN =
            "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f_Episode";

    /**
     * Four items, one of them without an enclosure; only the first has a duration (1:02) and only
     * the last has a description.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
            + "<channel><title>Harbour Talk</title><itunes:author>Ann Lee</itunes:author>"
            + "<item><title>One</title><pubDate>Mon, 05 Jan 2026 10:00:00 +0000</pubDate><enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\"/><itunes:duration>1:02</itunes:duration></item>"
            + "<item><title>Two</title><pubDate>Tue, 06 Jan 2026 10:00:00 +0000</pubDate><enclosure url=\"http://127.0.0.1/2.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Notes only</title></item>"
            + "<item><title>Three</title><pubDate>Wed, 07 Jan 2026 10:00:00 +0000</pubDate><description>Third</description><enclosure url=\"http://127.0.0.1/3.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    @Test
    public void aFeedExpandsIntoItsEpisodesAndIsSavedAndLoadedBack() {
        tracks(server.put("/podcast.xml", "application/rss+xml", FEED), "PODCAST");
        String id = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f";
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(seed(id));
        Intent expanded = handle(Podcast_1579447134_2f2f76515f_PlaylistManager.class,
                expand(Podcast_1579447134_2f2f76515f_PlaylistManager.class, PODCAST)
                        .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        // With saving on, the final broadcast is PLAYLIST_SAVED rather than PLAYLIST_EXPANDED.
        assertEquals(PODCAST + "broadcast.PLAYLIST_SAVED", expanded.getAction());
        Playlist playlist = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
        assertEquals(id, playlist.id);
        // Three, not four: the item with no enclosure is left out.
        assertEquals(3, playlist.size());
        AudioItem first = playlist.getItem(0);
        assertEquals("One", first.title);
        assertEquals("http://127.0.0.1/1.mp3", first.uri);
        assertEquals("Mon, 05 Jan 2026 10:00:00 +0000", first.date);
        // 1:02 read as minutes and seconds is 62 seconds.
        assertEquals(62, first.duration);
        // The channel title and author are copied onto each item as album and artist.
        assertEquals("Harbour Talk", first.album);
        assertEquals("Ann Lee", first.artist);
        // Index 2 is the third item that has an enclosure, so its description comes from the
        // fourth item element.
        assertEquals("Third", playlist.getItem(2).description);
        // what the screen set on its seed stays
        assertEquals(Playlist.OrderMode.MANUAL, playlist.orderMode);
        assertEquals(EPISODE_SCREEN, playlist.activityClassName);
        assertEquals(PlaylistStatus.SAVED, Podcast_1579447134_2f2f76515f_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));

        // Clearing the current playlist shows that LOAD's result comes from the file written
        // above.
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(null);
        Intent loaded = handle(Podcast_1579447134_2f2f76515f_PlaylistManager.class,
                new Intent(PODCAST + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(PODCAST + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        Playlist again = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, again.size());
        assertEquals("Three", again.getItem(2).title);
        assertEquals(EPISODE_SCREEN, again.activityClassName);
    }

    @Test
    public void aStaleOrMissingFileIsNotLoaded() throws Exception {
        Playlist.PlaylistExpander old = new Playlist.PlaylistExpander("old", "");
        Playlist playlist = old.build();
        // Two days old against a one-day limit (86400000 ms) below, so the load is refused as
        // STALE.
        playlist.timestamp = System.currentTimeMillis() - 2 * 86400000L;
        // Written directly through PlaylistLoader, without a manager, under the name the loads
        // use.
        new Playlist.PlaylistLoader(playlist).write(RuntimeEnvironment.getApplication(), "old.json");

        Intent stale = handle(Radio264557_PlaylistManager.class, new Intent(RADIO + "action.LOAD")
                .putExtra(EXTRA + "FILENAME", "old.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
        assertEquals(RADIO + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

        // without a max age it loads
        Intent loaded = handle(Radio264557_PlaylistManager.class, Radio264557_PlaylistManager.createLoadIntent(
                RuntimeEnvironment.getApplication(), "old.json"));
        assertEquals(RADIO + "broadcast.PLAYLIST_LOADED", loaded.getAction());

        // A file never written gives NOT_FOUND.
        Intent missing = handle(Podcast_1579447134_2f2f76515f_PlaylistManager.class,
                new Intent(PODCAST + "action.LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
        assertEquals(PODCAST + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void plsAndM3uLinksExpandIntoOneItemPerStream() {
        Radio264557_PlaylistManager.setCurrentPlaylist(seed("radio"));
        // Entry 1 has a Title1 and entry 2 has no title line, so it takes the track title Entry
        // from arrays; no Length2 line is given.
        tracks(server.put("/station.pls", "audio/x-scpls",
                "[playlist]\nNumberOfEntries=2\nFile1=http://127.0.0.1:1/a\nTitle1=Main\nFile2=http://127.0.0.1:1/b\nLength1=-1\n"), "STREAM_PLAYLIST");
        Intent expanded = handle(Radio264557_PlaylistManager.class, expand(Radio264557_PlaylistManager.class, RADIO));
        assertEquals(RADIO + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        Playlist pls = Radio264557_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, pls.size());
        assertEquals("Main", pls.getItem(0).title);
        assertEquals("Entry", pls.getItem(1).title);
        // The second entry, with no length line, is expected to count as a live stream.
        assertTrue(pls.getItem(1).isLiveStream());

        // EXTINF gives the next URL a title, Song; the blank line yields no item, and the second
        // URL without EXTINF still becomes one.
        tracks(server.put("/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:120,Song\nhttp://127.0.0.1:1/s.mp3\n\nhttp://127.0.0.1:1/t.mp3\n"), "PLAYLIST");
        handle(Radio264557_PlaylistManager.class, expand(Radio264557_PlaylistManager.class, RADIO));
        Playlist m3u = Radio264557_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, m3u.size());
        assertEquals("Song", m3u.getItem(0).title);
        assertEquals("http://127.0.0.1:1/t.mp3", m3u.getItem(1).uri);
        // An item read from an m3u URL counts as remote.
        assertTrue(m3u.getItem(1).isRemote());
    }

    @Test
    public void aFeedThatCannotBeFetchedEndsInErrorExpanding() {
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(seed("p"));
        // url() with no put, so the server answers 404 and the fetch fails.
        tracks(server.url("/missing.xml"), "PODCAST");
        Intent error = handle(Podcast_1579447134_2f2f76515f_PlaylistManager.class,
                expand(Podcast_1579447134_2f2f76515f_PlaylistManager.class, PODCAST));
        assertEquals(PODCAST + "broadcast.ERROR", error.getAction());
        assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
        // The error names the seed's id, and the current playlist is kept rather than cleared.
        assertEquals("p", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertNotNull(Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void anExpandAfterACancelEndsCancelledWithOneError() {
        tracks(server.put("/podcast.xml", "application/rss+xml", FEED), "PODCAST");
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(seed("p"));
        // CANCEL reaches onStartCommand first, so the EXPAND must end cancelled with exactly one
        // broadcast.
        Intent podcast = handle(Podcast_1579447134_2f2f76515f_PlaylistManager.class,
                expand(Podcast_1579447134_2f2f76515f_PlaylistManager.class, PODCAST), new Intent(PODCAST + "action.CANCEL"));
        assertEquals(1, received.size());
        assertEquals("CANCELLED_EXPANDING", podcast.getStringExtra(EXTRA + "STATUS"));

        Radio264557_PlaylistManager.setCurrentPlaylist(seed("radio"));
        // The radio manager must behave the same way as the podcast manager.
        Intent radio = handle(Radio264557_PlaylistManager.class, expand(Radio264557_PlaylistManager.class, RADIO),
                new Intent(RADIO + "action.CANCEL"));
        assertEquals(1, received.size());
        assertEquals("CANCELLED_EXPANDING", radio.getStringExtra(EXTRA + "STATUS"));
    }
}
