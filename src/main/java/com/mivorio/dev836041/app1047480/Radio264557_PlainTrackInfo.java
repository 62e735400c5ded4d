/*
 * Shows the track info dialog for an item using only the item's own title and description. It
 * first closes the progress dialog and clears the pending task and track, then sets artist, album,
 * year and shoutcast to empty strings and resets the scroll position before showing the dialog.
 */
package com.mivorio.dev836041.app1047480;

final class Radio264557_PlainTrackInfo implements Runnable {

        final Radio264557 radio;
final AudioItem item;

        Radio264557_PlainTrackInfo(Radio264557 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void run() {
            radio.removeDialog(Radio264557.DIALOG_GETTING_TRACK_INFO);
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
            radio.showDialog(Radio264557.DIALOG_TRACK_INFO);
        }
    }
