package com.mivorio.dev836041.app1047480;

/**
 * Where a playlist manager is with its playlist; stored by name in its preferences.
 */
public enum PlaylistStatus {
    /**
     * Constants are stored by name, so renaming one changes which stored value it matches.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
