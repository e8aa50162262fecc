/*
 * Keeps the app's topic set in a private SharedPreferences file, named through StringDecoder,
 * behind one shared instance. Every method is synchronized on that instance, so reads and writes
 * of the set do not interleave.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashSet;
import java.util.Set;

/** The SDK's persisted cache: the app's subscribed topics and tags. */
public final class LocalCache {
    private static LocalCache instance;
    private final SharedPreferences preferences;

    private LocalCache(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(StringDecoder.decodeString("").intern(), Context.MODE_PRIVATE);
    }

    public static synchronized LocalCache getInstance(Context context) {
        // The instance is rebuilt when the store for the current application context is a
        // different object from the one held.
        if (instance == null || instance.preferences != context.getApplicationContext()
                .getSharedPreferences(StringDecoder.decodeString("").intern(), Context.MODE_PRIVATE)) {
            instance = new LocalCache(context);
        }
        return instance;
    }

    public synchronized Set<String> getTopics() {
        // the store's names are hidden and may be shared with other settings: only a set is the topics
        Object stored = preferences.getAll().get(StringDecoder.decodeString("").intern());
        // A new set is returned on each call; it is empty when nothing is stored.
        HashSet<String> topics = new HashSet<>();
        if (stored instanceof Set) {
            for (Object topic : (Set<?>) stored) {
                topics.add(String.valueOf(topic));
            }
        }
        return topics;
    }

    public synchronized void setTopics(Set<String> topics) {
        // The caller's set is copied first, so later changes to it do not reach the store; commit
        // writes synchronously.
        preferences.edit().putStringSet(StringDecoder.decodeString("").intern(), new HashSet<>(topics)).commit();
    }

    public synchronized void clear() {
        // Removes every key in the file, not only the topics.
        preferences.edit().clear().commit();
    }
}
