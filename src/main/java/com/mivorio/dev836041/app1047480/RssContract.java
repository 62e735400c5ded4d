package com.mivorio.dev836041.app1047480;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The URIs of RSSFeedProvider: channels (the feeds) and their entries.
 */
public final class RssContract {
    /**
     * Must match the authority the provider is registered under, or these URIs reach no provider.
     */
    public static final String AUTHORITY = "com.mivorio.dev836041.app1047480.provider.RSSFeed";

    private RssContract() {
    }

    /** Table rssfeed_channel: _id, title, link (the feed URL), last_update. */
    public static final class ChannelsTable implements BaseColumns {
        /**
         * Both URIs share the one authority; only the last path segment picks the table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");

        private ChannelsTable() {
        }
    }

    /**
     * Table rssfeed_entry: _id, channel_id, title, description, summary, content, link, author,
     * pubdate, updated, thumb, media_link, guid, last_update, has_been_read, _data.
     */
    public static final class ItemsTable implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entries");

        private ItemsTable() {
        }
    }
}
