package com.mivorio.dev836041.app1047480;

/**
 * Fills the track info dialog from a lookup. A null result leaves artist, album and year empty
 * rather than stale.
 */
final class Radio264557_TagInfoListener implements TrackInfoListener {
final Radio264557 radio;
        final AudioItem item;

        Radio264557_TagInfoListener(Radio264557 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        /**
         * Runs on the main thread, per TrackInfoListener, so it may open and close dialogs
         * directly.
         */
        @Override
        public final void onTrackInfoResult(TrackInfo trackInfo) {
            // The progress dialog is closed before the track info dialog is shown, and the fields
            // are reset first so nothing left over from the previous item remains.
            radio.removeDialog(Radio264557.DIALOG_GETTING_TRACK_INFO);
            radio.pendingTask = null;
            radio.pendingTrack = null;
            radio.trackInfoTitle = this.item.title;
            if (trackInfo != null) {
                radio.trackInfoArtist = trackInfo.artist;
                radio.trackInfoAlbum = trackInfo.album;
                radio.trackInfoYear = trackInfo.year;
            } else {
                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
            }
            // A file's tags carry no stream status, so the Shoutcast field is always blank here.
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = this.item.description;
            // The dialog opens at the top even if the previous one was scrolled down.
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(Radio264557.DIALOG_TRACK_INFO);
        }
    }
