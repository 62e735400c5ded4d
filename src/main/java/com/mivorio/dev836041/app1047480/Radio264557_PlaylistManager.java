/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile status field and in private shared preferences, so the static helpers such as getStatus
 * can read progress from any ContextWrapper without a service instance. A successful load or
 * expansion replaces the static currentPlaylist and notifies AudioService, and ACTION_SAVE writes
 * whatever currentPlaylist holds. ACTION_CANCEL is acted on in onStartCommand, before the intent
 * is queued: it sets the cancelled flag, marks the active loader cancelled, cancels the expander
 * and stops the service, and the worker checks those flags once its current step returns.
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

public class Radio264557_PlaylistManager extends IntentService {

	/**
	 * getActionPrefix returns this prefix; the action and broadcast names below begin with it,
	 * while the EXTRA_ keys use a different prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.";
	/**
	 * Status is kept in this preferences file under PROP_STATUS rather than only in memory, so it
	 * survives the service stopping once its queue is empty and can be read by getStatus from
	 * outside.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager";
	private static final String PROP_STATUS = "STATUS";

	/**
	 * LOAD, EXPAND and SAVE are handled on the worker thread in onHandleIntent; CANCEL is handled
	 * in onStartCommand and ignored once it reaches the queue.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.action.CANCEL";

	/**
	 * These results go out through LocalBroadcastManager, so only receivers registered in this
	 * process see them.
	 */
	private static final String ACTION_LOADED = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPANDED = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVED = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev836041.app1047480.Radio264557.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILENAME";
	/**
	 * createLoadIntent sets this to 0, which turns the age check off; when the extra is absent,
	 * onHandleIntent falls back to one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev836041.app1047480.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because the worker thread writes it through setStatus while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by onStartCommand on the main thread and never cleared within an instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist outlives each short-lived service instance and is shared by the
	 * expand and save requests that follow a load.
	 */
	private static Playlist currentPlaylist;
	
	public Radio264557_PlaylistManager() {
		super("Radio264557_PlaylistManager");
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		// Check Expanding also.
		boolean loading = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			loading = true;
		}
		return loading;
	}
	
	/**
	 * An expansion ends in a save when SAVE_AFTER_EXPANDING is set, which is why EXPANDING is
	 * reported as saving too.
	 */
	static boolean isSaving(ContextWrapper context) {
		// Check Expanding also.
		boolean saving = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			saving = true;
		}
		return saving;
	}
	
	/**
	 * Retrieves the current status, read from storage...
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// With nothing stored yet the result is UNKNOWN; a stored string that names no constant
		// makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PROP_STATUS)) {
			String val = prefs.getString(PROP_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(val);
		}
		return status;
	}
	
	/**
	 * Stores the current status into storage.
	 * @param key Property Name
	 * @param status PlaylistStatus enumeration value
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is on disk before the worker
				// moves to its next step.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Get a broadcast reference...
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is marked cancelled only while it is reading or writing and the status is not
		// SAVING.
		if (status != PlaylistStatus.SAVING &&  loader != null) {
			// can't CANCEL during SAVE...
			if (loader.isReading() || loader.isWriting()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled only if it has started or is still running.
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Radio264557_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Because loadPlaylist checks age only when the maximum is above zero, a load built here
		// reads the file whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, or when opening ends cancelled or
	 * failed; in those last two cases the status stays LOADING. Example: with a maximum of
	 * 86400000 and a file timestamp 90000000 ms before now, age is 90000000, above the maximum, so
	 * the status becomes STALE and nothing is read. A timestamp in the future gives a negative age
	 * and is treated the same way.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can mark it cancelled while open or read
		// are still running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ref = loader.timestamp;
					long age = now-ref;
					if (maxAgeMilliseconds > 0 && (age < 0 || age>maxAgeMilliseconds)) {
						// The file is older than the maximum age, or its age is negative.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent stores the playlist and
						// broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnf) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to be reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void broadcastLoaded(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell the cause apart, for example STALE, NOT_FOUND or
		// ERROR_LOADING, or LOADING when opening was cancelled or failed.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastExpanded(String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Null arguments are left out, so receivers must expect either extra to be missing.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Used only when the intent carries no max-age extra at all.
				long defaultAgeMilliseconds = 86400000L; // 24*60*60*1000 milliseconds = 1 day
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultAgeMilliseconds);
				
				// A missing or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// The flag is checked only after loadPlaylist returns, so a cancel that
					// arrives mid-load still discards the result here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// A loader or an expander cancelled means the result is
					// discarded and reported as a cancelled load.
					if ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// The shared playlist is replaced only by a load that succeeded and
							// was not cancelled.
							currentPlaylist = playlist;
							broadcastLoaded(filename, playlist.id);	
						} else {
							broadcastNotLoaded(filename);
						}
					} else {
						// Cancelled: the loaded result is ignored.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				
				Playlist playlist = null;
				// The static is read once into a local, so later replacements do not change the
				// seed used by this expansion.
				Playlist refPlaylist = currentPlaylist;
				if (refPlaylist != null) {
					playlistId = refPlaylist.id;

					// A missing extra leaves 0, which is not a valid resource id, and
					// getStringArray then throws Resources.NotFoundException, which is not caught
					// here; callers must supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test when the flag is set, and savePlaylist then
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, refPlaylist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in a field so a CANCEL arriving through onStartCommand can
							// reach it while expand is running.
							expander = new Playlist.PlaylistExpander(refPlaylist.id, refPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descs = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								
								// Copy metadata from the current playlist
								expander.sourceUrl = refPlaylist.sourceUrl;
								expander.folder = refPlaylist.folder;
								expander.owner = refPlaylist.owner;
								expander.mediaType = refPlaylist.mediaType;
								// What the screen set on its seed: notification target and modes.
								expander.activityClassName = refPlaylist.activityClassName;
								expander.orderMode = refPlaylist.orderMode;
								expander.shuffleMode = refPlaylist.shuffleMode;
								expander.repeatMode = refPlaylist.repeatMode;
								
								playlist = expander.expand(files, titles, descs, types).build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// The steps run in this order: status, AudioService, shared playlist,
						// broadcast, then the optional save, which moves the status on to SAVING
						// and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// Replace previous...
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							currentPlaylist = playlist;
							broadcastExpanded(playlist.id);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist to expand, the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When nothing has been loaded or expanded yet, currentPlaylist is null and
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Any missing input or write failure ends in ERROR_SAVING plus an error broadcast; success
	 * ends in SAVED plus a saved broadcast. The loader field is replaced by one wrapping the
	 * playlist, and because the status is SAVING while it writes, onDestroy leaves it alone.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					success = true;
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * All status changes go through here, so the field and the stored preference stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PROP_STATUS, status);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before the intent is queued, so a cancel request takes effect immediately.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
