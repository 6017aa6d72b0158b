/*
 * A plain stand-in for the stream-stitching ad server, which is an ad service and is not rebuilt
 * here. It runs on the JDK's HTTP server, on 127.0.0.1:
 *   GET /s                  {"sid":"<a new random token>"}
 *   GET /ad/<pid>/<id>.meta the metadata file's text, when the query's sid is a token it issued
 *   anything else           404
 * Run: java stubs/cts/CtsServer.java <port> <metadata-file>
 */
package cts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CtsServer {
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public CtsServer(int port, String metadata) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath(), query = exchange.getRequestURI().getRawQuery();
            System.out.println(path + (query == null ? "" : "?" + query));
            if (path.equals("/s")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(exchange, 200, "{\"sid\":\"" + token + "\"}");
            } else if (path.matches("/ad/[^/]+/[^/]+\\.meta") && query != null && tokens.contains(sid(query))) {
                answer(exchange, 200, metadata);
            } else {
                answer(exchange, 404, "not found");
            }
        });
        server.start();
    }

    /** The port it listens on; port 0 at creation picks a free one. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String sid(String query) {
        for (String pair : query.split("[&;]")) {
            if (pair.startsWith("sid=")) return pair.substring(4);
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CtsServer server = new CtsServer(Integer.parseInt(args[0]), Files.readString(Path.of(args[1])));
        System.out.println("CTS stand-in on 127.0.0.1:" + server.port());
    }
}
