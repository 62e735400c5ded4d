/*
 * Binds the rows of a RecyclerView to a Playlist that can be swapped at any time; an optional
 * CacheController supplies download status labels. Each Holder sends its row's click and
 * context-menu events to the two listeners, using the row's current adapter position.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An audio screen's track list: a row per playlist item with its title, description and status
 * (the playback state of the current track, else its download status when there is a cache). A
 * tap and a long press report the row's index.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.Holder> {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private Playlist playlist;
    private CacheController cacheController;

    public AudioListAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                            Playlist playlist, CacheController cacheController) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.cacheController = cacheController;
    }

    /**
     * Both setters rebind every row, since the text of any row may change.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The download statuses shown; null shows none. */
    public void setCacheController(CacheController cacheController) {
        this.cacheController = cacheController;
        notifyDataSetChanged();
    }

    /** The AudioItem at the position, or null. */
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        // With no playlist the count is 0, so onBindViewHolder, which reads playlist without a
        // null check, is never reached.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout parameters apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description == null ? "" : item.description);
        String status = "";
        // The current row shows the state's enum name, such as "Playing" or "Paused", while
        // playback is not Stopped. Once stopped it falls back to the cache label like any other
        // row, or to an empty string without a controller.
        if (playlist.isCurrentIndex(position) && playlist.state != AudioService.PlaybackState.Stopped) {
            status = playlist.state.name();
        } else if (cacheController != null) {
            status = cacheController.getStatus(item.uri).getLabel(context);
        }
        holder.status.setText(status);
    }

    /**
     * It is not static, so it can reach the adapter's listeners.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_text);
            description = (TextView) view.findViewById(R.id.description_text);
            status = (TextView) view.findViewById(R.id.status_text);
            view.setOnClickListener(this);
            // Setting a context-menu listener also makes the row long-clickable, and a long press
            // is what opens the menu.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while a row is being removed or before layout catches
            // up; such events are dropped rather than reporting -1.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                menuListener.onCreateItemContextMenu(menu, getAdapterPosition());
            }
        }
    }
}
