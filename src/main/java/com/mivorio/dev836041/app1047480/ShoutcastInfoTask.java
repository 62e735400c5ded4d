package com.mivorio.dev836041.app1047480;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream server's status page (7.html at the stream's host). A failure is reported
 * with onError (-1 the server can't be reached, -2 it answers with an error, -3 the answer is no
 * status page), and then with the empty result, so that the waiting dialog always ends.
 */
public class ShoutcastInfoTask extends MetadataTask<String, TrackResult> {
    public interface Listener {
        void onTrackResult(TrackResult result);

        void onError(String url, int code);
    }

    private final Listener listener;
    private String url;
    private int errorCode;

    public ShoutcastInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackResult doInBackground(String... streams) {
        // Only the first URL is used. The status page keeps just the stream's scheme, host and
        // port, so a stream on port 8000 under /live is read from /7.html on port 8000.
        url = streams[0];
        try {
            URL stream = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // The server sends the stream itself unless it sees a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Ten seconds each for connecting and for reading. A timeout is an IOException and
            // reports -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any final status but 200 reports -2.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = -2;
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    // ISO-8859-1 maps every byte to one char, so decoding never fails whatever the
                    // page's encoding.
                    TrackResult result = TrackResult.parse(new String(Playlist.readAll(in), StandardCharsets.ISO_8859_1));
                    errorCode = result == null ? -3 : 0;
                    return result;
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = -1;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackResult result) {
        if (result == null) {
            listener.onError(url, errorCode);
        }
        listener.onTrackResult(result == null ? TrackResult.empty() : result);
    }
}
