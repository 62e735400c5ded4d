package com.mivorio.dev836041.app1047480;

/**
 * Receives the outcome of loading one audio item; failures with codes -3 or -1 keep the message,
 * and all other codes are ignored.
 */
final class Podcast_1579447134_2f2f76515f_StreamInfoListener implements ShoutcastInfoTask.Listener {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f_StreamInfoListener(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackResult(TrackResult trackResult) {
        // The result goes with the item given at construction, not with whatever item is current
        // now.
        podcast.applyTrackInfo(this.item, trackResult);
    }

    /**
     * No code other than -3 and -1 produces any visible effect.
     */
    @Override
    public void onError(String message, int code) {
        // Only these two codes record the message, so lastBadHtml is left unchanged for any
        // other failure.
        if (code == -3 || code == -1) {
            podcast.lastBadHtml = message;
        }
    }
}
