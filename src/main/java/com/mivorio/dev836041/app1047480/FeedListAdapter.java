/*
 * Binds each list row to the current data source: the title, the stored date in the device's
 * medium date format, and the thumbnail file from the row's "_data" path, shown only in the list
 * layout. The adapter asks the provider for its DataSource on every count and bind, so switching
 * sources takes effect at the next refresh. A tap reports the row's adapter position to the click
 * listener.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

/**
 * The feed list: a row per entry with its title and date (and its thumbnail, in the list layout
 * with media), and a tap reports the entry's position.
 */
public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.Holder> {

    /** Told which entry was tapped. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Gives the rows to show. */
    public interface DataSourceProvider {
        DataSource getDataSource();
    }

    private final Context context;
    private final OnItemClickListener clickListener;
    private final DataSourceProvider provider;
    private final boolean listLayout;
    /** Height over width of a thumbnail, from a "w:h" ratio. */
    private final float thumbRatio;

    public FeedListAdapter(Context context, OnItemClickListener clickListener, DataSourceProvider provider,
                           boolean listLayout, String thumbAspectRatio) {
        this.context = context;
        this.clickListener = clickListener;
        this.provider = provider;
        this.listLayout = listLayout;
        String[] parts = thumbAspectRatio.split(":");
        // "16:9" gives 9 / 16 = 0.5625, so a 320-pixel-wide thumbnail is 180 high; a string
        // without a colon or with non-numeric parts throws here, at construction.
        this.thumbRatio = Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.rss_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions past the source's end return null, and the holder is left as it was.
        Cursor row = provider.getDataSource().getItem(position);
        if (row == null) {
            return;
        }
        holder.title.setText(row.getString(row.getColumnIndexOrThrow("title")));
        // A missing or unreadable pubdate leaves the date text empty instead of failing the bind.
        Date date = DateParser.parse(row.getString(row.getColumnIndexOrThrow("pubdate")));
        holder.date.setText(date == null ? "" : DateFormat.getMediumDateFormat(context).format(date));
        String data = row.getString(row.getColumnIndexOrThrow("_data"));
        // The thumbnail is shown only when the path is set and the file is already on disk.
        if (listLayout && data != null && new File(data).exists()) {
            // The height follows the layout's width and the ratio.
            holder.thumb.getLayoutParams().height = (int) (holder.thumb.getLayoutParams().width * thumbRatio);
            holder.thumb.setImageURI(Uri.fromFile(new File(data)));
            holder.thumb.setVisibility(View.VISIBLE);
        } else {
            // Hiding it keeps a recycled holder from showing the previous row's picture.
            holder.thumb.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return provider.getDataSource().getCount();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView date;
        final ImageView thumb;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is being removed or not yet laid out, so the tap is
            // dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(position);
            }
        }
    }
}
