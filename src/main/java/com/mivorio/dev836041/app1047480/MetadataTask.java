package com.mivorio.dev836041.app1047480;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A background fetch of what the track info dialog shows: a live stream's status or a file's tags.
 */
public abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** The tags a retriever holds. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        String year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        // When the year tag is empty, the date tag is used as the retriever gives it.
        if (year.isEmpty()) {
            year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_DATE);
        }
        return new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM), year);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Missing tags become "", so callers never see null.
        return value == null ? "" : value;
    }
}
