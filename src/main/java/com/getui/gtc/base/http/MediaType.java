/*
 * Holds a content-type string, trimmed; null becomes the empty string, which GtHttpClient sends as
 * no Content-Type header.
 */
package com.getui.gtc.base.http;

/**
 * Content type of a request body.
 */
public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        return new MediaType(value == null ? "" : value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
