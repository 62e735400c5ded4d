/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline caching
 * through two bound services, an audio player and an audio cache. onStart adopts a playlist and
 * track index, binds both services and registers three local broadcast receivers; onStop saves the
 * cache, unbinds and unregisters them, so every service call first checks that the bound reference
 * is not null. Buttons, the context menu and the options menu send PLAY, PAUSE and STOP intents to
 * the player, or download, cancel and delete requests to the cache, with start-service intents
 * used when the cache is not bound. Broadcasts from the services are filtered by the shown track's
 * URI or playlist position, then update the seek bar, time labels, status line, paused blink and
 * menu items. The shown track index and a saved position per URI in the cache tie these paths
 * together.
 */
package com.mivorio.dev836041.app1047480;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev836041.app1047480.CacheItem.CacheStatus;

import java.util.Date;

/**
 * An activity to play audio from a podcast.
 */
public class Podcast_1579447134_2f2f76515f_Episode extends MivorioActivity {
    /**
     * Gates the download entries in both the context menu and the options menu. It is private and
     * not reassigned in this class, so in practice only the cache status of the current URI
     * decides whether those entries appear.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Static, so one helper is shared by every instance of this activity; it is only queried from
     * shouldShowInterstitial.
     */
    private static MivorioActivity.InterstitialHelper interstitialHelper = new MivorioActivity.InterstitialHelper();

    /**
     * Both names are handed to the cache service, the first as its current file and the second to
     * loadAndMerge. A LOADED broadcast naming either one triggers a refresh of the cache menu
     * items.
     */
    private static final String cacheFilename = "audio_cache.dat";
    private static final String cacheManifestFilename = "Podcast_1579447134_2f2f76515f_cache.dat";

    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    /**
     * These ids are compared only in onContextItemSelected, and addMenuItem checks them so the
     * same entry is never added twice to one context menu.
     */
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    // Audio service
    private boolean audioBindRequested;
    /**
     * Set only by the connection callback, while audioBindRequested is set when bindService is
     * called. onStart binds only when both are false, so a pending bind is not repeated, and
     * onStop unbinds when either is true.
     */
    private boolean audioServiceBound;
    private AudioService audioService;
    /**
     * Stays -1 until onCreate finds this activity's entry in the registered activity array; it
     * also stays -1 when no entry matches.
     */
    int activityIndex = -1;

    // Audio cache service
    private boolean audioCacheBindRequested;
    /**
     * Follows the same pattern as the audio service flags: requested at bind time, bound in the
     * callback, and both cleared together in onStop.
     */
    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;

    // Display fields
    private TextView currentTimeView;
    /**
     * Flipped on every blink tick, so the current time label alternates between visible and
     * invisible while playback is paused.
     */
    private boolean timeVisible;
    private TextView totalTimeView;
    private TextView statusTextView;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Index into playlist of the episode on screen, -1 when none is shown. It is written only by
     * showTrack and by the saved-state restore, and is saved under the key "Track".
     */
    private int trackIndex = -1;
    /**
     * Only true in this class; when false, onCreateOptionsMenu removes the share item instead of
     * styling it.
     */
    private boolean shareEnabled = true;
    /**
     * Replaced from preferences in each onStart. With STREAM, a remote uncached episode is
     * streamed on play; with any other type it is downloaded first and played once the cache fires
     * the autoplay intent.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * May be swapped for the service's own Playlist instance when both describe the same list, so
     * the activity and the service then read the same current index and state.
     */
    private Playlist playlist;
    /**
     * Runs the delayed status restore after a delete broadcast, on the thread that built the
     * activity.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Single listener instances, so setPlaybackControls can swap the play or pause listener onto
     * buttonsView without allocating new ones.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Holds the last accent colour given to applyThemeColors other than -1; it is the background
     * of the controls and header.
     */
    private int accentColor;
    /**
     * Connection to the player service. On connect it reconciles the activity's playlist with the
     * service's: it adopts the service's list, hands its own list over, or, when the activity has
     * none, takes the service's list if it belongs to this activity.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            LocalBinder binder = (LocalBinder) iBinder;
            // The binder only holds a reference to the service; when it yields null, the method
            // returns with audioServiceBound still false, so the rest of the class treats the
            // player as unbound.
            audioService = (AudioService) binder.serviceRef.get();
            if (audioService == null) {
                return;
            }
            audioServiceBound = true;

            // Refreshes the seek bar and play/pause buttons as soon as the service is reachable,
            // before any playlist change is made.
            updateSeekBar();

            if (playlist != null) {
                // If the playlist was passed to the activity and different to what the service is playing,
                // update the service with the new playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or missing service playlist is always replaced by this activity's list,
                // which is the else branch below.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's instance rather than keeping the local one keeps the
                    // current index shared with the player.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // The service is already playing the requested playlist.
                        playlist = servicePlaylist;
                    } else if (servicePlaylist.state != AudioService.PlaybackState.Preparing
                            && servicePlaylist.state != AudioService.PlaybackState.Playing
                            && servicePlaylist.state != AudioService.PlaybackState.Paused) {
                        // The service's different list is replaced only when it is idle; a list
                        // that is preparing, playing or paused is left alone, so opening another
                        // episode page never interrupts audio from a different list.
                        audioService.setPlaylist(playlist);
                        // Marks the service as driven by this activity's player type, the same
                        // value 2 that the state broadcast receiver filters on and that every PLAY
                        // intent here carries.
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu so the go-to-track item reflects the reconciled
                // playlist.
                supportInvalidateOptionsMenu();

                // On reconnect to a paused player that is on the displayed track, the time label
                // resumes blinking as the paused indicator; the item check guards against a
                // playlist whose index matches but whose entry differs.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                    // The service knows that this track is the current track and it is paused
                    AudioItem current = playlist.getCurrentItem();
                    if (current != null && current.isSameItem(audioService.getCurrentItem())) {
                        startBlink();
                    }
                }
                // The remaining code handles only the case where the activity started without a
                // playlist.
                return;
            }

            // The playlist wasn't passed to the activity, but the service
            // may have a playlist that belongs to this activity
            Playlist servicePlaylist = audioService.getPlaylist();
            // Only a non-empty playlist started with player type 2 is a candidate to adopt.
            if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                String className = getClass().getName();
                // A list belongs to this activity when its recorded activity class name equals
                // this class's name or its id is contained in that name.
                if (className.equals(servicePlaylist.activityClassName)
                        || className.contains(servicePlaylist.id)) {
                    playlist = servicePlaylist;

                    // Displays whichever track the service currently has selected in the adopted
                    // list.
                    showTrack(playlist.getCurrentIndex());
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Clears the reference so later guards treat the player as unbound; audioBindRequested
            // is left as is, so onStart does not rebind until onStop resets it.
            audioServiceBound = false;
            audioService = null;
        }
    };
    /**
     * Connection to the cache service. On connect it points the service at this activity's cache
     * files, then refreshes the status, saved position and menu items for the displayed track.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            LocalBinder binder = (LocalBinder) iBinder;
            // audioCacheBound becomes true even when the reference is null, so onStart will not
            // bind again; the null check below then skips all cache setup.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            audioCacheBound = true;

            if (audioCacheService != null) {
                // The current file is set before loadAndMerge so the merged manifest entries land
                // in this activity's cache file.
                audioCacheService.setCurrentFile(cacheFilename);
                audioCacheService.loadAndMerge(cacheManifestFilename);

                if (playlist != null) {
                    AudioItem current = playlist.getItem(trackIndex);
                    if (current != null) {
                        updateCacheStatus(current.uri);

                        // isCurrent is true only when the service plays this same list and is
                        // positioned on the displayed track.
                        boolean isCurrent = (audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.trackIndex == trackIndex);

                        // Only restore the cached position when the service isn't playing this track
                        if (!isCurrent) {
                            // For the live track, the progress updater and position broadcasts
                            // supply the position, so the saved one is applied only to a track the
                            // player is not on.
                            updateProgressFromCache(current.uri);
                        }
                    }

                    // The cache is reachable now, so the download, cancel and delete items can be
                    // computed from real status.
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Leaves audioCacheBindRequested set, so a rebind happens only after onStop clears
            // both flags.
            audioCacheBound = false;
            audioCacheService = null;
        }
    };

    // Animations
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick applies the current flag and then flips it, so two ticks hide and show the
        // label once; with no label found yet it does nothing.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    // Timers
    private Runnable progressUpdater = new Runnable() {
        // Polls the player once a second while it plays. It reposts itself only while playing, so
        // after a pause it runs once more and then stops; updateSeekBar restarts it.
        @Override
        public final void run() {
            // Stops the chain when the view is gone after onStop, the service is unbound, or
            // playback is neither playing nor paused.
            if (seekBar == null || audioService == null || (!audioService.isPlaying() && !audioService.isPaused())) {
                // The play back was stopped, nothing to do here
                return;
            }

            // The seek bar is moved only when the player is on this list and on the displayed
            // track; for another track the updater still keeps polling without drawing.
            boolean isPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isTrack = isPlaylist && audioService.trackIndex == trackIndex;

            if (isTrack) {
                int progress = audioService.getPosition();
                // A position of 0 or below is shown as 0:00 rather than formatted, e.g. a position
                // of -1 before preparation still reads 0:00.
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TextFormat.formatTime(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }

            if (audioService.isPlaying()) {
                // Posts onto the seek bar's own queue so the update runs on the UI thread about
                // 1000 ms later.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    /**
     * These menu items are null until onCreateOptionsMenu runs, so every method that toggles them
     * checks for null first.
     */
    private MenuItem goToTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily on first use and then cached for the life of the activity.
     */
    private ProgressBar downloadProgress;
    /**
     * Cleared in onStop and looked up again on demand, since updateSeekBar reads it fresh every
     * time.
     */
    private SeekBar seekBar;
    /**
     * Default tint used until applyColors resolves a theme primary colour or receives an explicit
     * one.
     */
    private int themeColor = 0xdfffffff;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Container around the buttons; a tap anywhere on it toggles play or pause through whichever
     * listener setPlaybackControls installed.
     */
    private View buttonsView;

    /**
     * Adds an entry only if the menu has no item with that id yet, so branches that can offer the
     * same action never produce duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, stringId);
        }
    }

    /**
     * Reported to the base activity as a home activity.
     */
    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        // Returns the same registered activity array that onCreate searches to find activityIndex.
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString( R.string.Podcast_1579447134_2f2f76515f_activity_title );
    }

    /**
     * Configures an interstitial to show before the content.
     */
    @Override
    protected final boolean shouldShowInterstitial() {
        // Delegates to the shared static helper with the fixed argument "none".
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView( R.layout.audio_episode_main );
    }

    @Override
    public final void refreshAds() {
        // The superclass refreshes its own ads first, then the banner in this layout's content ad
        // container is reloaded.
        super.refreshAds();

        LinearLayout adcontainer = (LinearLayout) findViewById( R.id.contentAdLayout );
        AdLoader.showBanner(this, adcontainer );
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity closes even if the
        // superclass would otherwise keep it.
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the selection of an item in the playback context menu.
     *
     * @param item The context menu item that was selected.
     * @return boolean Return true to consume this click and prevent others from executing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PendingIntent pending;
        Intent downloadIntent;
        // Each branch handles one context menu id and returns true to consume the click; unknown
        // ids fall through to the superclass at the end.
        int itemId = item.getItemId();
        // Download-and-play needs a playlist and a track at trackIndex, otherwise the click is
        // consumed with no effect.
        if (itemId == MENU_DOWNLOAD_AND_PLAY) {
            if (playlist != null) {
                AudioItem current = currentTrack();
                if (current != null) {
                    // A fresh request code per call keeps each play PendingIntent distinct, since
                    // Android reuses a PendingIntent whose intent and request code match an
                    // existing one.
                    int requestCode = IdGenerator.next();
                    pending = Podcast_1579447134_2f2f76515f.buildPlayPendingIntent(this, playlist, trackIndex,
                            current.title, requestCode);
                    // With the cache bound, the download is requested directly with autoplay on;
                    // otherwise the same request travels as a DOWNLOAD start-service intent
                    // carrying the URI, the autoplay flag and the PendingIntent.
                    if (audioCacheService != null) {
                        audioCacheService.download(getCurrentFilename(), false, true, pending);
                    } else {
                        downloadIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", getCurrentFilename());
                        downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT", pending);
                        startService(downloadIntent);
                    }
                }
            }
            return true;
        }

        // Plain download without autoplay; the fallback intent sets AUTOPLAY to false explicitly.
        if (itemId == MENU_DOWNLOAD) {
            if (audioCacheService != null) {
                audioCacheService.downloadWithAutoplay(getCurrentFilename(), false);
            } else {
                downloadIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", getCurrentFilename());
                downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;
        }

        // Cancel has no start-service fallback, so with the cache unbound the click is consumed
        // and nothing happens.
        if (itemId == MENU_CANCEL_DOWNLOAD) {
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentFilename());
            }
            return true;
        }

        // Stream forces the STREAM player type for this one play, regardless of the preference
        // held in playerType.
        if (itemId == MENU_STREAM) {
            playTrack(PlayerType.STREAM);
            return true;
        }

        // Play uses the player type read from preferences in onStart.
        if (itemId == MENU_PLAY) {
            playTrack(playerType);
            return true;
        }

        // Pause only acts when the player is on the displayed track; either way the click is
        // consumed.
        if (itemId == MENU_PAUSE) {
            if (isPlayingCurrentTrack()) {
                pausePlayback();
                return true;
            }
            return true;
        }

        // Stop acts whenever the player is on this playlist, even if it is playing another track
        // from it.
        if (itemId == MENU_STOP) {
            if (isPlayingPlaylist()) {
                stopPlayback();
            }
            return true;
        }

        // Rewind seeks the player to 0 and clears the saved position of the playlist's current
        // item, which can differ from the displayed track; the seek bar is reset only when the
        // displayed track is the one playing.
        if (itemId == MENU_REWIND) {
            if (isPlayingPlaylist()) {
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCacheService.setProgress(currentItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            return true;
        }

        // Delete removes the cached file directly when bound, or asks the cache service to do it
        // through a DELETE start-service intent.
        if (itemId == MENU_DELETE) {
            if (audioCacheService != null) {
                audioCacheService.deleteCacheFile(getCurrentFilename());
            } else {
                downloadIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", getCurrentFilename());
                startService(downloadIntent);
            }
            return true;
        }

        // This is an unrecognized option, let the default handle it
        return super.onContextItemSelected( item );
    }

    /**
     * Initialize this activity.  This is called in the beginning of the
     * activity lifecycle. Any essential elements can be initialized here.
     *
     * @param savedInstanceState The bundle array of previous saved information. If information was saved, found here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires listeners and context menus, finds activityIndex and
        // applies theme colours. Playlist loading and service binding happen in onStart, which
        // runs after this.
        super.onCreate( savedInstanceState );

        // Kept for onStart and onStop, which register and unregister the three receivers with this
        // manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Prepare the UI and ancestor
        setActivityTitle( R.string.Podcast_1579447134_2f2f76515f_activity_title);

        // The controls stub is present only in layouts that reserve space for it; when inflation
        // yields nothing, the stub is hidden so it takes no space.
        ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // An inflated id of NO_ID keeps the inflated layout's own id instead of overriding it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Hook up the listeners
        if (playButton == null) {
            // Buttons are looked up only if not already cached, the same lazy pattern
            // setPlaybackControls uses.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons and their container for context menus makes a long press
            // open the playback menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        //** Check / determine where we are in the list of activities **//
        if (activityIndex == -1) {
            // Searches each registered activity array for this activity; the labelled break leaves
            // both loops at the first match.
            int[] activityArrayIds = { R.array.activity_000_classes };
            int foundIndex = -1;
            search:
            for (int arrayId : activityArrayIds) {
                String[] registeredActivities = getResources().getStringArray( arrayId );
                String packageName = getPackageName() + ".";
                for (int index = 0; index < registeredActivities.length; index++) {
                    // An entry matches only when getPackageName(), a dot and the entry together
                    // spell out this fixed, fully qualified name; with no match foundIndex stays
                    // -1.
                    if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f"
                            .equals(packageName + registeredActivities[index])) {
                        foundIndex = index;
                        break search;
                    }
                }
            }
            activityIndex = foundIndex;
        }

        //** Prepare UI for requested activity state **//
        if (savedInstanceState != null) {
            // Restores the track shown before the activity was recreated, defaulting to 0 when the
            // key is missing.
            trackIndex = savedInstanceState.getInt("Track");

            // showTrack needs a playlist, so this runs only when one is already set; otherwise
            // onStart shows trackIndex once the playlist is loaded.
            if (this.playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // If there is a new track to display, do it
        if (playlist != null && trackIndex == -1) {
            // The intent's TRACK_INDEX is read and the playlist is reloaded from the playlist
            // manager before the track is shown.
            Intent intent = getIntent();
            if (intent != null) {
                // Check the intent for the page content
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }

        // Prepare the ads
        LinearLayout adcontainer = (LinearLayout) findViewById( R.id.contentAdLayout );
        // Loads the banner once at creation; refreshAds reloads the same container later.
        AdLoader.showBanner(this, adcontainer );

        // And finally make sure we are configured to use the proper audio stream
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // Apply the theme colors
        applyColors(-1);
    }

    /**
     * Builds the playback menu for the long-pressed control, and adds entries only while the cache
     * service is bound and a playlist is present.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // A null menu is tolerated after the superclass call by adding nothing.
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Read into a local once, so an unbind callback during menu building cannot clear the
        // reference between checks.
        AudioCacheService audioCache = audioCacheService;
        if (audioCache != null && playlist != null) {
            AudioItem current = currentTrack();
            // First case: a remote episode not yet in the cache, which offers download, cancel and
            // stream entries and, while it plays, pause and stop.
            if (current != null && current.isRemote() && !audioCache.isCached(getCurrentFilename())) {
                // Download entries appear only when the URI is not already queued, downloading,
                // downloaded or playing.
                if (downloadsEnabled && canDownload(getCurrentFilename())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }
                // Cancel is offered for both queued and downloading states, unlike the options
                // menu path in updateCacheMenuItems, which checks downloading only.
                if (isQueuedOrDownloading(getCurrentFilename())) {
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                if (canStream(getCurrentFilename())) {
                    addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }
                // isPlayingCurrentTrack is checked first, so audioService is dereferenced only
                // when it is non-null.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                // With the player unbound, isPlayingCurrentTrack is false, so the condition
                // short-circuits before audioService is read and Play is always added.
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the seek bar is past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached URI, including the local and cached case above.
            if (audioCache.isCached(getCurrentFilename())) {
                addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * An accent of -1 leaves the stored accent and backgrounds unchanged; the theme colour is
     * still applied, where -1 again means resolve it from the theme.
     */
    @Override
    protected final void applyThemeColors(int accentColor, int themeColor) {
        // Both the controls strip and the episode header take the accent as their background.
        if (accentColor != -1) {
            this.accentColor = accentColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.accentColor);
            }

            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(this.accentColor);
            }
        }

        applyColors(themeColor);
    }

    /**
     * Create the options menu.
     *
     * @param menu The menu to display to the user
     * @return An indication if the menu was successfully created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the episode menu and keeps references to the items that later methods show or
        // hide. The final menu is built by the superclass through createOptionsMenu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Get a reference to the menu item so we can toggle it when necessary
        goToTrackItem = menu.findItem(R.id.goto_current_track);

        // Kept for updateCacheMenuItems and onPrepareOptionsMenu, which toggle download, cancel
        // and delete visibility from cache status.
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);

        deleteItem = menu.findItem(R.id.delete);

        // Customize the share button, if fitted
        if (shareEnabled) {
            // The share item is pinned to the action bar and given the share icon only if the
            // inflated menu contains it.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Share is removed entirely when disabled, so onOptionsItemSelected never receives its
            // id.
            menu.removeItem(R.id.share);
        }

        // Passes the inflater and menu to the base activity's builder with the flag set to true.
        return super.createOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new intent was delivered to this activity; show the requested track.
     *
     * @param intent The new intent as requested to be started
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Handles a relaunch of the existing activity, e.g. from the play notification, by
        // switching to the requested track.
        if (intent != null) {
            // Replacing the stored intent lets the TRACK_INDEX lookup in onStart see this request
            // instead of the original launch.
            setIntent(intent);
            // A null result from the manager keeps the current playlist instead of clearing it.
            Playlist newList = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                playlist = newList;
            }

            int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // Without TRACK_INDEX nothing is shown anew, but the playlist may still have been
            // replaced.
            if (newIndex != -1) {
                showTrack(newIndex);
            }
        }
    }

    /**
     * A menu option was selected, perform the associated task.
     *
     * @param item The menu option selected by the user
     * @return An indication if the menu option was able to be processed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches the toolbar actions; most mirror the context menu actions, and the cache
        // actions fall back to start-service intents when the cache is unbound.
        Intent intent;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            // Builds share text of the form title (feed, author, date) uri, leaving out the parts
            // that are missing. Example: title "Ep 5", album "Show", no artist and a parsable date
            // give "Ep 5 (Show, <short date>) <uri>".
            case R.id.share: {
                String shareText = "";
                String episodeTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(trackIndex);
                    if (audio != null) {
                        String showTitle = audio.title;
                        String feedTitle = audio.album;
                        String author = audio.artist;
                        String pubDate = audio.date;
                        StringBuilder description = new StringBuilder();

                        // A value counts as present only when non-null and non-empty; if none of
                        // the three is present, the parentheses are left out.
                        boolean hasFeedTitle = feedTitle != null && feedTitle.length() > 0;
                        boolean hasAuthor = author != null && author.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                        if (hasFeedTitle || hasAuthor || hasPubDate) {
                            description.append(showTitle).append(" (");
                            if (hasFeedTitle) {
                                description.append(feedTitle);
                                if (hasAuthor) {
                                    description.append(", ").append(author);
                                }
                                if (hasPubDate) {
                                    // An unparsable date string is dropped silently, and the
                                    // abbreviated date is added only when DateParser returns a
                                    // date.
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        description.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                    }
                                }
                            } else if (hasAuthor) {
                                description.append(author);
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        description.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                    }
                                }
                            } else if (hasPubDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    description.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                }
                            }
                            description.append(")");
                        } else {
                            description.append(showTitle);
                        }
                        // The episode URI always follows the description, separated by one space.
                        description.append(" ");
                        description.append(audio.uri);
                        shareText = description.toString();
                    }
                    // With a playlist, the composed text replaces the activity title used in the
                    // shared message.
                    episodeTitle = shareText;
                }

                // Sends plain text through the system share chooser, wrapped in the listening_to
                // string.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, episodeTitle));
                startActivity(intent);
                return true;
            }
            // Same rewind sequence as the context menu: seek the player, clear the saved position
            // of the playlist's current item, and reset the bar only for the displayed playing
            // track.
            case R.id.rewind:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            // Stop is sent only while the player is on this playlist.
            case R.id.stop:
                if (isPlayingPlaylist()) {
                    stopPlayback();
                }
                return true;
            // Jumps to whichever track the playlist marks current; -1 means no track is current,
            // which is reported by a toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        showTrack(current);
                        return true;
                    }

                    String message = getString(R.string.no_current_track);
                    Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
                    return true;
                }

                // Without a playlist there is nothing to jump to, so an error toast is shown.
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                return true;
            // Download without autoplay, the same as the context menu's download entry.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.downloadWithAutoplay(getCurrentFilename(), false);
                } else {
                    intent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", getCurrentFilename());
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancel only works with the cache bound; otherwise the selection is consumed with no
            // effect.
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFilename());
                }
                return true;
            // Delete goes through the bound cache service or a DELETE start-service intent.
            case R.id.delete:
                if (audioCacheService != null)            {
                    audioCacheService.deleteCacheFile(getCurrentFilename());
                } else {
                    intent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", getCurrentFilename());
                    startService(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-track is shown only while the player runs this same list and the list's current
        // index is set and differs from the shown track, e.g. current 3 and shown 1 shows it,
        // current 1 and shown 1 hides it.
        if (goToTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                goToTrackItem.setVisible(samePlaylist && current != -1 && current != trackIndex);
            } else {
                goToTrackItem.setVisible(false);
            }
        }

        // Download, cancel and delete are all hidden unless downloads are enabled, the cache is
        // bound and a playlist exists.
        if (downloadsEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentFilename();
            AudioItem current = playlist.getItem(trackIndex);
            // enabled means a remote track that is not cached yet, the only kind that can be
            // downloaded or cancelled.
            boolean enabled = current != null && current.isRemote() && !audioCacheService.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(enabled && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(enabled && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                // Delete is for a remote item that is cached, which enabled excludes.
                deleteItem.setVisible(current != null && current.isRemote() && audioCacheService.isCached(getCurrentFilename()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Allow the activity to save its instance state.
     *
     * @param outState The object to hold the saved information
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState( outState );
        // Stored under the key that onCreate reads back into trackIndex.
        outState.putInt( "Track", trackIndex );
    }

    @Override
    public void onStart() {
        // Loads the playlist and shows the track, reads the player type, binds both services and
        // registers the three receivers. Each step is skipped if already done, since onStart runs
        // again after every onStop.
        super.onStart();

        // A playlist kept from an earlier start or adopted from the service is kept; only a
        // missing one is loaded from the manager.
        if (playlist == null) {
            playlist = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int current = -1;
            // A known trackIndex, from saved state or an earlier display, wins over the intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                current = trackIndex;
                showTrack(current);
            } else {
                // Check the intent for the page content
                Intent intent = this.getIntent();
                if (intent != null) {
                    current = intent.getIntExtra("TRACK_INDEX", -1);
                    if (current != -1) {
                        showTrack(current);
                    }
                }
            }
        }

        // Re-read on every start so a change made in the preferences screen applies to the next
        // play.
        playerType = PodcastPreferences.getPlayerType(this);

        Intent serviceIntent;
        // Binds only if neither bound nor already waiting for the callback, so repeated starts do
        // not stack bindings.
        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            // Binding with BIND_AUTO_CREATE creates the service if needed; the extra gives it the
            // player type this activity uses everywhere else.
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            serviceIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Starting the cache service before binding keeps it running after onStop unbinds, so
            // downloads go on while the activity is hidden; BIND_IMPORTANT raises its priority
            // while bound.
            startService(serviceIntent);
            bindService(serviceIntent, audioCacheServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            // When still bound from before, the cache is pointed at this activity's files again
            // and the manifest reloaded instead of waiting for a callback that will not come.
            audioCacheService.setCurrentFile(cacheFilename);
            audioCacheService.loadAndMerge(cacheManifestFilename);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and nulls it, so registrations pair one to one.
        if (audioServiceReceiver == null) {
            // Register to receive messages from the audio service
            IntentFilter ssfilter = new IntentFilter("com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED");
            ssfilter.addAction("com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ssfilter.addAction("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED");
            ssfilter.addAction("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED");
            ssfilter.addAction("com.mivorio.dev836041.app1047480.broadcast.ERROR");
            ssfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, ssfilter);
            }
        }

        // Register to receive messages about file downloads
        if (fileDownloaderReceiver == null) {
            // Download progress, cancel and error broadcasts from the file downloader are routed
            // to FileDownloaderReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        // Register to receive messages about cache state
        if (audioCacheServiceReceiver == null) {
            // Cache state broadcasts: download results, status changes, deletion, cancel, errors,
            // manifest load and download start.
            IntentFilter acfilter = new IntentFilter("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADED");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.STATUS_CHANGE");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ALREADY_IN_CACHE");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DELETED");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.CANCELLED");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.LOADED");
            acfilter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADING");
            acfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, acfilter);
            }
        }

        // Brings the seek bar and buttons in line with the player if it is already bound;
        // otherwise the connection callback does this later.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        // Undoes the onStart work in reverse: saves the cache, unbinds both services, then
        // unregisters the receivers.
        super.onStop();
        // Runs before unbinding so the cache service reference is still set when the cache is
        // saved.
        AudioCacheService.saveCacheIfChanged(this, audioCacheService);

        // Unbinding also covers a bind still waiting for its callback, and clearing both flags
        // lets the next onStart bind afresh.
        if (audioServiceBound || audioBindRequested) {
            // Unbind from the services, also a bind still waiting for its connection
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        // Same teardown for the cache service; the service itself keeps running because onStart
        // also started it.
        if (audioCacheBound || audioCacheBindRequested) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
            audioCacheService = null;
        }

        // Discard the listeners
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next use looks the views up again; updateSeekBar and getSeekBar both
        // refill seekBar on demand.
        statusTextView = null;
        seekBar = null;
    }

    /**
     * Resolves and stores the theme colour, then tints the play and pause icons and colours the
     * time, status, track and date labels. -1 means read the primary colour of the toolbar theme.
     */
    private void applyColors(int themeColor) {
        if (themeColor == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            // If the toolbar theme attribute resolves to 0, the stored colour is kept, the field's
            // default on first use.
            if (theme != 0) {
                themeColor = ThemeUtils
                        .getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            // SRC_IN replaces the icon's colours with the theme colour while keeping the icon's
            // alpha shape.
            view.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById( R.id.time_current );
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        textView = (TextView)findViewById( R.id.status_text );
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        textView = (TextView)findViewById( R.id.time_total );
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        textView = (TextView)findViewById( R.id.track_text );
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }

        textView = (TextView)findViewById( R.id.date_text );
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
    }

    /**
     * True unless the URI is already queued, downloading, downloaded or playing, e.g. status NONE
     * gives true and QUEUED gives false; false when the cache is unbound.
     */
    private boolean canDownload(String uri) {
        AudioCacheService audioCacheService = this.audioCacheService;
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus cs = audioCacheService.getStatus(uri);
        return !(cs == CacheStatus.QUEUED || cs == CacheStatus.DOWNLOADING || cs == CacheStatus.DOWNLOADED || cs == CacheStatus.PLAYING);
    }

    /**
     * True unless the URI is already streaming, downloading, downloaded, playing or paused; false
     * when the cache is unbound.
     */
    private boolean canStream(String uri) {
        AudioCacheService audioCacheService = this.audioCacheService;
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus cs = audioCacheService.getStatus(uri);
        return !(cs == CacheStatus.STREAMING || cs == CacheStatus.DOWNLOADING || cs == CacheStatus.DOWNLOADED || cs == CacheStatus.PLAYING || cs == CacheStatus.PAUSED);
    }

    /**
     * Falls back to NONE when the cache is unbound, so callers can compare statuses without a null
     * check.
     */
    private CacheStatus getCacheStatus(String uri) {
        AudioCacheService audioCacheService = this.audioCacheService;
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheStatus.NONE;
    }

    /**
     * URI of the displayed track, or an empty string when there is no playlist or no item at
     * trackIndex; the empty string then matches no broadcast URI because those checks demand a
     * non-empty value.
     */
    private String getCurrentFilename() {
        if (playlist != null) {
            AudioItem current = playlist.getItem(trackIndex);
            if (current != null) {
                return current.uri;
            }
        }
        return "";
    }

    /**
     * Current seek bar position, or 0 when there is no bar; this is the SEEK_TO value passed to
     * the player.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Lazy lookup that restores the reference after onStop cleared it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById( R.id.seekbar );
        }
        return seekBar;
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById( R.id.download_progress );
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility( View.GONE );
        }
    }

    /**
     * Rejects null and empty values first, so a broadcast with no file never matches even when no
     * track is shown.
     */
    private boolean isCurrentTrack(String uri) {
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentFilename()));
    }

    /**
     * Compares the playlist's current index, not the player's, with the shown track.
     */
    private boolean isCurrentTrackIndex() {
        if (playlist == null) {
            return false;
        }
        return playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus cs = audioCacheService.getStatus(uri);
        return cs == CacheStatus.DOWNLOADING;
    }

    /**
     * True only when the player is bound, runs this same list and is on the shown track.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null
                && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.trackIndex == trackIndex);
    }

    /**
     * True when the player runs this same list, whichever track it is on.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null
                && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus cs = audioCacheService.getStatus(uri);
        return cs == CacheStatus.QUEUED || cs == CacheStatus.DOWNLOADING;
    }

    private void setCurrentTimeText(String display) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById( R.id.time_current );
        }
        if (currentTimeView != null) {
            currentTimeView.setText(display);
        }
    }

    private AudioItem currentTrack() {
        AudioItem current = null;
        if (playlist != null) {
            current = playlist.getItem(trackIndex);
        }
        return current;
    }

    /**
     * Acts only for the displayed track that the player is on; the cache status is set to PAUSED
     * before the PAUSE intent so the status line agrees with the pause.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.trackIndex == trackIndex) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentFilename(), CacheStatus.PAUSED);
            }
            Intent serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Starts the shown track. Local files and assets play directly. A remote, non-live episode
     * plays from the cache when cached, streams when the player type is STREAM, and otherwise is
     * downloaded with autoplay. Every path that plays passes the seek bar position as SEEK_TO.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The playlist is handed to a bound player before the PLAY intent so the TRACK_INDEX extra
        // refers to this list.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCacheEnabled(true);
        }

        AudioItem current = currentTrack();
        if (current == null) {
            return;
        }
        Intent serviceIntent;
        // Local files and assets need no cache lookup, so they are played straight away.
        if (current.isLocalFile() || current.isAsset()) {
            serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);

            // Get the progress time and pass it on
            int seekTo = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.SEEK_TO", seekTo);

            // Remember the position to play the file from
            if (audioCacheService != null) {
                // Saving the start position in the cache lets a later visit restore the bar even
                // if playback never reports a position.
                audioCacheService.setProgress(current.uri, seekTo);
            }

            // The status line shows PLAYING right away instead of waiting for the state broadcast.
            setStatusText(CacheStatus.PLAYING);

            // startAndBind keeps the service started and binds it when not already bound.
            startAndBind(serviceIntent);
        } else {
            // Only remote, non-live items reach the cache logic below.
            if (!current.isLiveStream() && current.isRemote()) {
                AudioCacheService audioCache = audioCacheService;
                if (audioCache != null) {
                    // Check for the file in the cache
                    boolean isCached = audioCache.isCached(current.uri);
                    // Cached: play from the cache, the same as local playback but with a status
                    // that may read STREAMING.
                    if (isCached) {
                        // The file is in the cache so play it from the cache.
                        serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);

                        // Get the progress time and pass it on
                        int seekTo = getSeekProgress();
                        serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.SEEK_TO", seekTo);

                        // Remember the position to play the file from
                        audioCacheService.setProgress(current.uri, seekTo);

                        // The service may already be streaming this file
                        CacheStatus playStatus = CacheStatus.PLAYING;
                        // If the player is already on this URI and still streaming it, the status
                        // reads STREAMING instead of PLAYING.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                            if (audioService.isStreaming()) {
                                playStatus = CacheStatus.STREAMING;
                            }
                        }
                        setStatusText(playStatus);

                        startAndBind(serviceIntent);
                        return;
                    }
                    // Stream preference: play without downloading, marking the status PLAYING
                    // instead when the player already plays this URI locally.
                    if (playerType == PlayerType.STREAM) // Play this item as a stream.
                    {
                        Intent playIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);

                        // Get the progress time and pass it on
                        int seekTo = getSeekProgress();
                        playIntent.putExtra("com.mivorio.dev836041.app1047480.extra.SEEK_TO", seekTo);

                        // Remember the position to play the file from
                        audioCacheService.setProgress(current.uri, seekTo);

                        // The service may already be playing this file
                        CacheStatus playStatus = CacheStatus.STREAMING;
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                            if (audioService.isPlayingLocal()) {
                                playStatus = CacheStatus.PLAYING;
                            }
                        }

                        setStatusText(playStatus);

                        startAndBind(playIntent);
                        return;
                    }

                    // Download-then-play applies only when the URI is not already queued,
                    // downloading, downloaded or playing; otherwise the call does nothing.
                    if (canDownload(current.uri)) {
                        String uri = current.uri;
                        if (uri != null && uri.length() > 0) {
                            // External storage is required for the download; without it the user
                            // gets a toast.
                            if (ConnectivityUtil.isStorageAvailable()) {
                                // The position is saved first so playback resumes from it when the
                                // autoplay intent fires after the download.
                                audioCacheService.setProgress(current.uri, getSeekProgress());

                                // Autoplay: the cache sends the play PendingIntent once the file
                                // is downloaded.
                                if (!audioCacheService.download(uri, false, true, Podcast_1579447134_2f2f76515f.buildPlayPendingIntent(
                                        this, playlist, trackIndex, current.title, IdGenerator.next()))) {
                                    // The cache reports with false that the download could not be
                                    // started, shown to the user as a toast.
                                    Toast.makeText(this, R.string.error_unable_to_start_download,
                                            Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                            String errorMessage = getString(R.string.error_external_storage_not_available);
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(this, errorMessage, duration).show();
                        }
                    }
                } else {
                    // A remote episode needs the cache service for all three routes, so an unbound
                    // cache only produces this toast.
                    String error = getString(R.string.error_unable_to_access_cache);
                    Toast toast = Toast.makeText( this, error, Toast.LENGTH_LONG );
                    toast.show();
                }
            }
        }
    }

    /**
     * Puts the bar at 0 and the time label at 0:00, as for a stopped track or a track the player
     * has left.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress( 0 );
        }
        setCurrentTimeText( "0:00" );
    }

    /**
     * Shows exactly one of the play or pause buttons and points the container's click at the
     * matching action, e.g. while playing, pause is visible and a tap anywhere pauses.
     */
    private void setPlaybackControls(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        // The concept is that the you can tap anywhere to toggle state
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener
                    : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Displays the given cache status in the status line.
     * Stopped and ready states clear the status line.
     *
     * @param cs The cache status to display
     */
    private void setStatusText( CacheStatus cs )
    {
        // Looked up again after onStop cleared the reference.
        if (statusTextView == null) {
            statusTextView = (TextView) findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            // Other statuses are shown through their own label; STOPPED and READY both leave the
            // line empty.
            if (cs != CacheStatus.STOPPED && cs != CacheStatus.READY) {
                statusTextView.setText(cs.getLabel(this));
            } else {
                statusTextView.setText("");
            }
        }
    }

    /**
     * Displays a message in the status line.
     *
     * @param status The message to display
     */
    private void setStatusMessage( String status )
    {
        // Shows free text such as errors, progress or buffering, bypassing the status labels.
        if (statusTextView == null) {
            statusTextView = (TextView) findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            statusTextView.setText(status);
        }
    }

    /**
     * Lazily caches the total time label, like setCurrentTimeText does for the current time.
     */
    private void setTotalTimeText(String display) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById( R.id.time_total );
        }
        if (totalTimeView != null) {
            totalTimeView.setText(display);
        }
    }

    /**
     * Fills the screen with the item at the given index and refreshes status, position, duration,
     * menu items and play controls. Does nothing, leaving trackIndex unchanged, when the playlist
     * is missing or has no item at that index.
     */
    private void showTrack(final int trackIndex) {
        if (playlist != null) {
            AudioItem audio = playlist.getItem(trackIndex);
            if (audio == null) {
                return;
            }

            // The field is set before any view work so helpers such as getCurrentFilename already
            // refer to the new track.
            this.trackIndex = trackIndex;

            String title = audio.title;
            String description = audio.description;
            String publicationDate = "";
            String artistTitle = "";
            if (audio.date != null && audio.date.length() > 0) {
                Date date = DateParser.parse(audio.date);
                Date now = new Date();
                if (date != null) {
                    // Relative date with minute resolution (1000 * 60 ms), e.g. "2 days ago";
                    // abbreviated relative and month formats keep it short.
                    publicationDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 1000 * 60,
                            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    // An unparsable date string is shown as given instead of being hidden.
                    publicationDate = audio.date;
                }
            }

            TextView view = (TextView) findViewById( R.id.title_text );
            if (view != null) {
                view.setText(title);
            }

            view = (TextView) findViewById( R.id.track_text );
            if (this.trackIndex != -1 && playlist != null) {
                // Position label such as "1 of 12" for index 0 in a 12-item list, since indices
                // count from 0.
                String displayText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                if (view != null) {
                    view.setText( displayText );
                    view.setVisibility( View.VISIBLE );
                }
            } else {
                if (view != null) {
                    view.setVisibility( View.GONE );
                }
            }

            view = (TextView) findViewById( R.id.date_text );
            // The date row is hidden when there is no date text.
            if (publicationDate != null && publicationDate.length() > 0) {
                if (view != null) {
                    view.setText( publicationDate );
                    view.setVisibility( View.VISIBLE );
                }
            } else {
                if (view != null) {
                    view.setVisibility( View.GONE );
                }
            }

            // Default to no description if none is available
            view = (TextView) findViewById( R.id.description_text );
            if (view != null) {
                // A null description becomes the no_description string; an empty one is shown as
                // empty.
                if (description == null) {
                    description = getString(R.string.no_description);
                }
                view.setText(description);
            }

            // Display the artist info if we have it
            TextView artistHeaderView = (TextView) findViewById( R.id.artist_heading );
            View artistHeaderLine = findViewById( R.id.artist_line );
            view = (TextView) findViewById( R.id.artist_text );

            if (artistTitle.length() > 0) {
                if (artistHeaderView != null) {
                    artistHeaderView.setVisibility( View.VISIBLE );
                }
                if (artistHeaderLine != null) {
                    artistHeaderLine.setVisibility( View.VISIBLE );
                }
                if (view != null) {
                    view.setText(artistTitle);
                    view.setVisibility( View.VISIBLE );
                }
            } else {
                if (artistHeaderView != null) {
                    artistHeaderView.setVisibility( View.GONE );
                }
                if (artistHeaderLine != null) {
                    artistHeaderLine.setVisibility( View.GONE );
                }
                if (view != null) {
                    view.setVisibility( View.GONE );
                }
            }

            // Status line taken from the cache for this URI; skipped when the cache is unbound.
            updateCacheStatus(audio.uri);

            // Hide the progress bar unless the download is in progress
            CacheStatus cs = getCacheStatus(audio.uri);
            // The download bar stays only while this URI is downloading; a track switch otherwise
            // hides a bar left from another file.
            if (cs != CacheStatus.DOWNLOADING) {
                hideDownloadProgress();
            }

            // Restores the saved position first; if this track is the one playing, syncPlaybackUi
            // below replaces it with the live position.
            updateProgressFromCache(audio.uri);

            // The duration is in seconds, and the bar max is 1000 times that, e.g. 90 gives 90000;
            // a duration of 0 or below leaves the old total and max.
            if (audio.duration > 0) {
                setTotalTimeText(TextFormat.formatSeconds(audio.duration));

                if (getSeekBar() != null) {
                    seekBar.setMax(audio.duration * 1000);
                }
            }

            // The go-to item and cache items depend on the new trackIndex, so both are recomputed
            // here.
            updateGotoItemVisibility();

            updateCacheMenuItems();

            syncPlaybackUi();
        }
    }

    /**
     * Starting before binding keeps the player running after onStop unbinds. When already bound,
     * no callback will come, so the seek bar is refreshed here instead.
     */
    private void startAndBind(Intent serviceIntent) {
        startService(serviceIntent);
        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        updateSeekBar();
    }

    /**
     * Used as the paused indicator; stopBlink restores the label.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * The label is made visible again so it is not left hidden when a blink is cut off mid-cycle.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stop is sent only while the player runs this playlist; the STATE_CHANGED broadcast then
     * updates the UI.
     */
    private void stopPlayback() {
        if (isPlayingPlaylist()) {
            Intent serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.STOP", null,
                    getApplicationContext(), AudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Pulls the player's state and mirrors it in the buttons, blink, seek bar and status line;
     * does nothing when the player is unbound.
     */
    private void syncPlaybackUi() {
        AudioService service = audioService;
        if (service == null) {
            return;
        }
        // Buttons follow isPlaying; the state below only picks the status and animation.
        setPlaybackControls(service.isPlaying());

        CacheStatus cs;
        AudioService.PlaybackState state = service.getState();
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();
            // While playing, the cache's own status for the URI wins, e.g. DOWNLOADED stays shown;
            // only a NONE status falls back to PLAYING.
            cs = resolveStatus(getCurrentFilename(), CacheStatus.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            // A paused state always shows PAUSED regardless of the cache.
            startBlink();
            cs = CacheStatus.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            // A stopped state resets the bar and uses the cache status, or STOPPED, which clears
            // the line.
            resetSeekBar();
            stopBlink();
            cs = resolveStatus(getCurrentFilename(), CacheStatus.STOPPED);
        } else {
            // Preparing shows "buffering" only for a remote episode the cache does not hold; other
            // states keep the status line unchanged.
            if (state == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem current = currentTrack();
                    if (current != null && current.isRemote()
                            && (audioCacheService == null || !audioCacheService.isCached(current.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            return;
        }

        setStatusText(cs);
    }

    /**
     * Same mapping as syncPlaybackUi but driven by a state from a broadcast instead of reading the
     * service, so it also works while the player is unbound.
     */
    private void updatePlaybackState(AudioService.PlaybackState state) {
        // Buttons derive from the given state, so only Playing shows the pause button.
        setPlaybackControls(state == AudioService.PlaybackState.Playing);

        CacheStatus cs;
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();
            cs = resolveStatus(getCurrentFilename(), CacheStatus.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlink();
            cs = CacheStatus.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlink();
            cs = resolveStatus(getCurrentFilename(), CacheStatus.STOPPED);
        } else {
            if (state == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem current = currentTrack();
                    if (current != null && current.isRemote()
                            && (audioCacheService == null || !audioCacheService.isCached(current.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            return;
        }

        setStatusText(cs);
    }

    /**
     * Returns the cache's status for the URI unless it is NONE or the cache is unbound, in which
     * case the given fallback is used; e.g. DOWNLOADED beats PLAYING, NONE yields PLAYING.
     */
    private CacheStatus resolveStatus(String uri, CacheStatus cs) {
        CacheStatus localCs;
        if (audioCacheService != null) {
            localCs = audioCacheService.getStatus(uri);
        } else {
            localCs = CacheStatus.NONE;
        }
        if (localCs != CacheStatus.NONE) {
            return localCs;
        }
        return cs;
    }

    /**
     * Recomputes download, cancel and delete visibility from cache status, and invalidates the
     * options menu only when one of them changed, so repeated broadcasts do not rebuild it
     * needlessly.
     */
    private void updateCacheMenuItems() {
        boolean updated = false;
        AudioCacheService audioCache = audioCacheService;
        // With no cache or no playlist every cache item is hidden.
        if (audioCache == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                updated = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                updated = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                updated = true;
            }
        } else {
            // Check the cache status and enable / disable
            String uri = getCurrentFilename();
            boolean enabled = true;

            // Determine if any audio cache menu options are available
            AudioItem current = playlist.getItem(trackIndex);
            // Download and cancel apply only to a remote item not yet in the cache.
            if (current == null || !current.isRemote() || audioCache.isCached(uri)) {
                enabled = false;
            }

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean shouldShow = enabled && canDownload(uri);
                if (visible != shouldShow) {
                    updated = true;
                    downloadItem.setVisible(shouldShow);
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Unlike the context menu, cancel appears here only for an active download, not a
                // queued one.
                boolean shouldShow = enabled && isDownloading(uri);
                if (visible != shouldShow) {
                    updated = true;
                    cancelDownloadItem.setVisible(shouldShow);
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete is independent of enabled, since a cached item is exactly what enabled
                // excludes.
                boolean shouldShow = current != null && current.isRemote() && audioCacheService.isCached(getCurrentFilename());
                if (visible != shouldShow) {
                    updated = true;
                    deleteItem.setVisible(shouldShow);
                }
            }
        }
        if (updated) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sets the status line from the cache's status for the URI; leaves it alone when the cache is
     * unbound.
     */
    private void updateCacheStatus(String uri) {
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(uri));
        }
    }

    private void updateGotoItemVisibility() {
        // Depending on where we are in the playlist and what the audio service is doing
        // might need to display the menu item for the current track here.
        if (goToTrackItem != null) {
            boolean isVisible = goToTrackItem.isVisible();
            // Shown only while the player runs this list, a track is shown and the list's current
            // index differs from it.
            boolean canGoToTrack = audioService != null && trackIndex != -1 && isPlayingPlaylist()
                    && !isCurrentTrackIndex();
            if (isVisible != canGoToTrack) {
                // The menu is invalidated only when visibility actually changes.
                goToTrackItem.setVisible(canGoToTrack);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies a saved position above 0 to the bar and time label; 0 or no entry leaves both
     * unchanged.
     */
    private void updateProgressFromCache(String uri) {
        AudioCacheService audioCache = audioCacheService;
        if (audioCache == null) {
            return;
        }
        int progress = audioCache.getProgress(uri);
        if (progress > 0 && getSeekBar() != null) {
            seekBar.setProgress(progress);
            setCurrentTimeText(TextFormat.formatTime(progress));
        }
    }

    /**
     * Syncs the seek bar with the player when it is on the shown track, otherwise with the saved
     * cache position, then installs the drag listener and sets the buttons. It looks up the bar
     * afresh each call and returns early without a bar or a player.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }
        boolean isPlaylist = playlist != null && playlist.isSamePlaylist( audioService.getPlaylist());
        boolean isTrack = isPlaylist && audioService.trackIndex == trackIndex;
        // Only a prepared player on this exact track supplies duration and position.
        if (audioService.isPrepared() && isTrack) {
            int max = audioService.getDuration();
            seekBar.setMax(max);
            int progress = audioService.getPosition();
            String currentPosition = "0:00";
            if (progress > 0) {
                seekBar.setProgress(progress);
                currentPosition = TextFormat.formatTime(progress);
            } else {
                seekBar.setProgress(0);
            }
            setCurrentTimeText(currentPosition);

            // The total time label shows the player's duration, or 0:00 when it reports 0 or less.
            max = audioService.getDuration();
            currentPosition = "0:00";
            if (max > 0) {
                currentPosition = TextFormat.formatTime(max);
            }
            setTotalTimeText(currentPosition);

            // Update the seek bar position, if the player is playing
            if (audioService.isPlaying()) {
                // Starts the once-a-second updater; it stops itself when playback stops.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Not the track being played, so restore the position from the cache
            AudioItem current = null;
            if (playlist != null) {
                current = playlist.getItem(trackIndex);
            }
            // Off the playing track, the saved position restores the bar, and with no cache or
            // item the bar goes to 0.
            if (audioCacheService != null && current != null) {
                int progress = audioCacheService.getProgress(current.uri);
                String currentPosition = "0:00";
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    currentPosition = TextFormat.formatTime(progress);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTimeText(currentPosition);
            } else {
                seekBar.setProgress(0);
            }
        }

        // Replaces any earlier listener on the bar, since setOnSeekBarChangeListener keeps only
        // one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act; changes made by the code through setProgress are ignored
                // here.
                if (fromUser) {
                    if (audioService != null) {
                        boolean isCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.trackIndex == trackIndex);
                        // The player seeks only when it is on this track; otherwise the dragged
                        // position is just saved and becomes the SEEK_TO of the next play.
                        if (isCurrent) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TextFormat.formatTime(progress));

                        // Dragging saves the position for the URI even when the player is not on
                        // it.
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentFilename(), progress);
                        }
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Play buttons show pause only when the player is playing this very track.
        boolean enableButtons = audioService.isPlaying() && isTrack;
        setPlaybackControls(enableButtons);
    }

    /**
     * Applies player broadcasts to the screen: state changes, positions, track changes and errors.
     * Now-playing text changes are received but ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            if ("com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED".equals(mAction)) {
                String state = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 0);
                AudioItem audio = intent.getParcelableExtra("com.mivorio.dev836041.app1047480.extra.CURRENT_ITEM");
                // The state applies only when it comes from player type 2, the playlist's current
                // index is the shown track, and the broadcast item is that same item.
                if (playerType == 2 && playlist != null && audio != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audio.isSameItem(playlist.getCurrentItem())) {
                    // Update UI based on the state
                    updatePlaybackState(AudioService.PlaybackState.valueOf(state));
                    // state must match a PlaybackState constant name exactly, as valueOf requires.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoItemVisibility();
                        return;
                    }
                } else {
                    // Either the playlist changed items, or another player changed state
                    resetSeekBar();
                    // Any other state change means a different track or player changed, so this
                    // screen shows a stopped, non-blinking track.
                    setPlaybackControls(false);
                    stopBlink();
                }
                return;
            }
            if ("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED".equals(mAction)) {
                String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILE");
                // A position is applied only for the displayed URI; it also updates the saved
                // position in the cache.
                if (isCurrentTrack(filename)) {
                    int playPosition = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress( playPosition );
                        setCurrentTimeText(TextFormat.formatTime(playPosition));
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(filename, playPosition);
                    }
                }
                return;
            }
            // Now-playing text changes are skipped, and the other actions are tested inside this
            // check.
            if (!"com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(mAction)) {
                if ("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED".equals(mAction)) {
                    int newTrackIndex = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", -1);
                    // Follows the player to its new track unless it is already shown; an index
                    // with no item makes showTrack return without changes.
                    if (newTrackIndex != trackIndex) {
                        showTrack(newTrackIndex);
                    }
                    return;
                }
                // Errors are shown only while the player is bound.
                if ("com.mivorio.dev836041.app1047480.broadcast.ERROR".equals(mAction)
                        && audioService != null) {
                    setStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Applies cache broadcasts for the displayed URI to the status line, download bar and menu
     * items; broadcasts for other URIs are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            String uri;
            if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.LOADED".equals(mAction)) {
                String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
                // Manifest loads refresh the menu only when they concern this activity's cache
                // file or manifest.
                if (filename != null && (filename.equals(cacheFilename) || filename.equals(cacheManifestFilename))) {
                    // If the cache associated with this view has been loaded, update the UI
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADING".equals(mAction)) {
                // A download start for the shown URI refreshes the menu so download turns into
                // cancel.
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADED".equals(mAction)
                    || "com.mivorio.dev836041.app1047480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(mAction)) {
                // If the current filename being displayed is what was just downloaded,
                // adjust the UI accordingly
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                // A finished or already cached download hides the bar, updates the menu, and marks
                // the URI DOWNLOADED in the cache.
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        hideDownloadProgress();

                        updateCacheMenuItems();

                        setStatusText( CacheStatus.DOWNLOADED );

                        AudioCacheService audioCache = audioCacheService;
                        if (audioCache != null && playlist != null) {
                            // -1 means the service holds no position of this episode; the
                            // downloaded status is then stored without changing the position.
                            int playPosition = -1;
                            // When the player is on this track, its live position is saved with
                            // the new status, e.g. a player at position 42000 stores 42000 and
                            // DOWNLOADED together.
                            if (isPlayingCurrentTrack()) {
                                playPosition = audioService.getPosition();
                            }

                            if (playPosition != -1) {
                                audioCache.setProgressAndStatus(uri, playPosition, CacheStatus.DOWNLOADED);
                            } else {
                                audioCache.setStatus(uri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DELETED".equals(mAction)) {
                // Deletion shows a short message, then after 4500 ms the status is restored from
                // the player or the cache and the menu is refreshed.
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        // Use the status field to pass info back to the user right now
                        String message = context.getString(R.string.status_deleted);
                        setStatusMessage( message );

                        // Delay restoring the status
                        if (uiHandler != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // By the time the delayed task runs, the player may have
                                    // changed or unbound, so its state is read fresh.
                                    AudioService service = audioService;
                                    if (service != null) {
                                        if (service.isPlaying()) {
                                            setStatusText(CacheStatus.PLAYING);
                                        } else if (service.isPaused()) {
                                            setStatusText(CacheStatus.PAUSED);
                                        } else {
                                            AudioCacheService audioCache = audioCacheService;
                                            if (audioCache != null) {
                                                CacheStatus cs = audioCache.getStatus(getCurrentFilename());
                                                setStatusText( cs );
                                            }
                                        }
                                    } else {
                                        AudioCacheService audioCache = audioCacheService;
                                        if (audioCache != null) {
                                            CacheStatus cs = audioCache.getStatus(getCurrentFilename());
                                            setStatusText( cs );
                                        }
                                    }

                                    updateCacheMenuItems();
                                }
                            }, 4500);
                        }

                        // A toast also reports the deletion, since the status line message is
                        // replaced after the delay.
                        message = context.getString(R.string.downloaded_file_deleted);
                        Toast.makeText( Podcast_1579447134_2f2f76515f_Episode.this, message, Toast.LENGTH_LONG ).show();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.CANCELLED".equals(mAction)) {
                // Cancel shows CANCELLED for the shown URI and refreshes the menu.
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        setStatusText( CacheStatus.CANCELLED );
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR".equals(mAction)) {
                // The cache names the item in FILE.
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    // The current file shown is having a problem - not much to do
                    if (uri.equals(getCurrentFilename())) {
                        // A non-empty message is shown inside the error_message text; otherwise
                        // the generic ERROR label is used.
                        String message = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            message = context.getString( R.string.error_message, message );
                            setStatusMessage( message );
                        } else {
                            setStatusText( CacheStatus.ERROR );
                        }
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.STATUS_CHANGE".equals(mAction)) {
                // Status changes name the item in FILE, like errors, rather than FROM_URI.
                uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        String statusStr = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.STATUS");
                        if (statusStr != null) {
                            // statusStr must be the exact name of a CacheStatus constant, as
                            // valueOf requires.
                            CacheStatus newStatus = CacheStatus.valueOf(statusStr);
                            setStatusText( newStatus );
                            updateCacheMenuItems();
                        }
                    }
                }
            }
        }
    }

    // Receives progress, cancellation and error notifications for file downloads.
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Only broadcasts about the displayed URI change the screen, and every handled case
         * refreshes the cache menu items.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.PROGRESS".equals(mAction)) {
                // The filename is included to check if it is the file that is currently
                // being downloaded, if so then the display should be updated.
                String uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        // Both counts are bytes; an unknown total arrives as 0.
                        long progress = intent.getLongExtra("com.mivorio.dev836041.app1047480.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev836041.app1047480.extra.TOTAL_BYTES", 0);
                        String statusMessage = "";
                        // With a known total, the line reads as x of y and the bar is scaled to
                        // progress units; otherwise only the bytes received are shown and the bar
                        // is left as it was.
                        if (total > 0) {
                            statusMessage = TextFormat.formatByteProgress(context, progress, total,
                                    context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusMessage( statusMessage );

                            // Update the progress bar
                            int progressValue = TextFormat.toProgressUnits( progress );
                            int maxValue = TextFormat.toProgressUnits( total );
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById( R.id.download_progress );
                            }
                            if (downloadProgress != null) {
                                // The bar is shown while progress is below the max and hidden once
                                // they are equal, e.g. 5 MB of 20 MB shows it and 20 MB of 20 MB
                                // hides it.
                                downloadProgress.setMax( maxValue );
                                downloadProgress.setProgress( progressValue );

                                // Hide the progress bar once the download is complete
                                if (progressValue < maxValue) {
                                    downloadProgress.setVisibility( View.VISIBLE );
                                } else {
                                    downloadProgress.setVisibility( View.GONE );
                                }
                            }
                        } else {
                            statusMessage = TextFormat.formatBytes(context, progress,
                                    context.getString(R.string.downloading_x_bytesize));
                            setStatusMessage( statusMessage );
                        }
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.CANCELLED".equals(mAction)) {
                // A cancelled download resets the status to CANCELLED and hides the bar.
                String uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFilename())) {
                        setStatusText( CacheStatus.CANCELLED );
                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.ERROR".equals(mAction)) {
                // A download error shows the message if one was given, hides the bar and refreshes
                // the menu.
                String uri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // The current file shown is having a problem - not much to do
                    if (uri.equals(getCurrentFilename())) {
                        String message = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            message = context.getString(R.string.error_message, message);
                            setStatusMessage( message );
                        } else {
                            setStatusText( CacheStatus.ERROR );
                        }

                        hideDownloadProgress();
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Pauses through pausePlayback, which only acts while the player is on the shown track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Plays with the player type read from preferences in the last onStart.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            playTrack(playerType);
        }
    }
}
