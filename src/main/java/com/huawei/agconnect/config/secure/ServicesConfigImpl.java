/*
 * Serves configuration values for one package, answering each key from three places in turn:
 * parameters set at run time, processors registered with JsonProcessingFactory, and a config
 * source built lazily on the first read. That source comes from an overlay stream if one was
 * supplied before the first read, otherwise from EncryptedConfig, and building it also settles the
 * route policy unless one was already set. Typed getters parse the string result and fall back to
 * their defaults.
 */
package com.huawei.agconnect.config.secure;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.JsonProcessingFactory;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ServicesConfigImpl extends AGConnectServicesConfig {
    private final Context context;

    private final String packageName;

    /**
     * Guards the one-time creation of source in ensureSource.
     */
    private final Object lock = new Object();

    private LazyInputStream overlayStream;

    /**
     * volatile so the unlocked null check in ensureSource sees a source fully published by another
     * thread.
     */
    private volatile ConfigSource source;

    private AGCRoutePolicy routePolicy = AGCRoutePolicy.UNKNOWN;

    private final Map<String, String> params = new HashMap<>();

    private static LazyInputStream wrapStream(final Context agContext, final InputStream inputStream) {
        return new LazyInputStream(agContext) {
            @Override
            public InputStream get(Context context) {
                // The context passed to get is ignored; the stream captured at wrap time is
                // returned.
                return inputStream;
            }
        };
    }

    private static String trimLeadingSlashes(String path) {
        int index = 0;
        int count = path.length();
        if (count > 0) {
            // Skips every leading '/', so "//a/b" becomes "a/b" and "///" becomes an empty string.
            while (index < count && path.charAt(index) == '/') {
                ++index;
            }
        }
        String trimmed = "";
        return new StringBuilder(trimmed).append(path.substring(index)).toString();
    }

    public ServicesConfigImpl(Context context, String pkgName) {
        this.context = context;
        this.packageName = pkgName;
    }

    @Override
    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // parseBoolean is true only for "true" in any letter case, so a stored "yes" or "1" reads
        // as false even when the default is true.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getIdentifier() {
        String identifier = StringDecoder.decodeString("");
        return identifier.intern();
    }

    @Override
    public int getInt(String key) {
        return this.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        try {
            // A value that is not a decimal int, such as "12a" or one beyond int range, returns
            // defaultValue.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public AGCRoutePolicy getRoutePolicy() {
        // Resolving the policy needs the source, so the first policy query can trigger loading; a
        // policy set through setRoutePolicy is kept because resolveRoutePolicy only replaces
        // UNKNOWN.
        if (routePolicy == AGCRoutePolicy.UNKNOWN && source == null) {
            ensureSource();
        }
        return routePolicy;
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Objects.requireNonNull(key, StringDecoder.decodeString("").intern());
        if (source == null) {
            ensureSource();
        }

        // setParam normalizes keys the same way, so a parameter matches however the key was
        // written.
        String trimmedKey = ConfigUtils.normalizePath(key);
        String value = params.get(trimmedKey);
        if (value != null) {
            return value;
        }

        String processorValue = getProcessorValue(trimmedKey);
        if (processorValue != null) {
            return processorValue;
        }

        return source.getValue(trimmedKey, defaultValue);
    }

    @Override
    public void overlayWith(LazyInputStream stream) {
        // Only takes effect if set before the first read, because ensureSource consumes it when
        // building the source and the source is never rebuilt.
        overlayStream = stream;
    }

    @Override
    public void overlayWith(InputStream inputStream) {
        overlayWith(wrapStream(context, inputStream));
    }

    @Override
    public void setParam(String key, String value) {
        params.put(ConfigUtils.normalizePath(key), value);
    }

    @Override
    public void setRoutePolicy(AGCRoutePolicy policy) {
        routePolicy = policy;
    }

    private void ensureSource() {
        if (source == null) {
            synchronized (lock) {
                if (source == null) {
                    // The overlay stream is read once, then closed and dropped, so later lookups
                    // rely only on the parsed JSON.
                    if (overlayStream != null) {
                        InputStream inputStream = overlayStream.loadInputStream();
                        source = new JsonConfigSource(inputStream);
                        overlayStream.close();
                        overlayStream = null;
                    } else {
                        source = new EncryptedConfig(context, packageName);
                    }
                }
                // Runs on every pass through the lock, including when another thread built the
                // source first; it changes nothing once the policy is known.
                resolveRoutePolicy();
            }
        }
    }

    private String getProcessorValue(String key) {
        Map<String, JsonProcessingFactory.JsonProcessor> processorMap = JsonProcessingFactory.getProcessors();
        String value;
        if (processorMap.containsKey(key)) {
            JsonProcessingFactory.JsonProcessor jsonProcessor = processorMap.get(key);
            // The processor is handed this config object; a key registered with a null processor
            // yields null, so the lookup moves on to the source.
            value = (jsonProcessor != null) ? jsonProcessor.processOption(this) : null;
        } else {
            value = null;
        }
        return value;
    }

    private void resolveRoutePolicy() {
        if (routePolicy == AGCRoutePolicy.UNKNOWN) {
            if (source != null) {
                // the policy is derived from two values read from the config source
                routePolicy = ConfigUtils.resolveRoutePolicy(
                        source.getValue(StringDecoder.decodeString("").intern(), null),
                        source.getValue(StringDecoder.decodeString("").intern(), null));
            } else {

                String logTag = StringDecoder.decodeString("");
                String logMsg = StringDecoder.decodeString("");
                Log.w(logTag.intern(), logMsg.intern());
            }
        }
    }
}
