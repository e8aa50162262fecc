/*
 * Lets network tests run a real HTTP server on a free loopback port, preload the bytes to answer
 * by path, and inspect afterwards what each request sent. The static await polls a condition for
 * work that finishes on other threads.
 */
package com.getui.gtc;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test server on 127.0.0.1: answers each path with set bytes (404 otherwise) and records "path body" per request. */
public final class Loopback implements AutoCloseable {
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Loopback() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not collide; url() reads
        // the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole request body is read before answering, so the recorded entry holds the
                // full text the client sent.
                in.transferTo(body);
            }
            requests.add(exchange.getRequestURI().getPath() + " " + body);
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; a 200 gets the exact byte count of the
            // preset answer.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Waits up to 10 s for the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 checks with 50 ms between them make the 10 s limit; the condition is checked once
        // more, so a late success still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
