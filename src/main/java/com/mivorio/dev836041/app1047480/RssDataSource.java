/*
 * Keeps one cursor over a channel's entries, queried from the items content URI by channel_id and
 * sorted by pubdate descending. load swaps in a fresh query and closes the old cursor. Every
 * method is synchronized, so a count or a positioning never runs in the middle of a swap.
 */
package com.mivorio.dev836041.app1047480;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * A channel's entries from RSSFeedProvider, newest first. It holds no Activity, so one instance
 * can be shared.
 */
public class RssDataSource implements DataSource {
    private Cursor cursor;

    public RssDataSource() {
    }

    @Override
    public synchronized void load(ContentResolver resolver, long channelId) {
        Cursor old = cursor;
        cursor = resolver.query(RssContract.ItemsTable.CONTENT_URI, null, "channel_id=?",
                new String[]{String.valueOf(channelId)}, "pubdate DESC");
        if (old != null) {
            old.close();
        }
    }

    @Override
    public synchronized int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public synchronized Cursor getItem(int position) {
        // Moves the shared cursor itself, not a copy. The result is null before any load or when
        // the position is out of range.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }
}
