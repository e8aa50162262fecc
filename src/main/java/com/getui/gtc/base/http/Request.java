/*
 * Describes one HTTP call (url, method, body, optional crypt interceptor and tag) built through
 * Builder. The constructor normalises the method. newBuilder copies every field back into a
 * builder, so an interceptor can change one part and build a new Request.
 */
package com.getui.gtc.base.http;

import java.util.Locale;

public final class Request {
    private final String url;
    private final String method;
    private final RequestBody body;
    private final Interceptor cryptInterceptor;
    private final String tag;

    Request(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.cryptInterceptor = builder.cryptInterceptor;
        this.tag = builder.tag;
        // Trimming and upper-casing turn " post " into POST. PATCH with a body becomes POST, and a
        // null method without a body becomes GET.
        String m = builder.method == null ? "" : builder.method.trim().toUpperCase(Locale.ROOT);
        if (!m.equals("GET") && !m.equals("POST") && !m.equals("PUT") && !m.equals("DELETE") && !m.equals("HEAD")) {
            // empty or unknown method: POST when a body is set, else GET
            m = body != null ? "POST" : "GET";
        }
        this.method = m;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public RequestBody body() {
        return body;
    }

    public Interceptor cryptInterceptor() {
        return cryptInterceptor;
    }

    public String tag() {
        return tag;
    }

    public Builder newBuilder() {
        // The method copied here is already normalised, so a rebuilt Request keeps it. The body
        // object is passed along as it is, not copied.
        return new Builder().url(url).method(method).body(body).cryptInterceptor(cryptInterceptor).tag(tag);
    }

    public static class Builder {
        private String url;
        private String method;
        private RequestBody body;
        private Interceptor cryptInterceptor;
        private String tag;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * Encrypts the body on the way out and decrypts the answer; runs after the client's interceptors.
         */
        public Builder cryptInterceptor(Interceptor cryptInterceptor) {
            this.cryptInterceptor = cryptInterceptor;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
