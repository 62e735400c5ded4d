/*
 * Drives one MediaPlayer at a time through Stopped, Preparing, Playing and Paused. Every change
 * goes through setState, which copies it into the playlist, refreshes the notification and
 * broadcasts it. Commands arrive as started intents in onStartCommand, while bound screens call
 * the public methods directly. Each track gets a fresh player: start() releases the old one, picks
 * a data source and prepares asynchronously, and onPrepared or onError finish that step. A PLAY
 * for a playlist the service lacks waits in the pending fields until a manager hands the playlist
 * over through onPlaylistLoaded.
 */
package com.mivorio.dev836041.app1047480;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer. Screens start it with the audio.action.*
 * intents and bind to it (LocalBinder) to read its state; it reports through local broadcasts and
 * keeps a notification while it plays. The playlist managers hand it the playlists they load and
 * expand through the static hooks, so that a PLAY sent after its screen died still plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * These names travel as strings: EXTRA_STATE carries name(), and AudioListAdapter shows it as
     * a row status, so renaming a constant changes both.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.mivorio.dev836041.app1047480.";
    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_PAUSE_IF_PLAYING = PREFIX + "audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
    /**
     * Every broadcast gets CATEGORY_DEFAULT through broadcast(), so a receiver's filter has to
     * list that category.
     */
    static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_FILE = PREFIX + "extra.FILE";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
    private static final String CHANNEL_ID = "audio_playback";
    /** The cache file the screens make current in AudioCacheService. */
    private static final String CACHE_FILE = "audio_cache.dat";
    private static final int NOTIFICATION_ID = 1;

    /** The running service, for the managers' static hooks. */
    private static AudioService instance;

    /** Who plays through the service: 2 the podcast screens, 3 the radio screen. */
    public int playerType;
    /** The index of the current track in the playlist, -1 for none. */
    public int trackIndex = -1;

    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * True only from onPrepared until releasePlayer. It guards each player call that needs a
     * prepared player: duration, position, seek and start.
     */
    private boolean prepared;
    /**
     * Set by setDataSource for the source it picks; it is read only through isStreaming and
     * isPlayingLocal, which also require an active state.
     */
    private boolean streaming;
    private boolean cacheEnabled;
    /**
     * A start position in ms, or -1 for none; onPrepared seeks only for values above 0.
     */
    private int pendingSeek = -1;
    /** A PLAY that waits for its playlist to be loaded. */
    private String pendingPlaylistId;
    private int pendingIndex = -1;
    /**
     * Empty means no track; getNowPlayingText then returns R.string.no_track.
     */
    private String nowPlayingText = "";
    private LocalBroadcastManager broadcasts;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static hooks reach the service through this field.
        instance = this;
        broadcasts = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // The field is cleared only if it still points here, so a newer instance created in the
        // meantime stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A binding intent can also set the player type.
        readPlayerType(intent);
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands without an action do nothing, and START_NOT_STICKY keeps the system from
        // restarting the service with a null intent.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        readPlayerType(intent);
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            onPlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action) && playlist != null) {
            // NEXT and PREVIOUS are ignored when there is no playlist; otherwise the playlist
            // picks the new index and that track starts from its beginning.
            playlist.next(Playlist.AdvanceReason.MANUAL);
            start(playlist.getCurrentIndex(), -1);
        } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
            playlist.previous();
            start(playlist.getCurrentIndex(), -1);
        } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                pause();
            }
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // getCurrentItem is never null, and isSameItem is false for a missing extra or the
            // empty item, so this only resumes the track the intent names.
            if (state == PlaybackState.Paused && getCurrentItem().isSameItem(item)) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    private void readPlayerType(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            // When the extra is absent, the previous player type stays.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
    }

    /** PLAY: the track, from a position; a playlist the service lacks is loaded first. */
    private void onPlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // Example: the service holds playlist "a" and gets a PLAY with id "b", index 4 and a load
        // intent. The index and seek are kept, the title is shown at once and the load intent is
        // fired; adopt() starts track 4 once "b" is handed over. Without a load intent, the PLAY
        // falls through to the playlist already held.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (load != null) {
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                pendingSeek = seekTo;
                String title = intent.getStringExtra(EXTRA_TITLE);
                if (title != null && !title.isEmpty()) {
                    setNowPlayingText(title);
                }
                try {
                    load.send();
                } catch (PendingIntent.CanceledException e) {
                    // If the load intent was cancelled, the waiting PLAY is dropped and nothing
                    // plays.
                    pendingPlaylistId = null;
                }
                return;
            }
        }
        play(index, seekTo);
    }

    /** Plays the track: the paused current track resumes, the playing one goes on. */
    private void play(int index, int seekTo) {
        if (playlist == null) {
            return;
        }
        // -1 means the playlist's current track.
        if (index == -1) {
            index = playlist.getCurrentIndex();
        }
        // Same track, no seek and an existing player: a paused track resumes, and a playing or
        // preparing one is left alone instead of restarting. Any other case starts the track
        // afresh.
        if (index == trackIndex && seekTo < 0 && player != null) {
            if (state == PlaybackState.Paused) {
                resume();
                return;
            }
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                return;
            }
        }
        start(index, seekTo);
    }

    /** Starts the track from the beginning, or from seekTo when it is not negative. */
    private void start(int index, int seekTo) {
        AudioItem item = playlist == null ? null : playlist.getItem(index);
        // An index with no item stops playback, and stop() also ends the started service.
        if (item == null) {
            stop();
            return;
        }
        playlist.setCurrentIndex(index);
        // TRACK_CHANGED goes out only when the index really changes, so restarting the same track
        // sends none.
        if (trackIndex != index) {
            trackIndex = index;
            broadcasts.sendBroadcast(broadcast(TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
        }
        // The old player is released before a new one is made, so at most one exists.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // A source that cannot be opened fails with the exception's message, or with the URI
            // when there is none, and the state becomes Stopped.
            setDataSource(item);
        } catch (IOException e) {
            fail(e.getMessage() == null ? item.uri : e.getMessage());
            return;
        }
        pendingSeek = seekTo;
        setNowPlayingText(item.title);
        // Preparing is set before prepareAsync, so the service is in the foreground before any
        // network wait.
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    /** An asset from the playlist's folder, a cached or local file, or the URI itself. */
    private void setDataSource(AudioItem item) throws IOException {
        streaming = false;
        String cached = cacheEnabled && item.isRemote() ? getCachedFile(item) : null;
        // An asset comes first, then a cached copy (looked up only when caching is on and the
        // track is remote), then a device file; only the last branch streams.
        if (item.isAsset()) {
            String folder = playlist.folder == null ? "" : playlist.folder;
            // Example: folder "shows" and uri "ep1.mp3" open "shows/ep1.mp3"; with no folder, the
            // uri itself is the asset path.
            AssetFileDescriptor fd = getAssets().openFd(folder.isEmpty() ? item.uri : folder + "/" + item.uri);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // Closing the descriptor as soon as setDataSource returns is allowed.
                fd.close();
            }
        } else if (cached != null) {
            player.setDataSource(cached);
        } else if (item.isLocalFile()) {
            player.setDataSource(item.uri.startsWith("file:") ? android.net.Uri.parse(item.uri).getPath() : item.uri);
        } else {
            streaming = true;
            player.setDataSource(item.uri);
        }
    }

    /** The downloaded copy of a remote track, or null. */
    private static String getCachedFile(AudioItem item) {
        AudioCacheMap map = AudioCacheService.findMap(CACHE_FILE);
        // An entry counts only if it is locked and its file exists; otherwise the track streams.
        // The map for CACHE_FILE must already be registered in AudioCacheService.
        if (map != null && map.isCached(item.uri) && new java.io.File(map.getFilePath(item.uri)).exists()) {
            return map.getFilePath(item.uri);
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek comes before start so that playback begins at that position; a position of 0
        // needs no seek.
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** A track ended: on to the next one as the order and repeat modes say, or stop. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist == null) {
            stop();
            return;
        }
        // Manual order without repeat plays only the chosen track and then stops.
        if (playlist.orderMode == Playlist.OrderMode.MANUAL && playlist.repeatMode == Playlist.RepeatMode.OFF) {
            stop();
            return;
        }
        playlist.next(Playlist.AdvanceReason.AUTOMATIC);
        // If the advance leaves no item at the new index, start() stops playback.
        start(playlist.getCurrentIndex(), -1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.error_playing_track, what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Unlike stop(), this keeps the service running and keeps its playlist and any waiting PLAY.
     */
    private void fail(String message) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcasts.sendBroadcast(broadcast(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            setState(PlaybackState.Paused);
        }
    }

    private void resume() {
        // If the player is not prepared yet, the state returns to Preparing and onPrepared starts
        // playback when the player is ready.
        if (player != null && prepared) {
            player.start();
            setState(PlaybackState.Playing);
        } else if (player != null) {
            setState(PlaybackState.Preparing);
        }
    }

    private void stop() {
        releasePlayer();
        // The waiting PLAY is dropped, so a playlist that arrives later does not start playing.
        pendingPlaylistId = null;
        setState(PlaybackState.Stopped);
        setNowPlayingText("");
        // stopSelf ends only the started state; bound screens keep the service alive.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlaybackState newState) {
        // AudioListAdapter shows the playlist's copy of the state, so that copy is updated before
        // the broadcast goes out.
        state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        updateNotification();
        broadcasts.sendBroadcast(broadcast(STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType).putExtra(EXTRA_CURRENT_ITEM, getCurrentItem()));
    }

    private void setNowPlayingText(String text) {
        // Listeners hear only real changes.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            broadcasts.sendBroadcast(broadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, text));
        }
    }

    private static Intent broadcast(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /** In the foreground while a track plays or prepares; the notification opens the playlist's screen. */
    private void updateNotification() {
        // Stopped removes the notification; Paused leaves the foreground but keeps the
        // notification on screen.
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            return;
        }
        if (state == PlaybackState.Paused) {
            stopForeground(false);
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and creating the channel on every update is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getNowPlayingText())
                .setOngoing(true);
        if (playlist != null && playlist.activityClassName != null) {
            try {
                // The screen is looked up by class name, so an unknown name only leaves the
                // notification without a tap action.
                Intent open = new Intent(this, Class.forName(playlist.activityClassName));
                open.putExtra("TRACK_INDEX", trackIndex);
                open.putExtra("fromNotification", true);
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so a tap opens the track that was current at the last update.
                builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (ClassNotFoundException e) {
                // no screen to open
            }
        }
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /** The playlist the managers loaded or expanded: it replaces the held one with its id, or plays a waiting PLAY. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // Managers may call from any thread. Posting to the main looper runs adopt on the main
        // thread, where onStartCommand also runs, and instance is checked only when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && loaded != null) {
                    instance.adopt(loaded);
                }
            }
        });
    }

    /**
     * An expanded playlist is adopted the same way as a loaded one.
     */
    public static void onPlaylistExpanded(Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    private void adopt(Playlist loaded) {
        // A waiting PLAY for this id starts now, at its index or at the playlist's current one,
        // with its seek.
        if (loaded.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            playlist = loaded;
            start(pendingIndex == -1 ? loaded.getCurrentIndex() : pendingIndex, pendingSeek);
        } else if (playlist != null && playlist.isSamePlaylist(loaded) && playlist != loaded) {
            AudioItem current = playlist.getCurrentItem();
            loaded.setCurrentIndex(current == null ? -1 : loaded.indexOfUri(current.uri));
            trackIndex = loaded.getCurrentIndex();
            loaded.state = state;
            playlist = loaded;
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Holds the playlist; its state follows the service's. */
    public void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
        if (newPlaylist != null) {
            newPlaylist.state = state;
        }
    }

    public int getPlayerType() {
        return playerType;
    }

    /** Whether cached copies of remote tracks are played from the cache. */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public PlaybackState getState() {
        return state;
    }

    /** The player is really running. */
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isActive() {
        return state != PlaybackState.Stopped;
    }

    /** The current track comes from the network. */
    public boolean isStreaming() {
        return isActive() && streaming;
    }

    /** The current track comes from a local, bundled or cached file. */
    public boolean isPlayingLocal() {
        return isActive() && !streaming;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** In ms, -1 when unknown. */
    public int getDuration() {
        // Returns -1 until the player is prepared.
        return prepared ? player.getDuration() : -1;
    }

    /** In ms, -1 when unknown. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** Seeks the current track and reports the new position. */
    public void seekTo(int millis) {
        // Ignored before the player is prepared; the broadcast names the track by its URI.
        if (prepared) {
            player.seekTo(millis);
            broadcasts.sendBroadcast(broadcast(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, millis)
                    .putExtra(EXTRA_FILE, getCurrentItem().uri));
        }
    }

    /** Never null: AudioItem.empty() when no track is current. */
    public AudioItem getCurrentItem() {
        // Any null item from the playlist, including for trackIndex -1, becomes AudioItem.empty().
        AudioItem item = playlist == null ? null : playlist.getItem(trackIndex);
        return item == null ? AudioItem.empty() : item;
    }

    public String getNowPlayingText() {
        return nowPlayingText.isEmpty() ? getString(R.string.no_track) : nowPlayingText;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // With no playlist the mode reads as SEQUENTIAL.
        return playlist == null ? Playlist.ShuffleMode.SEQUENTIAL : playlist.shuffleMode;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    /**
     * These action getters let bound screens build command intents without using the constants.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
