/*
 * Drives HttpUtil.sendRequest against a minimal HTTP server on a loopback socket. serve runs on
 * its own thread: it accepts one connection, records the request head and body, and answers with a
 * fixed 200 "ok". After each request the test joins that thread before checking what it saw. Four
 * cases are covered: a POST with a body and a header, a GET with an empty body and no headers, an
 * empty URL, and a port where nothing listens.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J7: one HTTP POST through HttpUtil.sendRequest to a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /** Reads one request (head and a body of Content-Length bytes) and answers 200 "ok". */
    private static Thread serve(ServerSocket server, AtomicReference<String> head, AtomicReference<byte[]> body) {
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream headBytes = new ByteArrayOutputStream();
                // state counts consecutive CR or LF bytes; four in a row is the blank line CRLF
                // CRLF that ends the head, and any other byte resets the count to 0.
                int state = 0;
                while (state < 4) {
                    int b = in.read();
                    // If the stream ends before the blank line, reading stops with whatever has
                    // arrived.
                    if (b < 0) {
                        break;
                    }
                    headBytes.write(b);
                    state = (b == '\r' || b == '\n') ? state + 1 : 0;
                }
                // ISO-8859-1 maps each byte to exactly one char, so the head text lines up with
                // the bytes read.
                String text = headBytes.toString("ISO-8859-1");
                head.set(text);
                int length = 0;
                for (String line : text.split("\r\n")) {
                    // Header names are compared in lower case because HTTP header names ignore
                    // case; 15 is the length of "content-length:". Without that header the length
                    // stays 0 and no body is read.
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] data = new byte[length];
                for (int read = 0; read < length; ) {
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading until length bytes have arrived.
                    read += in.read(data, read, length - read);
                }
                body.set(data);
                OutputStream out = socket.getOutputStream();
                // Content-Length 2 together with Connection: close lets the client stop reading
                // after "ok".
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok"
                    .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (Exception ignored) {
                // the test fails on the missing values
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void postsBodyAndHeadersAndReadsTheAnswer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AtomicReference<String> head = new AtomicReference<>();
            AtomicReference<byte[]> body = new AtomicReference<>();
            Thread thread = serve(server, head, body);
            HttpResult result = HttpUtil.sendRequest("http://127.0.0.1:" + server.getLocalPort() + "/upload",
                new byte[] {1, 2, 3}, Collections.singletonMap("x-a", "1"), "POST");
            // Waits up to 5 seconds so that head and body are set before they are checked.
            thread.join(5000);
            assertEquals(200, result.getCode());
            assertEquals("ok", result.getBody());
            assertTrue(head.get().startsWith("POST /upload HTTP/1.1"));
            assertTrue(head.get().toLowerCase().contains("x-a: 1"));
            assertEquals(3, body.get().length);
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AtomicReference<String> head = new AtomicReference<>();
            Thread thread = serve(server, head, new AtomicReference<byte[]>());
            HttpResult result = HttpUtil.sendRequest("http://127.0.0.1:" + server.getLocalPort() + "/query",
                new byte[0], null, "GET");
            thread.join(5000);
            assertEquals(200, result.getCode());
            assertTrue(head.get().startsWith("GET /query HTTP/1.1"));
        }
        // An empty URL gives code -100.
        assertEquals(-100, HttpUtil.sendRequest("", new byte[0], null, "POST").getCode());
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = closed.getLocalPort();
            // Closing the socket straight after reading its port leaves a port that refuses
            // connections.
            closed.close();
            // nothing listens: the code stays at its default
            assertEquals(-102, HttpUtil.sendRequest("http://127.0.0.1:" + port + "/", new byte[] {1}, null, "POST")
                .getCode());
        }
    }
}
