package com.mivorio.dev836041.app1047480;

import android.os.Environment;

/**
 * Whether the shared storage that holds the audio cache can be used.
 */
public final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    /** Cached files can be read: the storage is mounted, read-only or not. */
    public static boolean isOnline() {
        // Only the storage state is read here; the network is never queried.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Files can be downloaded: the storage is mounted writable. */
    public static boolean isWifi() {
        // Same check as isStorageAvailable. A read-only mount gives false here but true in
        // isOnline.
        return isStorageAvailable();
    }

    /** The storage is mounted writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
