/*
 * Drives the radio screen end to end under Robolectric. The test creates one AudioService and
 * hands it to the screen whenever the screen binds, so assertions on that instance see every
 * command the screen sends. Screens are reached through the dashboard. After each user action,
 * deliver() passes queued start requests to that same service and runs the main looper, which must
 * happen before playback state or views are checked. A LocalServer serves status pages for the
 * track-info tests and is closed after every test.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private AudioService audio;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager keeps a static singleton, and clearing it makes each test create a
        // new one for its own application instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Every source the shadow media player opens reports a duration of 3600000 ms and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        server = new LocalServer();
        // the screen binds AudioService as Android would hand it over
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Binding to AudioService returns this test's instance's binder instead of creating
        // another service, so the screen and the test share one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), audio.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Hands the services the screen started to them, as Android would. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Robolectric only records startService calls, so this loop drains that queue. It runs
        // AudioService commands on the shared instance and drops requests for any other service.
        // It idles after each one, so work they post, including further starts, is done before the
        // caller checks anything.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(next.getComponent().getClassName())) {
                audio.onStartCommand(next, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the radio screen with the intent the dashboard builds, then delivers the service
     * starts it made during setup.
     */
    private Radio264557 open() {
        Intent intent = Screens.fromDashboard(Radio264557.class);
        Radio264557 radio = Robolectric.buildActivity(Radio264557.class, intent).setup().get();
        deliver();
        return radio;
    }

    private static String text(Radio264557 radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesAndStopsAStation() {
        Radio264557 radio = open();
        RecyclerView list = Screens.layout((RecyclerView) radio.findViewById(R.id.recycler));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour Radio", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        // a fresh launch plays the first station
        assertTrue(audio.isPlaying());
        assertEquals(3, audio.getPlayerType());

        // Stops the autoplayed station directly on the service so that the tap below is what
        // starts playback again.
        audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        deliver();
        list.getChildAt(0).performClick();
        deliver();
        assertTrue(audio.isPlaying());
        assertEquals("http://localhost:8765/radio/stream", audio.getCurrentItem().uri);
        assertEquals("Harbour Radio", text(radio, R.id.track_title));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());

        radio.findViewById(R.id.pause).performClick();
        deliver();
        assertTrue(audio.isPaused());
        // Pausing swaps the pause button for the play button.
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.pause).getVisibility());
        View time = radio.findViewById(R.id.time_current);
        int before = time.getVisibility();
        // While paused, the current-time view changes its visibility as looper time passes, so
        // after 600 ms it no longer matches its earlier state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(before, time.getVisibility());

        radio.findViewById(R.id.stop).performClick();
        deliver();
        assertTrue(audio.isStopped());
        assertNotEquals("Harbour Radio", text(radio, R.id.track_title));
    }

    @Test
    public void aRecreatedScreenDoesNotPlayTheRequestedStationAgain() {
        // The AutoPlayTrack extra asks the screen to play a station when it launches.
        Intent intent = Screens.fromDashboard(Radio264557.class).putExtra("AutoPlayTrack", 0);
        ActivityController<Radio264557> radio = Robolectric.buildActivity(Radio264557.class, intent).setup();
        deliver();
        assertTrue(audio.isPlaying());
        radio.get().findViewById(R.id.pause).performClick();
        deliver();
        // Recreating rebuilds the activity with the same intent, extra included, and the service
        // staying paused shows the request is not acted on a second time.
        radio.recreate();
        deliver();
        assertTrue(audio.isPaused());
    }

    /**
     * Gives the screen a one-station playlist for the given stream URL, opens that station's info
     * from the context menu, and returns the dialog once it shows a title view.
     */
    private Dialog trackInfo(Radio264557 radio, String streamUrl) throws InterruptedException {
        Playlist.PlaylistExpander stations = new Playlist.PlaylistExpander(radio);
        stations.expand(new String[]{streamUrl}, new String[]{"Test FM"}, new String[]{"A test station"}, new String[]{"STREAM"});
        // Replaces the screen's private playlist field so the menu action works on this station
        // instead of the one loaded at start.
        ReflectionHelpers.setField(radio, "playlist", stations.build());
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        radio.onContextItemSelected(info);
        // The dialog appears only after work that needs real time, so the loop alternates looper
        // idles with 20 ms sleeps and gives up after 200 rounds, about 4 seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no track info");
    }

    @Test
    public void trackInfoShowsTheStreamServersStatus() throws Exception {
        Radio264557 radio = open();
        // The page's values become the dialog's status lines. For example, 3 and 2 appear as
        // listeners and unique listeners, 9 as the peak and 128 as the bitrate.
        server.put("/7.html", "text/html", "<html><body>3,1,9,100,2,128,Some Song</body></html>");
        Dialog dialog = trackInfo(radio, server.url("/stream"));
        // The title is the station name, a blank line, then the song taken from the status page.
        assertEquals("Test FM\n\nSome Song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.contains("on the air") && status.contains("Listeners: 3 (2 unique)")
                && status.contains("Peak listeners: 9") && status.contains("128 kbps"));
    }

    @Test
    public void anUnreachableServerShowsTheEmptyInfo() throws Exception {
        Radio264557 radio = open();
        // Nothing listens on port 1 of the loopback address, so the status request fails.
        Dialog dialog = trackInfo(radio, "http://127.0.0.1:1/stream");
        assertEquals("Test FM", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("A test station", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void repeatAndShuffleReachTheServiceAndSurviveAReload() {
        Radio264557 radio = open();
        assertTrue(shadowOf(radio).clickMenuItem(R.id.repeat_mode_all));
        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());

        // A second screen built without the dashboard intent still loads a playlist with both
        // modes set, so the choices outlive the first screen.
        Radio264557 again = Robolectric.buildActivity(Radio264557.class).setup().get();
        Playlist reloaded = ReflectionHelpers.getField(again, "playlist");
        assertNotNull(reloaded);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, reloaded.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, reloaded.shuffleMode);

        // Stop from the second screen's menu reaches the same shared service.
        shadowOf(again).clickMenuItem(R.id.stop);
        deliver();
        assertTrue(audio.isStopped());
    }
}
