/*
 * Holds a body's bytes and content type for GtHttpClient to send, and the String form is encoded
 * as UTF-8. The array is kept as passed, so changes to it after create show up in what is sent.
 */
package com.getui.gtc.base.http;

import java.nio.charset.StandardCharsets;

public final class RequestBody {
    private final MediaType contentType;
    private final byte[] content;

    private RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return create(contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(contentType, content);
    }

    public MediaType contentType() {
        return contentType;
    }

    public byte[] bytes() {
        return content;
    }
}
