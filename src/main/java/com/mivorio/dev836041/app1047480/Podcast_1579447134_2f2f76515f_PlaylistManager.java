/*
 * Runs playlist load, expand, save and cancel requests as a background service and reports each
 * outcome to the app through local broadcasts. Every status change is kept in a volatile field and
 * also written to private shared preferences, so the static helpers can read the state from any
 * component without a reference to the service. The static currentPlaylist is shared with callers:
 * a successful load or expand replaces it, and expand and save read it as their input. Load,
 * expand and save run in onHandleIntent on the worker thread, while cancel is acted on earlier in
 * onStartCommand, which is why the flags and helpers it touches are volatile.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1579447134_2f2f76515f_PlaylistManager extends IntentService {
    /**
     * These names are assigned in the static block at the end. Actions and broadcasts share
     * ACTION_PREFIX, while extras use the shorter EXTRA_PREFIX, so a sender or receiver must use
     * these constants and not rebuild the strings.
     */
    private static final String ACTION_PREFIX;
    private static final String BROADCAST_ACTION_PREFIX;
    private static final String EXTRA_PREFIX;
    private static final String TAG;
    private static final String ACTION_LOAD;
    private static final String BROADCAST_SAVED;
    private static final String BROADCAST_ERROR;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_STATUS;
    private static final String EXTRA_PLAYLIST_ID;
    private static final String BROADCAST_LOADED;
    private static final String BROADCAST_NOT_LOADED;
    private static final String EXTRA_MAX_AGE_MILLISECS;
    private static final String ACTION_EXPAND;
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String BROADCAST_EXPANDED;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String EXTRA_SAVE_AFTER_EXPANDING;
    private static final String ACTION_SAVE;
    private static final String ACTION_CANCEL;
    private static final String SHARED_PREFERENCES_NAME;
    private static final String LOCATOR_KEY_STATUS;

    /**
     * Mirrors the last value passed to setStatus. The broadcast methods read it for their status
     * extra, and onDestroy reads it on the main thread while the worker thread may be changing it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared with callers through setCurrentPlaylist and getCurrentPlaylist and
     * outlives any single service instance.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by a cancel request and never cleared, so once it is set every later request handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by every load and every save. onStartCommand and onDestroy mark whichever loader is
     * current as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * A max age of 0 turns off the age check in loadPlaylist, because that check only applies when
     * maxAge is above 0, so any saved file is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1579447134_2f2f76515f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only after a full read. Every other path returns null: STALE for an old
     * file, NOT_FOUND, ERROR_LOADING on other IO errors, and no status change when the loader
     * reports cancel or failure, which leaves LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // The time is taken before the file is opened, so the age is measured from when the
            // request began.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                return playlist;
            }
            long age = now - loader.timestamp;
            // Example: with maxAge 86,400,000 and a file written 90,000,000 ms earlier, age
            // exceeds maxAge and the result is STALE. A timestamp later than now makes age
            // negative, which is treated as stale as well.
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // The audio service receives the playlist before onHandleIntent broadcasts it.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException e1) {
            e1.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    /**
     * Works without the service running. It gives UNKNOWN when no status has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(LOCATOR_KEY_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(LOCATOR_KEY_STATUS, status.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Podcast_1579447134_2f2f76515f_PlaylistManager() {
        super(TAG);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * An expand counts as loading here, so callers that wait on a load also wait on an expand.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this manager. It is ready before any intent is handled
        // because onCreate always runs first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish writing the file. Otherwise an active read or write
        // is marked cancelled so it can stop early.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 60*60*24*1000 = 86,400,000 ms, one day.
                // createLoadIntent always sends 0 instead.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60*60*24*1000);
                // The error broadcast carries the filename only when it is not null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result, so a playlist read just before a
                // cancel is reported as an error, neither broadcast as loaded nor stored as
                // current.
                if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                    return;
                } else {
                    // This covers stale, missing and unreadable files as well as loader failure.
                    // The status extra tells receivers which case it was.
                    broadcastNotLoaded(filename);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The static is read once into a local so the expand works on a single seed even
                // if another thread replaces currentPlaylist.
                Playlist seedPlaylist = currentPlaylist;
                if (seedPlaylist != null) {
                    String playlistId = seedPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING after the expand has already been broadcast.
                    boolean shouldSave = ("".equals(filename) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? false : true;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, seedPlaylist.id);
                        return;
                    } else if (seedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the seed's id and title and copies its
                            // metadata and modes. The four resource arrays supply the new tracks.
                            expander = new Playlist.PlaylistExpander(seedPlaylist.id, seedPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);
                                expander.author = seedPlaylist.author;
                                expander.image = seedPlaylist.image;
                                expander.description = seedPlaylist.description;
                                expander.link = seedPlaylist.link;
                                // What the screen set on its seed: assets, notification target, modes.
                                expander.folder = seedPlaylist.folder;
                                expander.activityClassName = seedPlaylist.activityClassName;
                                expander.orderMode = seedPlaylist.orderMode;
                                expander.shuffleMode = seedPlaylist.shuffleMode;
                                expander.repeatMode = seedPlaylist.repeatMode;
                                playlist = expander.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // A cancel that arrives during expand is reported under the seed's id and wins
                    // over any playlist that was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service is given the expanded playlist, as the broadcast is.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastExpanded(playlist);
                        // The save starts only after the EXPANDED broadcast, so receivers see
                        // EXPANDED before the status becomes SAVING.
                        if (shouldSave) {
                            savePlaylist(playlist, filename);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                // Reached only when there is no current playlist to expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set first so that onDestroy will not cancel the loader. The playlist
                // saved is whatever is current when this request is handled.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * The status extra gives the reason the playlist was not loaded, such as STALE or NOT_FOUND.
     */
    private void broadcastNotLoaded(String filename) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_NOT_LOADED);
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here, which keeps the field and the stored value in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(LOCATOR_KEY_STATUS, status);
    }

    /**
     * This runs on the main thread as soon as the request arrives, so a cancel reaches the running
     * loader or expander without waiting in the worker queue. The cancel intent is still passed on
     * to super, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_EXPANDED);
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist is replaced before sending, so a receiver that calls
            // getCurrentPlaylist gets the expanded playlist.
            currentPlaylist = playlist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(expandedIntent);
        }
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise a
     * loader is built around the playlist and writes it, giving SAVED or, on IOException,
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set again here because this method is also reached from expand, where the
        // status is still EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The filename and id extras are added only when they are not null, so receivers must allow
     * for either one to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_SAVED);
        savedIntent.addCategory("android.intent.category.DEFAULT");
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_LOADED);
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // Replaced before sending, for the same reason as in broadcastExpanded.
            currentPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    static {
        // The broadcast prefix is built from ACTION_PREFIX, so ACTION_PREFIX must be assigned
        // before it.
        TAG = "Podcast_1579447134_2f2f76515f_PlaylistManager";
        ACTION_PREFIX = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager.";
        EXTRA_PREFIX = "com.mivorio.dev836041.app1047480.PlaylistManager.";
        BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
        ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
        BROADCAST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
        BROADCAST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
        BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
        BROADCAST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
        EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
        EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
        EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
        ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
        BROADCAST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
        ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
        ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
        SHARED_PREFERENCES_NAME = "com.mivorio.dev836041.app1047480.Podcast_1579447134_2f2f76515f.PlaylistManager";
        LOCATOR_KEY_STATUS = "STATUS";
    }
}
