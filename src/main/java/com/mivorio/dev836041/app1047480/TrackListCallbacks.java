package com.mivorio.dev836041.app1047480;

/**
 * Marks a screen that reacts to a track being chosen from its list or long-pressed; the list
 * adapter's listeners (AudioListAdapter.ItemClickListener, ContextMenuListener) carry the calls.
 */
public final class TrackListCallbacks {
    private TrackListCallbacks() {
    }

    /**
     * Neither interface declares methods. The calls themselves arrive through the adapter's
     * listeners.
     */
    public interface OnTrackSelected {
    }

    public interface OnTrackMenu {
    }
}
