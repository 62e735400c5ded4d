package com.mivorio.dev836041.app1047480;

import android.widget.Toast;

/**
 * Failure path: dialog 3 is dismissed and a long toast reports that track info could not be
 * fetched.
 */
final class Podcast_1579447134_2f2f76515f$18 implements Runnable {
    final Podcast_1579447134_2f2f76515f podcast;

    Podcast_1579447134_2f2f76515f$18(Podcast_1579447134_2f2f76515f podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
