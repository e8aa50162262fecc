package com.huawei.hms.framework.network.grs.d;

import android.os.SystemClock;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per request parameters, how long the server asked not to be queried again (its 503 answers). */
public class BackoffCache {
    private static Map<String, a> a = new ConcurrentHashMap<String, a>(16);

    /**
     * This method returns {@code a} for
     * the given {@code key}.
     *
     * return {@code a} for the given {@code key} or null
     * if there was no instance of {@code a} for the
     * given {@code key}
     * @param key key to be used for retrieval of {@code a}
     */
    public static a a(String key) {
        Logger.v(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + a.size());
        a entry = a.get(key);
        Logger.v(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + a.size());
        return entry;
    }

    /**
     * This method add{@code a} for
     * the given {@code key}.
     * Any instance of {@code a} if previously exists in the
     * map for said {@code key} will be overwritten.
     *
     * @param key key to be used for storage of {@code a}
     * @param entry instance of {@code a} to be stored
     */
    public static void a(String key, a entry) {
        Logger.v(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + a.size());
        a.put(key, entry);
        Logger.v(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + a.size());
    }

    /**
     * Record the cache duration time.
     */
    public static class a {
        private long a;
        private long b;

        public a(long durationMillis, long createdAt) {
            this.a = durationMillis;
            this.b = createdAt;
        }

        /**
         * This method checks the time span between the creation time
         * and current time.
         *
         * @return {@code true} if the span is less than or equal to
         * the duration, else {@code false}.
         */
        public boolean a() {
            long timeElapsed = SystemClock.elapsedRealtime() - b;
            return timeElapsed <= a;
        }
    }
}
