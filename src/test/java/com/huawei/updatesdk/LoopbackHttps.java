/*
 * Runs a local HTTPS server for tests that answers every request with one fixed status and body
 * and records each request's User-Agent. setUpTls makes a self-signed EC key pair with the JDK's
 * keytool once per JVM, then builds a server context from it and a client socket factory that
 * trusts that certificate. The constructor installs the factory as the HttpsURLConnection default,
 * and close puts back the one that was in place before, so an instance belongs in
 * try-with-resources.
 */
package com.huawei.updatesdk;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** A loopback HTTPS server (certificate for 127.0.0.1, made by keytool) that answers every request alike. */
public final class LoopbackHttps implements AutoCloseable {
    private static final char[] PASS = "changeit".toCharArray();
    /**
     * Static, so key generation and both contexts are shared by every instance and created once
     * under the class lock.
     */
    private static SSLContext serverContext;
    private static SSLSocketFactory clientFactory;

    private final HttpsServer server;
    /**
     * Captured while fields are initialised, before the constructor replaces the default, so that
     * close can restore it.
     */
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    /** The User-Agent of each request, in order. */
    public final List<String> userAgents = Collections.synchronizedList(new ArrayList<>());

    public LoopbackHttps(int status, String body) throws Exception {
        setUpTls();
        // Port 0 lets the system pick a free port; url reads back the one it chose.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The request body is drained before the reply is sent.
                in.readAllBytes();
            }
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of bytes.length sends a fixed Content-Length; for an empty body, 0 makes
            // the server use chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // From here on, every HttpsURLConnection in this JVM uses the factory that trusts the
        // loopback certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientFactory);
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }

    private static synchronized void setUpTls() throws Exception {
        if (serverContext != null) {
            return;
        }
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "loopback.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "loopback", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS)).inheritIO().start();
        // inheritIO sends keytool's output to the test log; a nonzero exit stops setup before a
        // missing store can be read.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so the client accepts the generated
        // certificate.
        tmf.init(keys);
        serverContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the provider's defaults.
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        clientFactory = client.getSocketFactory();
    }
}
