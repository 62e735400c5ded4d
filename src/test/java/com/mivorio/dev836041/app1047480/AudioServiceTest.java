/*
 * Tests AudioService directly through onStartCommand, its public methods and the MediaPlayer
 * shadow. setUp resets the broadcast manager and gives each source a 60-second fake length. It
 * records the service's local broadcasts in received, binds the service and gives it a three-track
 * playlist A, B, C. send issues a command by action suffix and idles the looper so posted
 * broadcasts arrive; take reads one extra from the matching broadcasts and clears the list.
 * Because of that clearing, each check sees only what happened since the previous take.
 */
package com.mivorio.dev836041.app1047480;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Filled on the main looper by the receiver registered in setUp.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // LocalBroadcastManager is a process singleton: drop the receivers of earlier tests
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // A 60000 ms length with no preparation delay: prepare completes on the next idle, and the
        // seek to 30000 below lands inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"}) {
            filter.addAction("com.mivorio.dev836041.app1047480.broadcast." + name);
        }
        // With the default category added, broadcasts that carry it still match; intents with no
        // category match either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        service = Robolectric.buildService(AudioService.class).create().get();
        // bound as the screens bind it
        LocalBinder<?> binder = (LocalBinder<?>) service.onBind(new Intent("com.mivorio.dev836041.app1047480.audio.action.START")
                .putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2));
        // The binder holds the service it came from. PLAYER_TYPE 2, given here at bind time, is
        // what the state broadcasts are later expected to carry.
        assertSame(service, binder.serviceRef.get());
        // Playlist id "test" holds A, B and C at indexes 0 to 2, which the index and title checks
        // below rely on.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("test", "");
        expander.activityClassName = MainActivity.class.getName();
        expander.expand(new String[]{"http://127.0.0.1:1/a.mp3", "http://127.0.0.1:1/b.mp3", "http://127.0.0.1:1/c.mp3"},
                new String[]{"A", "B", "C"}, new String[]{"", "", ""}, new String[]{"FILE", "FILE", "FILE"});
        playlist = expander.build();
        service.setPlaylist(playlist);
    }

    /**
     * A negative index leaves TRACK_INDEX out, as PAUSE, NEXT and STOP are sent.
     */
    private void send(String action, int index) {
        Intent intent = new Intent("com.mivorio.dev836041.app1047480.audio.action." + action);
        if (index >= 0) {
            intent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values of one extra of the broadcasts with the action, in order, then forgets them. */
    private List<String> take(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : received) {
            if (intent.getAction().endsWith("broadcast." + action)) {
                values.add(String.valueOf(intent.getExtras().get("com.mivorio.dev836041.app1047480.extra." + extra)));
            }
        }
        received.clear();
        return values;
    }

    /**
     * The private player is read so tests can fire its completion and error callbacks themselves.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "player");
    }

    @Test
    public void playsPausesSeeksSkipsAndStops() {
        send("PLAY", 1);
        List<String> states = new ArrayList<String>();
        // Every state broadcast of the first play must carry item B (index 1) and the bound player
        // type 2. The states go Preparing then Playing because prepare completes on the idle in
        // send.
        for (Intent intent : received) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.STATE"));
                assertEquals("B", ((AudioItem) intent.getParcelableExtra("com.mivorio.dev836041.app1047480.extra.CURRENT_ITEM")).title);
                assertEquals(2, intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 0));
            }
        }
        assertEquals("[Preparing, Playing]", states.toString());
        // This take also clears the state broadcasts read by hand above.
        assertEquals("[1]", take("TRACK_CHANGED", "TRACK_INDEX").toString());
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        assertEquals("B", service.getNowPlayingText());
        assertEquals(AudioService.PlaybackState.Playing, playlist.state);
        // Playing moves the service into the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        send("PAUSE", -1);
        assertEquals("[Paused]", take("STATE_CHANGED", "STATE").toString());
        assertFalse(service.isPlaying());
        // Playing the paused index again is expected to give Playing only, without a new
        // Preparing.
        send("PLAY", 1);
        assertEquals("[Playing]", take("STATE_CHANGED", "STATE").toString());

        // seekTo bypasses send, so the looper is idled by hand before the position broadcast is
        // read.
        service.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[30000]", take("POSITION_CHANGED", "SEEK_POSITION").toString());
        assertEquals(30000, service.getPosition());

        // NEXT from index 1 moves to 2, track C.
        send("NEXT", -1);
        assertEquals("[2]", take("TRACK_CHANGED", "TRACK_INDEX").toString());
        assertEquals("C", service.getCurrentItem().title);

        // STOP must leave the foreground, leave no notification and fall back to the no_track
        // text.
        send("STOP", -1);
        assertEquals("[Stopped]", take("STATE_CHANGED", "STATE").toString());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(service.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void completionFollowsTheOrderAndRepeatModes() {
        // Starts on index 2, the last track, so completion runs past the end.
        send("PLAY", 2);
        received.clear();
        service.onCompletion(player());
        shadowOf(Looper.getMainLooper()).idle();
        // past the last track with repeat off: stop
        assertTrue(service.isStopped());
        assertEquals(-1, playlist.getCurrentIndex());

        // With repeat all, completing index 2 wraps round to index 0.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        send("PLAY", 2);
        received.clear();
        service.onCompletion(player());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", take("TRACK_CHANGED", "TRACK_INDEX").toString());
        assertTrue(service.isPlaying());

        // Repeat one replays the same track A; the Preparing state shows it is prepared again.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        service.onCompletion(player());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", service.getCurrentItem().title);
        assertEquals("[Preparing, Playing]", take("STATE_CHANGED", "STATE").toString());

        // MANUAL order goes on only with repeat all, and stops after each track with repeat off
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.orderMode = Playlist.OrderMode.MANUAL;
        received.clear();
        service.onCompletion(player());
        shadowOf(Looper.getMainLooper()).idle();
        // Under MANUAL with repeat all, completing index 0 moves on to index 1.
        assertEquals("[1]", take("TRACK_CHANGED", "TRACK_INDEX").toString());
        assertTrue(service.isPlaying());
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        service.onCompletion(player());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isStopped());
    }

    @Test
    public void aMediaErrorIsReported() {
        send("PLAY", 0);
        received.clear();
        // The extra code passed with the error must reach the broadcast message, and exactly one
        // ERROR broadcast is expected.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> errors = take("ERROR", "ERROR_MESSAGE");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("-1004"));
        assertTrue(service.isStopped());
    }

    @Test
    public void aPlayForAnotherPlaylistWaitsForItsManagerToLoadIt() throws Exception {
        Playlist.PlaylistExpander other = new Playlist.PlaylistExpander("other", "");
        other.expand(new String[]{"http://127.0.0.1:1/x.mp3"}, new String[]{"X"}, new String[]{""}, new String[]{"FILE"});
        // Writes the "other" playlist to other.json, the file the load intent names.
        new Playlist.PlaylistLoader(other.build()).write(RuntimeEnvironment.getApplication(), "other.json");
        Intent load = Radio264557_PlaylistManager.createLoadIntent(RuntimeEnvironment.getApplication(), "other.json");
        Intent play = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY")
                .putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", 0)
                .putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_ID", "other")
                .putExtra("com.mivorio.dev836041.app1047480.extra.TITLE", "Loading X")
                .putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_LOAD_INTENT",
                        android.app.PendingIntent.getService(RuntimeEnvironment.getApplication(), 0, load, 0));
        service.onStartCommand(play, 0, 1);
        assertEquals("Loading X", service.getNowPlayingText());
        // The PendingIntent is recorded by the shadow as a started service, which the test then
        // hands to the manager by hand.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(load.getAction(), sent.getAction());

        // the manager loads the playlist and hands it over
        Radio264557_PlaylistManager manager = Robolectric.buildService(Radio264557_PlaylistManager.class).create().get();
        ReflectionHelpers.callInstanceMethod(manager, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, sent));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other", service.getPlaylist().id);
        assertEquals("X", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        // Clearing the pending id shows the wait is over.
        assertNull(ReflectionHelpers.getField(service, "pendingPlaylistId"));
    }
}
