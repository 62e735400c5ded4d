package com.mivorio.dev836041.app1047480;

/**
 * How a feed screen opens a tapped entry.
 */
public final class LinkOpenMode {
    /** In the app's detail screen. */
    public static final int DETAIL_VIEW = 0;

    /**
     * The class holds constants only and is never instantiated.
     */
    private LinkOpenMode() {
    }
}
