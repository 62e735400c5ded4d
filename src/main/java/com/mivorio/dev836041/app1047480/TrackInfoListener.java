package com.mivorio.dev836041.app1047480;

/**
 * Told, on the main thread, the tags a MetadataTask read: null when the file could not be read.
 */
public interface TrackInfoListener {
    /**
     * null marks a failed read, not a file with no tags.
     */
    void onTrackInfoResult(TrackInfo trackInfo);
}
