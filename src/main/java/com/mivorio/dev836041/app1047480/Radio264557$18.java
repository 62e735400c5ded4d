package com.mivorio.dev836041.app1047480;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Radio264557$18 implements Runnable {
        final Radio264557 radio;

        Radio264557$18(Radio264557 radio2) {
            this.radio = radio2;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
        }
    }
