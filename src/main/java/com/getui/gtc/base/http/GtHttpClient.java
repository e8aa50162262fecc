/*
 * Runs a request through a chain of interceptors and then over HttpURLConnection. run copies the
 * client's list, appends the request's crypt interceptor when one is set, and starts a RealChain
 * at index 0. Each proceed call builds the next link. The link past the last interceptor makes the
 * network call with whatever request reached it.
 */
package com.getui.gtc.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HTTP client over HttpURLConnection: the client's interceptors in order, then the request's crypt
 * interceptor, then the network call. A status of 400 or more is an IOException.
 */
public final class GtHttpClient {
    private static final int TIMEOUT = 15000;
    private final List<Interceptor> interceptors;

    GtHttpClient(Builder builder) {
        // Copying the builder's list means interceptors added to the Builder after build do not
        // reach this client.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    Response run(Request request) throws IOException {
        // A fresh list on each run keeps the per-request crypt interceptor out of the shared list.
        // It goes last, nearest the network, so the interceptors before it see the plain body.
        List<Interceptor> chain = new ArrayList<>(interceptors);
        if (request.cryptInterceptor() != null) {
            chain.add(request.cryptInterceptor());
        }
        return new RealChain(chain, 0, request).proceed(request);
    }

    private static Response network(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.method());
            RequestBody body = request.body();
            // Only methods other than GET and HEAD send a body; for those two, a body on the
            // request is ignored. A blank content type sends no Content-Type header.
            if (body != null && !"GET".equals(request.method()) && !"HEAD".equals(request.method())) {
                String type = body.contentType() == null ? "" : body.contentType().toString();
                if (!type.isEmpty()) {
                    connection.setRequestProperty("Content-Type", type);
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.bytes());
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or more throws before the body is read, so callers never get an
            // error body as a Response.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + request.url());
            }
            byte[] bytes = null;
            try (InputStream in = connection.getInputStream()) {
                if (in != null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    bytes = buffer.toByteArray();
                }
            }
            return new Response(request, code, bytes);
        } finally {
            connection.disconnect();
        }
    }

    private static final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;

        RealChain(List<Interceptor> interceptors, int index, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            // Once the index has run past the list, this link sends the request it was handed,
            // which an interceptor may have rebuilt. For example, with two interceptors, indexes 0
            // and 1 call them and index 2 goes to the network.
            if (index >= interceptors.size()) {
                return network(request);
            }
            return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
        }
    }

    public static class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public GtHttpClient build() {
            return new GtHttpClient(this);
        }
    }
}
