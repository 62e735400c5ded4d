/*
 * Reads a file's tags on a background thread with MediaMetadataRetriever and the inherited
 * readTags. It hands the TrackInfo to the listener on the main thread. A RuntimeException while
 * setting the source or reading gives null.
 */
package com.mivorio.dev836041.app1047480;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of an audio file at a URL (not a live stream).
 */
public class StreamMetadataTask extends MetadataTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    public StreamMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload with a header map is the one that opens network URLs; the empty map
            // sends no extra headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // The retriever is freed even after a failure, and an exception from release
                // itself is swallowed.
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoResult(info);
    }
}
