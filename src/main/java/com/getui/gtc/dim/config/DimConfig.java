/*
 * Parses text settings into DeviceInfo's static brand maps, and registers DeviceInfo's wifi scan
 * receiver once when the singleton is first built. Both loaders split the text into lines, split
 * each line by a delimiter into a key and a value, trim both, store them and log the pair.
 * loadConfig lowercases the whole text, while loadLowerCaseConfig lowercases only keys. The
 * loaders are static and do not need the instance.
 */
package com.getui.gtc.dim.config;

import android.content.IntentFilter;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dim.deviceinfo.DeviceInfo;
import com.getui.gtc.dim.util.GtcLog;

import java.util.HashMap;
import java.util.Map;

public final class DimConfig {

    public final Map<String, Integer> configMap = new HashMap<String, Integer>();

    /**
     * Runs once, on first InstanceHolder.getInstance(), so GtcProvider must already hold a context
     * by then.
     */
    private DimConfig() {
        IntentFilter filter = new IntentFilter(StringDecoder.decodeString("").intern());
        GtcProvider.context().registerReceiver(DeviceInfo.wifiScanReceiver, filter);
    }

    public static void loadLowerCaseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        String[] list = config.split(StringDecoder.decodeString("").intern());
        for (String line : list) {
            line = line.trim();
            String delimiter = StringDecoder.decodeString("").intern();
            String[] arrays = line.split(delimiter);
            // Blank or delimiter-less lines give fewer than two parts and are skipped; parts after
            // the second are ignored, and a repeated key overwrites the earlier one.
            if (arrays.length >= 2) {
                // Only the key is lowercased, so a key written as " Foo " is stored as "foo" while
                // its value keeps its case.
                DeviceInfo.customBrandMap.put(arrays[0].trim().toLowerCase(), arrays[1].trim());
                GtcLog.debug(StringDecoder.decodeString("").intern() + arrays[0].trim() + delimiter + arrays[1].trim());
            }
        }
    }

    public static void loadConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // Lowercasing the whole text first means both keys and values reach brandMap in lower
        // case.
        config = config.toLowerCase();
        String[] list = config.split(StringDecoder.decodeString("").intern());
        for (String line : list) {
            line = line.trim();
            String delimiter = StringDecoder.decodeString("").intern();
            String[] arrays = line.split(delimiter);
            if (arrays.length >= 2) {
                DeviceInfo.brandMap.put(arrays[0].trim(), arrays[1].trim());
                GtcLog.debug(StringDecoder.decodeString("").intern() + arrays[0].trim() + delimiter + arrays[1].trim());
            }
        }
    }

    public static final class InstanceHolder {

        /**
         * Built when the holder class is initialized, which the JVM does on first call to
         * getInstance.
         */
        private static final DimConfig INSTANCE = new DimConfig();

        public static DimConfig getInstance() {
            return INSTANCE;
        }
    }
}
