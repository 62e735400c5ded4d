package com.mivorio.dev836041.app1047480;

/**
 * Fallback used when no track info is available: it shows the track info dialog with the
 * item's title and details only.
 */
final class Podcast_1579447134_2f2f76515f_PlainTrackInfo implements Runnable {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f_PlainTrackInfo(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        // The progress dialog goes first, and both pending fields are cleared so the finished
        // lookup is no longer held.
        podcast.removeDialog(Podcast_1579447134_2f2f76515f.DIALOG_METADATA);
        podcast.pendingTask = null;
        podcast.pendingAudioItem = null;
        podcast.trackInfoTitle = this.item.title;
        // The artist, album, year and server fields are cleared so values from an earlier track do
        // not carry over.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.item.description;
        // The new dialog starts at the top, not at the previous track's scroll position.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast_1579447134_2f2f76515f.DIALOG_TRACK_INFO);
    }
}
