package com.mivorio.dev836041.app1047480;

/**
 * The tags of an audio file. A field the file has no tag for is "".
 */
public final class TrackInfo {
    public final String artist;
    public final String album;
    public final String year;

    /**
     * The three fields are final and set only here.
     */
    public TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
