package com.mivorio.dev836041.app1047480;

import android.widget.Toast;

/**
 * Failure path: the progress dialog is dismissed and a long toast reports that track info
 * could not be fetched.
 */
final class Podcast_1579447134_2f2f76515f_TrackInfoError implements Runnable {
    final Podcast_1579447134_2f2f76515f podcast;

    Podcast_1579447134_2f2f76515f_TrackInfoError(Podcast_1579447134_2f2f76515f podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // removeDialog drops the dialog instead of hiding it, so a later showDialog builds it
        // anew.
        podcast.removeDialog(Podcast_1579447134_2f2f76515f.DIALOG_METADATA);
        // The long duration keeps the failure message up longer than a short toast would.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
