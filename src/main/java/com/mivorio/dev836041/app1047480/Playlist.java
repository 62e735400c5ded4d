package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of an audio screen, with the current index, the play modes and the playback state.
 * PlaylistLoader reads and writes it as a file; PlaylistExpander builds it from a screen's track
 * arrays, fetching the entries that are feeds or playlist links.
 */
public class Playlist {
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** AUTOMATIC goes on to the next track when one ends; MANUAL stops there unless a repeat mode is on. */
    public enum OrderMode { AUTOMATIC, MANUAL }

    /** Why the playlist moves on: the user skipped, or a track ended. */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /**
     * One shared generator serves shuffle for all playlists.
     */
    private static final Random RANDOM = new Random();

    /** Names the playlist; an expanded playlist keeps its seed's id. */
    public final String id;
    public final String title;
    /** The assets sub-folder that ASSET items are read from. */
    public String folder = "";
    /** The screen the playback notification opens. */
    public String activityClassName;
    public String author;
    public String image;
    public String description;
    public String link;
    public String sourceUrl;
    public String owner;
    public String mediaType;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public OrderMode orderMode = OrderMode.AUTOMATIC;
    /** Mirrors AudioService's state while it plays this playlist; never null. */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    /** When the playlist was built or expanded (ms); a loaded file keeps it, so it ages. */
    long timestamp = System.currentTimeMillis();
    private final List<AudioItem> items;
    /**
     * -1 means no current track; setCurrentIndex keeps the index in range or sets -1.
     */
    private int currentIndex = -1;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.items = items;
    }

    /** Whether any entry of the arrays must be fetched (a feed or a playlist link). */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < types.length; i++) {
            // A type with no matching file is checked against "". Files beyond the types are
            // ignored. An unknown type name throws IllegalArgumentException.
            if (needsExpansion(TrackType.valueOf(types[i]), i < files.length ? files[i] : "")) {
                return true;
            }
        }
        return false;
    }

    private static boolean needsExpansion(TrackType type, String file) {
        // The extension check ignores case, so "LIST.M3U" counts.
        String lower = file.toLowerCase();
        return type.isExpandable() || lower.endsWith(".pls") || lower.endsWith(".m3u");
    }

    /**
     * Nothing to do: every playlist gets its default modes and state when it is built.
     */
    public static void ensureDefaults() {
    }

    public int size() {
        return items.size();
    }

    /** The item at the index, or null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // -1 never matches, even when no track is current.
        return index != -1 && index == currentIndex;
    }

    /** The same playlist (same id), possibly another copy of it; null-safe. */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids only, so two separately loaded copies match.
        return other != null && id.equals(other.id);
    }

    /** This very playlist object. */
    public boolean matches(Object other) {
        return this == other;
    }

    /** The uri of the item at the index, or null. */
    public String uriAt(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // With duplicates, the first match wins.
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track. A track that ends is played again under ONE_TRACK; shuffle picks
     * another track at random; past the last track a skip, or ALL_TRACKS, starts over, and
     * otherwise no track is current.
     */
    public void next(AdvanceReason reason) {
        int size = items.size();
        if (size == 0) {
            currentIndex = -1;
        } else if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return;
        } else if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
            int index;
            do {
                // Redraws until the index differs from the current one, and size > 1 makes that
                // possible. From -1 any index is accepted. Shuffle never reaches an end, so it
                // never stops.
                index = RANDOM.nextInt(size);
            } while (index == currentIndex);
            currentIndex = index;
        } else if (currentIndex + 1 < size) {
            currentIndex++;
        } else {
            // With size 3 at index 2: MANUAL gives 0, AUTOMATIC gives -1 under OFF and 0 under
            // ALL_TRACKS.
            currentIndex = reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
    }

    /** Moves to the previous track, from the first to the last. */
    public void previous() {
        int size = items.size();
        // From -1 or 0 this wraps to the last track, so size 3 at index 0 gives 2.
        currentIndex = size == 0 ? -1 : (currentIndex <= 0 ? size - 1 : currentIndex - 1);
    }

    /** Reads and writes a playlist file in the app's private files. */
    public static class PlaylistLoader {
        public enum LoaderState { IDLE, READING, WRITING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED by a manager to drop the result. */
        public volatile LoaderState state = LoaderState.IDLE;
        /** When the playlist in the file was built or expanded. */
        public long timestamp;
        private final Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        /** A writer for the playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isReading() {
            return state == LoaderState.READING;
        }

        public boolean isWriting() {
            return state == LoaderState.WRITING;
        }

        /**
         * Reads the file and its timestamp.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         * @throws IOException                   when it can't be read or is no playlist
         */
        public void open(Context context, String filename) throws IOException {
            state = LoaderState.READING;
            InputStream in = context.openFileInput(filename);
            try {
                // The whole file is read into memory and decoded as UTF-8.
                json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                // A file without a timestamp is treated as not a playlist.
                timestamp = json.getLong("timestamp");
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist file: " + filename, e);
            } finally {
                in.close();
            }
            // DONE is set only if the state is unchanged, so a CANCELLED set meanwhile stays
            // CANCELLED.
            if (state == LoaderState.READING) {
                state = LoaderState.DONE;
            }
        }

        /** The playlist of the opened file. */
        public Playlist read(Context context) throws IOException {
            try {
                // Uses the json read by open, which must come first.
                JSONArray array = json.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < array.length(); i++) {
                    items.add(AudioItem.fromJson(array.getJSONObject(i)));
                }
                // The id is required; a missing title becomes "".
                Playlist result = new Playlist(json.getString("id"), json.optString("title"), items);
                // The stored build time is kept, so a loaded playlist keeps ageing.
                result.timestamp = timestamp;
                result.folder = json.optString("folder");
                // A null put by write removes the key, and isNull is true for a missing key, so
                // null comes back as null rather than "null".
                result.activityClassName = json.isNull("activityClassName") ? null : json.optString("activityClassName");
                // The mode must be an enum constant name, as write stores it.
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                result.orderMode = OrderMode.valueOf(json.getString("orderMode"));
                // An out-of-range index becomes -1.
                result.setCurrentIndex(json.optInt("currentIndex", -1));
                return result;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist file", e);
            }
        }

        /** Writes the playlist, with the time it was built, to the file. */
        public void write(Context context, String filename) throws IOException {
            // Needs the playlist given to the constructor; the no-argument form is for reading.
            state = LoaderState.WRITING;
            try {
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    array.put(item.toJson());
                }
                JSONObject out = new JSONObject().put("timestamp", playlist.timestamp).put("id", playlist.id)
                        .put("title", playlist.title).put("folder", playlist.folder)
                        .put("activityClassName", playlist.activityClassName)
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("orderMode", playlist.orderMode.name()).put("currentIndex", playlist.currentIndex)
                        .put("items", array);
                // MODE_PRIVATE replaces any existing file of that name.
                OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    stream.close();
                }
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a playlist: from a screen's track arrays as they stand (loadResources), or with its
     * feeds and playlist links fetched (expand).
     */
    public static class PlaylistExpander {
        private final String id;
        private final String title;
        public String folder = "";
        public OrderMode orderMode = OrderMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String activityClassName;
        public String author;
        public String image;
        public String description;
        public String link;
        public String sourceUrl;
        public String owner;
        public String mediaType;
        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;
        private boolean failed;

        /** A screen's playlist: its id is the screen's class name. */
        public PlaylistExpander(Context context) {
            // The id is the context's full class name.
            this(context.getClass().getName(), "");
        }

        /** A playlist that stands in for the one with this id. */
        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** One item per entry of the arrays, as they stand: nothing is fetched. */
        public PlaylistExpander loadResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesRes);
            String[] titles = resources.getStringArray(titlesRes);
            String[] descriptions = resources.getStringArray(descriptionsRes);
            String[] types = resources.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                // The arrays are parallel; titles, descriptions and types must be at least as long
                // as files.
                items.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", 0, TrackType.valueOf(types[i])));
            }
            return this;
        }

        /**
         * One item per entry, where a podcast feed gives one item per episode and a .pls or .m3u
         * link one per entry of it. An entry that can't be fetched fails the whole build.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            started = true;
            running = true;
            try {
                // Cancel is checked between entries, and in readFeed between parser events, but
                // not during a fetch.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    TrackType type = TrackType.valueOf(types[i]);
                    if (!needsExpansion(type, files[i])) {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", 0, type));
                        continue;
                    }
                    // Any fetch failure ends the whole expansion through the catches below.
                    String text = fetch(files[i]);
                    if (type == TrackType.PODCAST) {
                        readFeed(text);
                    } else {
                        // Entries of a live stream's playlist become STREAM items, and all others
                        // FILE items.
                        readPlaylist(text, titles[i], descriptions[i], type.isLiveStream() ? TrackType.STREAM : TrackType.FILE);
                    }
                }
            } catch (IOException e) {
                // Items added before the failure stay, but build returns null.
                failed = true;
            } catch (XmlPullParserException e) {
                failed = true;
            } finally {
                // Cleared on every way out, including a cancel and a failure.
                running = false;
            }
            return this;
        }

        /** The playlist, or null when the expansion was cancelled or failed. */
        public Playlist build() {
            if (cancelled || failed) {
                return null;
            }
            // A copy, so the playlist no longer shares the expander's list.
            Playlist playlist = new Playlist(id, title, new ArrayList<AudioItem>(items));
            playlist.folder = folder;
            playlist.orderMode = orderMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.activityClassName = activityClassName;
            playlist.author = author;
            playlist.image = image;
            playlist.description = description;
            playlist.link = link;
            playlist.sourceUrl = sourceUrl;
            playlist.owner = owner;
            playlist.mediaType = mediaType;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** expand has been called. */
        public boolean isStarted() {
            return started;
        }

        public boolean isRunning() {
            return running;
        }

        private static String fetch(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any code other than 200 fails the expansion.
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                try {
                    // Decoded as UTF-8 whatever charset the server declares.
                    return new String(readAll(in), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }

        /** One FILE item per feed item with an enclosure. */
        private void readFeed(String text) throws IOException, XmlPullParserException {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName gives the local name, so itunes:author, itunes:duration
            // and itunes:summary match "author", "duration" and "summary".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(text));
            String album = "";
            String artist = "";
            String[] item = null; // uri, title, description, artist, date, duration
            StringBuilder chars = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (cancelled) {
                    return;
                }
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // Text is reset at each start tag, so only the text since the latest start tag
                    // counts.
                    chars.setLength(0);
                    if ("item".equals(name)) {
                        // The description stays null until set. The artist is the channel author
                        // seen so far, and the duration defaults to "0".
                        item = new String[]{null, "", null, artist, "", "0"};
                    } else if ("enclosure".equals(name) && item != null) {
                        item[0] = parser.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.TEXT) {
                    chars.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String value = chars.toString().trim();
                    chars.setLength(0);
                    if (item == null) {
                        // Outside an item only the first title counts, which is the channel's.
                        // Each channel author replaces the previous one.
                        if ("title".equals(name) && album.isEmpty()) {
                            album = value;
                        } else if ("author".equals(name)) {
                            artist = value;
                        }
                    } else if ("item".equals(name)) {
                        // An item without an enclosure URL is skipped.
                        if (item[0] != null) {
                            items.add(new AudioItem(item[0], item[1], item[2], item[3], album, item[4],
                                    parseDuration(item[5]), TrackType.FILE));
                        }
                        item = null;
                    } else if ("title".equals(name)) {
                        item[1] = value;
                    } else if ("description".equals(name) || ("summary".equals(name) && item[2] == null)) {
                        item[2] = value;
                    } else if ("author".equals(name)) {
                        item[3] = value;
                    } else if ("pubDate".equals(name)) {
                        item[4] = value;
                    } else if ("duration".equals(name)) {
                        item[5] = value;
                    }
                }
            }
        }

        /** "h:mm:ss", "m:ss" or seconds. */
        private static int parseDuration(String text) {
            int seconds = 0;
            try {
                for (String part : text.split(":")) {
                    // "1:02:03" gives (1*60+2)*60+3 = 3723, and "90" gives 90. A part that is not
                    // a number, or an empty text, gives 0.
                    seconds = seconds * 60 + Integer.parseInt(part.trim());
                }
            } catch (NumberFormatException e) {
                return 0;
            }
            return seconds;
        }

        /** One item per entry of a .pls or .m3u playlist. */
        private void readPlaylist(String text, String title, String description, TrackType type) {
            List<String> uris = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            // A "[playlist]" header, in any case, marks PLS; anything else is read as M3U lines.
            boolean pls = text.trim().toLowerCase().startsWith("[playlist]");
            String pendingTitle = null;
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                if (pls) {
                    int equals = line.indexOf('=');
                    if (equals < 0) {
                        continue;
                    }
                    String key = line.substring(0, equals).toLowerCase();
                    String value = line.substring(equals + 1).trim();
                    // "File1=x" gives key "file1" and number "1". Keys such as "NumberOfEntries"
                    // match neither branch.
                    if (key.startsWith("file")) {
                        put(uris, key.substring(4), value);
                    } else if (key.startsWith("title")) {
                        put(names, key.substring(5), value);
                    }
                } else if (line.startsWith("#EXTINF")) {
                    int comma = line.indexOf(',');
                    // "#EXTINF:-1,Name" gives "Name", which applies only to the next URI line.
                    pendingTitle = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    uris.add(line);
                    names.add(pendingTitle);
                    pendingTitle = null;
                }
            }
            for (int i = 0; i < uris.size(); i++) {
                // Gaps in the PLS numbering (File1, File3) leave nulls, which are skipped.
                if (uris.get(i) == null) {
                    continue;
                }
                // A missing or empty name falls back to the entry's own title.
                String name = i < names.size() && names.get(i) != null && !names.get(i).isEmpty() ? names.get(i) : title;
                items.add(new AudioItem(uris.get(i), name, description, "", "", "", 0, type));
            }
        }

        /** Puts the value at the 1-based number of a pls key. */
        private static void put(List<String> list, String number, String value) {
            try {
                // 1-based, so File1 goes to index 0; lower numbers not yet seen are padded with
                // null.
                int index = Integer.parseInt(number) - 1;
                while (list.size() <= index) {
                    list.add(null);
                }
                list.set(index, value);
            } catch (NumberFormatException e) {
                // not a numbered key
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        // Reads to the end of the stream and keeps the whole body in memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
