/*
 * Resolves a numeric channel once, when the class loads, and exposes it through a singleton. The
 * constructor first reads an int from settings. If that int is 0, it reads a stored string, takes
 * the part after a separator and maps that name back to its number through the static table. A
 * result of 0 means neither source matched.
 */
package com.huawei.updatesdk.utils;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.util.check.SettingsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the channel id, falling back to the channel name stored in settings.
 */
public final class ChannelCode {

    /**
     * Maps channel numbers 1 to 12 to names. Reverse lookups scan its entries, so a name given to
     * more than one number returns whichever entry the HashMap iteration reaches first.
     */
    private static final Map<Integer, String> channelNames = new HashMap();

    private int channel = 0;

    static {
        channelNames.put(1, StringDecoder.decodeString("").intern());
        channelNames.put(2, StringDecoder.decodeString("").intern());
        channelNames.put(3, StringDecoder.decodeString("").intern());
        String sharedName = StringDecoder.decodeString("").intern();
        channelNames.put(4, sharedName);
        channelNames.put(5, sharedName);
        channelNames.put(6, StringDecoder.decodeString("").intern());
        channelNames.put(7, StringDecoder.decodeString("").intern());
        channelNames.put(8, StringDecoder.decodeString("").intern());
        channelNames.put(8, StringDecoder.decodeString("").intern());
        channelNames.put(9, StringDecoder.decodeString("").intern());
        channelNames.put(10, StringDecoder.decodeString("").intern());
        channelNames.put(11, StringDecoder.decodeString("").intern());
        channelNames.put(12, StringDecoder.decodeString("").intern());
    }

    // made after the names are filled in, as its constructor looks them up
    private static ChannelCode channelCode = new ChannelCode();

    private ChannelCode() {
        // Computed once here, so later changes to the stored settings are not seen by
        // getChannel().
        this.channel = readStoredChannel();
        if (this.channel == 0) {
            this.channel = resolveChannelFromPrefs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decodeString("").intern());
        sb.append(this.channel);
        com.huawei.updatesdk.core.common.log.impl.writer.Logger.info(
                StringDecoder.decodeString("").intern(), sb.toString());
    }

    private String parseChannelValue(String rawValue) {
        String[] split;
        // String.split treats the separator as a regular expression and drops trailing empty
        // parts. So x<sep>y gives y, while x, x<sep> and x<sep>y<sep>z all give the empty string.
        if (!TextUtils.isEmpty(rawValue)
                && (split = rawValue.split(StringDecoder.decodeString("").intern())) != null
                && split.length == 2) {
            return split[1];
        }
        return "";
    }

    private int resolveChannelFromPrefs() {
        String storedValue = SettingsStore.get(
                StringDecoder.decodeString("").intern(), "");
        String channelName = parseChannelValue(storedValue);
        if (!TextUtils.isEmpty(channelName)) {
            // Matching is exact and case-sensitive, and an unknown or empty name falls through to
            // 0.
            for (Map.Entry<Integer, String> entry : channelNames.entrySet()) {
                if (channelName.equals(entry.getValue())) {
                    return entry.getKey().intValue();
                }
            }
        }
        return 0;
    }

    private int readStoredChannel() {
        return SettingsStore.getInt(StringDecoder.decodeString("").intern(), 0);
    }

    public static ChannelCode getInstance() {
        return channelCode;
    }

    public int getChannel() {
        return channel;
    }
}
