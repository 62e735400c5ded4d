package com.mivorio.dev836041.app1047480;

import android.content.Context;

/**
 * What the cache knows of one audio URI: its file, its status, whether the downloaded file is
 * present and kept (locked), and the saved play position.
 */
public class CacheItem {
    public enum CacheStatus {
        NONE(R.string.status_none), READY(R.string.status_ready), QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading), DOWNLOADED(R.string.status_downloaded),
        CANCELLED(R.string.status_cancelled), ERROR(R.string.status_error), STREAMING(R.string.status_streaming),
        PLAYING(R.string.status_playing), PAUSED(R.string.status_paused), STOPPED(R.string.status_stopped);

        /**
         * A string resource id, resolved on each call so the label follows the current locale.
         */
        private final int label;

        CacheStatus(int label) {
            this.label = label;
        }

        /** The status as the screens show it. */
        public String getLabel(Context context) {
            return context.getString(label);
        }
    }

    /**
     * One shared instance for every unknown URI. Its fields are public and mutable, so a write to
     * it shows for all of them.
     */
    private static final CacheItem EMPTY = new CacheItem("");

    /** The file's name in the cache directory. */
    public final String fileName;
    /**
     * An item stays NONE until the cache gives it another status.
     */
    public CacheStatus status = CacheStatus.NONE;
    /** The downloaded file is present and kept. */
    public boolean locked;
    /** Saved play position in ms, -1 for none. */
    public int progress = -1;
    /** Where a running download writes. */
    public String tempPath = "";

    public CacheItem(String fileName) {
        this.fileName = fileName;
    }

    /** The item of an unknown URI. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
