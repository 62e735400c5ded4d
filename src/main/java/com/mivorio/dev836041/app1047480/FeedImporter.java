package com.mivorio.dev836041.app1047480;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the entries the parser reads and writes each one, when it ends, into RSSFeedProvider on
 * its own thread; the provider updates an entry it already holds instead of adding it again. With
 * media support, an entry's picture is fetched into the thumbnail file the provider names for it.
 */
public class FeedImporter extends Thread {
    /**
     * Sentinel compared by identity in run; any other values, even empty ones, are written as
     * entries.
     */
    private static final ContentValues END = new ContentValues();
    /**
     * The first img tag's src attribute, in either quote style.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean isPinterest;
    /**
     * Unbounded, so the parser never waits on the provider. endItem adds entries and run takes
     * them.
     */
    private final BlockingQueue<ContentValues> queue = new LinkedBlockingQueue<ContentValues>();
    private ContentValues item;

    public FeedImporter(ContentResolver resolver, long channelId, boolean mediaSupport, boolean isPinterest) {
        super("FeedImporter");
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.isPinterest = isPinterest;
    }

    /** An entry starts; the setters below fill it until endItem. */
    public void startItem() {
        item = new ContentValues();
    }

    /** The entry ends and is queued for writing. */
    public void endItem() {
        // An endItem without a startItem, or a second one, is ignored.
        if (item == null) {
            return;
        }
        ContentValues values = item;
        // Cleared before queueing, so setters called after the entry ends change nothing and the
        // queued values are no longer touched here.
        item = null;
        values.put("channel_id", channelId);
        // An entry with only updated takes its pubdate from it; an unreadable updated leaves
        // pubdate out.
        if (!values.containsKey("pubdate") && values.containsKey("updated")) {
            setDate(values, values.getAsString("updated"));
        }
        if (!values.containsKey("pubdate")) {
            // Marks entries whose date was absent or could not be read.
            values.put("has_date", false);
        }
        // A thumb from setThumb wins over the description's image.
        if (isPinterest && mediaSupport && !values.containsKey("thumb")) {
            Matcher matcher = IMAGE.matcher(values.getAsString("description") == null ? "" : values.getAsString("description"));
            if (matcher.find()) {
                values.put("thumb", matcher.group(1));
            }
        }
        queue.add(values);
    }

    private void set(String column, String value) {
        // Null and empty values are dropped, so they never overwrite a value already set.
        if (item != null && value != null && !value.isEmpty()) {
            item.put(column, value);
        }
    }

    public void setTitle(String title) {
        set("title", title);
    }

    public void setLink(String link) {
        set("link", link);
    }

    public void setDescription(String description) {
        set("description", description);
    }

    public void setSummary(String summary) {
        set("summary", summary);
    }

    public void setContent(String content) {
        set("content", content);
    }

    public void setAuthor(String author) {
        set("author", author);
    }

    public void setGuid(String guid) {
        set("guid", guid);
    }

    /** The publication date as the feed writes it; one that can't be read is left out. */
    public void setPubdate(String text) {
        if (item != null) {
            setDate(item, text);
        }
    }

    private static void setDate(ContentValues values, String text) {
        Date date = DateParser.parse(text);
        if (date != null) {
            values.put("pubdate", DateParser.format(date));
        }
    }

    /** The entry's own last-changed stamp (Atom's updated), kept as the feed writes it. */
    public void setUpdated(String updated) {
        set("updated", updated);
    }

    /** The entry's image; ignored without media support. */
    public void setThumb(String url) {
        // The first image of an entry wins; later ones are ignored.
        if (mediaSupport && item != null && !item.containsKey("thumb")) {
            set("thumb", url);
        }
    }

    /** The entry's audio or video; ignored without media support. */
    public void setMediaLink(String url) {
        if (mediaSupport) {
            set("media_link", url);
        }
    }

    @Override
    public void run() {
        try {
            ContentValues values;
            // Blocks until an entry or END arrives. Entries queued after END are never written.
            while ((values = queue.take()) != END) {
                // When insert returns null, no thumbnail is fetched.
                Uri entry = resolver.insert(RssContract.ItemsTable.CONTENT_URI, values);
                String thumb = values.getAsString("thumb");
                if (entry != null && thumb != null && !thumb.isEmpty()) {
                    fetchThumb(thumb, entry);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; entries still queued are not written.
            Thread.currentThread().interrupt();
        }
    }

    /** Copies the picture into the entry's file and tells the list; one that can't be fetched is left out. */
    private void fetchThumb(String url, Uri entry) {
        // The entry Uri opens the thumbnail file the provider names for it. Both streams are
        // closed on failure too.
        try (InputStream in = new URL(url).openStream(); OutputStream out = resolver.openOutputStream(entry)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | RuntimeException e) {
            // A failed fetch skips the change notice, and the entry stays without a picture.
            return;
        }
        // Sent only after the file is complete, so the list reloads the row with its picture.
        resolver.notifyChange(RssContract.ItemsTable.CONTENT_URI, null, false);
    }

    /** Waits until every queued entry is written. */
    public void finish() {
        // END goes behind every queued entry, so join returns only after all of them are written.
        queue.add(END);
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller then returns before the writes have ended.
            Thread.currentThread().interrupt();
        }
    }
}
