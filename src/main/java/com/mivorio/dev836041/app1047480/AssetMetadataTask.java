/*
 * Reads the tags of one bundled audio file from its descriptor in doInBackground, then hands the
 * TrackInfo to the listener given at construction; the result is null when the retriever rejects
 * the data, so the listener must accept null.
 */
package com.mivorio.dev836041.app1047480;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled audio file.
 */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    public AssetMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first descriptor is read, and its offset and length pick the asset's bytes
            // out of the package file that holds it.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // This cleanup runs after success and failure alike.
            try {
                retriever.release();
                files[0].close();
            } catch (IOException | RuntimeException e) {
                // nothing left to free
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoResult(info);
    }
}
