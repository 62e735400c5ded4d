/*
 * An activity that lists a radio playlist in a RecyclerView, drives playback through a bound
 * AudioService, and offers per-track actions such as track info, sharing, caching and setting a
 * track as ringtone, notification or alarm sound. onCreate wires the controls and either builds
 * the playlist at once from resource arrays or asks Radio264557_PlaylistManager to load or expand
 * it; the manager answers with local broadcasts that PlaylistManagerReceiver handles. onStart
 * binds the service and registers three receivers, and onStop saves, unbinds and unregisters them,
 * so those two callbacks must stay paired. Playback changes come back through
 * AudioServiceReceiver, which reacts only while the service holds this activity's playlist.
 * Setting a sound runs a multi-step permission flow whose state lives in pendingRequestCode and
 * pendingRequestIndex.
 */
package com.mivorio.dev836041.app1047480;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the click listener for the control buttons and the item-click and
 * context-menu listener that refreshPlaylistView hands to TrackAdapter, so list taps arrive in
 * onTrackClick and menu building in onCreateTrackContextMenu.
 */
public class Radio264557 extends MivorioActivity
        implements View.OnClickListener, TrackAdapter.ItemClickListener, TrackAdapter.ContextMenuListener,
            ControlHost.ControlsListener, ControlHost.StateListener {
    /**
     * Background cache sync task; onStop cancels it and drops the reference, and its onPostExecute
     * does nothing once cancelled.
     */
    private CacheSyncTask cacheTask;

    // UI components
    private SeekBar seekBar;
    /**
     * The button and text view fields are filled lazily with findViewById wherever they are first
     * needed (onCreate, updatePlayButtons, setTrackTitle, setTimeText), so null means not looked
     * up yet; onStop nulls some of them to force a fresh lookup on the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cleared in onStop and in playTrackAt; refreshPlaybackUi treats null here as the cue to write
     * the service's now-playing text into the title.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    protected RecyclerView recyclerView;
    /**
     * Besides laying out the list, it supplies the first fully visible row that saveScrollPosition
     * stores and restoreScrollPosition scrolls back to.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Set only in onCreateOptionsMenu when needRefreshAction is true; while it is null,
     * updateRefreshState cannot show the spinner and instead sets progressWhenReady so the menu
     * starts it later.
     */
    private MenuItem refreshItem;
    /**
     * Inflated each time onCreateDialog builds the track info dialog; onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll view offset.
     */
    private View trackInfoView;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so there is one registration per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * In-process broadcast manager; the service, playlist manager and ringtone service messages
     * handled here all arrive through it.
     */
    private LocalBroadcastManager broadcastManager;

    // Data
    private Playlist playlist;
    private CacheController playlistHelper;

    // Control state
    private boolean ringtoneEnabled;
    /**
     * Each of these flags gates both a track context-menu entry in onCreateTrackContextMenu and
     * the matching handler in onContextItemSelected, so an action runs only when its entry could
     * be offered.
     */
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share item; when true, the item is forced into
     * the action bar with the share icon.
     */
    private boolean showShareAction;
    /**
     * True when the playlist comes from the playlist manager rather than being built directly from
     * resources; it drives loading in onCreate and onRestart and saving in onStop, and is kept in
     * the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Set and cleared by cacheConnection's callbacks.
     */
    private boolean cacheBound;
    /**
     * True only on a fresh launch not from the notification; cleared once auto-play has been
     * attempted, either when the service connects with a playlist or when refreshPlaylistView runs
     * with both present.
     */
    private boolean autoPlayPending;
    /**
     * Track index asked for by the launching intent, -1 for none; when set it is played instead of
     * the default track 0 that autoPlayPending would choose.
     */
    private int autoPlayTrack = -1;
    /**
     * Remembers that the refresh spinner should spin once the menu item exists; saved in the
     * instance state and consumed by onCreateOptionsMenu.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for playlists that the manager expands,
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set true when a configuration change retains the instance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last background color applied to the controls bar; applyThemeColors(int, int) updates it
     * only for a value other than -1.
     */
    private int controlsColor;

    /**
     * pendingRequestCode holds 1 (ringtone), 2 (notification) or 3 (alarm). pendingRequestIndex
     * holds the playlist index of the chosen track. Both are -1 when no request is in flight, and
     * every exit path of the permission flow resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;
    /**
     * Copy of the text last written to the track title; it is saved across recreation and compared
     * with the no_track string to decide whether a stop should blank the title.
     */
    private String statusText;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True from the bindService call until onStop; together with serviceBound it prevents a second
     * bind and lets onStop unbind a connection whose callback has not arrived yet.
     */
    private boolean bindRequested;
    /**
     * Flipped on each tick of blinkTimer and used to pick that tick's visibility, so the time view
     * alternates visible and invisible while playback is paused.
     */
    private boolean blinkVisible;

    /**
     * Keys in the preferences returned by getPrefs; they store enum names that are read back with
     * valueOf.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    /**
     * File names handed to the playlist manager and to the cache service respectively.
     */
    private static final String FILENAME = "Radio264557_playlist.json";
    private static final String CACHE_FILENAME = "Radio264557_cache.dat";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen, checked in onActivityResult; it differs
     * from the 1, 2 and 3 codes used for the storage permission request.
     */
    private static final int REQUEST_CAN_WRITE_SETTINGS = 50;

    /**
     * Position of this screen in the app's activity list, looked up once in onCreate while still
     * -1; it supplies the navigation title used when a share message would otherwise be empty.
     */
    int activityIndex = -1;
    /**
     * Scroll offset of the track info dialog; saved while the dialog shows, restored in onCreate
     * and reapplied after the dialog's description is filled.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track info dialog, filled by showTrackInfo or restored from the saved state;
     * onPrepareDialog hides each section whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * One reused Toast, created on first use, so a new message replaces the previous one instead
     * of queueing behind it.
     */
    private Toast statusToast = null;

    /**
     * Both colors start at the same value and are overwritten by applyThemeColors, which onCreate
     * calls with -1.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Set when serviceConnection reports connected and cleared on disconnect and in onStop.
     */
    private boolean serviceBound = false;

    /* package */ AudioItem pendingTrack;
    /* package */ MetadataTask pendingTask;
    /* package */ volatile String lastBadHtml;
    /* package */ boolean showingTrackInfo;

    private static boolean isFirstRun = true;

    /**
     * Shared by every instance of this screen; shouldShowInterstitial asks it whether the
     * interstitial is enabled.
     */
    private static MivorioActivity.InterstitialHelper adGate =
            new MivorioActivity.InterstitialHelper();

    /**
     * Taken from the LocalBinder when serviceConnection connects and set back to null in
     * onDestroy; almost every playback action is skipped while it is null.
     */
    private AudioService audioService;
    /**
     * Set when cacheConnection connects; while it is null, the download, cache and delete menu
     * actions start AudioCacheService with an equivalent intent instead.
     */
    private AudioCacheService audioCacheService;

    /**
     * Builds the screen in order: controls, buttons, list, restored state, auto-play decision and
     * then the playlist, which is either built here or requested from the manager, whose broadcast
     * later reaches refreshPlaylistView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onStart, which registers every receiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Radio264557_activity_title);
        // Swaps the radio controls layout into the stub; with NO_ID as the inflated id, the
        // inflated root keeps the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View result = stub.inflate();
            if (result == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons only exist after the stub is inflated, so the lookups follow the inflation.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Not null-checked; the audio_main layout set by setContentLayout is expected to contain
        // the recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells the list that adapter changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // find this screen in the activity list
        if (activityIndex == -1) {
            // Looked up only once per instance, since the field keeps any value already found.
            activityIndex = ActivityHelper.getActivityIndex(this);
        }

        // Records whether a track info dialog was showing or still loading before recreation; it
        // switches the maximum file age passed to loadPlaylist from one day to 0.
        boolean wasShowingTrackInfo = false;

        // get previous state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingTrackInfo = showingTrackInfo;

            // Every key read here must match the one written in onSaveInstanceState, including
            // this spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A track whose info was still being fetched counts as a showing dialog too.
            pendingTrack =
                savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                wasShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored title is pushed into the view at once, which also refreshes statusText.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras come from the launching intent; a missing extra yields -1 and false.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play only on a fresh launch. Recreation and launches from the playback notification
        // must not restart playback, so they drop the intent's track too.
        autoPlayPending = (savedInstanceState == null && !fromNotification);
        if (!autoPlayPending) {
            autoPlayTrack = -1;
        }

        // See if we're already loading or expanding a playlist
        if (!Radio264557_PlaylistManager.isLoading(this)) {
            // See if the playlist has to be expanded
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio264557_track_types,
                    R.array.Radio264557_track_files);

            // For expandable playlists the playlist arrives later through a PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED broadcast, and the refresh item is kept so the user can expand
            // again.
            if (playlistExpandable) {
                // Must load playlist from file
                needRefreshAction = true;
                // Example: on a fresh start the limit is 24*60*60*1000 = 86,400,000 ms, one day;
                // with an info dialog showing or pending before recreation the limit passed is 0.
                loadPlaylist((!showingTrackInfo && !wasShowingTrackInfo) ?
                        24 * 60 * 60 * 1000 : 0);
            } else {
                // A fixed playlist is built synchronously from the four resource arrays, with the
                // folder that onPrepareDialog later joins to an asset's uri.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Radio264557/radio_playlist_0";
                Playlist.PlaylistExpander expander = builder.loadResources(this,
                        R.array.Radio264557_track_files, R.array.Radio264557_track_titles,
                        R.array.Radio264557_track_descriptions, R.array.Radio264557_track_types);
                // Shuffle and repeat come from the stored preferences, so the rebuilt playlist
                // follows the user's last choice.
                expander.orderMode = Playlist.OrderMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = getPlaylistModeRepeat();
                expander.activityClassName = getClass().getName();

                // The playlist must be assigned before refreshPlaylistView, which hands it to the
                // adapter and may start auto-play.
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // Playlist is currently being loaded or expanded
            if (savedInstanceState == null) {
                // We are starting from scratch
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio264557_track_types, R.array.Radio264557_track_files);
            }

            // See if it is still expanding
            if (Radio264557_PlaylistManager.isExpanding(this)) {
                // Starts the spinner now, or flags it for onCreateOptionsMenu if the menu does not
                // exist yet.
                updateRefreshState();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Fills the content ad container with a banner; refreshAds repeats this.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.showBanner(this, layout);

        // Stores the current display rotation in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the primary color from the toolbar theme rather than
        // from a given color.
        applyThemeColors(-1);
    }

    /**
     * Binds the audio service once and registers the three receivers; onStop undoes all of it,
     * then refreshPlaybackUi brings the controls up to date if the service is already connected.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Initialize settings
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if not already bound
        if (!serviceBound && !bindRequested) {
            // Set before bindService so that another onStart before the connection callback does
            // not bind a second time.
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.START",
                    null, this, AudioService.class);
            // The same player type value 3 is written to the service or its intents in every
            // playback path of this class.
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        IntentFilter intentFilter;

        // Register audio broadcast receiver
        if (audioServiceReceiver == null) {
            // These five actions are the ones AudioServiceReceiver switches on; TRACK_CHANGED is
            // received but has an empty branch there.
            intentFilter = new IntentFilter("com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register set ringtone broadcast receiver
        if (setRingtoneReceiver == null) {
            // Results of SetRingtoneService, which setAsRingtone starts.
            intentFilter = new IntentFilter("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register playlist manager broadcast receiver
        if (playlistManagerReceiver == null) {
            // The five manager replies handled in PlaylistManagerReceiver; PLAYLIST_SAVED has an
            // empty branch there.
            intentFilter = new IntentFilter("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Update info related to current track
        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the menu from showShareAction and needRefreshAction and captures refreshItem,
     * starting the spinner here if a refresh began before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // progressWhenReady was set by updateRefreshState while refreshItem was still null;
        // calling it again now shows the spinner and clears the flag.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                updateRefreshState();
            }
        } else {
            // Clearing refreshItem keeps updateRefreshState and hideRefreshSpinner from touching
            // an item that was removed.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The group id chosen for each entry (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) is
     * what onContextItemSelected switches on, and the item id carries the track index; an invalid
     * index gets no entries at all.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, since hasPhoneService reports false only on
            // devices with no phone type.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the track index and the group id picks the action; an id of -1 or an unknown
     * group goes to the base class, and every known group returns true even when its guards skip
     * the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int which = item.getItemId();
        if (which != -1) {
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        // Setting a sound needs write-settings access first, then storage
                        // permission. The second argument is the track index and travels through
                        // the permission flow in pendingRequestIndex.
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(1, which);
                        } else {
                            requestWriteSettingsPermission(1, which);
                        }
                    }
                    break;

                case 2: // notification
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(2, which);
                        } else {
                            requestWriteSettingsPermission(2, which);
                        }
                    }
                    break;

                case 3: // alarm
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(3, which);
                        } else {
                            requestWriteSettingsPermission(3, which);
                        }
                    }
                    break;

                // The share text comes from describeTrack; if it is empty the navigation title is
                // used, and no chooser starts when the playlist or item is missing.
                case 4: // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(which);
                            if (audioItem != null) {
                                String msg = describeTrack(audioItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to,
                                            ActivityHelper.getNavTitle(this, activityIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // pendingTrack must be set before showDialog, because onPrepareDialog reads it to
                // choose and start the info fetch.
                case 6: // track info
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(which);
                        if (audioItem != null) {
                            pendingTrack = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Only remote, non-live items qualify; it builds a PLAY intent for the service
                // with the track index, playlist id, manager prefix, optional title and a
                // PendingIntent that reloads the saved playlist, then hands a PendingIntent for it
                // to the cache download.
                case 11: // download and play
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(which);
                        if (audioItem != null) {
                            if (audioItem.isRemote()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // Fresh request codes from IdGenerator keep each PendingIntent
                                    // distinct, so a later one does not replace this one with the
                                    // same intent identity.
                                    int requestCode = IdGenerator.next();
                                    Playlist playlist = this.playlist;
                                    String title = audioItem.title;
                                    Intent autoPlayIntent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY",
                                            null, this, AudioService.class);
                                    autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", which);
                                    autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 3);
                                    if (playlist != null) {
                                        autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_ID",
                                                playlist.id);
                                    }
                                    autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_MANAGER_PREFIX",
                                            Radio264557_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty()) {
                                        autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TITLE",
                                                title);
                                    }

                                    Intent loadIntent = Radio264557_PlaylistManager.createLoadIntent(this,
                                            FILENAME);
                                    autoPlayIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                                    PendingIntent playPendingIntent = PendingIntent.getService(this,
                                            requestCode,
                                            autoPlayIntent, 0);
                                    if (playPendingIntent != null) {
                                        // Uses the bound cache service directly when available,
                                        // otherwise starts AudioCacheService with an equivalent
                                        // DOWNLOAD intent carrying the uri, autoplay flag and play
                                        // PendingIntent.
                                        if (audioCacheService != null) {
                                            audioCacheService.download(audioItem.uri,
                                                    false, true, playPendingIntent);
                                        } else {
                                            Intent cacheIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                            cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT", playPendingIntent);

                                            startService(cacheIntent);
                                        }

                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Caches a remote, non-live track without starting playback afterwards.
                case 12: // cache
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(which);
                        if (audioItem != null) {
                            if (audioItem.isRemote()) {
                                if (!audioItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadWithAutoplay(audioItem.uri, false);
                                    } else {
                                        Intent cacheIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Needs the bound cache service; unlike download and delete, there is no intent
                // fallback.
                case 13: // clear cache
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(which);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Play and resume both go through playTrackAt, which restarts the service at that
                // index.
                case 14: // play
                    playTrackAt(which);
                    break;

                case 15: // resume
                    playTrackAt(which);
                    break;

                // Pause and stop act only when the service holds this playlist and the row is its
                // current track; the command is sent to the service as an intent.
                case 16: // pause
                    if (this.audioService != null) {
                        if (this.playlist != null) {
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                                if (this.playlist.isCurrentIndex(which)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setCacheEnabled(false);

                                    startService(new Intent(this.audioService.getPauseAction(),
                                            null, this, this.audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;

                case 17: // stop
                    if (this.audioService != null) {
                        if (this.playlist != null) {
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                                if (this.playlist.isCurrentIndex(which)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setCacheEnabled(false);

                                    startService(new Intent(this.audioService.getStopAction(),
                                            null, this, this.audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;

                // Rewinds the current track to 0 when the service is playing this row; otherwise
                // only the cache's stored progress for the row's uri is zeroed. The list is
                // redrawn only when one of these happened.
                case 18: { // reset
                    if (this.audioService != null && this.playlist != null) {
                        boolean wasChanged = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(which)) {
                            this.audioService.playerType = 3;
                            this.audioService.setCacheEnabled(false);
                            this.audioService.seekTo(0);

                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(
                                        this.playlist.uriAt(which), 0);
                            }
                            wasChanged = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(
                                    this.playlist.uriAt(which), 0);
                            wasChanged = true;
                        }

                        if (wasChanged) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // Removes the cached file for the row's uri, through the bound cache service or a
                // DELETE intent.
                case 19: // delete
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(which);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCacheFile(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Negative indexes such as RecyclerView.NO_POSITION (-1) are ignored.
     */
    @Override
    public void onTrackClick(int index) {
        if (index < 0) {
            return;
        }

        playTrackAt(index);
    }

    /**
     * Handles the control bar; play, pause and stop need a connected service, while prev and next
     * fall back to moving only the local selection.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this activity's playlist to the service and starts at the playlist's
                // current index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    // Start playing
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 3);

                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the service moves; otherwise only the
                // local selection moves and the list is redrawn to show it.
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not on the
                // playlist object.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap moves the stored mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF.
                switch (getPlaylistModeRepeat()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestCode is the 1/2/3 code passed to requestPermissions; pendingRequestIndex carries
        // the track index.
        switch (requestCode) {
            case 1: { // ringtone
                // A denied request, or one cancelled with empty grantResults, does nothing; the
                // pending fields are cleared below in every case, including codes passed to the
                // base class.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case 2: { // notification
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case 3: { // alarm
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Writes the keys that onCreate reads back; the scroll offset is stored only while the info
     * dialog shows, so otherwise onCreate gets its default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Only a non-null pending track is stored, and onCreate treats its presence as an open
        // info dialog.
        if (pendingTrack != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrack);
        }
        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    int scrollY = view.getScrollY();
                    trackInfoScrollY = scrollY;
                    bundle.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the list position before the screen goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * For manager-backed playlists, reloads on return: an EXPANDED status expands again and a
     * SAVED status loads the saved file with a one-day limit; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Radio264557_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Undoes onStart and saves state: the playlist is saved, the sync task cancelled, the service
     * unbound, the receivers unregistered and cached views dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save data
        if (playlistExpandable && !Radio264557_PlaylistManager.isSaving(this)) {
            saveCurrentPlaylist();
        }

        // Stop background tasks
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbind services, also a bind still waiting for its connection
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister broadcast receivers
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clear UI refs
        trackTitleView = null;
        seekBar = null;

        // Removes any spinning refresh view and clears progressWhenReady.
        hideRefreshSpinner();
    }

    /**
     * Cancels any running info fetch and drops the pending track and the service reference before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        // Cancel any pending track info request
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Items left unhandled fall through to the base class; the shuffle items still change the mode
     * first and then pass on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;

            // Stores the list position before expanding so refreshPlaylistView can return to it
            // when the new playlist arrives.
            case R.id.refresh:
                saveScrollPosition();

                expandPlaylist();

                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;

            // Builds the share text from the service's now-playing text when it is active,
            // followed by a space and the current item's uri if remote; otherwise from the
            // playlist's current item; and falls back to the navigation title when empty.
            case R.id.share:
                String msg = "";
                if (audioService != null &&
                        audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeTrack(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to,
                            ActivityHelper.getNavTitle(this, activityIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat items are only handled when a playlist exists; otherwise the base class gets
            // them.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On connect it stores the service, refreshes the controls, starts blinking if this playlist
     * is paused, reconciles the two playlists and then runs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            // The binder is cast to LocalBinder and the service is read from its serviceRef.
            LocalBinder localBinder = (LocalBinder) binder;
            audioService = (AudioService) localBinder.serviceRef.get();
            serviceBound = true;

            Radio264557.this.refreshPlaybackUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist() &&
                        audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // An empty service takes this playlist; a service already holding the same
                // playlist wins, and the activity and adapter switch to the service's instance so
                // both share one current index.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Use this playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setCacheEnabled(false);
                } else {
                    // Use service's playlist instead
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setCacheEnabled(false);

                        TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
                        if (trackAdapter != null) {
                            trackAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Auto-play here covers a service that connects after the playlist exists;
                // refreshPlaylistView covers the reverse order. Example: AutoPlayTrack 3 plays
                // track 3, while a fresh launch without the extra plays track 0.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * On connect, points the cache service at its current file and merges in this screen's cache
     * file; a disconnect clears cacheBound and playlistHelper.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            LocalBinder localBinder = (LocalBinder) binder;
            audioCacheService = (AudioCacheService) localBinder.serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadAndMerge(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playlistHelper = null;
        }
    };

    /**
     * Selects the index locally, then starts the service at that index if the adapter has an item
     * there and the service is connected; otherwise only the local selection changes.
     */
    private void playTrackAt(int index) {
        // Select the track in this activity's playlist
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(index);
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setCacheEnabled(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", index);
            startService(serviceIntent);

            // Clearing the title view makes refreshPlaybackUi write the new now-playing text.
            trackTitleView = null;

            // If not yet bound, it binds with the same play intent and leaves the UI refresh to
            // the connection callback.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Radio264557.this.refreshPlaybackUi();
            }
        }
    }

    /* package */ int displayRotation = -1;

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    /**
     * A background of -1 leaves the controls bar color unchanged; the foreground always goes on to
     * applyThemeColors(int), where -1 means the toolbar theme color.
     */
    @Override
    protected void applyThemeColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.controlsColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColors(foregroundColor);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.showBanner(this, layout);
    }

    /**
     * Delegates to the shared adGate with the key "none".
     */
    @Override
    protected boolean shouldShowInterstitial() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Radio264557_activity_title);
    }

    @Override
    protected String getActivityType() {
        return "Radio";
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Walks the playlist off the UI thread and reconciles the cache service's entries: it locks
     * downloaded items whose file exists, unlocks or resets entries whose file is gone or when
     * offline, starts queued downloads on Wi-Fi, and marks the service's current track as playing,
     * streaming or paused while others become stopped. It returns whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, AudioItem, Boolean> {
        /**
         * doInBackground dereferences this without a check, so it must be set before the task
         * executes.
         */
        Radio264557 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Object[] parameters) {
            boolean changed = false;
            // Only sync the cache of this activity's playlist
            if (activity.playlist != null &&
                    activity.audioCacheService != null) {
                // See if we're authorized to cache stuff
                boolean clean = ConnectivityUtil.isOnline();
                // Queued downloads are started only on Wi-Fi.
                boolean cache = ConnectivityUtil.isWifi();
                if (activity.audioService != null) {
                    // See if our playlist is being played
                    boolean nowPlaying = activity.playlist.isSamePlaylist(
                            activity.audioService.getPlaylist());

                    // Determine what is playing
                    AudioItem playing = nowPlaying ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    // The loop stops early once the task is cancelled.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i) {
                        AudioItem current = activity.playlist.getItem(i);
                        if (current != null) {
                            String uri = current.uri;
                            CacheItem.CacheStatus status;

                            // Determine if this track's the one in the audio service
                            boolean isCurrentTrack = current.isSameItem(playing);

                            // If we know about this item, then see if we need to queue a download
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                // A locked entry is unlocked when offline, when it has no file
                                // name, or when its file no longer exists.
                                if (item.locked) {
                                    // Locked item; if the file has been deleted, then unlock it
                                    if (!clean || activity.audioCacheService == null ||
                                            item.fileName == null || item.fileName.length() == 0 ||
                                            !new File(activity.audioCacheService.getFilePath(
                                                    uri)).exists()) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    // An unlocked downloaded entry becomes locked if online and
                                    // its file exists, otherwise its status drops to NONE; either
                                    // way the list needs redrawing.
                                    if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        if (clean && activity.audioCacheService != null &&
                                                item.fileName != null && item.fileName.length() > 0 &&
                                                new File(activity.audioCacheService.getFilePath(
                                                        uri)).exists()) {
                                            activity.audioCacheService.setLocked(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri,
                                                    CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }
                                }

                                status = item.status;
                                // Downloads are started only for remote, non-live items, without
                                // autoplay.
                                if (cache && status == CacheItem.CacheStatus.QUEUED) {
                                    // Download this item
                                    if (current.isRemote()) {
                                        if (!current.type.isLiveStream()) {
                                            activity.audioCacheService.downloadWithAutoplay(
                                                    current.uri, false);
                                        }
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) {
                                    if (!nowPlaying ||
                                            !isCurrentTrack) {
                                        // Mark this track as stopped
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; any other state leaves its entry as it was.
                            if (nowPlaying &&
                                    isCurrentTrack) {
                                // Update the cache status of the current track
                                if (activity.audioService.isPlaying()) {
                                    // Playing or streaming
                                    if (activity.audioService.isStreaming()) {
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }

                                    activity.audioCacheService.setStatus(uri, status);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri,
                                            CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a connected service only the lock and file checks run; play states
                    // are left unchanged.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i) {
                        AudioItem current = activity.playlist.getItem(i);
                        if (current != null) {
                            String uri = current.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                if (item.locked) {
                                    // Locked item; if the file has been deleted, then unlock it
                                    if (!clean ||
                                            activity.audioCacheService == null ||
                                            item.fileName == null ||
                                            item.fileName.length() == 0 ||
                                            !new File(activity.audioCacheService.getFilePath(uri)).exists()) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        if (clean && activity.audioCacheService != null &&
                                                item.fileName != null &&
                                                item.fileName.length() > 0 &&
                                                new File(activity.audioCacheService.getFilePath(uri)).exists()) {
                                            activity.audioCacheService.setLocked(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri,
                                                    CacheItem.CacheStatus.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Also skipped when the activity's list is gone.
            if (isCancelled() || activity.recyclerView == null) {
                return;
            }

            if (changed.booleanValue()) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the track info dialog, whose OK and cancel both clear showingTrackInfo so it is not
     * restored later, and an indeterminate progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running fetch and removes the dialog so
                // the next showDialog builds it afresh; with no running fetch it only closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrack = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs each time a dialog is shown: for the info dialog it fills the sections, and for the
     * progress dialog it starts the fetch that matches pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // Each section has a heading, a divider line and a text; all three are shown only
                // when the value is non-empty, otherwise all three are GONE.
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                // The shoutcast section is filled with the online status and listener lines that
                // showTrackInfo builds.
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied through post, so it runs after this
                        // method returns and the dialog content is in place.
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams are queried for stream info unless their uri equals lastBadHtml, in
            // which case plain track info is posted without a query.
            final AudioItem audioItem = pendingTrack;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        pendingTrack = audioItem;
                        ShoutcastInfoTask streamTask = new ShoutcastInfoTask(new Radio264557_StreamInfoListener(this, audioItem));
                        pendingTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                    } else {
                        handler.post(new Radio264557_PlainTrackInfo(this, audioItem));
                    }
                } else {
                    // Non-live tracks read their tags, from the app's assets for asset items and
                    // from the uri otherwise.
                    pendingTrack = audioItem;
                    // The tags fill the track info dialog.
                    TrackInfoListener listener = new Radio264557_TagInfoListener(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                        pendingTask = assetTask;

                        try {
                            String url = audioItem.uri;
                            // Example: folder "Radio264557/radio_playlist_0" and uri "a.mp3" open
                            // the asset "Radio264557/radio_playlist_0/a.mp3"; an empty or null
                            // folder opens the uri alone.
                            String path = playlist.folder;
                            if (path != null && !"".equals(path)) {
                                path += "/" + url;
                            } else {
                                path = url;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            pendingTask = null;
                            pendingTrack = null;

                            if (handler != null) {
                                handler.post(new Radio264557_TrackInfoError(this));
                            }
                        }
                    } else {
                        StreamMetadataTask urlTask = new StreamMetadataTask(listener);
                        pendingTask = urlTask;
                        urlTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // With nothing to fetch the progress dialog is removed, posted so the removal
                // happens after preparation returns.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Created with the activity, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Receives a fetched result, clears the pending fetch at once and, on the UI thread, replaces
     * the progress dialog with the info dialog. Artist, album and year are cleared, and the
     * description comes from the track itself.
     */
    void showTrackInfo(final AudioItem track, final TrackResult trackResult) {

        pendingTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast;
                    if (trackResult != null && trackResult != TrackResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");

                        String title;
                        // Example: track "Radio A" with song "Tune" gives "Radio A", two line
                        // separators, then "Tune"; an empty song title leaves just "Radio A".
                        if (trackResult.getSongTitle().length() > 0) {
                            title = track.title;
                            title += lineSeparator;
                            title += lineSeparator;
                            title += trackResult.getSongTitle();
                        } else {
                            title = track.title;
                        }
                        trackInfoTitle = title;

                        int resId;
                        // A non-zero streamStatus selects the online text; the listener, peak, max
                        // and bitrate lines follow, each after a line separator.
                        if (trackResult.streamStatus != 0) {
                            resId = R.string.metadata_status_online;
                        } else {
                            resId = R.string.metadata_status_offline;
                        }
                        shoutcast = getString(resId);
                        shoutcast += lineSeparator;
                        shoutcast += getString(R.string.metadata_current_listeners,
                                trackResult.currentListeners, trackResult.uniqueListeners);
                        shoutcast += lineSeparator;
                        shoutcast += getString(R.string.metadata_peak_listeners, trackResult.peakListeners);
                        shoutcast += lineSeparator;
                        shoutcast += getString(R.string.metadata_max_listeners, trackResult.maxListeners);
                        shoutcast += lineSeparator;
                        shoutcast += getString(R.string.metadata_bitrate, trackResult.bitrate);
                    } else {
                        trackInfoTitle = track.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    // Fresh content starts at the top of the dialog.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * False for a null url and for the url held in lastBadHtml; any other url counts as new.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Ignores every broadcast unless the service holds this playlist, then updates the controls
     * per action.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.STATE");
                    // The STATE extra is an enum name; valueOf throws if it is missing or not a
                    // PlaybackState name.
                    switch (AudioService.PlaybackState.valueOf(state)) {
                        // Playing and Preparing stop the blink and leave the time visible;
                        // Preparing also resets the bar and time to zero.
                        case Playing:
                            Radio264557.this.refreshPlaybackUi();
                            updatePlayButtons(true);
                            if (blinkTimer != null &&
                                    currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayButtons(true);
                            if (blinkTimer != null &&
                                    currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;

                        // Paused shows the play button and starts blinking the time.
                        case Paused:
                            updatePlayButtons(false);
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                            break;

                        // Stopped resets progress and, unless the title already shows no_track,
                        // blanks it.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");

                            updatePlayButtons(false);
                            if (blinkTimer != null && currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (statusText != null && !statusText.equals(
                                    getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;

                        default:
                            break;
                    }

                    // After any state change the list is redrawn so rows show the new state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int pos = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setTimeText(TextFormat.formatTime(pos));
                    } else {
                        int pos = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.SEEK_POSITION", 0);
                        setTimeText(TextFormat.formatTime(pos));
                    }
                } else if ("com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.NOW_PLAYING_TEXT");
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else {
                        // Wipe subtitle after stopped
                        if (audioService != null &&
                                audioService.getState() == AudioService.PlaybackState.Stopped &&
                                statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    setTrackTitle(text);
                } else if ("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev836041.app1047480.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Applies the playlist manager's replies: a loaded or expanded playlist replaces the current
     * one, a failed load triggers an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The playlist just finished loading
                Playlist priorPlaylist = null;
                if (audioService != null) {
                    priorPlaylist = audioService.getPlaylist();
                }

                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the old version of this one.
                boolean playingPlaylist = audioService != null &&
                        (priorPlaylist == null || priorPlaylist.isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getPlaylistModeRepeat();
                Playlist.ShuffleMode mode = getPlaylistMode();

                Playlist loaded = Radio264557_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    // Just refresh data
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = mode;

                    updateServicePlaylist(playlist);

                    refreshPlaylistView();
                    // The loaded playlist is saved right after being shown.
                    saveCurrentPlaylist();

                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null &&
                            isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Playlist was not loaded; expand it
                expandPlaylist();
            } else if ("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // New playlist is ready
                Playlist priorPlaylist = null;
                if (audioService != null) {
                    priorPlaylist = audioService.getPlaylist();
                }

                boolean playingPlaylist = audioService != null &&
                        (priorPlaylist == null || priorPlaylist.isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getPlaylistModeRepeat();
                Playlist.ShuffleMode mode = getPlaylistMode();

                Playlist loaded = Radio264557_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    // Just refresh data
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = mode;

                    updateServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops even when no playlist was available.
                hideRefreshSpinner();
            } else if ("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Saved playlist to file
            } else if ("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Some error
                String statusStr =
                        intent.getStringExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.STATUS");
                // Only ERROR_EXPANDING stops the spinner; valueOf throws if the status is not a
                // PlaylistStatus name.
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev836041.app1047480.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Acts only while the service holds this playlist: sets the title if the view is not bound
     * yet, shows the position (0:00 for -1 or an inactive service), schedules progress updates
     * while playing and sets play or pause.
     */
    private void refreshPlaybackUi() {
        if (audioService != null &&
                isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // Show title if the title view isn't bound yet
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                setTimeText(pos != -1 ? TextFormat.formatTime(pos) : "0:00");

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Posting the first tick one second out starts progressRunnable's
                        // self-repeating loop.
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * True only when both service and playlist exist and the service's playlist is the same one.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Hands this playlist to the service, keeping the service's current track selected
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a different list object that is the same playlist as
                // newPlaylist, the service's current track is located in newPlaylist: by index if
                // it still names the same item, otherwise by item and then by uri.
                Playlist.ensureDefaults();
                if (!servicePlaylist.matches(playlist)) {
                    // A different playlist in the service is left alone; the method returns before
                    // setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service is at index 4 but item 4 no longer matches its current
                    // item; that item is found at 6, so newPlaylist selects 6. An item found
                    // nowhere leaves the selection unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // newPlaylist takes over the service's playback state.
                newPlaylist.state = audioService.getState();
            }
            // Reached also when the service had no playlist, which then simply receives
            // newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Updates the seek bar and time every second and re-posts itself while the service plays; it
     * stops posting once playback stops and does nothing without a service. A position of -1 shows
     * 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                // Get current position
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setTimeText(TextFormat.formatTime(pos));
                } else {
                    seekBar.setProgress(pos);
                    setTimeText("0:00");
                }

                // Request another update while playing
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            } else {
                // Display current time
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TextFormat.formatTime(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Each tick flips the time view's visibility; nothing toggles until setTimeText has looked the
     * view up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * statusText is updated even when the view is missing, so the saved state keeps the text.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The time view is looked up on first use and cached.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; the cancel
     * listener covers back presses and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Attaches or updates the adapter, restores the scroll position and then handles auto-play;
     * both auto-play fields are settled only once both a playlist and a service exist.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist));
        } else {
            TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
            if (trackAdapter != null) {
                trackAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: auto-play runs when the service is stopped, or paused
                // on another playlist. Example: paused on this same playlist, nothing restarts and
                // the user's paused session stays.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Reads the activity-private preferences; with no stored value it scrolls to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is, and with a playlist also its playback
     * state name and current index.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollIndex == RecyclerView.NO_POSITION) {
                scrollIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * result starts as the stored mode (SEQUENTIAL when none is stored), so the fallback branch
     * never runs.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // valueOf throws if the stored string is not a ShuffleMode name.
        Playlist.ShuffleMode result = Playlist.ShuffleMode.valueOf(
                getPrefs().getString(PLAYLIST_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name()));

        if (result == null) {
            // Get from current playlist
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Named preferences file holding the shuffle and repeat keys, separate from the
     * activity-private preferences used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.mivorio.dev836041.app1047480.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The playlist is handed to the manager through its static setter before the SAVE intent
     * starts it, so the service finds it when the intent is handled.
     */
    private void saveCurrentPlaylist() {
        Intent intent = new Intent("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.SAVE", null,
                this, Radio264557_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME", FILENAME);

        Radio264557_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Pause shows only when playing and the service holds this playlist; otherwise play shows, so
     * exactly one of the two is visible.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean showPause = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name and shows the message if
     * non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, stores its name and shows the
     * message; the service itself gets no separate call.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Starts a LOAD with the saved file name and maxFileAge as the MAX_AGE_MILLISECS extra; the
     * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the second one leading to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxFileAge) {
        Intent intent = new Intent("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.LOAD", null,
                this, Radio264557_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
        startService(intent);
    }

    /**
     * Seeds the manager with a playlist built from folder and modes only, passes the track arrays
     * as resource ids, asks for a save after expanding and shows the spinner; the
     * PLAYLIST_EXPANDED reply or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio264557_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Radio264557/radio_playlist_0";
        builder.orderMode = Playlist.OrderMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = getPlaylistModeRepeat();
        builder.activityClassName = getClass().getName();
        Radio264557_PlaylistManager.setCurrentPlaylist(builder.build());

        // Resource IDs of the arrays describing the tracks
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio264557_track_files);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio264557_track_titles);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio264557_track_descriptions);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio264557_track_types);

        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        updateRefreshState();
    }

    /**
     * Defaults to OFF; valueOf throws if the stored string is not a RepeatMode name.
     */
    private Playlist.RepeatMode getPlaylistModeRepeat() {
        return Playlist.RepeatMode.valueOf(getPrefs().getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name()));
    }

    /**
     * Shows the spinner on the refresh item, or records with progressWhenReady that
     * onCreateOptionsMenu should show it.
     */
    private void updateRefreshState() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
            progressWhenReady = false;
        } else {
            // Start the spinner once the menu item exists
            progressWhenReady = true;
        }
    }

    /**
     * Always clears progressWhenReady so a later menu rebuild does not restart the spinner.
     */
    private void hideRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        progressWhenReady = false;
    }

    /**
     * -1 takes the primary color from the toolbar theme, leaving it unchanged if the attribute is
     * missing; the secondary color is derived from it but only primaryColor tints play, pause,
     * stop, title and time.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == -1) {
            // Take the primary color from the toolbar theme
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(
                        ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            primaryColor = themeColor;
        }

        secondaryColor = primaryColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, theme),
                    primaryColor);
        }

        /* toggle images */
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        /* track title, time */
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(primaryColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Example: title, artist and year give "Title (Artist, Year)"; only a year gives "Title
     * (Year)"; no title gives the uri alone. A remote item with a title also gets a space and its
     * uri, and the result is always wrapped in listening_to, even when empty.
     */
    private String describeTrack(AudioItem audioItem) {
        String msg = "";
        if (audioItem != null) {
            String name = audioItem.title;
            if (name != null && name.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist ||
                        hasAlbum ||
                        hasYear) {
                    msg = name + " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            msg += year;
                        }
                    }
                    msg += ")";
                } else {
                    msg = name;
                }
                if (audioItem.isRemote()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    msg = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, msg);
    }

    /**
     * Below Android M writing settings needs no runtime check, so the answer is true there.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Names a sound type for error toasts; any type other than alarm, notification or ringtone
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int id = 0;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(id);
    }

    /**
     * Stores the pending request and asks the user; OK opens the system write-settings screen for
     * this package and onActivityResult continues, while any other button or cancel clears the
     * pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev836041.app1047480"));
                                startActivityForResult(intent, REQUEST_CAN_WRITE_SETTINGS);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                });
    }

    /**
     * Continues with the storage step when write access was granted and a request is pending,
     * clears it otherwise; the base class always receives the result as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Check for writing system settings
        if (requestCode == REQUEST_CAN_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 &&
                        pendingRequestIndex != -1) {
                    requestStoragePermissionThenSet(pendingRequestCode, pendingRequestIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * With storage permission already held, sets the sound at once and clears the pending request;
     * otherwise it asks, with an explanation dialog first if the platform advises one, and
     * onRequestPermissionsResult finishes the flow.
     */
    private void requestStoragePermissionThenSet(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRequestIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Radio264557.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    default:
                                        pendingRequestCode = -1;
                                        pendingRequestIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
    }

    /**
     * Counts only the MEDIA_MOUNTED state as available.
     */
    private static boolean isExternalStorageMounted() {
        // See if on external storage
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks in order storage mounted, playlist present, valid index, not a live stream and, for
     * ringtones only, phone service; the first failing check shows its toast. Otherwise it passes
     * item, folder and type to SetRingtoneService.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            Playlist activePlaylist = playlist;

            if (activePlaylist != null) {
                AudioItem audioItem = null;
                if (activePlaylist.isValidIndex(index)) {
                    audioItem = activePlaylist.getItem(index);
                }

                if (audioItem != null) {
                    if (!audioItem.type.isLiveStream()) {
                        if (hasPhoneService() ||
                                type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.AUDIO_FOLDER",
                                    activePlaylist.folder);
                            intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
