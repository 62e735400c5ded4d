package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.view.ContextMenu;

/**
 * The radio's station list: the episode list's rows with no download statuses, reporting taps
 * and long presses under the radio screen's names.
 */
public class TrackAdapter extends AudioListAdapter {
    public interface ItemClickListener {
        void onTrackClick(int index);
    }

    public interface ContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int index);
    }

    /**
     * Adapts the radio screen's listener names to the base adapter's. The null last argument means
     * the rows show no download statuses.
     */
    public TrackAdapter(Context context, final ItemClickListener clickListener, final ContextMenuListener menuListener,
                        Playlist playlist) {
        // Each wrapper passes the base adapter's position on unchanged as the index.
        super(context, new AudioListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickListener.onTrackClick(position);
            }
        }, new AudioListAdapter.ContextMenuListener() {
            @Override
            public void onCreateItemContextMenu(ContextMenu menu, int position) {
                menuListener.onCreateTrackContextMenu(menu, position);
            }
        }, playlist, null);
    }
}
