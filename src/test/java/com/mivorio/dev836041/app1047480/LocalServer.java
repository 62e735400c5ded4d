/*
 * Test HTTP server built on the JDK's com.sun.net.httpserver. It answers files registered by path
 * with their content type and body, and any other path with 404 and no body.
 */
package com.mivorio.dev836041.app1047480;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves the tests' files over plain HTTP on 127.0.0.1, on a free port. */
class LocalServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Keyed by request path, with each value {contentType, body}; a concurrent map because the
     * handler runs on the server's thread while tests add entries.
     */
    private final Map<String, String[]> files = new ConcurrentHashMap<String, String[]>();

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String[] file = files.get(exchange.getRequestURI().getPath());
            // ISO-8859-1 turns each char below 256 into one byte, so the body string is sent byte
            // for byte.
            byte[] body = file == null ? new byte[0] : file[1].getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) {
                exchange.getResponseHeaders().add("Content-Type", file[0]);
            }
            // A length of -1 tells HttpServer that no body follows, which covers 404s and empty
            // files; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves the body at the path with the content type. */
    String put(String path, String contentType, String body) {
        // A later put on the same path replaces the earlier file.
        files.put(path, new String[]{contentType, body});
        return url(path);
    }

    String url(String path) {
        // The path is appended as given, so url("") yields the root with no trailing slash.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
