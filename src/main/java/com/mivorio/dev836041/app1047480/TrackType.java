package com.mivorio.dev836041.app1047480;

/**
 * The kind of an entry of a screen's track arrays (the values of the *_track_types arrays) and of
 * a playlist item.
 */
public enum TrackType {
    /** A file bundled under assets/&lt;playlist folder&gt;/. */
    ASSET(false, false),
    /** An audio file at a URL or on the device; it can be downloaded. */
    FILE(false, false),
    /** A link to a .pls or .m3u playlist of files. */
    PLAYLIST(false, true),
    /** A live stream. */
    STREAM(true, false),
    /** A link to a .pls or .m3u playlist of live streams. */
    STREAM_PLAYLIST(true, true),
    /** A podcast feed: one item per episode enclosure. */
    PODCAST(false, true);

    private final boolean liveStream;
    private final boolean expandable;

    /**
     * liveStream marks STREAM and STREAM_PLAYLIST. expandable marks playlists and podcasts, whose
     * entry must be fetched before it yields items.
     */
    TrackType(boolean liveStream, boolean expandable) {
        this.liveStream = liveStream;
        this.expandable = expandable;
    }

    /**
     * True for STREAM_PLAYLIST as well as STREAM.
     */
    public boolean isLiveStream() {
        return liveStream;
    }

    /** Whether the entry must be fetched to become playlist items. */
    public boolean isExpandable() {
        return expandable;
    }
}
