/*
 * Download requests are queued and run one at a time on the IntentService worker thread. A cancel
 * is recorded in a static map in onStartCommand, on the main thread, before it is queued. That
 * lets the worker see it mid-download through isCancelled. Each request is checked for
 * cancellation, then for an existing target, then fetched into a ".part" file. The part file is
 * renamed to the target only when the fetch finishes uncancelled. Every outcome is sent as a local
 * broadcast through send.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time, through a partial file that
 * takes the final name only when complete. It reports DOWNLOADING, PROGRESS and then DOWNLOADED
 * (echoing the request's extras), CANCELLED or ERROR. A CANCEL for a URI stops its downloads
 * requested before the cancel.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.mivorio.dev836041.app1047480.";
    static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
    static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    static final String EXTRA_CACHE_FILENAME = PREFIX + "extra.AUDIO_CACHE_FILENAME";
    static final String EXTRA_TIMESTAMP = PREFIX + "extra.TIMESTAMP";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    /**
     * Progress is broadcast after each 64 KiB written, not after every buffer.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    /** When each URI was last cancelled. */
    private static final Map<String, Long> cancelled = new ConcurrentHashMap<String, Long>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel must reach a download that is already running, so it is not queued.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            if (uri != null) {
                // The cancel time defaults to now. A cancel stamped 1000 stops requests stamped
                // 1000 or earlier, but not one stamped 1100. A later cancel for the same URI
                // replaces the stored time.
                cancelled.put(uri, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent drops it because it has
        // an action.
        return super.onStartCommand(intent, flags, startId);
    }

    private static boolean isCancelled(String uri, long requested) {
        Long at = cancelled.get(uri);
        // The comparison is >=, so a cancel in the same millisecond as the request still stops it.
        return at != null && at >= requested;
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null || request.getAction() != null) {
            return;
        }
        String uri = request.getStringExtra(EXTRA_FROM_URI);
        String toPath = request.getStringExtra(EXTRA_TO_PATH);
        String cacheFile = request.getStringExtra(EXTRA_CACHE_FILENAME);
        // A request without EXTRA_TIMESTAMP counts as requested at 0, so any recorded cancel
        // stamped 0 or later stops it.
        long requested = request.getLongExtra(EXTRA_TIMESTAMP, 0);
        if (isCancelled(uri, requested)) {
            send(new Intent(BROADCAST + "CANCELLED").putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_CACHE_FILENAME, cacheFile));
            return;
        }
        File target = new File(toPath);
        // An existing target counts as already downloaded unless the OVERWRITE extra is true. In
        // that case DOWNLOADED echoes all of the request's extras.
        if (target.exists() && !request.getBooleanExtra(PREFIX + "extra.OVERWRITE", false)) {
            send(new Intent(BROADCAST + "DOWNLOADED").putExtras(request.getExtras()));
            return;
        }
        send(new Intent(BROADCAST + "DOWNLOADING").putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_TO_PATH, toPath)
                .putExtra(EXTRA_CACHE_FILENAME, cacheFile));
        // Bytes go to a sibling file with a ".part" suffix, so the target path only ever holds a
        // finished download.
        File partial = new File(toPath + ".part");
        try {
            if (fetch(request, uri, toPath, cacheFile, requested, partial)) {
                // A failed rename is turned into an IOException, so the catch below deletes the
                // part file and reports ERROR.
                if (!partial.renameTo(target)) {
                    throw new IOException("Unable to write " + toPath);
                }
                send(new Intent(BROADCAST + "DOWNLOADED").putExtras(request.getExtras()));
            } else {
                // On cancel the partly written bytes are discarded before CANCELLED is sent.
                partial.delete();
                send(new Intent(BROADCAST + "CANCELLED").putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_CACHE_FILENAME, cacheFile));
            }
        } catch (IOException e) {
            partial.delete();
            // Exceptions without a message fall back to toString so the ERROR broadcast always
            // carries text.
            send(new Intent(BROADCAST + "ERROR").putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_CACHE_FILENAME, cacheFile)
                    .putExtra(EXTRA_ERROR_MESSAGE, e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    /**
     * Writes the answer to the partial file.
     *
     * @return false when the download was cancelled
     */
    private boolean fetch(Intent request, String uri, String toPath, String cacheFile, long requested, File partial)
            throws IOException {
        // Connect and read each time out after 15 seconds; a timeout surfaces as an IOException
        // and ends as ERROR.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        String accept = request.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        try {
            // Any status other than 200 becomes an IOException with the localised message, so the
            // request ends as ERROR.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(getString(R.string.error_download_http, code, uri));
            }
            // Only the media type is compared, e.g. "audio/mpeg; charset=x" gives "audio/mpeg". A
            // missing header gives "", which is refused only if the list contains "".
            String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
            ArrayList<String> refused = request.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            if (refused != null && refused.contains(type)) {
                throw new IOException(getString(R.string.error_download_type, type, uri));
            }
            // getContentLength returns -1 when the length is unknown. Then done never equals
            // total, and progress is reported only on 64 KiB steps.
            long total = connection.getContentLength();
            partial.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long reported = 0;
                // read returns -1 at end of stream, which ends the loop. Cancellation is checked
                // before each write, so at most one more buffer is read after a cancel.
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    if (isCancelled(uri, requested)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // With full 8192-byte reads and a total of 100000, reports go out at 65536 and
                    // at 100000, where done equals total.
                    if (done - reported >= PROGRESS_STEP || done == total) {
                        reported = done;
                        send(new Intent(BROADCAST + "PROGRESS").putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_TO_PATH, toPath)
                                .putExtra(PREFIX + "extra.PROGRESS_BYTES", done).putExtra(PREFIX + "extra.TOTAL_BYTES", total)
                                .putExtra(EXTRA_CACHE_FILENAME, cacheFile));
                    }
                }
                // The final check catches a cancel that arrived after the last read but before the
                // rename.
                return !isCancelled(uri, requested);
            } finally {
                // The streams are closed on every exit, including the early return false.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void send(Intent broadcast) {
        // The default category is added, so a receiver matches only if its filter lists
        // CATEGORY_DEFAULT. Category matching needs every category of the intent to be in the
        // filter.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
