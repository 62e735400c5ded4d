/*
 * Keeps download state for each URI (status, progress, lock flag, temp path) in an access-ordered
 * LinkedHashMap guarded by the map's own monitor, so the entry used last sits at the end and the
 * first entry is the next to evict. Setters create missing entries through entry(), which can
 * evict others, and status changes reach itemStatusListener outside the lock. File names come from
 * getCacheKey, and read() and write() convert the map to and from a JSON object keyed by URI.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file: URI to CacheItem, at most capacity of them (the least
 * recently used one is dropped, with its file). Every status change goes to itemStatusListener.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onDeleted(String url, String filePath, boolean success);
    }

    /** A map that holds nothing; never written to. */
    public static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    /** Where downloaded files go; AudioCacheService sets it once it has a Context. */
    static volatile String cacheDirectory = "";

    StatusListener itemStatusListener;
    DeleteListener deleteListener;
    private final int capacity;
    /**
     * Access order (the true argument) makes every get move its entry to the end, so the read
     * methods also change the map and must hold the lock.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    public synchronized CacheItem.CacheStatus getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item == null ? CacheItem.CacheStatus.NONE : item.status;
    }

    public synchronized int getProgress(String uri) {
        CacheItem item = items.get(uri);
        return item == null ? -1 : item.progress;
    }

    public void setStatus(String uri, CacheItem.CacheStatus status) {
        synchronized (this) {
            entry(uri).status = status;
        }
        // The listener is called after the lock is released, so it can call back into this map
        // without holding its monitor.
        notifyStatus(uri, status);
    }

    public synchronized void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    /**
     * Progress is stored first, so a listener woken by the status change already sees the new
     * progress.
     */
    public void setProgressAndStatus(String uri, int progress, CacheItem.CacheStatus status) {
        synchronized (this) {
            entry(uri).progress = progress;
        }
        setStatus(uri, status);
    }

    /** The downloaded file is present and kept. */
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        // Only the lock flag counts here; whether the file still exists is left to the caller to
        // check.
        return item != null && item.locked;
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item == null ? CacheItem.empty() : item;
    }

    public synchronized void setLocked(String uri, boolean locked) {
        entry(uri).locked = locked;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    /** The downloaded file of the URI. */
    public String getFilePath(String uri) {
        return getCacheDirectory() + "/" + getCacheKey(uri);
    }

    /** Where a download of the URI writes until it is complete. */
    public String getTempPath(String uri) {
        return getFilePath(uri) + ".part";
    }

    public synchronized void setTempPath(String uri, String path) {
        entry(uri).tempPath = path;
    }

    /** A file name for the URI: a hash of it, with its extension. */
    public String getCacheKey(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        try {
            StringBuilder key = new StringBuilder();
            // The whole URI is hashed, query included, so URIs that differ only in their query get
            // different files.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes(StandardCharsets.UTF_8))) {
                key.append(String.format("%02x", b));
            }
            return key.append(extension).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the other map's items; where both know a URI, the other map's entry wins. */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        // Only one monitor is held at a time: the other map's items are copied under its lock and
        // then put under this one. The copy keeps the other map's order, and the CacheItem objects
        // are shared rather than copied. Merged items land at the recent end, so an overflow
        // evicts this map's untouched entries first.
        synchronized (other) {
            copy = new LinkedHashMap<String, CacheItem>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : copy.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Callers hold the lock. A missing entry is created with its cache key as file name and added
     * through put, so creating one can evict the oldest entry.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(getCacheKey(uri));
            put(uri, item);
        }
        return item;
    }

    /** Adds the item; past capacity the least recently used item goes, with its file. */
    private void put(String uri, CacheItem item) {
        items.put(uri, item);
        // The iterator starts at the least recently used entry. The new item sits at the end, so
        // it is reached last, and only when capacity is zero.
        Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
        while (items.size() > capacity && oldest.hasNext()) {
            Map.Entry<String, CacheItem> dropped = oldest.next();
            oldest.remove();
            // Files are deleted only for locked entries; unlocked ones are just dropped from the
            // map.
            if (dropped.getValue().locked) {
                File file = new File(getFilePath(dropped.getKey()));
                boolean deleted = file.delete();
                if (deleteListener != null) {
                    deleteListener.onDeleted(dropped.getKey(), file.getPath(), deleted);
                }
            }
        }
    }

    private void notifyStatus(String uri, CacheItem.CacheStatus status) {
        StatusListener listener = itemStatusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    /** Reads a map file from the app's files. */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        // openFileInput throws FileNotFoundException before the try, which lets callers tell a
        // missing file from a bad one.
        InputStream in = context.openFileInput(filename);
        try {
            JSONObject json = new JSONObject(new String(Playlist.readAll(in), StandardCharsets.UTF_8));
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
            for (Iterator<String> uris = json.keys(); uris.hasNext(); ) {
                String uri = uris.next();
                JSONObject entry = json.getJSONObject(uri);
                CacheItem item = new CacheItem(entry.getString("fileName"));
                item.status = CacheItem.CacheStatus.valueOf(entry.getString("status"));
                item.locked = entry.getBoolean("locked");
                item.progress = entry.getInt("progress");
                // Entries go straight into items and bypass put, so a file with more entries than
                // the current capacity keeps all of them until the next put evicts.
                map.items.put(uri, item);
            }
            return map;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a cache file: " + filename, e);
        } finally {
            in.close();
        }
    }

    /** Writes the map to a file of the app's files. */
    synchronized void write(Context context, String filename) throws IOException {
        // The temp path is not saved, and a map read back starts with no listeners.
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                CacheItem item = e.getValue();
                json.put(e.getKey(), new JSONObject().put("fileName", item.fileName).put("status", item.status.name())
                        .put("locked", item.locked).put("progress", item.progress));
            }
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
