package com.mivorio.dev836041.app1047480;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * The rows a feed list shows.
 */
public interface DataSource {
    /** (Re)reads the channel's entries. */
    void load(ContentResolver resolver, long channelId);

    /**
     * The number of rows the list shows; FeedListAdapter uses it as its item count.
     */
    int getCount();

    /** The row at the position, or null past the end. */
    Cursor getItem(int position);
}
