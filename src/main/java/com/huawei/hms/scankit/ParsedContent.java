package com.huawei.hms.scankit;

/**
 * Holds the structured part of a scan result (contact, driver info, email, link, phone, location...).
 */
public class ParsedContent {
    private final Object content;

    public ParsedContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
