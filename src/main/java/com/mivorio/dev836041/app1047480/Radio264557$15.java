package com.mivorio.dev836041.app1047480;

    /**
     * Receives the result of a stream info lookup for one item and hands it to the Radio264557
     * screen.
     */
    final class Radio264557$15 implements ShoutcastInfoTask.Listener {
        final Radio264557 radio;
final AudioItem item;

        Radio264557$15(Radio264557 paramRadio264557, AudioItem paramAudioItem) {
                this.radio = paramRadio264557;
this.item = paramAudioItem;
                }

        @Override
        public final void onTrackResult(TrackResult htmlInfo) {
            radio.showTrackInfo(this.item, htmlInfo);
        }

        @Override
        public final void onError(String html, int errorCode) {
            // Only error codes -3 and -1 keep the returned html on the screen; other errors are
            // ignored.
            if (errorCode == -3 || errorCode == -1)
            	radio.lastBadHtml = html;
        }
    }
