package com.mivorio.dev836041.app1047480;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
final class Radio264557_TrackInfoError implements Runnable {
        final Radio264557 radio;

        Radio264557_TrackInfoError(Radio264557 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            // Only the progress dialog is closed; no track info dialog follows this error.
            radio.removeDialog(Radio264557.DIALOG_GETTING_TRACK_INFO);
            // The screen itself serves as the Context the toast needs.
            Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
