package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Times and byte counts as the player screens show them.
 */
public final class TextFormat {
    private TextFormat() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on; "0:00" when unknown (negative). */
    public static String formatTime(int millis) {
        if (millis < 0) {
            return "0:00";
        }
        // Truncates to whole seconds: 59999 ms is "0:59", and 3725000 ms is "1:02:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** Seconds as formatTime shows them. */
    public static String formatSeconds(int seconds) {
        // Holds up to 2147483 seconds; beyond that the product overflows int and the shown time is
        // wrong.
        return formatTime(seconds * 1000);
    }

    /** Fills a format with two sizes, e.g. "Downloading %1$s of %2$s". */
    public static String formatByteProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, done), Formatter.formatShortFileSize(context, total));
    }

    /** Fills a format with one size, e.g. "Downloading %1$s". */
    public static String formatBytes(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    /** Bytes as kilobytes, so that a ProgressBar's int range holds large files. */
    public static int toProgressUnits(long bytes) {
        // Truncates: 1023 bytes is 0 and 1536 is 1. An int holds up to about 2 TiB in kilobytes.
        return (int) (bytes / 1024);
    }
}
