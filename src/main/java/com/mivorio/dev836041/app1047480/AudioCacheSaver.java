package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the registered cache map of FILENAME to its file off the main thread, in the foreground
 * as it is started, and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.mivorio.dev836041.app1047480.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes to the foreground as soon as it is created, for a start by startForegroundService;
        // it shares the notification of AudioCacheUpdater.
        AudioCacheUpdater.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String filename = request.getStringExtra(PREFIX + "extra.FILENAME");
        // Only a registered map can be saved; an unknown filename answers ERROR and leaves the
        // file untouched.
        AudioCacheMap map = AudioCacheService.findMap(filename);
        String result = "ERROR";
        if (map != null) {
            try {
                map.write(this, filename);
                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        // FILENAME is echoed so receivers can match the answer to their request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "extra.FILENAME", filename));
    }
}
