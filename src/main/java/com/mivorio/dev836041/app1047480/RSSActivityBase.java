/*
 * On create, a receiver for the two feed broadcasts is registered, a channel row built from the
 * screen title and feed URL is inserted, its id is kept as channelId, the stored entries are
 * shown, and RssService is asked for a refresh. The receiver keeps feedLoading, which only
 * non-forced refreshes respect; the processed broadcast stops the spinner and reloads the list.
 * Tapping an entry opens the subclass's detail screen on entries/<id>, with the subclass's Up
 * Intent attached. Subclasses supply the data source, feed URL, spinner handling and detail class.
 */
package com.mivorio.dev836041.app1047480;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A feed screen: its channel is stored in RSSFeedProvider, its entries are listed newest first,
 * and RssService refreshes them; FEED_STARTING and FEED_PROCESSED turn the spinner on and off.
 */
public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements FeedListAdapter.OnItemClickListener, FeedListAdapter.DataSourceProvider {
    static final String FEED_STARTING = "com.mivorio.dev836041.app1047480.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev836041.app1047480.intent.action.FEED_PROCESSED";
    /** The Intent the detail screen starts for Up. */
    static final String EXTRA_UP_INTENT = "com.mivorio.dev836041.app1047480.extra.UP_INTENT";

    /**
     * Stays -1 until onCreate stores the inserted channel's id; entry loads and the service
     * request both use it.
     */
    protected long channelId = -1;
    /**
     * Changed only by the receiver, so it starts false and the first loadFeed(false) in onCreate
     * is never skipped.
     */
    private boolean feedLoading;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FEED_STARTING.equals(intent.getAction())) {
                feedLoading = true;
                showProgress();
            } else {
                // The filter admits only the two actions, so this branch is FEED_PROCESSED: the
                // spinner is stopped before the list is reloaded with what the service stored.
                feedLoading = false;
                onRefreshStopped();
                reloadEntries();
            }
        }
    };

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public abstract DataSource getDataSource();

    /** One of the LinkOpenMode values. */
    protected abstract int getLinkOpenMode();

    protected abstract String getFeedUrl();

    protected abstract boolean isMediaSupported();

    protected abstract void onRefreshStopped();

    protected abstract void showProgress();

    protected abstract Class<?> getDetailActivityClass();

    protected abstract Intent getUpIntent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(feedReceiver, filter);

        ContentValues channel = new ContentValues();
        channel.put("title", getActivityTitle());
        channel.put("link", getFeedUrl());
        // The new row's id is read from the last segment of the returned URI; this must come
        // before reloadEntries and loadFeed, which both read channelId.
        channelId = ContentUris.parseId(getContentResolver().insert(RssContract.ChannelsTable.CONTENT_URI, channel));
        reloadEntries();
        loadFeed(false);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(feedReceiver);
        super.onDestroy();
    }

    /** Shows the stored entries again. */
    void reloadEntries() {
        getDataSource().load(getContentResolver(), channelId);
        // The null checks let this run when no list or adapter is attached yet; the data source is
        // loaded either way.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Starts RssService on the feed. Unless forced (a pull or the refresh item), nothing starts
     * while a refresh is running.
     */
    protected void loadFeed(boolean force) {
        // With a refresh running (feedLoading true), loadFeed(false) returns at once, while
        // loadFeed(true) from the refresh item still starts another service request.
        if (!force && feedLoading) {
            return;
        }
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        intent.putExtra("MEDIA_SUPPORT", isMediaSupported());
        startService(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            loadFeed(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        Cursor row = getDataSource().getItem(position);
        // Only DETAIL_VIEW mode opens anything here; any other mode, or a position with no row,
        // leaves the tap without effect.
        if (row == null || getLinkOpenMode() != LinkOpenMode.DETAIL_VIEW) {
            return;
        }
        Uri entry = ContentUris.withAppendedId(RssContract.ItemsTable.CONTENT_URI, row.getLong(row.getColumnIndexOrThrow("_id")));
        Intent intent = new Intent(Intent.ACTION_VIEW, entry, this, getDetailActivityClass());
        intent.putExtra(EXTRA_UP_INTENT, getUpIntent());
        startActivity(intent);
    }
}
