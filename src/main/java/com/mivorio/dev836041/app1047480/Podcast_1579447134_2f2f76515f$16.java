package com.mivorio.dev836041.app1047480;

/**
 * Fills the shared info fields from looked-up track data and then shows dialog 2.
 */
final class Podcast_1579447134_2f2f76515f$16 implements TrackInfoListener {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f$16(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfoResult(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are set and dialog 2 is shown.
        podcast.removeDialog(3);
        podcast.pendingTask = null;
        podcast.pendingAudioItem = null;
        podcast.trackInfoTitle = this.item.title;
        // A null trackInfo gives empty strings instead of nulls, so later readers of the fields
        // never see null.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.item.description;
        podcast.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown so that the dialog's setup sees the new values.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
