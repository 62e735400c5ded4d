package com.mivorio.dev836041.app1047480;

/**
 * Ad placements, passed to the banner helpers as their layout index.
 */
public final class AdSettings {
    private AdSettings() {
    }

    public static final class AdPlacement {
        /** The banner container R.id.contentAdLayout below a screen's content. */
        public static final int CONTENT = 0;

        private AdPlacement() {
        }
    }
}
