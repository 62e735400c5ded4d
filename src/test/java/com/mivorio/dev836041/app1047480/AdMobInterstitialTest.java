/*
 * Robolectric tests of the AdMob interstitial helper on the dashboard screen. The first test
 * checks that a tile tap still opens its screen when the ad load fails. The second checks that a
 * shown ad pauses playing audio, and that closing the ad resumes the same track and then runs the
 * held action. setUp clears the broadcast singletons, builds MainActivity, and takes the first
 * helper from AdLoader's static INTERSTITIALS array, reset before each test.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialTest {
    private MainActivity dashboard;
    private AdMobInterstitial admob;

    @Before
    public void setUp() {
        // Both static instances are nulled before the activity is built. The activity then
        // registers on fresh managers, and no receiver from an earlier test is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(InterstitialHelperBase.class, "broadcastManager", null);
        dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterstitialHelperBase[] helpers = ReflectionHelpers.getStaticField(AdLoader.class, "INTERSTITIALS");
        admob = (AdMobInterstitial) helpers[0];
        admob.reset();
    }

    @Test
    public void aFailedLoadStillOpensTheScreen() {
        // The tap starts the next activity right away, before the ad request has any answer.
        Screens.layout((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(2).performClick();
        assertNotNull(shadowOf(dashboard).getNextStartedActivity());
        // an ad was asked for, and its failure dropped it
        assertNotNull(admob.interstitialAd);
        // Running queued main-thread work delivers the load result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(admob.interstitialAd);
        assertFalse(admob.isLoaded());
    }

    @Test
    public void theAdPausesTheAudioAndClosingItResumesTheSameTrack() {
        // Every media source reports a 60000 ms duration and no preparation delay. The shadow
        // player therefore prepares the unreachable address without any network.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        Playlist.PlaylistExpander tracks = new Playlist.PlaylistExpander("ads", "");
        // The four arrays are parallel. This builds one FILE track titled "A".
        tracks.expand(new String[]{"http://127.0.0.1:1/a.mp3"}, new String[]{"A"}, new String[]{""}, new String[]{"FILE"});
        audio.setPlaylist(tracks.build());
        audio.onStartCommand(new Intent(audio.getPlayAction())
                .putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isPlaying());
        // Clears the record of started services, so that the next one read is the helper's own
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        admob.loadInterstitial(dashboard);
        // Marks the ad as loaded without a network, so that runWithInterstitial shows it.
        admob.interstitialAd.setLoadedForTest(true);
        AdListener ad = admob.interstitialAd.getAdListener();
        final boolean[] opened = {false};
        // Returns true and holds the action back while the ad is up, so opened stays false until
        // the ad closes.
        assertTrue(AdLoader.runWithInterstitial(dashboard, () -> opened[0] = true));
        assertFalse(opened[0]);

        // Robolectric only records started services, so the test delivers the pause request to the
        // audio service by hand.
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev836041.app1047480.audio.action.PAUSE_IF_PLAYING", pause.getAction());
        audio.onStartCommand(pause, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isPaused());

        // Calls the listener captured before showing, as the ad would when the user closes it.
        ad.onAdClosed();
        Intent resume = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev836041.app1047480.audio.action.PLAY_IF_PAUSED", resume.getAction());
        audio.onStartCommand(resume, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isPlaying());
        assertEquals("A", audio.getCurrentItem().title);
        assertTrue(opened[0]);
    }
}
