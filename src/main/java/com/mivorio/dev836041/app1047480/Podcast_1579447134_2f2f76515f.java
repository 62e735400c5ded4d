/*
 * Lists a podcast's tracks in a RecyclerView and lets the user play them, download them to a
 * cache, share them, view their details, or set them as ringtone, notification or alarm sound.
 * onStart binds an audio service and a cache service and registers local broadcast receivers, and
 * onStop saves the playlist, unbinds and unregisters, so the service fields are only usable
 * between those two calls. The playlist is built from resource arrays, or, when it is expandable,
 * loaded, expanded and saved by a separate playlist manager service whose broadcasts replace the
 * playlist field and refresh the adapter. Track details are fetched by background tasks into the
 * trackInfo fields that fill a dialog, and a background CacheSyncTask brings cache entries in line
 * with storage and playback. Shuffle and repeat modes are kept in shared preferences and copied
 * into every playlist the activity builds.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The audio list activity.
 */
public class Podcast_1579447134_2f2f76515f extends MivorioActivity
        implements View.OnClickListener, TrackListCallbacks.OnTrackSelected, TrackListCallbacks.OnTrackMenu,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /* constants */
    private static final int STORAGE_PERMISSION_REQUEST_RINGTONE = 1;
    /**
     * The three STORAGE_PERMISSION_REQUEST values serve two purposes: they are stored in
     * pendingRequestKind, and they are passed as the request code to requestPermissions, so
     * onRequestPermissionsResult can tell which sound type to set.
     */
    private static final int STORAGE_PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int STORAGE_PERMISSION_REQUEST_ALARM = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it and resumes
     * the pending ringtone request if the user granted the setting.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Managed dialog ids passed to showDialog. DIALOG_METADATA is an indeterminate spinner whose
     * preparation starts the metadata fetch, and DIALOG_TRACK_INFO shows the result once
     * applyTrackInfo has filled the trackInfo fields.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_METADATA = 3;

    /* static fields */
    private static boolean downloadOptionsEnabled = true;

    /**
     * Static, so every instance of this activity shares one helper; shouldShowInterstitial queries
     * it with the key "none".
     */
    private static MivorioActivity.InterstitialHelper interstitialHelper = new MivorioActivity.InterstitialHelper();

    /* member fields */
    private String statusText;

    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Set as soon as bindService is called and before the connection arrives, so onStart does not
     * issue a second bind while the first is still pending; onStop clears it with cacheBound.
     */
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the most recently started sync task only; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    private View trackInfoView;
    /**
     * Scroll offset of the description inside the track info dialog; onSaveInstanceState captures
     * it and onPrepareDialog scrolls back to it once the text is laid out.
     */
    int trackInfoScrollY;
    /**
     * These strings are written by applyTrackInfo on the main thread and read by onPrepareDialog;
     * a null or empty value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    AudioItem pendingAudioItem; // stores track for metadata & track info
    /**
     * The metadata task currently running, or null. Cancelling the progress dialog and onDestroy
     * both cancel it, and applyTrackInfo clears it when a result arrives.
     */
    MetadataTask pendingTask;
    /**
     * A stream URL equal to this value is not queried again for Shoutcast info (see isNewHtml).
     * The value survives recreation under the key LastBad7Html, and volatile makes a write from
     * one thread visible to others.
     */
    volatile String lastBadHtml;

    private boolean playlistExpandable; // True if this playlist can be downloaded & expanded
    private boolean autoPlayPending; // True if auto-play has been delayed until playlist expanded
    private boolean retained; // True if the activity is being retained across a config change

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the refresh
     * action is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh spinner was requested while the menu item did not exist yet;
     * onCreateOptionsMenu shows the spinner once the item exists.
     */
    private boolean refreshAnimating;
    private boolean needRefreshAction; // True if the refresh action is shown

    /**
     * True while the track info dialog should be on screen. It is saved with the instance state,
     * and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;

    private Playlist playlist;

    private CacheController playlistData;

    /**
     * Index of this activity among the app's navigation entries, used for the fallback share
     * title; -1 until onCreate looks it up.
     */
    int activityIndex = -1;

    /**
     * Together with pendingRequestKind, this records which sound type and which track a ringtone
     * request is for while the user is in a permission dialog or the settings screen. -1 in either
     * field means no request is pending.
     */
    private int pendingRequestKind = -1;
    private int pendingRequestIndex = -1;

    /**
     * Read from the podcast preferences in onStart; the intents and assignments in this class pass
     * the literal player type 2 to the service.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /** Toast notification */
    private Toast toast = null;

    /**
     * Views are looked up lazily by their setters. onStop nulls progressSeekBar and trackTitleView
     * so the next lookup finds the current views.
     */
    private SeekBar progressSeekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Last list offset reported by onListOffsetChanged; a reported -1 leaves it unchanged.
     */
    private int listOffset;

    /**
     * serviceBound becomes true only in onServiceConnected, while serviceBindRequested is set when
     * bindService is called. onStop checks both, so a bind that is still waiting is released as
     * well.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Context menu groups 1 to 3 (ringtone, notification and alarm) do nothing unless the matching
     * flag is true.
     */
    private boolean ringtoneStorageAllowed = false;
    private boolean notificationStorageAllowed = false;
    private boolean alarmStorageAllowed = false;
    /**
     * shareEnabled controls the Share entry in the item context menu and its handler;
     * showShareAction decides whether the toolbar share item is kept or removed.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    /**
     * Toggled by the blink runnable on each run; the value is applied before it is flipped.
     */
    private boolean timeVisible = false;

    /**
     * A no-argument Handler is bound to the thread that creates the activity, so runnables posted
     * from task callbacks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Track index requested by the launch intent's AutoPlayTrack extra, or -1 for none. The
     * service connection or refreshAdapter consumes it and sets it back to -1, so the track starts
     * only once.
     */
    private int autoPlayTrack = -1;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs on the main thread once the audio service is bound. It decides whether the service
        // should take this screen's playlist, or whether this screen should adopt the service's
        // copy, and then performs any pending auto-play.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            // The binder holds a reference to the service; the null check below covers get()
            // returning null.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            if (playlist != null) {
                if (audioService != null) {
                    Playlist oldPlaylist = audioService.getPlaylist();
                    // An empty or missing service playlist is replaced by ours. If the service
                    // already holds the same playlist, this screen adopts the service's instance
                    // so the current index and playback state are shared rather than duplicated.
                    // If the service holds a different playlist, it is left alone.
                    if (oldPlaylist == null || oldPlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setCacheEnabled(true);
                    } else if (playlist.isSamePlaylist(oldPlaylist)) {
                        // Keep track of where we are.
                        playlist = oldPlaylist;
                        audioService.playerType = 2;
                        audioService.setCacheEnabled(true);
                        // The adapter is re-pointed at the adopted instance, so highlighted rows
                        // follow the service's current index.
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            ((AudioListAdapter)adapter).setPlaylist(oldPlaylist);
                        }
                    }

                    // Cache statuses depend on which item the service is playing, so they are
                    // resynced after the playlist decision.
                    syncCacheStatus();

                    // An explicit track from the launch intent takes priority over
                    // autoPlayPending. Both are cleared afterwards so that a later reconnect does
                    // not start playback again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }

            // Rebuilds the options menu so that onPrepareOptionsMenu can re-evaluate the goto
            // current track item now that audioService is set.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy nulls
            // it.
            serviceBound = false;
        }
    };

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            // The cache service is told to use the shared cache file and to merge this podcast's
            // own cache file; onStart repeats both calls when it is already bound.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1579447134_2f2f76515f_cache.dat");

            // Caching is enabled on the audio service only when the service is playing this same
            // playlist.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setCacheEnabled(true);
                }
            }

            // Until this point the adapter may have been created with a null cache controller
            // (refreshAdapter can run in onCreate before the bind completes), so the controller is
            // attached here.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((AudioListAdapter)adapter).setCacheController(audioCacheService);
            }

            syncCacheStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // playlistData is cleared, and the adapter is detached below so it stops reading cache
            // state from a service that is gone.
            cacheBound = false;
            playlistData = null;

            // Detach the adapter from the cache data
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((AudioListAdapter)adapter).setCacheController((CacheController)null);
            }
        }
    };

    /** Simple blink timer for current time */
    private BlinkTimer timeBlinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each run applies timeVisible and then flips it. Because timeVisible starts as false,
            // the first run hides the time, the second shows it, and so on.
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service for the playback position and reposts itself every 1000 ms, but only while
     * the service reports that it is playing, so the polling stops on its own after a pause or
     * stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (progressSeekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means the service has none. SeekBar clamps setProgress(-1)
                    // to its minimum, and the time label is reset to 0:00.
                    if (currentPosition != -1) {
                        progressSeekBar.setProgress(currentPosition);
                        setCurrentTimeText(TextFormat.formatTime(currentPosition));
                    } else {
                        progressSeekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        progressSeekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /* method overrides */

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#isHomeActivity()
     */
    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#getActivityClasses()
     */
    @Override
    public String[] getActivityClasses() {
        // The activity class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#getActivityType()
     */
    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#getActivityTitle()
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1579447134_2f2f76515f_activity_title);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#shouldShowInterstitial()
     */
    @Override
    protected boolean shouldShowInterstitial() {
        // Asks the shared static helper whether an interstitial is enabled for the key "none".
        return interstitialHelper.isEnabled(this, "none");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#setContentLayout()
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev836041.app1047480.MivorioActivity#refreshAds()
     */
    @Override
    public void refreshAds() {
        super.refreshAds();
        // Redisplays the banner in contentAdLayout after the superclass has refreshed its ads.
        AdLoader.showBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Called when an activity launched by this one exits.
     *
     * @param requestCode
     *            The integer request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param data
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings request is handled here. If the setting is now writable and a
        // ringtone request is still pending, the flow continues with the storage-permission step;
        // if not, the pending request is dropped.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestKind != -1 && pendingRequestIndex != -1) {
                        requestStoragePermissionAndSet(pendingRequestKind, pendingRequestIndex);
                    }
                } else {
                    pendingRequestKind = -1;
                    pendingRequestIndex = -1;
                }
                break;
        }

        // The superclass receives every result, including REQUEST_WRITE_SETTINGS.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method is called by the system when the user presses the back
     * button.
     */
    public void onBackPressed() {
        /* default behaviour. */
        super.onBackPressed();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v
     *            The view that was clicked.
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Before each play, the service is given this screen's playlist. The track
                    // index comes from the playlist's current index, or 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // Player type 2 matches the playerType of 2 set on the service throughout this
                    // class.
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);
                    // Playback commands go through startService intents built from the service's
                    // own action getters, not through direct method calls on the bound object.
                    startService(intent);

                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, it moves to the previous track
                // itself. Otherwise only this screen's cursor moves, and the list is redrawn to
                // show the new current row.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // Without the service, next only advances the local cursor, with reason
                        // MANUAL, and then the list is redrawn.
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other stored
                // mode becomes SEQUENTIAL.
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                    String toastText = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(newMode, toastText);
                } else {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    String toastText = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(newMode, toastText);
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles through the stored preference value, not the playlist's
                // field: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS to OFF, with a
                // toast naming the new mode.
                Playlist.RepeatMode currentMode = getRepeatDefault();
                switch (currentMode) {
                    case OFF: {
                        Playlist.RepeatMode newMode = Playlist.RepeatMode.ONE_TRACK;
                        String toastText = getString(R.string.repeating_current_song);
                        setRepeatMode(newMode, toastText);
                        break;
                    }
                    case ONE_TRACK: {
                        Playlist.RepeatMode newMode = Playlist.RepeatMode.ALL_TRACKS;
                        String toastText = getString(R.string.repeating_all_songs);
                        setRepeatMode(newMode, toastText);
                        break;
                    }
                    case ALL_TRACKS: {
                        Playlist.RepeatMode newMode = Playlist.RepeatMode.OFF;
                        String toastText = getString(R.string.repeat_is_off);
                        setRepeatMode(newMode, toastText);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called when a context menu option for the specified MenuObject is
     * selected.
     *
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     * proceed, true to consume it here.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateItemContextMenu adds each entry with the list position as its item id and the
        // action as its group id, so the position is read from getItemId and the action from
        // getGroupId. Group 6 opens the track details.
        boolean handled = false;

        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1: { // SetRingtone
                        if (ringtoneStorageAllowed) {
                            // Below Android M, canWriteSettings returns true, so the request goes
                            // straight to the storage permission step; from M on, the user is
                            // first sent to the system settings screen.
                            if (canWriteSettings()) {
                                requestStoragePermissionAndSet(STORAGE_PERMISSION_REQUEST_RINGTONE, position);
                            } else {
                                requestWriteSettingsPermission(STORAGE_PERMISSION_REQUEST_RINGTONE, position);
                            }
                        }
                        break;
                    }
                    case 2: { // SetNotificationSound
                        if (notificationStorageAllowed) {
                            if (canWriteSettings()) {
                                requestStoragePermissionAndSet(STORAGE_PERMISSION_REQUEST_NOTIFICATION, position);
                            } else {
                                requestWriteSettingsPermission(STORAGE_PERMISSION_REQUEST_NOTIFICATION, position);
                            }
                        }
                        break;
                    }
                    case 3: { // SetAlarmSound
                        if (alarmStorageAllowed) {
                            if (canWriteSettings()) {
                                requestStoragePermissionAndSet(STORAGE_PERMISSION_REQUEST_ALARM, position);
                            } else {
                                requestWriteSettingsPermission(STORAGE_PERMISSION_REQUEST_ALARM, position);
                            }
                        }
                        break;
                    }
                    case 11: { // DownloadAndPlay
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    // Each download gets a fresh request code so that its
                                    // auto-play PendingIntent is not merged with another
                                    // download's intent for a different track.
                                    int requestCode = IdGenerator.next();
                                    PendingIntent autoPlayIntent = buildPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                                    if (autoPlayIntent != null) {
                                        // When the cache service is bound, it is called directly.
                                        // Otherwise the same request is sent as a DOWNLOAD intent
                                        // carrying the URI, the auto-play flag and the
                                        // PendingIntent, which starts the service if needed.
                                        if (audioCacheService != null) {
                                            audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                                        } else {
                                            Intent intent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                            intent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", true);
                                            intent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                            startService(intent);
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 12: { // Download
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        // Plain download: the bound service's downloadWithAutoplay
                                        // is called with false, and the unbound path sends
                                        // AUTOPLAY false.
                                        audioCacheService.downloadWithAutoplay(audioItem.uri, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 13: { // Cancel Download
                        // A download can be cancelled only through a bound cache service; without
                        // one, this entry does nothing.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    }
                    // Unknown groups go to the superclass and return early, skipping the handled
                    // flag below. The position of this default label among the cases does not
                    // affect matching.
                    default: {
                        return super.onContextItemSelected(item);
                    }
                    // Stream (14) has an empty block without a break, so it falls into Play (15),
                    // and both start the track through playTrack.
                    case 14: { // Stream
                    }
                    case 15: { // Play
                        playTrack(position);
                        handled = true;
                        break;
                    }
                    case 16: { // Pause
                        // Pause and Stop act only when the service is playing this playlist and
                        // the chosen row is its current track; for any other row the entry has no
                        // effect.
                        if (audioService != null && playlist != null) {
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 2;
                                audioService.setCacheEnabled(true);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);

                                handled = true;
                            }
                        }
                        break;
                    }
                    case 17: { // Stop
                        if (audioService != null && playlist != null) {
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 2;
                                audioService.setCacheEnabled(true);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);

                                handled = true;
                            }
                        }
                        break;
                    }
                    // Rewind on the current track seeks the service to 0 and resets the stored
                    // resume point. For any other track, only the stored point is reset, so the
                    // next play starts from the beginning. Example: a track stored at 90000 is
                    // reset to 0, and the list redraws.
                    case 18: { // Rewind
                        if (audioService != null && playlist != null) {
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 2;
                                audioService.setCacheEnabled(true);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.uriAt(position), 0);
                                }
                                handled = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.uriAt(position), 0);
                                handled = true;
                            }
                            // Within this switch, handled only decides whether the list redraws
                            // after Rewind; every group that reaches the end of the switch is
                            // marked handled afterwards.
                            if (handled) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                    // Shares one item as plain text through the system chooser flow, falling back
                    // to a listening-to text built from the navigation title.
                    case 4: { // Share
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(position);
                                if (audioItem != null) {
                                    String shareText = buildShareText(audioItem);
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to,
                                                ActivityHelper.getNavTitle(this, activityIndex));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    // Removes the item's cached file, either directly or through a DELETE intent
                    // to the cache service; the DELETED broadcast then shows a toast.
                    case 19: { // Delete
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCacheFile(audioItem.uri);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // The user wants details
                if (playlist != null) {
                    // The item is stored in pendingAudioItem before showDialog, because
                    // onPrepareDialog reads it from there to start the metadata fetch.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingAudioItem = audioItem;
                        showDialog(DIALOG_METADATA);
                    }
                }
            }
            handled = true;
        } else {
            // Context menu item wasn't handled here
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Called when the activity is first created.
     *
     * @param icicle If the activity is being re-initialized after previously being shut
     * down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Note: Otherwise it is null.
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        /* called to implement default behaviour */
        super.onCreate(icicle);

        // Obtained before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        /* set activity title. */
        setActivityTitle(R.string.Podcast_1579447134_2f2f76515f_activity_title);

        /* find views */
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Declares that the RecyclerView's size does not depend on its adapter contents.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The activity index is looked up once per instance; -1 means not yet assigned.
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);
        }

        // needTime records that a track info fetch was still running when the state was saved; it
        // forces the playlist to be reloaded immediately rather than within a day.
        boolean needTime = false;
        if (icicle != null) {
            // These keys mirror those written in onSaveInstanceState, so a rename must be made in
            // both places.
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");

            pendingAudioItem = icicle.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                needTime = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            // A saved status text (for example an error shown by the audio service) is shown again
            // in the title view.
            if (statusText != null) {
                showTrackTitle(statusText);
            }

            // A spinner requested before recreation is shown again once the new options menu
            // exists.
            refreshAnimating = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The requested track plays on a fresh launch only, not again when the screen is recreated.
        if (intent != null && icicle == null) {
            // -1 is the default when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        autoPlayPending = false;
        // If the playlist manager is not already loading, an expandable playlist is requested from
        // it asynchronously, and a fixed playlist is built right here from resources. If a load is
        // already in progress, this screen waits for its broadcast.
        if (!Podcast_1579447134_2f2f76515f_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1579447134_2f2f76515f_track_types,
                    R.array.Podcast_1579447134_2f2f76515f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // DAY_IN_MILLIS is 86400000, so the manager is asked for a playlist no older than
                // one day; 0 asks for a fresh load when track info is involved.
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS; // 1 day
                if (showingTrackInfo) {
                    maxAgeMillis = 0; // Always reload immediately if showing track info
                }
                if (needTime) {
                    maxAgeMillis = 0; // Always reload immediately if getting track info
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // The fixed playlist is built synchronously from four parallel resource arrays
                // (files, titles, descriptions and types) in this podcast's asset folder.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Podcast_1579447134_2f2f76515f/podcast_playlist_8";
                Playlist.PlaylistExpander loadedExpander = expander.loadResources(this,
                        R.array.Podcast_1579447134_2f2f76515f_track_files,
                        R.array.Podcast_1579447134_2f2f76515f_track_titles,
                        R.array.Podcast_1579447134_2f2f76515f_track_descriptions,
                        R.array.Podcast_1579447134_2f2f76515f_track_types);

                // Order is MANUAL; repeat and shuffle are the stored modes.
                loadedExpander.orderMode = Playlist.OrderMode.MANUAL;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = getRepeatDefault();
                loadedExpander.activityClassName = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f_Episode";

                // refreshAdapter may run here before the cache service is bound, so the adapter is
                // created with a null cache controller, and the controller is attached later on
                // connection.
                playlist = loadedExpander.build();
                refreshAdapter();
            }
        } else {
            // During a load in progress, a fresh launch recomputes whether the playlist is
            // expandable; a recreated activity keeps the values restored from the bundle.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1579447134_2f2f76515f_track_types,
                        R.array.Podcast_1579447134_2f2f76515f_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the manager is still expanding, the refresh spinner is shown, or deferred until
            // the menu exists.
            if (Podcast_1579447134_2f2f76515f_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        /* If we want to use volume buttons to change STREAM_MUSIC */
        /* volume, which we do so that the user can easily */
        /* lower the music volume or raise it to the maximum, you */
        /* point the Android framework at the Streaming Music volume. */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /* find view */
        AdLoader.showBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // getDefaultDisplay can return null, and the rotation is then left at -1.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the track info dialog and the progress dialog shown while
     * the track info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in a field so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Both OK and cancel clear showingTrackInfo, so a recreated
                                // activity does not treat the dialog as still open.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_METADATA: {
                // The progress dialog is indeterminate. Cancelling it stops the running task with
                // interruption, clears the pending item and removes the managed dialog, so the
                // next showDialog creates it afresh. This happens only when a task is actually
                // pending.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_METADATA);
                        }
                    }
                });
                break;
            }
            default:
                // Dialog ids other than these two are left to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Prepares a Dialog for display to the user: fills in the track info
     * dialog, or starts fetching the metadata for the pending track.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The dialog is filled only while showingTrackInfo is true and the view exists;
                // otherwise it keeps whatever it showed last.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // An empty or null title is replaced by the track_has_no_title string.
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    // Each section (artist, album, year, Shoutcast and description) follows the
                    // same rule: with a non-empty value, its heading, divider line and text are
                    // made visible; otherwise all three are GONE. Every view is null-checked, so a
                    // layout without a section still works.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistContent = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistContent != null) {
                            artistContent.setText(trackInfoArtist);
                            artistContent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistContent != null) {
                            artistContent.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumContent = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumContent != null) {
                            albumContent.setText(trackInfoAlbum);
                            albumContent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumContent != null) {
                            albumContent.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearContent = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearContent != null) {
                            yearContent.setText(trackInfoYear);
                            yearContent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearContent != null) {
                            yearContent.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastContent = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastContent != null) {
                            shoutcastContent.setText(trackInfoShoutcast);
                            shoutcastContent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastContent != null) {
                            shoutcastContent.setVisibility(View.GONE);
                        }
                    }

                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descContent = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descContent != null) {
                            descContent.setText(trackInfoDescription);
                            descContent.setVisibility(View.VISIBLE);
                            // Restore the saved scroll position
                            final ScrollView scroll = (ScrollView)trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scroll != null) {
                                // The scroll is posted because the ScrollView has not yet measured
                                // the newly set text, and scrolling immediately would be clamped
                                // to the old content height.
                                scroll.post(new Runnable() {
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (descContent != null) {
                            descContent.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case DIALOG_METADATA: {
                // A live stream is queried for Shoutcast info unless its URL matches lastBadHtml,
                // in which case plain track info is posted. Any other item has its tags read,
                // either from the bundled asset or from its stream URI.
                final AudioItem audioItem = pendingAudioItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        if (isNewHtml(audioItem.uri)) {
                            pendingAudioItem = audioItem;

                            ShoutcastInfoTask task = new ShoutcastInfoTask(new Podcast_1579447134_2f2f76515f_StreamInfoListener(this, audioItem));
                            pendingTask = task;

                            // The Shoutcast listener receives the result and is given this
                            // activity and the item.
                            task.execute(audioItem.uri);
                        } else {
                            // Show blank track info
                            uiHandler.post(new Podcast_1579447134_2f2f76515f_PlainTrackInfo(this, audioItem));
                        }
                    } else {
                        // Get the metadata details from the file
                        pendingAudioItem = audioItem;

                        // The tags fill the track info dialog.
                        TrackInfoListener mediaListener = new Podcast_1579447134_2f2f76515f_TagInfoListener(this, audioItem);

                        // Assets are opened relative to the playlist's folder. Example: uri a.mp3
                        // in folder F/G becomes F/G/a.mp3, while an empty or null folder leaves
                        // a.mp3.
                        if (audioItem.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(mediaListener);
                            pendingTask = assetTask;

                            try {
                                String fileName = audioItem.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                // openFd throws an IOException when the asset is missing or cannot
                                // be opened as a file descriptor, and that path is handled below.
                                AssetFileDescriptor fd = getAssets().openFd(fileName);
                                assetTask.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();

                                // On failure, the pending state is cleared first so that cancel
                                // and onSaveInstanceState no longer see a fetch, and then an error
                                // runnable is posted to the UI thread.
                                pendingTask = null;
                                pendingAudioItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Podcast_1579447134_2f2f76515f_TrackInfoError(this));
                                }
                            }
                        } else {
                            StreamMetadataTask task = new StreamMetadataTask(mediaListener);
                            pendingTask = task;

                            task.execute(audioItem.uri);
                        }
                    }
                } else if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_METADATA);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Initialize the standard options menu.
     *
     * @param menu The menu in which you should place your items.
     * @return boolean You must return true for the menu to be displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share item is forced into the action bar with a share icon, or removed from the menu
        // entirely when showShareAction is false.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is captured only while a refresh action is wanted, and a spinner
        // requested earlier (refreshAnimating) is attached now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        /* call super */
        return super.createOptionsMenu(inflater, menu, true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy() {
        // Cancels any metadata fetch so that its callback finds no pending state, and drops the
        // service reference; the unbinding itself is done in onStop.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingAudioItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Shows the "go to current track" item only while a track of this
     * playlist is current in the audio service.
     *
     * @param menu
     *            The options menu in which you place your items.
     * @return boolean For the menu to be displayed, you must return true. If
     *         you return false, the menu will not be opened.
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is visible only when the service holds this same playlist and the playlist has
        // a current index other than -1.
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (isPlayingPlaylist && currentTrack != -1) {
                    enabled = true;
                }
            }
            
            gotoCurrentTrackItem.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Callback for the result from requesting permissions.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in when requesting the permission.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the storage request kind, and the track comes from
        // pendingRequestIndex. An empty grantResults array (an interrupted request) or a denial
        // does nothing.
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted - proceed
                    setRingtone(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case STORAGE_PERMISSION_REQUEST_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted - proceed
                    setRingtone(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case STORAGE_PERMISSION_REQUEST_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted - proceed
                    setRingtone(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                // Other permission request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // The pending request is cleared after every result, including results handed to the
        // superclass.
        pendingRequestKind = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Called when your activity's options menu item has been selected by
     * the user.
     *
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first because refreshAdapter restores it once the
                // expanded playlist arrives.
                saveScrollState();
                expandPlaylist();

                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    // Opens the episode screen on the service's current track. The playlist is
                    // handed over through the manager's static setter before starting, and
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen. The break skips
                    // the no_current_track toast.
                    if (isPlayingPlaylist && currentTrack != -1) {
                        intent = new Intent(this, Podcast_1579447134_2f2f76515f_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items need a playlist to be handled, while the shuffle items are
                // applied even without one.
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                // Toolbar share prefers what the service is playing. Example: now-playing text T
                // with item uri U gives the listening_to text for T, a space, then U. When the
                // service is inactive, the playlist's current item is used; the final fallback is
                // the navigation title.
                String shareText = "";
                if (audioService != null && audioService.isActive()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareText = buildShareText(audioItem);
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ActivityHelper.getNavTitle(this, activityIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                handled = true;
                startActivity(intent);
                break;
            }
        }

        /* call the default behaviour if option not handled */
        return handled || super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    public void onPause() {
        super.onPause();

        // The list position is saved on every pause so that refreshAdapter can restore it after a
        // reload.
        saveScrollState();

        retained = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    protected void onRestart() {
        super.onRestart();

        // After the activity restarts, the playlist is refreshed from the manager's recorded
        // status: EXPANDED expands it again, SAVED reloads it with a one-day maximum age, and any
        // other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1579447134_2f2f76515f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Set max age for download to 1 day
                long maxAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            }
        }
    }


    /**
     * This method is called after onStart() when the activity is being
     * re-initialized from a previously saved state, given here in savedInstanceState.
     *
     * @param savedInstanceState the data most recently supplied in onSaveInstanceState(Bundle).
     * @see android.app.Activity#onRestoreInstanceState(Bundle)
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This method is called after onRestoreInstanceState(Bundle), onRestart(),
     * or onPause(), for your activity to start interacting with the user.
     *
     * @see android.app.Activity#onResume()
     */
    public void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onRetainCustomNonConfigurationInstance()
     */
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change retain; onPause resets the flag.
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        // The item is written only when it is non-null, so that onCreate can tell from its
        // presence that a fetch was interrupted.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; otherwise the key
        // is not written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    public void onStart() {
        super.onStart();

        // The player type is reread on every start, so a change made in the preferences screen is
        // picked up when returning.
        playerType = PodcastPreferences.getPlayerType(this);

        /* bind to AudioService */
        if (!serviceBound && !serviceBindRequested) {
            // The request flag is set before bindService because the connection callback arrives
            // later. BIND_AUTO_CREATE creates the service if it is not already running.
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev836041.app1047480.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            // Need to ensure cache service is running or receiving cache updates makes no sense
            Intent startIntent = new Intent(
                    "com.mivorio.dev836041.app1047480.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while this activity is bound.
            startService(startIntent);

            bindService(startIntent, cacheServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            // Notify cache service of which cache files to load
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1579447134_2f2f76515f_cache.dat");
        }

        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters and nulls it, so each start and stop pair registers it exactly once.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DELETED");

            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.LOADED");

            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED");

            filter.addAction("com.mivorio.dev836041.app1047480.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev836041.app1047480.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    public void onStop() {
        super.onStop();

        // An expandable playlist is written back to storage, unless the manager is busy saving or
        // expanding it already.
        if (playlistExpandable && !Podcast_1579447134_2f2f76515f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling stops the loop between items and suppresses the adapter refresh in
        // onPostExecute.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset so the next onStart binds again; a bind still waiting for its
        // connection is released too.
        if (serviceBound || serviceBindRequested) {
            // unbindService is called for a bind that has not yet connected as well, because
            // bindService was already issued.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // Detach the adapter from the cache data
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            ((AudioListAdapter)adapter).setCacheController((CacheController)null);
        }

        // The cache is saved before unbinding, while the cache service reference is still valid.
        AudioCacheService.saveCacheIfChanged(this, audioCacheService);
        // audioCacheService is nulled here, while onStop leaves audioService set; that field is
        // only cleared in onDestroy.
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }


        // Dropping these references makes showTrackTitle and the seek bar code look the views up
        // again.
        trackTitleView = null;
        progressSeekBar = null;

        // Stop the refresh animation
        collapseRefreshAction();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    protected void onUserLeaveHint() {
    }

    /**
     * Removes the spinner action view from the refresh item, if the item exists, and cancels any
     * deferred spinner request.
     */
    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        refreshAnimating = false;
    }

    /**
     * The playlist to save is passed through the manager's static current-playlist slot, and the
     * intent only names the file, so the slot must be set before the service handles SAVE.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.action.SAVE",
                null, this, Podcast_1579447134_2f2f76515f_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME",
                "Podcast_1579447134_2f2f76515f_playlist.json");
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /* PendingIntent that starts playing the given track in the audio service */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist,
                                                int trackIndex, String title, int requestCode) {
        // Flags 0; the caller's unique request code keeps separate downloads from sharing one
        // PendingIntent.
        Intent playIntent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /* Intent that starts playing the given track in the audio service */
    private static Intent buildPlayIntent(Context context, Playlist playlist,
                                          int trackIndex, String title) {
        // The play intent carries the track index, player type 2, the playlist id if a playlist is
        // given, the manager's action prefix, a non-empty title, and a PendingIntent that runs the
        // manager's load intent for the saved playlist file. Each load PendingIntent gets its own
        // request code from IdGenerator.
        Intent intent = new Intent("com.mivorio.dev836041.app1047480.audio.action.PLAY",
                null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1579447134_2f2f76515f_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev836041.app1047480.extra.TITLE", title);
        }

        // Include the intent for loading the playlist in the service.
        Intent loadIntent = Podcast_1579447134_2f2f76515f_PlaylistManager.createLoadIntent(context,
                "Podcast_1579447134_2f2f76515f_playlist.json");
        PendingIntent loadPlaylistIntent = PendingIntent.getService(context, IdGenerator.next(),
                loadIntent, 0);
        intent.putExtra("com.mivorio.dev836041.app1047480.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);
        return intent;
    }

    /**
     * Builds a share string using the audio item's title, artist, album and
     * date, and the item's location.
     *
     * @param audioItem the AudioItem
     * @return The concatenated strings as a single string
     */
    private String buildShareText(AudioItem audioItem) {
        // Builds the text as title, then details in parentheses, then uri, and wraps the result in
        // listening_to. Example: title Ep, artist A, album B and a readable date give Ep (A, B,
        // date) followed by the uri. With only a date, the result is Ep (date) followed by the
        // uri. An empty title gives the uri alone, and an empty title and uri give an empty text
        // inside listening_to.
        String shareText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String date = audioItem.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                // A date DateParser can't read is left out.
                boolean hasDate = date != null && date.length() > 0 && DateParser.parse(date) != null;
                // The parentheses are added only when at least one detail is present; the date is
                // parsed again for formatting and shown as an abbreviated month date.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    Date itemDate;
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            itemDate = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                    itemDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            itemDate = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                    itemDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasDate) {
                        itemDate = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this,
                                itemDate.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                shareText = title + audioItem.uri;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    shareText = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * The manager decides whether the saved file is fresh enough according to maxAgeMillis. Its
     * answer arrives as a broadcast handled by PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED
     * falls back to expanding.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.action.LOAD",
                null, this, Podcast_1579447134_2f2f76515f_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME",
                "Podcast_1579447134_2f2f76515f_playlist.json");
        loadIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Called by the info listeners, possibly off the main thread. The pending state is cleared
     * immediately, so cancel and save see no fetch, and all dialog and field work is posted to the
     * UI thread.
     */
    void applyTrackInfo(final AudioItem item, final TrackResult result) {
        pendingTask = null;
        pendingAudioItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_METADATA);

                    // TrackResult.empty() is compared by reference. Example: item title Radio and
                    // song title Tune give a title of Radio, two line separators, then Tune. The
                    // Shoutcast block lists online status, current and unique listeners, peak,
                    // maximum and bitrate, one per line.
                    if (result != null && result != TrackResult.empty()) {
                        String separator = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(
                                result.streamStatus != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) + separator +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are emptied so that their sections are hidden; the
                    // description comes from the item itself, and the scroll starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE with
     * a synchronous commit, so getRepeatDefault reads it back at once.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev836041.app1047480.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            // One Toast is created and reused, so rapid taps replace its text instead of queueing
            // several toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /** The stored repeat mode, OFF when none is stored. */
    private Playlist.RepeatMode getRepeatDefault() {
        // The stored value must be a RepeatMode name; valueOf throws IllegalArgumentException for
        // any other string, and a missing key yields OFF.
        return Playlist.RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev836041.app1047480.SoundBoardActivity",
                MODE_PRIVATE).getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    /** Applies the shuffle mode to this playlist and the service's, and stores it. */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // The mode is also written into the service's playlist, whichever playlist that is, and
        // stored under PLAYLIST_MODE.
        if (audioService != null && audioService.getPlaylist() != null) {
            audioService.getPlaylist().shuffleMode = mode;
        }
        getSharedPreferences("com.mivorio.dev836041.app1047480.SoundBoardActivity", MODE_PRIVATE).edit()
                .putString("PLAYLIST_MODE", mode.name()).commit();
        if (toastText != null && toastText.length() > 0) {
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener yesNoListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        // OK and Cancel share one listener, which tells them apart by the which argument; back or
        // an outside tap goes to cancelListener.
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, yesNoListener)
                .setNegativeButton(android.R.string.cancel, yesNoListener)
                .setOnCancelListener(cancelListener);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isCachedFile(AudioCacheService audioCacheService, String uri) {
        // This needs a cache service and a non-empty uri, and checks that the item's file exists
        // on storage.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    private boolean isNewHtml(String url) {
        // A null URL is never considered new, and a URL equal to lastBadHtml is skipped.
        return url != null && !url.equals(lastBadHtml);
    }

    /* helper methods */
    private void showTrackTitle(String title) {
        // statusText is kept so that onSaveInstanceState can restore the title after recreation.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void syncCacheStatus() {
        // Each call starts a new task and overwrites the previous reference, so onStop can cancel
        // only the latest one.
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    // Hands the new playlist to the service, keeping the service's current track
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Reconciles a newly loaded playlist with the service. If the service holds a different
        // playlist, nothing happens. If it holds the same one in another instance, the track it is
        // playing is located in the new list, by item and then by uri. Example: an item playing at
        // index 3 in the old list that sits at index 5 in the new one makes 5 current.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // ensureDefaults is called before the playlists are compared.
                Playlist.ensureDefaults();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when it points at the item the
                    // service is actually playing; otherwise the new list is searched, and -1
                    // leaves the new list's index unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state before being handed to
                // the service. A service without a playlist simply receives it.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Records the request, then either shows a rationale dialog, asks for WRITE_EXTERNAL_STORAGE
     * directly with the kind as request code, or, if the permission is already granted, sets the
     * sound at once and clears the pending request.
     */
    private void requestStoragePermissionAndSet(int requestKind, int requestIndex) {
        pendingRequestKind = requestKind;
        pendingRequestIndex = requestIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                // Show dialog & request permission if positive response (default is negative)
                DialogInterface.OnClickListener yesNoListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The positive button reads pendingRequestKind from the field, so
                                // the request code matches what onRequestPermissionsResult
                                // switches on.
                                ActivityCompat.requestPermissions(
                                        Podcast_1579447134_2f2f76515f.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestKind);
                                break;
                            // Negative, neutral and any other button all end by clearing the
                            // pending request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestKind = -1;
                                pendingRequestIndex = -1;
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingRequestKind = -1;
                                pendingRequestIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestKind = -1;
                                pendingRequestIndex = -1;
                            }
                        };

                showConfirmDialog(message, yesNoListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestKind);
            }
        } else {
            // Permission is already available so we can perform the required action
            switch (requestKind) {
                case STORAGE_PERMISSION_REQUEST_RINGTONE: {
                    setRingtone(requestIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case STORAGE_PERMISSION_REQUEST_NOTIFICATION: {
                    setRingtone(requestIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case STORAGE_PERMISSION_REQUEST_ALARM: {
                    setRingtone(requestIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestKind = -1;
            pendingRequestIndex = -1;
        }
    }

    private void requestWriteSettingsPermission(int requestKind, int requestIndex) {
        pendingRequestKind = requestKind;
        pendingRequestIndex = requestIndex;

        String message = getString(R.string.write_settings_permission_request);
        // Positive opens the system write-settings screen for this package with
        // REQUEST_WRITE_SETTINGS, and onActivityResult continues from there. Any other choice, or
        // a cancel, drops the pending request.
        DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev836041.app1047480"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestKind = -1;
                        pendingRequestIndex = -1;
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        pendingRequestKind = -1;
                        pendingRequestIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestKind = -1;
                pendingRequestIndex = -1;
            }
        };

        showConfirmDialog(message, yesNoListener, cancelListener);
    }

    private void setRingtone(int index, int ringtoneType) {
        // Checks, in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and, for the ringtone type only, a device with telephony. Each failure
        // shows its own toast. Otherwise SetRingtoneService receives the item, the playlist folder
        // and the type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                            .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    private void playTrack(int track) {
        if (playlist != null) {
            // The index is set even without a service, so the row is highlighted; playback itself
            // needs an adapter item and a service.
            playlist.setCurrentIndex(track);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(track);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCacheEnabled(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev836041.app1047480.extra.TRACK_INDEX", track);
            // The stored resume point is sent as SEEK_TO whenever it is 0 or more; a negative
            // value means none is stored, and the extra is omitted.
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(audioItem.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev836041.app1047480.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            trackTitleView = null;
            // If the service is not bound yet, the same play intent is used to bind it, so that
            // auto-play and status updates reach this screen.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Get a user-friendly name for the ringtone type.
     *
     * @param ringtoneType a sound type defined in {@link RingtoneManager}
     * @return a string for the ringtone type
     */
    private String ringtoneTypeName(int ringtoneType) {
        // The three RingtoneManager types get display names; any other type throws
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    private void expandPlaylist() {
        // Assign an intent to save the playlist when done
        Intent expandIntent = new Intent(
                "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1579447134_2f2f76515f_PlaylistManager.class);
        // An expander configured like the one in onCreate provides the template playlist through
        // the static slot, while the resource array ids travel in the intent. SAVE_AFTER_EXPANDING
        // asks the manager to write the result, so the EXPANDED handler does not save.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Podcast_1579447134_2f2f76515f/podcast_playlist_8";
        expander.orderMode = Playlist.OrderMode.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatDefault();
        expander.activityClassName = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f_Episode";
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1579447134_2f2f76515f_track_files);
        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1579447134_2f2f76515f_track_titles);
        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1579447134_2f2f76515f_track_descriptions);
        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1579447134_2f2f76515f_track_types);
        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME",
                "Podcast_1579447134_2f2f76515f_playlist.json");

        expandIntent.putExtra(
                "com.mivorio.dev836041.app1047480.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);

        // Starts the spinner, or defers it until the menu exists; the EXPANDED broadcast or
        // ERROR_EXPANDING stops it.
        showRefreshAction();
    }

    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter; later calls swap in the new playlist and attach the
        // cache controller if it is bound.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new AudioListAdapter(this, this, this,
                    playlist, audioCacheService);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((AudioListAdapter)adapter).setPlaylist(playlist);
                if (audioCacheService != null) {
                    ((AudioListAdapter)adapter).setCacheController(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        // Auto-play is done here in case the playlist is being refreshed
        if (playlist != null && audioService != null) {
            // Auto-play starts only if the service is stopped, or paused on a different playlist;
            // a service that is playing, or paused on this playlist, is left alone. The request is
            // cleared in every case, so a later refresh does not retry it.
            if (autoPlayTrack >= 0) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused()) {
                    if (!isPlayingPlaylist) {
                        playTrack(autoPlayTrack);
                    }
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!isPlayingPlaylist) {
                        playTrack(0);
                    }
                }
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The stored mode (SEQUENTIAL when none is stored); the fallback chain runs only for a null
        // mode.
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.valueOf(getSharedPreferences(
                "com.mivorio.dev836041.app1047480.SoundBoardActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void restoreScrollPosition() {
        // Uses the activity-private preferences file, which is separate from the shared mode
        // preferences; 0 is used when nothing has been saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listViewPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listViewPos);
            }
        }
    }

    private void saveScrollState() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and
            // that is stored as 0. The playback state name and the current index are also
            // recorded.
            int listViewPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listViewPos == -1) {
                listViewPos = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listViewPos);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingPlaylist() {
        // True only when both objects exist and the service holds this same playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) there is no runtime write-settings check, so this returns true.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || Settings.System.canWrite(this);
    }

    private boolean isPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without telephony.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = false;
        // Only MEDIA_MOUNTED counts, so read-only or removed storage reports false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        }
        return mounted;
    }

    private void showRefreshAction() {
        // With the menu item present, the spinner is attached now and the deferred flag is
        // cleared; without it, the flag asks onCreateOptionsMenu to attach the spinner later.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_spinner);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    @Override
    public void onItemClick(int position) { // Called when an item in RecyclerView is clicked
        // A negative position, such as RecyclerView.NO_POSITION, is ignored. The playlist goes
        // through the manager's static slot, and the episode screen opens after any interstitial
        // AdLoader shows.
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1579447134_2f2f76515f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1579447134_2f2f76515f_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.runWithInterstitial(this, new ActivityLauncher(this, intent));
    }

    @Override
    protected void onListOffsetChanged(int offset, int position) {
        // Offsets of -1 are ignored, so listOffset keeps the last real value.
        if (offset != -1) {
            listOffset = offset;
        }
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) { // Called on long press of an item
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null)  {
                boolean isDownloadable = audioItem != null && audioItem.isRemote();
                boolean isImported = audioItem != null && audioItem.isLocalFile();
                boolean isCached = audioItem != null
                        && audioCacheService.isCached(audioItem.uri);
                // Remote items that are neither local files nor cached get download and stream
                // actions; everything else gets the local-file play controls.
                if (isDownloadable && !isImported && !isCached) {
                    if (downloadOptionsEnabled) {
                        boolean canDownload = false;
                        String downloadUrl = audioItem.uri;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(downloadUrl);
                            // Download is hidden while the item is queued, downloading, downloaded
                            // or playing. Download and Play is also hidden while the item is
                            // streaming.
                            canDownload = !(status == CacheItem.CacheStatus.QUEUED ||
                                    status == CacheItem.CacheStatus.DOWNLOADING ||
                                    status == CacheItem.CacheStatus.DOWNLOADED ||
                                    status == CacheItem.CacheStatus.PLAYING);
                        }
                        if (canDownload) {
                            boolean isSelected = audioCacheService.getStatus(
                                    audioItem.uri) ==
                                    CacheItem.CacheStatus.STREAMING;
                            if (!isSelected) {
                                menu.add(11,
                                        position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12,
                                    position, 0,
                                    R.string.audio_context_menu_download);

                        }
                    }
                    boolean isDownloading = false;
                    String downloadUrl = audioItem.uri;
                    if (audioCacheService != null) {
                        isDownloading = (audioCacheService.getStatus(downloadUrl) ==
                                CacheItem.CacheStatus.DOWNLOADING);
                    }
                    if (isDownloading) {
                        menu.add(13,
                                position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    String streamUrl = audioItem.uri;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(streamUrl);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = !(status == CacheItem.CacheStatus.STREAMING ||
                                status == CacheItem.CacheStatus.DOWNLOADING ||
                                status == CacheItem.CacheStatus.DOWNLOADED ||
                                status == CacheItem.CacheStatus.PLAYING);
                    }
                    if (canStream) {
                        menu.add(14,
                                position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    boolean isCurrentPodcast = (audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean isCurrentTrack = isCurrentPodcast &&
                            playlist.isCurrentIndex(position);
                    // Pause appears only while the current track is playing; Stop appears while it
                    // is playing or paused; Rewind appears when the service position is past 0.
                    // For other rows, Rewind appears when a stored resume point is past 0.
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16,
                                position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() ||
                            audioService.isPaused())) {
                        menu.add(17,
                                position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18,
                                    position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18,
                                    position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else { // Local or downloaded file
                    boolean isCurrentPodcast = (audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean isCurrentTrack = isCurrentPodcast &&
                            playlist.isCurrentIndex(position);
                    // The local branch uses the playlist's own state field rather than querying
                    // the service. Play is offered unless this row is current and Playing, and
                    // Pause also covers Preparing.
                    AudioService.PlaybackState state = playlist.state;
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15,
                                position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == AudioService.PlaybackState.Playing ||
                                state == AudioService.PlaybackState.Preparing) {
                            menu.add(16,
                                    position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17,
                                    position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18,
                                    position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18,
                                    position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items whose file is in the cache.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(19,
                                position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Broadcast receivers
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both ringtone broadcasts are received, and neither triggers any action here.
            if ("com.mivorio.dev836041.app1047480.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev836041.app1047480.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }
    }

    // Broadcast receivers
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service was on this playlist is decided before the field is
                // replaced; a service with no playlist also counts, so it receives the loaded list
                // below.
                boolean wasPlayingPlaylist = (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Repeat and shuffle modes for the loaded playlist
                Playlist.RepeatMode repeatMode = getRepeatDefault();
                // Stored modes override whatever the loaded file carried.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();

                    // The loaded playlist is written back right away, through the same static-slot
                    // handoff as savePlaylist.
                    savePlaylist();

                    if (wasPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu(); // Update toolbar
                }
            } else if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand it from resources & save afterwards
                expandPlaylist();
            } else if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the loaded case, except that no save is issued here, because the expand
                // intent already asked for one, and the spinner is stopped afterwards.
                boolean wasPlayingPlaylist = (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Repeat and shuffle modes for the expanded playlist
                Playlist.RepeatMode repeatMode = getRepeatDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1579447134_2f2f76515f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();

                    if (wasPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu(); // Update toolbar
                }

                collapseRefreshAction();
            } else if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Reset the screen appropriately
                String extra = intent.getStringExtra("com.mivorio.dev836041.app1047480.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // The status extra must be a PlaylistStatus name, since valueOf throws for any
                    // other string. Only ERROR_EXPANDING changes the screen, by stopping the
                    // spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            collapseRefreshAction();
                            break;
                        }
                    }
                }

            }
        }
    }

    // Private classes
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are dropped unless the service is playing this screen's playlist.
            if (!isPlayingPlaylist()) {
                // Not about this playlist
                return;
            }

            if ("com.mivorio.dev836041.app1047480.broadcast.STATE_CHANGED".equals(action)) {

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev836041.app1047480.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressSeekBar != null) {
                    // The seek bar and time label jump to the broadcast position, and a missing
                    // extra reads as 0.
                    int newPosition = intent.getIntExtra("com.mivorio.dev836041.app1047480.extra.SEEK_POSITION", 0);
                    progressSeekBar.setProgress(newPosition);
                    setCurrentTimeText(TextFormat.formatTime(newPosition));
                }
            } else if ("com.mivorio.dev836041.app1047480.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev836041.app1047480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev836041.app1047480.broadcast.ERROR".equals(action)) {
                // Get the error message and display it in the title
                String message = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
                // The error text replaces the track title and is kept in statusText, so it
                // survives recreation.
                if (message != null) {
                    showTrackTitle(message);
                }
            }
        }
    }

    // Private classes
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Cache status changes can alter any row's icons, so the whole list is redrawn.
            if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Need to notify the adapter that the cache data has changed
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev836041.app1047480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(url);
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DELETED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        int track = playlist.indexOfUri(url);
                        if (track != -1) {
                            Toast.makeText(Podcast_1579447134_2f2f76515f.this,
                                    R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
                // Only loads of the shared cache file or this podcast's cache file trigger a
                // resync and redraw.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1579447134_2f2f76515f_cache.dat"))) {
                    // Need to ensure cache data is in sync with playlist data
                    syncCacheStatus();

                    // Need to notify the adapter that the cache data has changed
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
                // Cache errors are shown as a long toast when their message is non-empty.
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1579447134_2f2f76515f.this,
                            message,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs the cache reconciliation off the main thread, and redraws the list on the main thread
     * only if something changed and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onCancelled() {
        }

        /**
         * Brings the cache status of the playlist's items in line with the
         * files on storage and the audio service's state.
         *
         * @param params
         *            Not used.
         * @return Returns true if any cache status changed.
         */
        @Override
        protected Object doInBackground(Void... params) {
            // Returns a Boolean that onPostExecute unboxes. Without an audio service, only stored
            // downloads are reconciled; with one, queued downloads, playing flags and the current
            // item's state are also corrected.
            boolean changed = false;
            // This runs on a background thread and works on the services bound when it starts,
            // since onStop nulls the fields on the main thread.
            AudioCacheService audioCacheService = Podcast_1579447134_2f2f76515f.this.audioCacheService;
            AudioService audioService = Podcast_1579447134_2f2f76515f.this.audioService;
            if (playlist != null && audioCacheService != null) {
                // The online and wifi states are read once per run, not per item.
                boolean isOnline = ConnectivityUtil.isOnline();
                boolean isWifi = ConnectivityUtil.isWifi();
                if (audioService != null) {
                    boolean isSelected = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() stands in for the
                    // selected item, so isIndicator is false for every row.
                    AudioItem selectedItem = isSelected ? audioService.getCurrentItem() : AudioItem.empty();

                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String url = audioItem.uri;

                        boolean isIndicator = audioItem.isSameItem(selectedItem);
                        if (audioCacheService.hasItem(url)) {
                            CacheItem audioCache = audioCacheService.getItem(url);
                            // A locked entry stays locked only while isOnline holds and its file
                            // exists; otherwise it is unlocked. An unlocked DOWNLOADED entry
                            // becomes locked if its file exists, or is reset to NONE if not.
                            if (audioCache.locked) {
                                // A download counts as present only when the storage can be
                                // read (isOnline) and the file exists on it.
                                boolean isOnlineFile = isOnline && isCachedFile(audioCacheService, url);
                                if (!isOnlineFile) {
                                    // File is gone - mark as not downloaded
                                    audioCacheService.setLocked(url, false);
                                    changed = true;
                                }
                            } else {
                                if (audioCache.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isOnlineFile = isOnline && isCachedFile(audioCacheService, url);
                                    if (isOnlineFile) {
                                        audioCacheService.setLocked(url, true);
                                    } else {
                                        audioCacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }

                            // The status is read from the CacheItem fetched above. A queued item
                            // starts downloading only on wifi, and a remote non-stream item is
                            // required.
                            CacheItem.CacheStatus status = audioCache.status;
                            if (isWifi && status == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    audioCacheService.downloadWithAutoplay(audioItem.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING ||
                                    status == CacheItem.CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING mark on any row other than the service's
                                // current item is turned into STOPPED.
                                if (!isSelected || !isIndicator) {
                                    audioCacheService.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The service's current item gets STREAMING or PLAYING while it plays, or
                        // PAUSED while it is paused, and any other state leaves it untouched.
                        if (isSelected && isIndicator) {
                            // Check current audioItem is in correct state
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setStatus(url, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    audioCacheService.setStatus(url, CacheItem.CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(url, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, an entry counts as changed only when its lock or
                    // downloaded status was corrected; each continue skips entries that needed
                    // nothing.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String url = audioItem.uri;

                        if (audioCacheService.hasItem(url)) {
                            CacheItem audioCache = audioCacheService.getItem(url);
                            if (audioCache.locked) {
                                boolean isOnlineFile = isOnline && isCachedFile(audioCacheService, url);
                                if (!isOnlineFile) {
                                    // File is gone - mark as not downloaded
                                    audioCacheService.setLocked(url, false);
                                } else {
                                    continue;
                                }
                            } else {
                                if (audioCache.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isOnlineFile = isOnline && isCachedFile(audioCacheService, url);
                                    if (isOnlineFile) {
                                        audioCacheService.setLocked(url, true);
                                    } else {
                                        audioCacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                    }
                                } else {
                                    continue;
                                }
                            }

                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cancelled check keeps a task stopped in onStop from touching the list.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
