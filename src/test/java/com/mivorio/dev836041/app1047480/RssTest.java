/*
 * Checks the feed screen, RssService and the feed content provider against a LocalServer that
 * returns whatever a test last put at a path. Tests insert channels through the content resolver
 * and run the service on a request directly on the test thread. They then read stored items back
 * through the provider, or lay out the screen's list and read its rows. The date tests call
 * DateParser on its own. Each test gets a new server and closes it afterwards.
 */
package com.mivorio.dev836041.app1047480;

import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
    private LocalServer server;

    @Before
    public void serve() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.close();
    }

    private String url() {
        return server.url("/feed.xml");
    }

    /**
     * Replaces what the server returns at the feed path, so a later fetch of the same URL sees the
     * new feed.
     */
    private void serveFeed(String feed) {
        server.put("/feed.xml", "application/xml", feed);
    }

    /**
     * Wraps the given items in an RSS 2.0 channel titled News.
     */
    private static String rss(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>" + String.join("", items) + "</channel></rss>";
    }

    /**
     * Builds one RSS item whose link path is its guid, so items with distinct guids also have
     * distinct links.
     */
    private static String item(String guid, String title, String date, String description) {
        return "<item><guid>" + guid + "</guid><title>" + title + "</title><link>http://localhost:8765/" + guid
                + "</link><pubDate>" + date + "</pubDate><description>" + description + "</description></item>";
    }

    /**
     * Feed order is a, c, b while the dates run a, b, c. A list showing Bridge closes, Market day,
     * Harbour opens therefore proves sorting by date, newest first, not by feed order.
     */
    private static final String THREE = rss(
            item("a", "Harbour opens", "Mon, 05 Jan 2026 10:00:00 +0000", "First"),
            item("c", "Bridge closes", "Wed, 07 Jan 2026 10:00:00 +0000", "Third"),
            item("b", "Market day", "Tue, 06 Jan 2026 10:00:00 +0000", "Second"));

    /** Runs RssService on the request as Android would hand it over, with the test server's URL. */
    private void fetch(Intent request) {
        // Calls onHandleIntent on the test thread, so the whole fetch and its database writes
        // finish before this returns. Idling the main looper then runs what the service posted
        // there, such as toasts.
        RssService service = Robolectric.buildService(RssService.class).create().get();
        service.onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A request carrying the channel id, this server's feed URL and media support switched on.
     */
    private Intent request(long channelId) {
        return new Intent().putExtra("CHANNEL_ID", channelId).putExtra("URL", url()).putExtra("MEDIA_SUPPORT", true);
    }

    /**
     * Inserts a channel for the test feed URL and returns the row id parsed from the URI the
     * provider hands back.
     */
    private long channel() {
        ContentValues values = new ContentValues();
        values.put("title", "Test feed");
        values.put("link", url());
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RssContract.ChannelsTable.CONTENT_URI, values));
    }

    /**
     * Reads each stored item of the channel as title|description. No sort order is given, so the
     * order is the provider's, and tests with several rows check membership rather than order.
     */
    private static List<String> titles(long channelId) {
        List<String> titles = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RssContract.ItemsTable.CONTENT_URI,
                null, "channel_id=?", new String[]{String.valueOf(channelId)}, null);
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndexOrThrow("title")) + "|" + c.getString(c.getColumnIndexOrThrow("description")));
        }
        c.close();
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        // RecyclerView only creates rows for its visible area, so the list is laid out at 480 by
        // 4000 pixels to hold every row. The rows are then read in display order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    @Test
    public void theScreenFetchesItsFeedAndListsItNewestFirst() {
        Rss_1579446264_eddbfabf45 activity = Robolectric.buildActivity(Rss_1579446264_eddbfabf45.class).setup().get();
        // Creating the screen starts RssService itself, and that queued intent is taken here and
        // run by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RssService.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(R.string.Rss_1579446264_eddbfabf45_rss_feed_url), started.getStringExtra("URL"));
        assertTrue(started.getBooleanExtra("MEDIA_SUPPORT", false));
        long channelId = started.getLongExtra("CHANNEL_ID", -1);
        assertTrue(channelId > 0);

        serveFeed(THREE);
        // The started intent keeps its channel id but is pointed at the test server instead of the
        // configured URL.
        fetch(started.putExtra("URL", url()));
        // After the fetch, the pull-to-refresh spinner has stopped.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        List<String> rows = rows(list);
        assertEquals("[Bridge closes, Market day, Harbour opens]", rows.toString());

        // a tap opens the entry
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        // Builds the detail screen from the intent the tap started, so its title, body and date
        // come from that intent.
        RSSClassicContentActivity screen = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
        assertEquals("Market day", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Second", ((TextView) screen.findViewById(R.id.body)).getText().toString().trim());
        assertTrue(((TextView) screen.findViewById(R.id.date)).getText().toString().contains("2026"));
    }

    /**
     * Native graphics mode decodes the downloaded image into real pixels, so the row's thumbnail
     * can hold a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEntrysPictureIsFetchedIntoItsRowAndAMissingOneLeavesTheRowWithout() {
        Rss_1579446264_eddbfabf45 activity = Robolectric.buildActivity(Rss_1579446264_eddbfabf45.class).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // ISO-8859-1 maps each byte to one char of the same value, so the decoded image bytes can
        // be handed to the server as a String.
        String png = new String(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="),
                StandardCharsets.ISO_8859_1);
        // put returns the URL it serves the content at, which is used here as the enclosure URL.
        String picture = server.put("/a.png", "image/png", png);
        // Each item gets an image enclosure. The second points at a path never put on the server,
        // so its download fails.
        serveFeed(rss(
                item("a", "Harbour opens", "Mon, 05 Jan 2026 10:00:00 +0000", "First").replace("</item>",
                        "<enclosure url=\"" + picture + "\" type=\"image/png\"/></item>"),
                item("b", "Market day", "Tue, 06 Jan 2026 10:00:00 +0000", "Second").replace("</item>",
                        "<enclosure url=\"" + server.url("/gone.png") + "\" type=\"image/png\"/></item>")));
        fetch(started.putExtra("URL", url()));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Market day is newer, so it is row 0, and it is the row whose picture is missing.
        assertEquals("[Market day, Harbour opens]", rows(list).toString());
        ImageView missing = (ImageView) list.getChildAt(0).findViewById(R.id.thumb);
        assertEquals(View.GONE, missing.getVisibility());
        ImageView shown = (ImageView) list.getChildAt(1).findViewById(R.id.thumb);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());
    }

    @Test
    public void aSecondFetchUpdatesChangedEntriesAndAddsNewOnes() {
        long channelId = channel();
        serveFeed(THREE);
        fetch(request(channelId));
        assertEquals(3, titles(channelId).size());
        // The second feed changes a's description and adds d. Four rows rather than five shows
        // that a was updated in place, not stored twice.
        serveFeed(rss(
                item("a", "Harbour opens", "Mon, 05 Jan 2026 10:00:00 +0000", "First, updated"),
                item("c", "Bridge closes", "Wed, 07 Jan 2026 10:00:00 +0000", "Third"),
                item("b", "Market day", "Tue, 06 Jan 2026 10:00:00 +0000", "Second"),
                item("d", "Ferry returns", "Thu, 08 Jan 2026 10:00:00 +0000", "Fourth")));
        fetch(request(channelId));
        List<String> titles = titles(channelId);
        assertEquals(titles.toString(), 4, titles.size());
        assertTrue(titles.contains("Harbour opens|First, updated"));
        assertTrue(titles.contains("Ferry returns|Fourth"));
    }

    @Test
    public void atomAndRdfFeedsAreStoredToo() {
        long atom = channel();
        serveFeed("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>T</title>"
                + "<entry><id>urn:1</id><title>Atom one</title><link href=\"http://localhost:8765/1\"/>"
                + "<updated>2026-01-05T10:00:00Z</updated><summary>S1</summary></entry>"
                + "<entry><id>urn:2</id><title>Atom two</title><published>2026-01-06T10:00:00+01:00</published><content>C2</content></entry></feed>");
        fetch(request(atom));
        List<String> atomTitles = titles(atom);
        assertEquals(2, atomTitles.size());
        assertTrue(atomTitles.contains("Atom one|"));

        // An insert with an existing channel's title returns that channel, as a later test shows,
        // so the RDF channel gets its own title, and its link differs too.
        ContentValues values = new ContentValues();
        values.put("title", "RDF feed");
        values.put("link", url() + "?rdf");
        long rdf = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RssContract.ChannelsTable.CONTENT_URI, values));
        serveFeed("<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel rdf:about=\"x\"><title>R</title></channel>"
                + "<item rdf:about=\"http://localhost:8765/r1\"><title>RDF one</title><link>http://localhost:8765/r1</link><description>D1</description><dc:date>2026-01-05T10:00:00Z</dc:date></item>"
                + "</rdf:RDF>");
        fetch(request(rdf));
        assertEquals("[RDF one|D1]", titles(rdf).toString());
    }

    @Test
    public void aMalformedFeedOrAnUnknownHostShowsItsToastAndStoresNothing() {
        long channelId = channel();
        // The title's closing tag is misspelled, so the feed fails to parse.
        serveFeed("<?xml version=\"1.0\"?><rss><channel><item><title>Broken</titl></item></channel></rss>");
        fetch(request(channelId));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(channelId).size());

        // The .invalid domain never resolves, so this fetch fails at host lookup.
        fetch(request(channelId).putExtra("URL", "http://no-such-host.invalid/feed.xml"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(channelId).size());
    }

    @Test
    public void onlyAFeedReadWholeRemovesTheEntriesItNoLongerHas() throws Exception {
        long channelId = channel();
        serveFeed(THREE);
        fetch(request(channelId));
        Thread.sleep(5);
        // A failing fetch with REMOVE_ITEMS_NOT_IN_FEED keeps all three stored items, because
        // removal needs a feed that was read whole.
        fetch(request(channelId).putExtra("URL", "http://no-such-host.invalid/feed.xml").putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        assertEquals(3, titles(channelId).size());

        // This time a feed holding only c is read whole, so a and b are removed.
        serveFeed(rss(item("c", "Bridge closes", "Wed, 07 Jan 2026 10:00:00 +0000", "Third")));
        fetch(request(channelId).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        assertEquals("[Bridge closes|Third]", titles(channelId).toString());
    }

    @Test
    public void theProviderFindsAChannelByTitleOrLinkAndTakesAnIntChannelId() {
        long channelId = channel();
        // Same title as the existing channel but a new link, and the insert returns the existing
        // channel's id instead of adding a row.
        ContentValues moved = new ContentValues();
        moved.put("title", "Test feed");
        moved.put("link", url() + "?moved");
        assertEquals(channelId, ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RssContract.ChannelsTable.CONTENT_URI, moved)));

        ContentValues entry = new ContentValues();
        // The channel id is put as an int rather than a long, and the provider still ties the item
        // to the channel.
        entry.put("channel_id", (int) channelId);
        entry.put("title", "By hand");
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(RssContract.ItemsTable.CONTENT_URI, entry));
        assertEquals("[By hand|]", titles(channelId).toString());
    }

    @Test
    public void feedDatesAreReadAndStoredInTimeOrder() {
        // An RFC 822 date in GMT and an ISO 8601 date in UTC parse to the same instant, as does
        // 11:00 at +01:00.
        assertEquals(DateParser.parse("2026-01-05T10:00:00Z"), DateParser.parse("Mon, 05 Jan 2026 10:00:00 GMT"));
        assertEquals(DateParser.parse("2026-01-05T10:00:00Z"), DateParser.parse("2026-01-05T11:00:00+01:00"));
        // The formatted output parses back to the same instant, and unreadable text parses to
        // null.
        assertEquals(DateParser.parse("2026-01-05T10:00:00Z"), DateParser.parse(DateParser.format(DateParser.parse("2026-01-05T10:00:00Z"))));
        assertEquals(null, DateParser.parse("next Tuesday"));
        // Formatted dates compare as strings in time order: 09:59:59 sorts before 10:00:00, so
        // stored date strings can be ordered by plain text comparison.
        String earlier = DateParser.format(DateParser.parse("2026-01-05T09:59:59Z"));
        String later = DateParser.format(DateParser.parse("2026-01-05T10:00:00Z"));
        assertTrue(earlier.compareTo(later) < 0);
    }
}
