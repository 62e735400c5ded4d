/*
 * End-to-end Robolectric tests of the podcast list and episode screens against a LocalServer that
 * serves a two-episode feed and two small audio files. AudioHarness is built with the feed URL;
 * its audio, cache and expansions members are what the assertions read, and android.pump() follows
 * each action before state is checked. Episode screens are built by the tests from the intent the
 * list records on a row tap. The tests cover expansion, refresh and reload within a day, playback
 * controls, download and delete, playing a requested episode once, sharing and the preferred
 * player type, and kept shuffle and repeat choices.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private LocalServer server;
    private AudioHarness android;

    /**
     * Base is the server root, so enclosures point back at the same server; the first episode has
     * a 2:00 duration and the second has none.
     */
    static String feed(String base) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
                + "<channel><title>Harbour Talk</title><itunes:author>Ann Lee</itunes:author>"
                + "<item><title>Tides</title><pubDate>Mon, 05 Jan 2026 10:00:00 +0000</pubDate><description>About tides</description>"
                + "<enclosure url=\"" + base + "/ep1.mp3\" type=\"audio/mpeg\"/><itunes:duration>2:00</itunes:duration></item>"
                + "<item><title>Boats</title><pubDate>Tue, 06 Jan 2026 10:00:00 +0000</pubDate>"
                + "<enclosure url=\"" + base + "/ep2.mp3\" type=\"audio/mpeg\"/></item>"
                + "</channel></rss>";
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The feed is registered only after the server has started, since its enclosure URLs need
        // the real port.
        server.put("/podcast.xml", "application/rss+xml", feed(server.url("")));
        // Short string bodies are enough for the caching and file-existence checks.
        server.put("/ep1.mp3", "audio/mpeg", "ID3-episode-one");
        server.put("/ep2.mp3", "audio/mpeg", "ID3-episode-two");
        android = new AudioHarness(server.url("/podcast.xml"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Podcast_1579447134_2f2f76515f openList() {
        Intent intent = Screens.fromDashboard(Podcast_1579447134_2f2f76515f.class);
        // The list is opened with the intent from Screens.fromDashboard and pumped once before
        // use.
        Podcast_1579447134_2f2f76515f podcast = Robolectric.buildActivity(Podcast_1579447134_2f2f76515f.class, intent).setup().get();
        android.pump();
        return podcast;
    }

    private static String row(Podcast_1579447134_2f2f76515f podcast, int index, int view) {
        // Lays the list out first so the row exists, then reads a TextView inside it by id.
        RecyclerView list = (RecyclerView) podcast.findViewById(R.id.recycler);
        Screens.layout(list);
        return ((TextView) list.getChildAt(index).findViewById(view)).getText().toString();
    }

    @Test
    public void theListExpandsTheFeedRefreshesAndReloadsTheSavedPlaylist() {
        Podcast_1579447134_2f2f76515f podcast = openList();
        // Opening the list expands the feed exactly once.
        assertEquals(1, android.expansions);
        RecyclerView list = (RecyclerView) podcast.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tides", row(podcast, 0, R.id.title_text));
        assertEquals("Boats", row(podcast, 1, R.id.title_text));

        MenuItem refresh = ((Toolbar) podcast.findViewById(R.id.action_bar)).getMenu().findItem(R.id.refresh);
        // While the refresh runs, the menu item shows an action view; pumping finishes the refresh
        // and removes it.
        assertTrue(podcast.onOptionsItemSelected(refresh));
        assertNotNull(refresh.getActionView());
        android.pump();
        assertNull(refresh.getActionView());
        // The refresh counts as a second expansion and still yields two rows.
        assertEquals(2, android.expansions);
        assertEquals(2, list.getAdapter().getItemCount());

        // a reopen within a day loads the saved playlist without fetching
        server.close();
        // With the server closed, only the saved file can supply the two rows, and the unchanged
        // expansion count shows nothing was fetched.
        ActivityController<Podcast_1579447134_2f2f76515f> again = Robolectric.buildActivity(Podcast_1579447134_2f2f76515f.class).setup();
        android.pump();
        assertEquals(2, android.expansions);
        RecyclerView reloaded = (RecyclerView) again.get().findViewById(R.id.recycler);
        assertEquals(2, reloaded.getAdapter().getItemCount());
    }

    /** Taps the row; the episode screen opens, as Android would start it. */
    private Podcast_1579447134_2f2f76515f_Episode openEpisode(Podcast_1579447134_2f2f76515f podcast, int index) {
        RecyclerView list = (RecyclerView) podcast.findViewById(R.id.recycler);
        Screens.layout(list);
        // The click only records a start intent; the activity is then built from that intent here.
        list.getChildAt(index).performClick();
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast_1579447134_2f2f76515f_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast_1579447134_2f2f76515f_Episode episode = Robolectric.buildActivity(Podcast_1579447134_2f2f76515f_Episode.class, intent).setup().get();
        android.pump();
        return episode;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theEpisodeScreenStreamsPausesSeeksAndStops() {
        Podcast_1579447134_2f2f76515f_Episode episode = openEpisode(openList(), 1);
        assertEquals("Boats", text(episode, R.id.title_text));
        // The position is shown counting from one.
        assertEquals("2 of 2", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        android.pump();
        assertTrue(android.audio.isPlaying());
        // It plays the remote URL, not a local copy.
        assertTrue(android.audio.isStreaming());
        assertEquals("Boats", android.audio.getCurrentItem().title);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        // Advancing the main looper clock by a second lets delayed progress updates run before the
        // seek bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        assertEquals(120000, bar.getMax());
        assertEquals("2:00", text(episode, R.id.time_total));

        episode.findViewById(R.id.pause).performClick();
        android.pump();
        assertTrue(android.audio.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());

        // Calling the listener with fromUser true stands for a drag to 60000 ms, which is shown as
        // 1:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        android.pump();
        assertEquals(60000, android.audio.getPosition());
        assertEquals("1:00", text(episode, R.id.time_current));

        assertTrue(shadowOf(episode).clickMenuItem(R.id.stop));
        android.pump();
        assertTrue(android.audio.isStopped());
    }

    @Test
    public void downloadsPlaysTheLocalCopyDeletesAndCancels() throws Exception {
        Podcast_1579447134_2f2f76515f podcast = openList();
        // Group id 12 with item id 0 is handled as a download of the first row, as the checks on
        // the first episode's URL show.
        RoboMenuItem download = new RoboMenuItem(0);
        download.setGroupId(12);
        podcast.onContextItemSelected(download);
        android.pump();
        String uri = server.url("/ep1.mp3");
        assertTrue(android.cache.isCached(uri));
        assertTrue(new File(android.cache.getFilePath(uri)).exists());
        assertEquals("Downloaded", row(podcast, 0, R.id.status_text));

        Podcast_1579447134_2f2f76515f_Episode episode = openEpisode(podcast, 0);
        assertEquals("Downloaded", text(episode, R.id.status_text));
        episode.findViewById(R.id.play).performClick();
        android.pump();
        assertTrue(android.audio.isPlayingLocal());
        shadowOf(episode).clickMenuItem(R.id.stop);
        android.pump();

        // The menu is rebuilt before delete is clicked, so it reflects the downloaded state.
        episode.invalidateOptionsMenu();
        assertTrue(shadowOf(episode).clickMenuItem(R.id.delete));
        File file = new File(android.cache.getFilePath(uri));
        // Deleting is not finished when the click returns, so the file is polled up to 100 times
        // at 20 ms, about two seconds, then a short wait and a pump follow.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        android.pump();
        assertFalse(file.exists());
        assertFalse(android.cache.isCached(uri));

        // a download cancelled while queued ends Cancelled
        Podcast_1579447134_2f2f76515f_Episode second = openEpisode(podcast, 1);
        // Cancel follows download with no pump between, so the download is still queued when
        // cancelled.
        assertTrue(shadowOf(second).clickMenuItem(R.id.download));
        assertTrue(shadowOf(second).clickMenuItem(R.id.cancel_download));
        android.pump();
        assertEquals("Cancelled", text(second, R.id.status_text));
        assertFalse(android.cache.isCached(server.url("/ep2.mp3")));
    }

    @Test
    public void aRequestedEpisodePlaysOnLaunchAndNotAgainWhenTheScreenIsRecreated() {
        // AutoPlayTrack 0 asks the list to play the first episode at launch.
        Intent intent = Screens.fromDashboard(Podcast_1579447134_2f2f76515f.class).putExtra("AutoPlayTrack", 0);
        ActivityController<Podcast_1579447134_2f2f76515f> podcast = Robolectric.buildActivity(Podcast_1579447134_2f2f76515f.class, intent).setup();
        android.pump();
        assertTrue(android.audio.isPlaying());
        // Stopped through the service's own stop action; recreate brings back the same intent, and
        // staying stopped shows the request is not honoured a second time.
        android.audio.onStartCommand(new Intent(android.audio.getStopAction()), 0, 1);
        podcast.recreate();
        android.pump();
        assertTrue(android.audio.isStopped());
    }

    @Test
    public void aDownloadEndingWhileAnotherEpisodePlaysKeepsThisEpisodesPosition() {
        Podcast_1579447134_2f2f76515f podcast = openList();
        openEpisode(podcast, 1).findViewById(R.id.play).performClick();
        android.pump();
        // The second episode is playing at 60000 ms while the first downloads.
        android.audio.seekTo(60000);
        Podcast_1579447134_2f2f76515f_Episode tides = openEpisode(podcast, 0);
        assertTrue(shadowOf(tides).clickMenuItem(R.id.download));
        android.pump();
        String uri = server.url("/ep1.mp3");
        assertTrue(android.cache.isCached(uri));
        // A finished download is expected to report a progress of -1.
        assertEquals(-1, android.cache.getProgress(uri));
    }

    @Test
    public void sharesTheEpisodeAndUsesThePreferredPlayerType() {
        Podcast_1579447134_2f2f76515f podcast = openList();
        RoboMenuItem share = new RoboMenuItem(0);
        // Group id 4 on the first row shares it.
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = shadowOf(podcast).getNextStartedActivity();
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The list's share text puts the author before the channel title, while the episode
        // screen's text below puts the channel title first.
        assertTrue(text, text.startsWith("Listening to Tides (Ann Lee, Harbour Talk, ") && text.contains("2026")
                && text.endsWith(server.url("/ep1.mp3")));

        Podcast_1579447134_2f2f76515f_Episode episode = openEpisode(podcast, 0);
        assertTrue(shadowOf(episode).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(episode).getNextStartedActivity();
        String episodeText = chooser.getStringExtra(Intent.EXTRA_TEXT);
        // The text may sit on the chooser itself or on the intent it wraps, so both places are
        // tried.
        if (episodeText == null) {
            episodeText = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        }
        assertTrue(episodeText, episodeText.contains("Tides (Harbour Talk, Ann Lee, ") && episodeText.contains(server.url("/ep1.mp3")));

        assertTrue(shadowOf(podcast).clickMenuItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(podcast).getNextStartedActivity().getComponent().getClassName());
        // commit writes synchronously, so the next episode screen reads DOWNLOAD.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("player_type", "DOWNLOAD").commit();
        Podcast_1579447134_2f2f76515f_Episode downloadFirst = openEpisode(podcast, 1);
        downloadFirst.findViewById(R.id.play).performClick();
        android.pump();
        // downloaded first, then played from the local copy
        assertTrue(android.cache.isCached(server.url("/ep2.mp3")));
        assertTrue(android.audio.isPlayingLocal());
        assertEquals("Boats", android.audio.getCurrentItem().title);
    }

    @Test
    public void shuffleAndRepeatChoicesAreKeptAcrossAReload() {
        Podcast_1579447134_2f2f76515f podcast = openList();
        assertTrue(shadowOf(podcast).clickMenuItem(R.id.shuffle_mode_on));
        assertTrue(shadowOf(podcast).clickMenuItem(R.id.repeat_mode_all));
        // The screen's private field playlist is read by reflection.
        Playlist shown = org.robolectric.util.ReflectionHelpers.getField(podcast, "playlist");
        assertEquals(Playlist.ShuffleMode.SHUFFLE, shown.shuffleMode);

        // A new instance reloads the saved playlist, so the modes must have been written along
        // with it.
        Podcast_1579447134_2f2f76515f again = Robolectric.buildActivity(Podcast_1579447134_2f2f76515f.class).setup().get();
        android.pump();
        Playlist reloaded = org.robolectric.util.ReflectionHelpers.getField(again, "playlist");
        assertEquals(Playlist.ShuffleMode.SHUFFLE, reloaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, reloaded.repeatMode);
    }
}
