package com.mivorio.dev836041.app1047480;

/**
 * A live stream server's status, read from its Shoutcast status page (7.html):
 * "CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE".
 */
public final class TrackResult {
    /**
     * The shared empty result has all counts 0 and a "" title, so getSongTitle stays non-null.
     */
    private static final TrackResult EMPTY = new TrackResult(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    /** Not 0 while the stream is on the air. */
    public final int streamStatus;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    private TrackResult(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
                        int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** No status: the one instance that stands for "nothing known". */
    public static TrackResult empty() {
        return EMPTY;
    }

    /** Never null. */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads a status page.
     *
     * @return null when the page is not one
     */
    static TrackResult parse(String page) {
        // Tags are stripped first: "<html><body>3,1,5,100,2,128,Song</body></html>" becomes
        // "3,1,5,100,2,128,Song".
        String body = page.replaceAll("(?s)<[^>]*>", "").trim();
        // The limit of 7 keeps commas inside the song title: "1,1,1,1,1,128,A, B" gives the title
        // "A, B". With fewer than seven fields the page is not a status page.
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // Any count that is not a whole number, an empty one included, rejects the whole page.
            return new TrackResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
