/*
 * Holds one process-wide entry made of a config string read from an app asset, plus a token and a
 * signature over that string produced by ConfigProvider. refresh() fills the entry when
 * lastUpdated is zero. After more than twelve hours it regenerates the token and signature for the
 * stored string without rereading the asset. The getters read the shared entry through getEntry,
 * so they return null or zero until a refresh has succeeded.
 */
package com.huawei.hms.scankit.core;

import android.content.res.AssetManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

public class ConfigCache {
    public static ConfigCache INSTANCE = new ConfigCache();

    public Entry entry = new Entry();

    /**
     * Because this is an inner class, each setter writes through the enclosing cache's entry field
     * rather than directly on this object.
     */
    class Entry {

        /**
         * Zero means the entry has never been filled, and refresh treats it as the signal to read
         * the asset.
         */
        public long lastUpdated = 0;

        public String key;

        public String token;

        public String signature;

        public Entry() {

        }

        public void setLastUpdated(long lastUpdated) {
            getEntry(ConfigCache.this).lastUpdated = lastUpdated;
        }

        public void setKey(String key) {
            getEntry(ConfigCache.this).key = key;
        }

        public void setToken(String token) {
            getEntry(ConfigCache.this).token = token;
        }

        public void setSignature(String signature) {
            getEntry(ConfigCache.this).signature = signature;
        }
    }

    /**
     * if lastUpdated time over twelve hours,do refresh again.
     */
    public void refresh() {

        final long lastUpdated = getLastUpdated();
        if (lastUpdated == 0) {
            final long currentTimeMillis = System.currentTimeMillis();
            String configStr = readAsset();
            // An empty or unreadable asset leaves the entry untouched, so lastUpdated stays zero
            // and the next call tries again.
            if (TextUtils.isEmpty(configStr)) {
                Logger2.log(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return;
            }
            String token = ConfigProvider.getInstance().generateToken(ConfigProvider.CryptoAlgorithm.TOKEN);
            String signature = ConfigProvider.getInstance().withAlgorithm(ConfigProvider.CryptoAlgorithm.SIGNATURE).sign(configStr, token);
            getEntry(ConfigCache.this).setKey(configStr);
            getEntry(ConfigCache.this).setLastUpdated(currentTimeMillis);
            getEntry(ConfigCache.this).setToken(token);
            getEntry(ConfigCache.this).setSignature(signature);
        } else {
            final long currentTimeMillis = System.currentTimeMillis();
            // The window is 12 × 3600 × 1000 = 43,200,000 ms, computed as a long because of the L
            // suffix. An age of exactly 43,200,000 ms does not regenerate.
            if (currentTimeMillis - lastUpdated > 12 * 3600 * 1000L) {
                String configStr = getEntry(ConfigCache.this).key;
                String token = ConfigProvider.getInstance().generateToken(ConfigProvider.CryptoAlgorithm.TOKEN);
                String signature = ConfigProvider.getInstance().withAlgorithm(ConfigProvider.CryptoAlgorithm.SIGNATURE).sign(configStr, token);
                getEntry(ConfigCache.this).setLastUpdated(currentTimeMillis);
                getEntry(ConfigCache.this).setToken(token);
                getEntry(ConfigCache.this).setSignature(signature);
            }
        }

    }

    public String getToken() {
        return getEntry(ConfigCache.this).token;
    }

    public String getSignature() {
        return getEntry(ConfigCache.this).signature;
    }

    public long getLastUpdated() {
        return getEntry(ConfigCache.this).lastUpdated;
    }

    public static Entry getEntry(ConfigCache in) {
        return in.entry;
    }

    /**
     * Returns the asset text, or null if opening or reading throws IOException. The finally block
     * passes the stream, possibly null, to closeQuietly.
     */
    private String readAsset() {
        InputStream in = null;
        try {
            AssetManager manager = AppContextHolder.getContext().getResources().getAssets();
            in = manager.open(StringDecoder.decodeString("").intern());
            return IoUtils.readString(in);
        } catch (IOException e) {
            Logger2.log(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } finally {
            IoUtils.closeQuietly(in);
        }
        return null;
    }

}
