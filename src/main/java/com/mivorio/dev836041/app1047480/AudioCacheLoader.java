/*
 * Handles one load request at a time on the service's worker thread. Only a successful read
 * registers a map under the request's file name, and the request then ends in a local broadcast
 * that names the outcome.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map file off the main thread, registers the map with AudioCacheService and
 * answers LOADED, FILE_NOT_FOUND or ERROR, with the request's FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.mivorio.dev836041.app1047480.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String filename = request.getStringExtra(PREFIX + "extra.FILENAME");
        String result;
        try {
            AudioCacheService.registerMap(filename, AudioCacheMap.read(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        // MERGE_AND_DELETE is passed back unchanged, and is false when absent; this loader itself
        // neither merges nor deletes anything.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheLoader.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "extra.FILENAME", filename)
                .putExtra(PREFIX + "extra.MERGE_AND_DELETE", request.getBooleanExtra(PREFIX + "extra.MERGE_AND_DELETE", false)));
    }
}
