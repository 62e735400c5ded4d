/*
 * Keeps an in-memory map of downloaded audio items for one named cache file at a time and runs
 * downloads, loads, saves and cross-file updates by starting the FileDownloader, AudioCacheLoader,
 * AudioCacheSaver and AudioCacheUpdater services with intents. Their results come back as local
 * broadcasts that four inner receivers turn into map updates, outgoing status broadcasts and
 * changes to a foreground download counter. A static registry keyed by cache filename holds the
 * maps, so a map is registered under its name before a save or load is started for it. Every item
 * status change stamps lastChangeTime, and a save is started only when that is newer than
 * lastSaveTime, most often when the last active download ends or the service is destroyed.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each CacheController query is passed to currentMap, and a fixed default (NONE, -1, false, "", or
 * an empty item) is returned when no map is set, as after onDestroy.
 */
@SuppressWarnings("WeakerAccess")
public class AudioCacheService extends Service implements CacheController
{

  // ===========================================================================
  // Static members
  // ===========================================================================

  private static Map<String, AudioCacheMap> audioCaches;

  /**
   * Fixed capacity handed to every AudioCacheMap this service creates: in the constructor, in
   * switchCacheMap and in onCreate.
   */
  @SuppressWarnings("SameReturnValue")
  static int getCacheCapacity()
  {
    return 1024;
  }

  // ===========================================================================
  // Private members
  // ===========================================================================

  private String currentFilename = "";
  /**
   * Map for currentFilename; it is replaced by switchCacheMap and mergeAndDelete, and is set to
   * null in onDestroy, after which the delegating methods return their defaults.
   */
  private AudioCacheMap currentMap;
  /**
   * Set in onCreate; every broadcast helper sends through it.
   */
  LocalBroadcastManager localBroadcast;
  /**
   * When non-null, it is called after the status broadcast for each item status change.
   */
  private StatusListener statusListener;
  /**
   * Name of the cache file the saver is writing, or "" when idle; results from the saver are acted
   * on only when their FILENAME matches it.
   */
  private String savingFilename;
  private AudioCacheSaverReceiver saverReceiver;
  /**
   * Name of the cache file the loader is reading, or ""; startLoader will not start a second load
   * of the same name while it is set.
   */
  private String loadingFilename;
  /**
   * A load that was asked for while the same file was being saved; it is started once the saver
   * reports SAVED, CANCELLED or ERROR.
   */
  private String pendingLoadFilename = "";
  private AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheUpdaterReceiver updaterReceiver;
  private FileDownloaderReceiver downloaderReceiver;
  /**
   * Number of showForeground calls not yet matched by an end result; when it drops to 0 the
   * service saves if changed and leaves the foreground.
   */
  private int activeDownloads;
  /**
   * URIs handed to the downloader whose result has not yet come back; created lazily and set back
   * to null whenever it empties.
   */
  private Set<String> pendingDownloads;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder notificationBuilder;
  /**
   * Stamped by the item status listener and after a load; compared with lastSaveTime by
   * hasChanges.
   */
  private long lastChangeTime;
  /**
   * Stamped when the saver confirms a save of savingFilename.
   */
  private long lastSaveTime;

  // ===========================================================================
  // Public methods
  // ===========================================================================

  public static void registerMap(String audioFile, AudioCacheMap map)
  {
    // A null or empty name is ignored; a null map removes the entry, so registerMap(name, null)
    // unregisters that name.
    if (audioFile != null && audioFile.length() > 0)
    {
      // The registry is created on first registration, and findMap returns null until then.
      if (audioCaches == null)
      {
        audioCaches = new ConcurrentHashMap<>();
      }
      if (audioCaches != null)
      {
        if (map != null)
        {
          audioCaches.put(audioFile, map);
        }
        else
        {
          audioCaches.remove(audioFile);
        }
      }
    }
  }

  // Saves directly through a running service, otherwise asks the service to save if changed
  static void saveCacheIfChanged(Context context, AudioCacheService service)
  {
    // With a live instance the change check against lastSaveTime runs in-process and no intent is
    // sent.
    if (service != null)
    {
      service.saveIfChanged();
      return;
    }
    // No FILENAME extra is put, so onStartCommand falls back to currentFilename, and
    // ONLY_IF_CHANGED makes it save only when hasChanges holds.
    Intent save = new Intent("com.mivorio.dev836041.app1047480.AudioCache.action.SAVE_CACHE", null, context.getApplicationContext(), AudioCacheService.class);
    save.putExtra("com.mivorio.dev836041.app1047480.extra.ONLY_IF_CHANGED", true);
    context.startService(save);
  }

  /**
   * Builds the two listeners that get attached to every map that becomes current. Because
   * mapListener and itemStatusListener are declared without initializers, these assignments are
   * not overwritten. The first map created here gets only the delete listener; onCreate attaches
   * the status listener to it.
   */
  @SuppressWarnings("ConstantConditions")
  public AudioCacheService()
  {
    mapListener = new AudioCacheMap.DeleteListener()
    {
      @Override
      public void onDeleted(String url, String filePath, boolean success)
      {
        if (success)
        {
          // A successful delete by the map is announced with the same DELETED broadcast as a
          // delete started by deleteCacheFile.
          broadcastDeleted(url, filePath);
        }
        else
        {
          // The message is the unable_to_delete_file string, formatted with the file path as its
          // argument.
          broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, filePath));
        }
      }
    };

    currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);
    itemStatusListener = new StatusListener()
    {
      @Override
      public void onStatusChanged(String uri, CacheItem.CacheStatus newStatus)
      {
        // Stamping the time makes hasChanges true, so the next saveIfChanged writes the map.
        lastChangeTime = System.currentTimeMillis();
        broadcastItemStatus(uri, newStatus);
        if (statusListener != null)
        {
          statusListener.onStatusChanged(uri, newStatus);
        }
      }
    };
  }

  @Override
  public final CacheItem.CacheStatus getStatus(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.getStatus(uri);
    }
    return CacheItem.CacheStatus.NONE;
  }

  @Override
  public final int getProgress(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.getProgress(uri);
    }
    return -1;
  }

  /**
   * Like the other setters below, this does nothing when no map is set.
   */
  public final void setStatus(String uri, CacheItem.CacheStatus status)
  {
    if (currentMap != null)
    {
      currentMap.setStatus(uri, status);
    }
  }

  public final void setProgressAndStatus(String uri, int progress, CacheItem.CacheStatus status)
  {
    if (currentMap != null)
    {
      currentMap.setProgressAndStatus(uri, progress, status);
    }
  }

  public final void setProgress(String uri, int progress)
  {
    if (currentMap != null)
    {
      currentMap.setProgress(uri, progress);
    }
  }

  public final boolean isCached(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.isCached(uri);
    }
    return false;
  }

  public final boolean hasItem(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.hasItem(uri);
    }
    return false;
  }

  /**
   * Without a map the result is CacheItem.empty(), never null.
   */
  public final CacheItem getItem(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.getItem(uri);
    }
    return CacheItem.empty();
  }

  public final void setLocked(String uri, boolean locked)
  {
    if (currentMap != null)
    {
      currentMap.setLocked(uri, locked);
    }
  }

  public final String getFilePath(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.getFilePath(uri);
    }
    return "";
  }

  public final String getCacheDirectory()
  {
    if (currentMap != null)
    {
      return currentMap.getCacheDirectory();
    }
    return "";
  }

  public final String getCacheKey(String uri)
  {
    if (currentMap != null)
    {
      return currentMap.getCacheKey(uri);
    }
    return "";
  }

  /**
   * Acts only when the URI is non-empty, the device is online and the map reports the item as
   * cached, and returns true whenever those conditions hold, even if the path is empty or the
   * later delete fails. The file is deleted asynchronously by FileDeleteTask, and the callback
   * unlocks the item, sets it back to READY and broadcasts DELETED, or broadcasts an error
   * message.
   */
  public final boolean deleteCacheFile(final String uri)
  {
    if (currentMap != null && uri != null && uri.length() > 0 && ConnectivityUtil.isOnline() && currentMap.isCached(uri))
    {
      final String filePath = currentMap.getFilePath(uri);
      if (filePath != null && filePath.length() > 0)
      {
        File file = new File(filePath);
        // A cached item whose file is already gone is reset to unlocked and READY at once, with no
        // DELETED broadcast.
        if (file.exists())
        {
          FileDeleteTask task = new FileDeleteTask
          (
            new FileDeleteTask.DeleteCallback()
            {
              @SuppressWarnings("ConstantConditions")
              @Override
              public void onDeleted(boolean success)
              {
                if (success)
                {
                  currentMap.setLocked(uri, false);
                  currentMap.setStatus(uri, CacheItem.CacheStatus.READY);
                  broadcastDeleted(uri, filePath);
                }
                else
                {
                  broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, filePath));
                }
              }
            }
          );
          // The path is passed as the task's single argument.
          task.execute(new String[]{filePath});
        }
        else
        {
          currentMap.setLocked(uri, false);
          currentMap.setStatus(uri, CacheItem.CacheStatus.READY);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Never overwrites and gives no PendingIntent, so an autoplay request here only sets the
   * AUTOPLAY flag.
   */
  public final boolean downloadWithAutoplay(String downloadUri, boolean autoplay)
  {
    return download(downloadUri, false, autoplay, null);
  }

  /**
   * Returns true when the download is handed on, the file is already cached or the URI is already
   * pending; it returns false for an empty URI, no map, or no connection. A handed-on download
   * raises activeDownloads through showForeground and adds the URI to pendingDownloads, and the
   * matching result broadcast lowers both.
   */
  public final boolean download(String downloadUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
  {
    // A repeat request for a URI still in progress returns at once, so activeDownloads is not
    // raised twice for one download.
    if (isPendingDownload(downloadUri))
    {
      return true;
    }

    if (currentMap != null && downloadUri != null && downloadUri.length() > 0)
    {
      // A cached item is reused only if its file still exists; an item recorded as cached whose
      // file is missing falls through and is downloaded again.
      if (!overwrite && currentMap.isCached(downloadUri))
      {
        String filePath = currentMap.getFilePath(downloadUri);
        if (new File(filePath).exists())
        {
          currentMap.setStatus(downloadUri, CacheItem.CacheStatus.READY);
          broadcastAlreadyInCache(downloadUri, filePath);
          return true;
        }
      }

      if (ConnectivityUtil.isOnline())
      {
        // Marked QUEUED before the downloader starts; the downloader's DOWNLOADING broadcast later
        // moves it to DOWNLOADING.
        currentMap.setStatus(downloadUri, CacheItem.CacheStatus.QUEUED);
        File dir = new File(currentMap.getCacheDirectory());
        // noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // The map computes the temporary path and stores it on the item before the intent is
        // built.
        String tempFile = currentMap.getTempPath(downloadUri);
        currentMap.setTempPath(downloadUri, tempFile);
        Intent download = new Intent(this, FileDownloader.class);
        download.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", downloadUri);
        download.putExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH", currentMap.getFilePath(downloadUri));
        download.putExtra("com.mivorio.dev836041.app1047480.extra.ACCEPT_HEADER", "audio/*");
        download.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", autoplay);
        // Tags the download with the cache file it was started for, so the receiver can tell
        // whether a result still belongs to currentFilename after a switch.
        download.putExtra("com.mivorio.dev836041.app1047480.extra.AUDIO_CACHE_FILENAME", currentFilename);
        download.putExtra("com.mivorio.dev836041.app1047480.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null)
        {
          download.putExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        // OVERWRITE is always sent as false; the overwrite parameter only decides whether the
        // cached-file check above is skipped.
        download.putExtra("com.mivorio.dev836041.app1047480.extra.OVERWRITE", false);
        // text/html is sent as the single type the downloader must not accept, while the Accept
        // header asks for audio.
        ArrayList<String> unacceptable = new ArrayList<>();
        unacceptable.add("text/html");
        download.putStringArrayListExtra("com.mivorio.dev836041.app1047480.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
        // Goes to the foreground only for a download that is handed on, so that each raise of
        // activeDownloads is matched by the downloader's result.
        showForeground
        (
          getNotificationBuilder()
          .setContentText("")
          .build()
        );
        // Started after showForeground, so the service is already in the foreground when the
        // download begins.
        startService(download);

        // Added after the intent is sent; later duplicate calls return early at the
        // isPendingDownload check.
        addPendingDownload(downloadUri);

        return true;
      }
    }

    return false;
  }

  /**
   * Only QUEUED or DOWNLOADING items are cancelled; the outcome comes back as the downloader's
   * CANCELLED broadcast, handled in FileDownloaderReceiver.
   */
  public final void cancelDownload(String uri)
  {
    if (currentMap != null && uri != null && uri.length() > 0)
    {
      CacheItem.CacheStatus status = currentMap.getStatus(uri);
      if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING)
      {
        Intent cancel = new Intent("com.mivorio.dev836041.app1047480.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        cancel.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", uri);
        cancel.putExtra("com.mivorio.dev836041.app1047480.extra.TIMESTAMP", System.currentTimeMillis());
        cancel.putExtra("com.mivorio.dev836041.app1047480.extra.AUDIO_CACHE_FILENAME", currentFilename);
        startService(cancel);
      }
    }
  }

  /**
   * Example: with currentFilename "" the new file's map is chosen with merge, so items gathered
   * before any file was named carry over into it. With currentFilename "a" and filename "b", map
   * "a" is registered and saved, then "b" is switched to without merge. The same name as the
   * current one does nothing. With no map set, change stays false and the switch does not merge.
   */
  public final void setCurrentFile(String filename)
  {
    if (filename.length() > 0)
    {
      boolean change = false;
      if (currentMap != null)
      {
        if (filename.equals(currentFilename))
        {
          return;
        }
        if (currentFilename != null && currentFilename.length() > 0)
        {
          // The outgoing map is registered before saving so it stays reachable through findMap
          // under its name.
          registerMap(currentFilename, currentMap);
          saveFile(currentFilename);
        }
        else
        {
          change = true;
        }
      }
      if (change)
      {
        switchCacheMap(filename, true);
      }
      else
      {
        switchCacheMap(filename, false);
      }
    }
  }

  /**
   * False for a null URI or when nothing is pending.
   */
  final boolean isPendingDownload(String uri)
  {
    return (pendingDownloads != null && uri != null && pendingDownloads.contains(uri));
  }

  /**
   * Skipped for an empty name, a name marked not found, or the current file; the loader is told to
   * MERGE_AND_DELETE, and its LOADED result runs mergeAndDelete in AudioCacheLoaderReceiver.
   */
  public final void loadAndMerge(String filename)
  {
    if (filename.length() > 0 && !isFileKnownNotFound(this, filename) && !filename.equals(currentFilename))
    {
      Intent load = new Intent(this, AudioCacheLoader.class);
      load.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", filename);
      load.putExtra("com.mivorio.dev836041.app1047480.extra.MERGE_AND_DELETE", true);
      startService(load);
    }
  }

  // ===========================================================================
  // Private methods
  // ===========================================================================

  final void startLoader(String filename)
  {
    // Example: while "a" is being saved, startLoader("a") only records "a" as pending, and the
    // saver receiver calls startLoader("a") again when the save ends. A name already loading is
    // ignored.
    if (filename != null && filename.length() > 0 && filename.equals(savingFilename))
    {
      // The file is being written: the load waits until the saver ends.
      pendingLoadFilename = filename;
    }
    else if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename))
    {
      Intent load = new Intent(this, AudioCacheLoader.class);
      load.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", filename);
      // Set before startService so a second call for the same name in the meantime is ignored.
      loadingFilename = filename;
      startService(load);
      // A deferred load that has now started is no longer pending.
      if (filename.equals(pendingLoadFilename))
      {
        pendingLoadFilename = "";
      }
    }
  }

  /**
   * Stores a "notfound_"-prefixed flag in the private preferences file "AudioCacheService"; apply
   * writes it asynchronously. Nothing in this class clears the flag, so later loadAndMerge calls
   * for that name are skipped.
   */
  private static void markNotFound(Context context, String filename)
  {
    if (filename != null && filename.length() > 0)
    {
      SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
      if (prefs != null)
      {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null)
        {
          editor.putBoolean("notfound_" + filename, true);
          editor.apply();
        }
      }
    }
  }

  /**
   * False for a null or empty name or when no flag was stored.
   */
  private static boolean isFileKnownNotFound(Context context, String filename)
  {
    if (filename != null && filename.length() > 0)
    {
      SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
      if (prefs != null)
      {
        return prefs.getBoolean("notfound_" + filename, false);
      }
    }
    return false;
  }

  /**
   * Registering the map before starting the saver makes it reachable through findMap under the
   * name sent in the intent.
   */
  private void startSaving(String filename, AudioCacheMap map)
  {
    // A second save of the name already being saved is ignored; a save of a different name starts
    // and moves savingFilename to it, so saver results for the earlier name no longer match.
    if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFilename))
    {
      Intent save = new Intent(this, AudioCacheSaver.class);
      AudioCacheService.registerMap(filename, map);
      save.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", filename);
      savingFilename = filename;
      // Started as a foreground service through ContextCompat, which on newer platforms requires
      // that service to post its own notification soon after it starts.
      ContextCompat.startForegroundService(this, save);
    }
  }

  /**
   * Assigned in the constructor and attached to each map that becomes current, so deletes from any
   * of those maps are broadcast by this service.
   */
  @SuppressWarnings("ConstantConditions")
  private AudioCacheMap.DeleteListener mapListener;

  /**
   * Assigned in the constructor; it stamps lastChangeTime, broadcasts the status and forwards it
   * to statusListener.
   */
  @SuppressWarnings("ConstantConditions")
  private StatusListener itemStatusListener;

  /**
   * Downloaded audio goes to the app's podcasts folder on shared storage, else its private files.
   */
  static String getCacheDirectory(Context context)
  {
    File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PODCASTS);
    // getExternalFilesDir returns null when shared storage is unavailable, and then an "audio"
    // folder under the private files directory is used.
    return (dir != null ? dir : new File(context.getFilesDir(), "audio")).getAbsolutePath();
  }

  /**
   * Returns null for a null or empty name, before any map is registered, or when the name is not
   * registered.
   */
  public static AudioCacheMap findMap(String filename)
  {
    if (filename != null && filename.length() > 0 && audioCaches != null)
    {
      return audioCaches.get(filename);
    }
    return null;
  }

  /**
   * With no registered map, a fresh empty map becomes current at once and the file is loaded
   * asynchronously; the loader's LOADED result later switches again with merge. With a registered
   * map, its listeners are replaced with this service's, and with merge set the current map's
   * items are merged into it before it takes over.
   */
  private void switchCacheMap(String filename, boolean merge)
  {
    AudioCacheMap switchMap = findMap(filename);
    if (switchMap == null)
    {
      currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);
      currentMap.itemStatusListener = itemStatusListener;
      registerMap(filename, currentMap);
      startLoader(filename);
    }
    else
    {
      switchMap.deleteListener = mapListener;
      switchMap.itemStatusListener = itemStatusListener;
      if (merge && currentMap != null && switchMap != currentMap)
      {
        switchMap.mergeFrom(currentMap);
      }
      currentMap = switchMap;
    }
    // Set last, so receivers comparing against currentFilename see the new name only once the new
    // map is in place.
    currentFilename = filename;
  }

  private void showForeground(Notification notification)
  {
    // Each call must be matched by one decrement in a result handler, or the service stays in the
    // foreground.
    activeDownloads++;
    // Repeated calls with the same id replace the one notification rather than adding another.
    startForeground(R.id.audio_download_notification, notification);
  }

  private void saveFile(String filename)
  {
    startSaving(filename, currentMap);
  }

  private void saveIfChanged()
  {
    if (hasChanges())
    {
      // Saves under currentFilename; an empty name is ignored by startSaving.
      startSaving(currentFilename, currentMap);
    }
  }

  private Set<String> getPendingDownloads()
  {
    if (pendingDownloads == null)
    {
      // ArraySet keeps the few in-flight URIs compact; it is created on first add.
      pendingDownloads = new ArraySet<>();
    }
    return pendingDownloads;
  }

  private void addPendingDownload(String downloadUri)
  {
    getPendingDownloads().add(downloadUri);
  }

  private boolean hasChanges()
  {
    // Strictly newer: a change stamped in the same millisecond as the save counts as saved.
    return lastChangeTime > lastSaveTime;
  }

  /**
   * Built once and reused, so settings made for one notification, such as progress values set by
   * PROGRESS broadcasts, remain on it for later ones. The channel id "audio_cache" matches the
   * channel created in onCreate.
   */
  private NotificationCompat.Builder getNotificationBuilder()
  {
    if (notificationBuilder == null)
    {
      notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache");
      notificationBuilder
      .setContentTitle(getString(R.string.status_downloading))
      .setCategory(Notification.CATEGORY_SERVICE)
      .setSmallIcon(android.R.drawable.stat_sys_download)
      .setTicker("")
      .setOnlyAlertOnce(true)
      .setOngoing(true)
      .setShowWhen(false)
      ;
    }
    return notificationBuilder;
  }

  // ===========================================================================
  // Broadcasts
  // ===========================================================================

  private void broadcastItemStatus(String filename, CacheItem.CacheStatus status)
  {
    // The status listener passes the item URI as the first argument, and it is sent in FILE with
    // the status enum name in STATUS.
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.STATUS_CHANGE");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.STATUS", status.name());
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILE", filename);
    localBroadcast.sendBroadcast(broadcast);
  }

  final void broadcastCancelled(String audioFile)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.CANCELLED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", audioFile);
    localBroadcast.sendBroadcast(broadcast);
  }

  /**
   * Same ERROR action as broadcastErrorMessage but with an empty FILE and no message.
   */
  final void broadcastError()
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILE", "");
    localBroadcast.sendBroadcast(broadcast);
  }

  final void broadcastErrorMessage(String audioFile, String errorMessage)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE", errorMessage);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILE", audioFile);
    localBroadcast.sendBroadcast(broadcast);
  }

  final void broadcastLoaded(String audioFile)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.LOADED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", audioFile);
    localBroadcast.sendBroadcast(broadcast);
  }

  /**
   * Sent for downloads of the current file and again for files completed by AudioCacheUpdater.
   */
  final void broadcastDownloaded(String downloadUri, String filePath)
  {
    Intent downloadedBroadcast = new Intent();
    downloadedBroadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADED");
    downloadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    downloadedBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", downloadUri);
    downloadedBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH", filePath);
    localBroadcast.sendBroadcast(downloadedBroadcast);
  }

  private void broadcastDownloading(String downloadUri, String filePath)
  {
    Intent downloadingBroadcast = new Intent();
    downloadingBroadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DOWNLOADING");
    downloadingBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    downloadingBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", downloadUri);
    downloadingBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH", filePath);
    localBroadcast.sendBroadcast(downloadingBroadcast);
  }

  private void broadcastAlreadyInCache(String downloadUri, String filePath)
  {
    Intent alreadyInCacheBroadcast = new Intent();
    alreadyInCacheBroadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.ALREADY_IN_CACHE");
    alreadyInCacheBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    alreadyInCacheBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", downloadUri);
    alreadyInCacheBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH", filePath);
    localBroadcast.sendBroadcast(alreadyInCacheBroadcast);
  }

  final void broadcastDeleted(String downloadUri, String filePath)
  {
    Intent deletedBroadcast = new Intent();
    deletedBroadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.DELETED");
    deletedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    deletedBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI", downloadUri);
    deletedBroadcast.putExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH", filePath);
    localBroadcast.sendBroadcast(deletedBroadcast);
  }

  // ===========================================================================
  // Broadcast Receivers
  // ===========================================================================

  public class AudioCacheSaverReceiver extends BroadcastReceiver
  {

    /**
     * Results are acted on only when their FILENAME equals savingFilename. Each of SAVED,
     * CANCELLED and ERROR clears savingFilename and then starts any deferred load, while only
     * SAVED stamps lastSaveTime.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.SAVED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        if (filename != null && filename.equals(savingFilename))
        {
          lastSaveTime = System.currentTimeMillis();
          broadcastSaved(filename);
          // Cleared before startLoader runs; otherwise startLoader would see the same name still
          // being saved and defer the load again.
          savingFilename = "";
          if (pendingLoadFilename != null && pendingLoadFilename.length() > 0)
          {
            startLoader(pendingLoadFilename);
            pendingLoadFilename = "";
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.CANCELLED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        if (filename != null && filename.equals(savingFilename))
        {
          // The cancel is announced with the generic CANCELLED action and the cache filename.
          broadcastCancelled(filename);
          savingFilename = "";
          if (pendingLoadFilename != null && pendingLoadFilename.length() > 0)
          {
            startLoader(pendingLoadFilename);
            pendingLoadFilename = "";
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.ERROR".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        if (filename != null && filename.equals(savingFilename))
        {
          // The error broadcast carries an empty FILE, so listeners cannot tell which save failed.
          broadcastError();
          savingFilename = "";
          if (pendingLoadFilename != null && pendingLoadFilename.length() > 0)
          {
            startLoader(pendingLoadFilename);
            pendingLoadFilename = "";
          }
        }
      }
    }
  }

  public class AudioCacheLoaderReceiver extends BroadcastReceiver
  {

    /**
     * Handles plain loads for the current file and merge loads started by loadAndMerge, which the
     * MERGE_AND_DELETE extra tells apart.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.LOADED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        boolean merge = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.MERGE_AND_DELETE", false);
        if (merge)
        {
          // Only a merge that found a registered map is announced; its LOADED broadcast carries
          // the merged file's name.
          if (AudioCacheService.this.mergeAndDelete(filename))
          {
            lastChangeTime = System.currentTimeMillis();
            broadcastLoaded(filename);
          }
        }
        else if (filename != null && filename.length() > 0)
        {
          // A load result for a file that is no longer current is ignored.
          if (filename.equals(currentFilename))
          {
            // switchCacheMap looks up whatever map is now registered under the name; when that
            // differs from currentMap, the items gathered in currentMap since the switch are
            // merged into the loaded map.
            switchCacheMap(filename, true);
            if (filename.equals(pendingLoadFilename))
            {
              pendingLoadFilename = "";
            }
            // Stamping a change makes the merged map count as unsaved.
            lastChangeTime = System.currentTimeMillis();
            broadcastLoaded(filename);
            loadingFilename = "";
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.CANCELLED".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        if (filename != null && filename.equals(loadingFilename))
        {
          broadcastCancelled(filename);
          loadingFilename = "";
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        boolean merge = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.MERGE_AND_DELETE", false);
        if (merge)
        {
          // A missing merge source is flagged so loadAndMerge does not ask for it again.
          markNotFound(AudioCacheService.this, filename);
        }
        else if (filename != null && filename.equals(loadingFilename))
        {
          // A missing current file is reported only when it is the file being loaded.
          broadcastError();
          loadingFilename = "";
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.ERROR".equals(action))
      {
        String filename = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
        // Errors from merge loads are dropped without a broadcast.
        if (!intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.MERGE_AND_DELETE", false))
        {
          if (filename != null && filename.equals(loadingFilename))
          {
            broadcastError();
            loadingFilename = "";
          }
        }
      }
    }
  }

  public class FileDownloaderReceiver extends BroadcastReceiver
  {

    /**
     * Each result applies when it is tagged with currentFilename or when the current map already
     * holds the URI, so a download started for an older cache file still updates the current map
     * if that map knows the item.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      String audioCacheFile = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.AUDIO_CACHE_FILENAME");
      boolean audioCacheFileIsCurrent = (audioCacheFile != null && audioCacheFile.equals(currentFilename));
      if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.DOWNLOADING".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0)
        {
          boolean fromUriIsCurrent = (audioCacheFileIsCurrent || currentMap.hasItem(fromUri));
          if (fromUriIsCurrent)
          {
            String toPath = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH");
            currentMap.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
            // Re-adding keeps a download started elsewhere counted as pending.
            addPendingDownload(fromUri);
            broadcastDownloading(fromUri, toPath);
          }
        }
      }
      if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.DOWNLOADED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0)
        {
          boolean fromUriIsCurrent = (audioCacheFileIsCurrent || currentMap.hasItem(fromUri));
          if (fromUriIsCurrent)
          {
            String toPath = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH");
            // Locking and setting DOWNLOADED happen before autoplay, so the player finds the item
            // marked as downloaded.
            currentMap.setLocked(fromUri, true);
            currentMap.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
            if (autoplay)
            {
              PendingIntent autoPlayIntent = intent.getParcelableExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT");
              if (autoPlayIntent != null)
              {
                try
                {
                  // A cancelled PendingIntent is ignored and the rest of the handling goes on.
                  autoPlayIntent.send();
                }
                catch (PendingIntent.CanceledException ignored)
                {
                }
              }
            }
            // Computed before the URI is removed below, since isPendingDownload would be false
            // afterwards.
            boolean removePending = (audioCacheFileIsCurrent || isPendingDownload(fromUri));
            if (pendingDownloads != null)
            {
              pendingDownloads.remove(fromUri);
              if (pendingDownloads.isEmpty())
              {
                pendingDownloads = null;
              }
            }
            broadcastDownloaded(fromUri, toPath);
            if (removePending)
            {
              // The count is floored at 0; when it reaches 0 the map is saved if it changed and
              // the notification is removed with the foreground state.
              if (--activeDownloads <= 0)
              {
                activeDownloads = 0;
                saveIfChanged();
                stopForeground(true);
              }
            }
          }
          // Runs even when the URI was handled above because the current map holds it, so the
          // owning file's map is updated too.
          if (!audioCacheFileIsCurrent)
          {
            // The download belongs to another cache file, let the updater record it there
            String toPath = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH");
            if (audioCacheFile != null && !audioCacheFile.isEmpty() && fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty())
            {
              Intent update = new Intent("com.mivorio.dev836041.app1047480.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
              if (intent != null)
              {
                // Copying all extras passes AUTOPLAY and AUTOPLAY_INTENT along, which
                // AudioCacheUpdaterReceiver reads from the updater's SAVED result.
                update.putExtras(intent.getExtras());
              }
              update.putExtra("com.mivorio.dev836041.app1047480.extra.AUDIO_CACHE_FILENAME", audioCacheFile);
              update.putExtra("com.mivorio.dev836041.app1047480.extra.KEY", fromUri);
              update.putExtra("com.mivorio.dev836041.app1047480.extra.PATH", toPath);
              // The updater is started as a foreground service, which on newer platforms requires
              // it to post its own notification soon after it starts.
              ContextCompat.startForegroundService(AudioCacheService.this, update);
            }
          }
        }
      } // DOWNLOADED
      else if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.PROGRESS".equals(action))
      {
        String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
        if (downloadUri != null && downloadUri.length() > 0)
        {
          boolean downloadUriIsCurrent = (audioCacheFileIsCurrent || currentMap.hasItem(downloadUri));
          if (downloadUriIsCurrent)
          {
            // PROGRESS_BYTES and TOTAL_BYTES arrive as longs and are cast to int for
            // NotificationCompat.setProgress; a missing total gives 0.
            int current = (int)intent.getLongExtra("com.mivorio.dev836041.app1047480.extra.PROGRESS_BYTES", 0);
            int max = (int)intent.getLongExtra("com.mivorio.dev836041.app1047480.extra.TOTAL_BYTES", 0);
            String toPath = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.TO_PATH");
            String filename = "";

            // Example: "/sdcard/Podcasts/ep1.mp3" shows "ep1.mp3"; "C:\a\b.mp3", which has no '/',
            // shows "b.mp3"; a path with no separator is shown whole.
            if (toPath != null)
            {
              filename = toPath;
              int separatorPos = toPath.lastIndexOf('/');
              if (separatorPos < 0)
              {
                separatorPos = toPath.lastIndexOf('\\');
              }
              if (separatorPos >= 0)
              {
                filename = toPath.substring(separatorPos + 1);
              }
            }
            Notification download = getNotificationBuilder()
            .setContentText(filename)
            .setProgress(max, current, false)
            .build();
            // Posting with the foreground notification id updates that notification in place.
            notificationManager.notify(R.id.audio_download_notification, download);
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0)
        {
          boolean fromUriIsCurrent = (audioCacheFileIsCurrent || currentMap.hasItem(fromUri));
          if (fromUriIsCurrent)
          {
            // The item stays in the map with CANCELLED status; only pending state and the counter
            // are cleared.
            currentMap.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
            boolean removePending = (audioCacheFileIsCurrent || isPendingDownload(fromUri));
            if (removePending)
            {
              if (pendingDownloads != null)
              {
                pendingDownloads.remove(fromUri);
                if (pendingDownloads.isEmpty())
                {
                  pendingDownloads = null;
                }
              }
              if (--activeDownloads <= 0)
              {
                activeDownloads = 0;
                saveIfChanged();
                stopForeground(true);
              }
            }
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.ERROR".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0)
        {
          boolean fromUriIsCurrent = (audioCacheFileIsCurrent || currentMap.hasItem(fromUri));
          if (fromUriIsCurrent)
          {
            // The item is marked ERROR before the broadcast so listeners reading its status see
            // the failure.
            currentMap.setStatus(fromUri, CacheItem.CacheStatus.ERROR);
            String errorMessage = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0)
            {
              // The message goes in ERROR_MESSAGE, where the screens read it, with the URI in FILE.
              broadcastErrorMessage(fromUri, errorMessage);
            }
            else
            {
              // Without a message the generic error with an empty FILE is sent.
              broadcastError();
            }
            boolean removePending = (audioCacheFileIsCurrent || isPendingDownload(fromUri));
            if (removePending)
            {
              if (pendingDownloads != null)
              {
                pendingDownloads.remove(fromUri);
                if (pendingDownloads.isEmpty())
                {
                  pendingDownloads = null;
                }
              }
              if (--activeDownloads <= 0)
              {
                activeDownloads = 0;
                saveIfChanged();
                stopForeground(true);
              }
            }
          }
        }
      }
    }
  }

  public class AudioCacheUpdaterReceiver extends BroadcastReceiver
  {

    /**
     * Handles the results of AudioCacheUpdater for downloads that belonged to a cache file other
     * than the current one, with the URI in KEY and the path in PATH. Only URIs still pending here
     * lower activeDownloads, so results for downloads this instance did not start leave the
     * counter alone.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.SAVED".equals(action))
      {
        final String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.KEY");
        if (downloadUri != null && downloadUri.length() > 0)
        {
          String filePath = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.PATH");
          boolean autoplay = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
          if (autoplay)
          {
            // The PendingIntent arrives among the extras the downloader receiver copied into the
            // update intent.
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT");
            if (autoPlayIntent != null)
            {
              try
              {
                autoPlayIntent.send();
              }
              catch (PendingIntent.CanceledException ignored)
              {
              }
            }
          }
          boolean removePending = isPendingDownload(downloadUri);
          if (removePending)
          {
            if (pendingDownloads != null)
            {
              pendingDownloads.remove(downloadUri);
              if (pendingDownloads.isEmpty())
              {
                pendingDownloads = null;
              }
            }
            broadcastDownloaded(downloadUri, filePath);
            if (--activeDownloads <= 0)
            {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
          else
          {
            // A download not pending here is still announced so listeners learn the file is on
            // disk.
            broadcastDownloaded(downloadUri, filePath);
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
      {
        String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.KEY");
        if (downloadUri != null && downloadUri.length() > 0)
        {
          boolean removePending = isPendingDownload(downloadUri);
          if (removePending)
          {
            if (pendingDownloads != null)
            {
              pendingDownloads.remove(downloadUri);
              if (pendingDownloads.isEmpty())
              {
                pendingDownloads = null;
              }
            }
            if (--activeDownloads <= 0)
            {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
        }
      }
      else if ("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.ERROR".equals(action))
      {
        String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.KEY");
        if (downloadUri != null && downloadUri.length() > 0)
        {
          boolean removePending = isPendingDownload(downloadUri);
          if (removePending)
          {
            if (pendingDownloads != null)
            {
              pendingDownloads.remove(downloadUri);
              if (pendingDownloads.isEmpty())
              {
                pendingDownloads = null;
              }
            }
            if (--activeDownloads <= 0)
            {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  // ===========================================================================
  // Service override methods
  // ===========================================================================

  @Override
  public void onCreate()
  {

    // Runs once per service instance, before any onStartCommand or onBind call.
    super.onCreate();

    localBroadcast = LocalBroadcastManager.getInstance(this);

    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Sets the static cache directory on AudioCacheMap before any map's directory is used for
    // downloads.
    AudioCacheMap.cacheDirectory = getCacheDirectory(this);

    // A channel is required on Android O and later for the "audio_cache" notifications; low
    // importance with lights, vibration and badge off keeps download progress quiet, and
    // VISIBILITY_SECRET hides it on the lock screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel channel = new NotificationChannel
      (
        "audio_cache",
        getString(R.string.audio_manager_notification_channel),
        NotificationManager.IMPORTANCE_LOW
      );
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      notificationManager.createNotificationChannel(channel);
    }

    // The EMPTY_MAP placeholder is replaced by a real map so updates have somewhere to go.
    if (currentMap == null || currentMap == AudioCacheMap.EMPTY_MAP)
    {
      currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);
    }
    // The map made in the constructor was created without the status listener, so it is attached
    // here.
    currentMap.itemStatusListener = itemStatusListener;

    // Each receiver is registered once with LocalBroadcastManager and unregistered in onDestroy;
    // CATEGORY_DEFAULT matches the category the senders add.
    if (downloaderReceiver == null)
    {
      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.DOWNLOADING");
      downloaderFilter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.PROGRESS");
      downloaderFilter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("com.mivorio.dev836041.app1047480.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver = new FileDownloaderReceiver();
      if (downloaderReceiver != null)
      {
        localBroadcast.registerReceiver(downloaderReceiver, downloaderFilter);
      }
    }

    if (saverReceiver == null)
    {
      saverReceiver = new AudioCacheSaverReceiver();
      IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      if (saverReceiver != null)
      {
        localBroadcast.registerReceiver(saverReceiver, filter);
        // A new registration starts with no save in progress.
        savingFilename = "";
      }
    }

    if (loaderReceiver == null)
    {
      loaderReceiver = new AudioCacheLoaderReceiver();
      IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      if (loaderReceiver != null)
      {
        localBroadcast.registerReceiver(loaderReceiver, filter);
        // A new registration starts with no load in progress.
        loadingFilename = "";
      }
    }

    if (updaterReceiver == null)
    {
      updaterReceiver = new AudioCacheUpdaterReceiver();
      IntentFilter filter = new IntentFilter("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.SAVED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev836041.app1047480.AudioCacheUpdater.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      if (updaterReceiver != null)
      {
        localBroadcast.registerReceiver(updaterReceiver, filter);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind gets a new LocalBinder wrapping this instance, so clients call the service
    // directly in-process.
    return new LocalBinder<>(this);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true asks the system to call onRebind when clients bind again.
    return true;
  }

  @Override
  public void onDestroy()
  {

    // Receivers are unregistered first so results arriving during teardown no longer reach this
    // instance.
    if (downloaderReceiver != null)
    {
      localBroadcast.unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }

    if (saverReceiver != null)
    {
      localBroadcast.unregisterReceiver(saverReceiver);
      saverReceiver = null;
      savingFilename = "";
    }

    if (loaderReceiver != null)
    {
      localBroadcast.unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loadingFilename = "";
    }

    if (updaterReceiver != null)
    {
      localBroadcast.unregisterReceiver(updaterReceiver);
      updaterReceiver = null;
    }

    // Must run before currentMap is cleared, since startSaving ignores a null map.
    saveIfChanged();

    if (currentMap != null)
    {
      // The listeners are removed because the map may stay in the static registry after this
      // service is gone.
      currentMap.itemStatusListener = null;
      currentMap.deleteListener = null;
    }
    currentMap = null;

    super.onDestroy();

  }

  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  /**
   * Dispatches on the intent action; START and SET_ITEM do nothing beyond starting the service,
   * and unknown actions are ignored.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId)
  {

    String action = intent.getAction();

    if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.START"))
    {
    }
    else if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.SAVE_CACHE"))
    {
      String saveFile = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
      // Example: SAVE_CACHE without FILENAME while "a" is current saves "a"; with both empty, the
      // empty name makes startSaving do nothing.
      boolean forceSave = ((saveFile == null || saveFile.length() == 0) && (currentFilename != null && currentFilename.length() > 0));
      if (forceSave)
      {
        saveFile = currentFilename;
      }
      boolean onlyIfChanged = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.ONLY_IF_CHANGED", false);
      // Without ONLY_IF_CHANGED the save always starts, changed or not.
      if (!onlyIfChanged || hasChanges())
      {
        saveFile(saveFile);
      }
    }
    else if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.LOAD_CACHE"))
    {
      String loadFile = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FILENAME");
      // A load without a FILENAME reloads the current file; with no current file either, nothing
      // starts.
      boolean abort = (loadFile == null || loadFile.length() == 0);
      if (abort)
      {
        if (currentFilename != null && currentFilename.length() > 0)
        {
          loadFile = currentFilename;
          abort = false;
        }
      }
      if (!abort)
      {
        startLoader(loadFile);
      }
    }
    else if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.SET_ITEM"))
    {
    }
    else if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.DOWNLOAD"))
    {
      String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
      boolean overwrite = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.OVERWRITE", false);
      boolean autoplay = intent.getBooleanExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY", false);
      PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev836041.app1047480.extra.AUTOPLAY_INTENT");
      // Accepts the same options as the download method; the boolean result is dropped.
      download(downloadUri, overwrite, autoplay, autoplayIntent);
    }
    else if (action.equals("com.mivorio.dev836041.app1047480.AudioCache.action.DELETE"))
    {
      String downloadUri = intent.getStringExtra("com.mivorio.dev836041.app1047480.extra.FROM_URI");
      deleteCacheFile(downloadUri);
    }

    // START_NOT_STICKY: if the process is killed, the service is not restarted until a new intent
    // arrives.
    return START_NOT_STICKY;
  }

  // Merges the current cache into the loaded one, then deletes the loaded cache file
  private boolean mergeAndDelete(String filename)
  {
    boolean merged = false;
    if (filename != null && filename.length() > 0)
    {
      // The current file is never merged into itself.
      if (!filename.equals(currentFilename))
      {
        // The loader must already have registered the loaded map under filename; otherwise nothing
        // happens and false is returned.
        final AudioCacheMap loadedMap = findMap(filename);
        if (loadedMap != null)
        {
          if (loadedMap != null)
          {
            // The loaded map gets this service's listeners before it becomes current, so later
            // status changes and deletes are broadcast.
            loadedMap.deleteListener = mapListener;
            loadedMap.itemStatusListener = itemStatusListener;
            if (loadedMap != currentMap && currentMap != null)
            {
              loadedMap.mergeFrom(currentMap);
            }
            currentMap = loadedMap;
            // The merged map now serves under the current file's name, while the source name is
            // removed from the registry below.
            registerMap(currentFilename, currentMap);
          }
          // getFileStreamPath resolves the name inside the app's private files directory, where
          // the loaded cache file is deleted.
          File loadedFile = getFileStreamPath(filename);
          final String filePath = loadedFile.getAbsolutePath();
          if (loadedFile.exists())
          {
            // The delete result is ignored; the source is flagged not found next regardless of
            // whether the file was removed.
            FileDeleteTask task = new FileDeleteTask
            (
              new FileDeleteTask.DeleteCallback()
              {
                @Override
                public void onDeleted(boolean success)
                {
                }
              }
            );
            task.execute(new String[]{filePath});
          }
          markNotFound(AudioCacheService.this, filename);
          if (filename != null && filename.length() > 0 && audioCaches != null)
          {
            audioCaches.remove(filename);
          }
          // True makes the loader receiver stamp a change and broadcast LOADED.
          merged = true;
        }
      }
    }
    return merged;
  }

  /**
   * Sent only after the saver confirms a write of savingFilename.
   */
  private void broadcastSaved(String audioFile)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev836041.app1047480.AudioCache.broadcast.SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.mivorio.dev836041.app1047480.extra.FILENAME", audioFile);
    localBroadcast.sendBroadcast(broadcast);
  }
}
