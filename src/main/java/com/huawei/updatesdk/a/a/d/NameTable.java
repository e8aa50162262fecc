/*
 * Holds a fixed table of string pairs, filled once when the class is initialized, and translates a
 * name through it. The static block gets each key and value from StringDecoder.decodeString and
 * stores them. The lookup method then returns the stored value for a known key and passes any
 * other input back unchanged. The map is written only during class initialization and only read
 * afterwards, so no call order is needed: the first use of the class runs the static block to
 * completion before any lookup can see the map.
 */
package com.huawei.updatesdk.a.a.d;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashMap;
import java.util.Map;

/** A table of names: a name maps to its entry, or to itself when it has none. */
public class NameTable
{

    /**
     * Key-to-value table, private so that only the static block below writes it. A plain HashMap
     * is not synchronized, but the JVM finishes class initialization before another thread can use
     * the class, so lookups on any thread see every entry.
     */
    private static final Map<String, String> a = new HashMap<String, String>();

    // Returns the mapped value, or the input itself when no mapping exists.
    public static String a(String s)
    {
        // Copies the static reference to a local; the map is fully built before this method can
        // run, so both calls below see the same contents.
        Map<String, String> map = NameTable.a;
        // containsKey is checked first so that a known key returns its stored value and an unknown
        // one returns the argument itself; for example, a name absent from the table comes back as
        // the same string. Keys match by equals and hashCode, so the argument need not be an
        // interned instance. A null argument is looked up like any key and, if absent, null is
        // returned.
        return map.containsKey(s) ? map.get(s) : s;
    }

    /**
     * Runs once, on first use of the class, before a() can return. Each put runs in order from top
     * to bottom, and when two puts share a key the later one wins. The map holds one entry per
     * distinct key, so its size can be smaller than the number of puts.
     */
    static 
    {
        // Each line interns both the key and the value, so the map holds the pooled String
        // instances. A caller's equal but separate string still finds the entry, because HashMap
        // compares keys by value.
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // This key is mapped twice; the later put overwrites the earlier value.
        String s = StringDecoder.decodeString("").intern();
        // The key is kept in s so that the same instance can be written again further down; this
        // value stands only until that second put.
        a.put(s, StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Replaces the value stored for s by the earlier put. Nothing reads the map between the
        // two puts, so a() only ever returns this later value for s, and moving or deleting either
        // put changes what lookups of s return.
        a.put(s, StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Last entry; once the block ends, nothing in this class writes the map again.
        a.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    }
}
