package com.mivorio.dev836041.app1047480;

/**
 * Shows the track info dialog with only the item's own title and description, and blanks every
 * looked-up field.
 */
final class Radio264557$17 implements Runnable {

        final Radio264557 radio;
final AudioItem item;

        Radio264557$17(Radio264557 radio2, AudioItem item2) {
            this.radio = radio2;
            this.item = item2;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            radio.pendingTask = null;
            radio.pendingTrack = null;
            radio.trackInfoTitle = this.item.title;
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = this.item.description;
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }
    }
