package com.mivorio.dev836041.app1047480;

    /**
     * Receives the result of a stream info lookup for one item and hands it to the Radio264557
     * screen.
     */
    final class Radio264557_StreamInfoListener implements ShoutcastInfoTask.Listener {
        final Radio264557 radio;
final AudioItem item;

        Radio264557_StreamInfoListener(Radio264557 radio, AudioItem item) {
                this.radio = radio;
this.item = item;
                }

        @Override
        public final void onTrackResult(TrackResult trackResult) {
            // Also called after a failure, with TrackResult.empty(), so the waiting dialog still
            // ends.
            radio.showTrackInfo(this.item, trackResult);
        }

        /**
         * For a failure this runs before onTrackResult, so lastBadHtml is already set when the
         * empty result arrives.
         */
        @Override
        public final void onError(String url, int errorCode) {
            // Only error codes -3 and -1 record the URL as a bad status page; other errors are
            // ignored.
            if (errorCode == -3 || errorCode == -1)
            	radio.lastBadHtml = url;
        }
    }
