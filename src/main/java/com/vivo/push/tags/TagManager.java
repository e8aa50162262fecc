/*
 * Keeps one process-wide list of tag strings and lets callers read it. The nested holder's static
 * initializer creates the instance the first time getInstance is called.
 */
package com.vivo.push.tags;

import apkmanager.stringen.v1.StringDecoder;

import java.util.ArrayList;

public final class TagManager {
    private static String[] stringTable = {StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};
    private ArrayList<String> tags;

    private TagManager() {
        this.tags = null;
        this.tags = new ArrayList<String>();
    }

    TagManager(byte b) {
        this();
    }

    private static final class InstanceHolder {
        private static TagManager instance = new TagManager((byte) (0));
    }

    public static TagManager getInstance() {
        return InstanceHolder.instance;
    }

    public final ArrayList<String> getTags() {
        // Returns a new list on each call, so a caller's changes to the result never reach the
        // stored tags.
        return new ArrayList<String>(this.tags);
    }

    public final boolean hasTags() {
        return this.tags == null || this.tags.size() == 0 ? false : true;
    }
}
