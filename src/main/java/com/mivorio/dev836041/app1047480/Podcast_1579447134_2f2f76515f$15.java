package com.mivorio.dev836041.app1047480;

/**
 * Receives the outcome of loading one audio item; failures with codes -3 or -1 keep the message,
 * and all other codes are ignored.
 */
final class Podcast_1579447134_2f2f76515f$15 implements AudioInfoLoader.AudioLoadListener {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f$15(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackResult trackResult) {
        Podcast_1579447134_2f2f76515f.access$2600(podcast, this.item, trackResult);
    }

    @Override
    public void onLoadFailed(String message, int code) {
        // Only these two codes record the message, so trackErrorMessage is left unchanged for any
        // other failure.
        if (code == -3 || code == -1) {
            podcast.trackErrorMessage = message;
        }
    }
}
