package com.mivorio.dev836041.app1047480;

/**
 * Fills the shared info fields from looked-up track data and then shows the track info
 * dialog.
 */
final class Podcast_1579447134_2f2f76515f_TagInfoListener implements TrackInfoListener {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f_TagInfoListener(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfoResult(TrackInfo trackInfo) {
        // The progress dialog is removed before the info fields are set and the track info
        // dialog is shown.
        podcast.removeDialog(Podcast_1579447134_2f2f76515f.DIALOG_METADATA);
        // Both pending fields are cleared so the finished lookup is no longer held.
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
        // This path always empties the shoutcast field; only artist, album and year come from
        // trackInfo.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.item.description;
        // The new dialog starts at the top, not at the previous track's scroll position.
        podcast.trackInfoScrollY = 0;
        // The flag is set before the track info dialog is shown so that the dialog's setup sees
        // the new values.
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast_1579447134_2f2f76515f.DIALOG_TRACK_INFO);
    }
}
