/*
 * Fixed set of source codes that CountryResolver accepts, filled once at construction.
 */
package com.huawei.hms.framework.network.grs.parser;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashSet;

final class FixedStringSet extends HashSet<String> {
    /**
     * Four codes are added, and duplicates collapse, so the set holds at most four.
     */
    FixedStringSet(int initialCapacity)
    {
        super(initialCapacity);
        add(StringDecoder.decodeString("").intern());
        add(StringDecoder.decodeString("").intern());
        add(StringDecoder.decodeString("").intern());
        add(StringDecoder.decodeString("").intern());
    }
}
