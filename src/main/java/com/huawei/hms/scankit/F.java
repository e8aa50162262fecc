package com.huawei.hms.scankit;

/**
 * {@link ParsedContent} under its short name.
 */
public class F extends ParsedContent {
    public F(Object content) {
        super(content);
    }
}
