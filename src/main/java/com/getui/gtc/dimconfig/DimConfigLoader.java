/*
 * Turns global configuration strings into DimManager settings. The singleton, created on the first
 * InstanceHolder.getInstance call, asks RequestHelper for the SDK config. It applies the map that
 * call returns, and applies globalConfigs again if the callback reports success. applyConfig reads
 * three list-valued keys and two keys whose values are copied straight through. Each list entry is
 * either a bare number for a fixed dim key, or a name and a number, where expandKeys maps the name
 * onto one to three target names. Each of the five sections is guarded on its own, so a malformed
 * value stops only its own section.
 */
package com.getui.gtc.dimconfig;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.dim.DimManager;
import com.getui.gtc.log.LogUtils;
import com.getui.gtc.request.ConfigCallback;
import com.getui.gtc.request.RequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DimConfigLoader {
    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first initialised, which the JVM does
     * once and thread-safely, so the constructor and its config request run at most once per class
     * loader.
     */
    public static final class InstanceHolder {
        private static final DimConfigLoader INSTANCE =
                new DimConfigLoader();

        public static DimConfigLoader getInstance() {
            return INSTANCE;
        }
    }

    private DimConfigLoader() {
        // applyConfig runs on whatever requestSdkConfig returns; a null or empty result is
        // harmless because applyConfig returns early for it.
        applyConfig(RequestHelper
                .requestSdkConfig(new ConfigCallback() {
                    // Only globalConfigs is used here and sdkConfigs is ignored, so the same
                    // application logic runs a second time on the freshly delivered map.
                    @Override
                    public void onSuccess(
                            Map<String, String> sdkConfigs,
                            Map<String, String> globalConfigs) {
                        applyConfig(globalConfigs);
                    }

                    // On failure nothing is logged or retried, leaving whatever the returned map
                    // already set.
                    @Override
                    public void onFailure(String ext) {
                    }
                }));
    }

    // Resolves a configured entry name to the names it is applied to; unknown names give an empty list.
    private static List<String> expandKeys(String key) {
        // Extra names are added before the matched name, which is appended last, so a matched key
        // yields one to three names in a fixed order.
        List<String> keys = new ArrayList<>();
        String name;
        // Branches are tested in order and the first equal one wins. A null key throws
        // NullPointerException here, which the caller's try catches, ending the rest of that
        // caller's list.
        if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            keys.add(StringDecoder.decodeString("").intern());
            keys.add(StringDecoder.decodeString("").intern());
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else if (key.equals(StringDecoder.decodeString("").intern())) {
            name = StringDecoder.decodeString("").intern();
        } else {
            // An unmatched key gives the empty list, so the caller's loop sets nothing for that
            // entry and continues without error.
            return keys;
        }
        keys.add(name);
        return keys;
    }

    static void applyConfig(Map<String, String> globalConfigs) {
        // All names and delimiters are decoded again on every call rather than cached.
        String secondDirectDim = StringDecoder.decodeString("").intern();
        String firstDirectDim = StringDecoder.decodeString("").intern();
        String secondDirectKey = StringDecoder.decodeString("").intern();
        String firstDirectKey = StringDecoder.decodeString("").intern();
        String intListKey = StringDecoder.decodeString("").intern();
        String secondLongListKey = StringDecoder.decodeString("").intern();
        String firstLongListKey = StringDecoder.decodeString("").intern();
        String entryDelimiter = StringDecoder.decodeString("").intern();
        String valueDelimiter = StringDecoder.decodeString("").intern();

        // A null or empty map changes nothing.
        if (globalConfigs == null || globalConfigs.size() <= 0) {
            return;
        }

        // A parse error or bad entry aborts only the remaining entries of this list; entries
        // already passed to DimManager stay set, and the later sections still run.
        try {
            if (globalConfigs.containsKey(firstLongListKey)) {
                // String.split takes a regular expression, so the delimiters act as patterns, and
                // trailing empty entries are dropped.
                String[] entries = globalConfigs
                        .get(firstLongListKey)
                        .split(entryDelimiter);
                for (String entry : entries) {
                    // dimKey is the dim every entry of this list is written under; a bare-number
                    // entry also uses it as its key.
                    String dimKey = StringDecoder.decodeString("").intern();
                    if (entry.contains(valueDelimiter)) {
                        // Parts past unit[1] are ignored. An entry ending in the delimiter splits
                        // to one element, so reading unit[1] throws and ends the section.
                        String[] unit = entry.split(valueDelimiter);
                        List<String> keys = expandKeys(unit[0]);
                        // The number is in seconds and is stored as milliseconds text, for example
                        // 30 becomes "30000". Parsing also normalises it, so "+030" is stored as
                        // "30000". Seconds above about 9.2e15 overflow the multiplication and wrap
                        // without error.
                        long seconds = Long.parseLong(unit[1]);
                        for (String _key : keys) {
                            DimManager
                                    .getInstance()
                                    .set(dimKey,
                                            _key,
                                            String.valueOf(seconds * 1000L));
                        }
                    } else {
                        // A bare number gets the same seconds-to-milliseconds conversion and is
                        // applied to dimKey itself instead of expanded names.
                        long seconds = Long.parseLong(entry);
                        DimManager
                                .getInstance()
                                .set(dimKey, dimKey, String.valueOf(seconds * 1000L));
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }

        try {
            // This list is handled exactly like the first one, but under its own config key and
            // dim.
            if (globalConfigs.containsKey(secondLongListKey)) {
                String[] entries = globalConfigs
                        .get(secondLongListKey)
                        .split(entryDelimiter);
                for (String entry : entries) {
                    String dimKey = StringDecoder.decodeString("").intern();
                    if (entry.contains(valueDelimiter)) {
                        String[] unit = entry.split(valueDelimiter);
                        List<String> keys = expandKeys(unit[0]);
                        long seconds = Long.parseLong(unit[1]);
                        for (String _key : keys) {
                            DimManager
                                    .getInstance()
                                    .set(dimKey,
                                            _key,
                                            String.valueOf(seconds * 1000L));
                        }
                    } else {
                        long seconds = Long.parseLong(entry);
                        DimManager
                                .getInstance()
                                .set(dimKey, dimKey, String.valueOf(seconds * 1000L));
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }

        try {
            // Integer list: there is no unit conversion. The value is parsed as an int only to
            // validate and normalise it, for example "007" is stored as "7". Values outside int
            // range throw and end this section.
            if (globalConfigs.containsKey(intListKey)) {
                String[] entries = globalConfigs
                        .get(intListKey)
                        .split(entryDelimiter);
                for (String entry : entries) {
                    String dimKey = StringDecoder.decodeString("").intern();
                    if (entry.contains(valueDelimiter)) {
                        String[] unit = entry.split(valueDelimiter);
                        List<String> keys = expandKeys(unit[0]);
                        int parsedValue = Integer.parseInt(unit[1]);
                        for (String _key : keys) {
                            DimManager
                                    .getInstance()
                                    .set(dimKey,
                                            _key,
                                            String.valueOf(parsedValue));
                        }
                    } else {
                        // A bare integer is stored under dimKey as both dim and key, in the same
                        // way as the bare entries above.
                        int parsedValue = Integer.parseInt(entry);
                        DimManager
                                .getInstance()
                                .set(dimKey, dimKey, String.valueOf(parsedValue));
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }

        try {
            // The value is copied unchanged with no parsing or validation, using the dim name as
            // both the dim and the key.
            if (globalConfigs.containsKey(firstDirectKey)) {
                String value = globalConfigs.get(firstDirectKey);
                DimManager
                        .getInstance()
                        .set(firstDirectDim, firstDirectDim, value);
            }
        } catch (Throwable e) {
            // A failure here is logged and does not stop the second direct key below.
            LogUtils.error(e);
        }

        try {
            // This has the same pass-through handling as the first direct key, with its own config
            // key and dim name.
            if (globalConfigs.containsKey(secondDirectKey)) {
                String value = globalConfigs.get(secondDirectKey);
                DimManager
                        .getInstance()
                        .set(secondDirectDim, secondDirectDim, value);
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }

    }
}
