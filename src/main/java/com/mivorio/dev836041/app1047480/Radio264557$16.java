package com.mivorio.dev836041.app1047480;

/**
 * Fills the track info dialog from a lookup. A null result leaves artist, album and year empty
 * rather than stale.
 */
final class Radio264557$16 implements TrackInfoListener {
final Radio264557 radio;
        final AudioItem item;

        Radio264557$16(Radio264557 radio2, AudioItem item2) {
            this.radio = radio2;
            this.item = item2;
        }

        @Override
        public final void onTrackInfoResult(TrackInfo trackInfo) {
            // Dialog 3 is closed before dialog 2 is shown, and the fields are reset first so
            // nothing left over from the previous item remains.
            radio.removeDialog(3);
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
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = this.item.description;
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }
    }
