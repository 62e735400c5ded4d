/*
 * Runs each SET_DOWNLOADED request on an IntentService worker thread, in the foreground from
 * onCreate onward. It marks the key locked and DOWNLOADED in the named file's map, which is the
 * registered one if any, else one read from disk, else a new empty one. It then writes the map
 * back and broadcasts the result with the KEY.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download (KEY, its file PATH) as downloaded in a cache file that is not the
 * current one, and answers SAVED (with AUTOPLAY and AUTOPLAY_INTENT echoed) or ERROR.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String PREFIX = "com.mivorio.dev836041.app1047480.";
    static final String ACTION_SET_DOWNLOADED = PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /** A service started with startForegroundService must show its notification at once. */
    static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("audio_cache", service.getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        // The R.id resource value is used as the notification id.
        service.startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(service.getString(R.string.status_downloading))
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        // Any other action is ignored, with no reply.
        if (request == null || !ACTION_SET_DOWNLOADED.equals(request.getAction())) {
            return;
        }
        String filename = request.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = request.getStringExtra(PREFIX + "extra.KEY");
        Intent reply;
        try {
            AudioCacheMap map = AudioCacheService.findMap(filename);
            if (map == null) {
                try {
                    // A map read here is not registered, so only the file records the change.
                    map = AudioCacheMap.read(this, filename);
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                }
            }
            // Locking first means any listener woken by setStatus already finds isCached true, and
            // a later eviction will delete this file.
            map.setLocked(key, true);
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            map.write(this, filename);
            reply = new Intent(PREFIX + "AudioCacheUpdater.broadcast.SAVED")
                    .putExtra(PREFIX + "extra.PATH", request.getStringExtra(PREFIX + "extra.PATH"))
                    .putExtra(PREFIX + "extra.AUTOPLAY", request.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false))
                    .putExtra(PREFIX + "extra.AUTOPLAY_INTENT", (android.os.Parcelable) request.getParcelableExtra(PREFIX + "extra.AUTOPLAY_INTENT"));
        } catch (IOException e) {
            // A corrupt file or a failed write gives ERROR, which carries no PATH or autoplay
            // extras.
            reply = new Intent(PREFIX + "AudioCacheUpdater.broadcast.ERROR");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply.addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(PREFIX + "extra.KEY", key));
    }
}
