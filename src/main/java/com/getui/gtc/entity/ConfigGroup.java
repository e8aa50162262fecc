/*
 * Parses a group of configuration items from one JSON string in a map, marks the items listed in a
 * second map entry as disabled, and writes the group back to JSON. fromMap fills a SparseArray
 * keyed by item id, which findItem reads by id while itemAt and removeItem work by index position.
 * Each ConfigItem can also be sent through an Android Parcel, with field order shared between its
 * Parcel constructor and writeToParcel.
 */
package com.getui.gtc.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.log.LogUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigGroup {
    private String groupId;
    /**
     * Keyed by itemId; an item whose id repeats an earlier one replaces it, since put overwrites
     * the key.
     */
    public SparseArray<ConfigItem> items = new SparseArray<>();

    /**
     * Returns null when the config entry is missing or empty, or when any required field fails to
     * parse.
     */
    public static ConfigGroup fromMap(Map<String, String> jsonMap) {
        final String idKey = StringDecoder.decodeString("").intern();
        final String enabledKey = StringDecoder.decodeString("").intern();
        final String expireKey = StringDecoder.decodeString("").intern();
        final String item = StringDecoder.decodeString("").intern();

        final String configKey = StringDecoder.decodeString("").intern();
        String itemStr = jsonMap.get(configKey);
        if (TextUtils.isEmpty(itemStr)) {
            return null;
        }
        ConfigGroup configGroup = null;
        try {
            JSONObject json = new JSONObject(itemStr);
            ConfigGroup group = new ConfigGroup();
            group.groupId = json.getString(idKey);
            JSONArray itemArr = json.getJSONArray(item);
            // An empty item array still yields a group, just with no items.
            if (itemArr != null && itemArr.length() > 0) {
                int len = itemArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemObj = itemArr.getJSONObject(i);
                    ConfigItem t = new ConfigItem();
                    // Each of these get calls throws if its key is absent or of the wrong type,
                    // which drops the whole group.
                    t.itemId = itemObj.getInt(StringDecoder.decodeString("").intern());
                    t.appId = itemObj.getString(idKey);
                    t.appKey = itemObj.getString(StringDecoder.decodeString("").intern());
                    t.appSecret = itemObj.getString(StringDecoder.decodeString("").intern());
                    t.version = itemObj.getString(StringDecoder.decodeString("").intern());
                    t.url = itemObj.getString(StringDecoder.decodeString("").intern());
                    t.name = itemObj.getString(StringDecoder.decodeString("").intern());
                    // enabled and the expiry are optional, so an item without them keeps false and
                    // 0.
                    if (itemObj.has(enabledKey)) {
                        t.enabled = itemObj.getBoolean(enabledKey);
                    }
                    if (itemObj.has(expireKey)) {
                        String expStr = itemObj.getString(expireKey);
                        long exp = 0L;
                        try {
                            // The value is in seconds and is stored in milliseconds, e.g. "3600"
                            // becomes 3600000; a non-numeric value is logged and leaves 0.
                            long second = Long.parseLong(expStr);
                            exp = second * 1000;
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        t.expireTime = exp;
                    }
                    group.items.put(t.itemId, t);
                }
            }
            // only a completely parsed group is returned
            configGroup = group;
        } catch (Throwable e) {
            LogUtils.error(e);
        }

        final String disabledKey = StringDecoder.decodeString("").intern();
        String disabled = jsonMap.get(disabledKey);
        // The disabled list is applied only to a group that parsed; without one it is ignored.
        if (configGroup != null && !TextUtils.isEmpty(disabled)) {
            String[] ids = disabled.split(StringDecoder.decodeString("").intern());
            for (String id : ids) {
                try {
                    // Ids that are not integers or match no item are skipped silently, so one bad
                    // entry does not stop the rest.
                    ConfigItem obj = configGroup.findItem(Integer.parseInt(id));
                    if (obj != null) {
                        obj.disabled = true;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return configGroup;
    }

    /**
     * position is an index from 0 to size minus 1 into the keys, not an item id; use findItem for
     * lookup by id.
     */
    public final ConfigItem itemAt(int position) {
        return items.get(items.keyAt(position));
    }

    /**
     * Writes the group id and the item array. Because SparseArray holds its keys sorted, items
     * come out in ascending id order.
     */
    public final String toJson() {
        final String idKey = StringDecoder.decodeString("").intern();
        final String item = StringDecoder.decodeString("").intern();

        JSONObject json = new JSONObject();
        try {
            json.put(idKey, groupId);
            JSONArray array = new JSONArray();
            json.put(item, array);
            for (int i = 0, size = items.size(); i < size; i++) {
                ConfigItem t = items.get(items.keyAt(i));
                // Each item's own JSON string is parsed back into an object so it nests as an
                // object rather than as a string; an exception here leaves the items already added
                // and logs a warning.
                array.put(i, new JSONObject(t.toJson()));
            }
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return json.toString();
    }

    public final ConfigItem findItem(int itemId) {
        return items.get(itemId);
    }

    /**
     * Removes by index position, not by item id.
     */
    public final void removeItem(int position) {
        items.removeAt(position);
    }

    /**
     * One configuration entry with its credentials, address, expiry in milliseconds and two flags:
     * enabled comes from the item JSON, disabled from the separate list applied in fromMap.
     */
    public static final class ConfigItem implements Parcelable {
        public int itemId;
        public String appId;
        public String appKey;
        public String appSecret;
        public String url;
        public String name;
        public long expireTime;
        public String version;
        public boolean enabled;
        public boolean disabled;

        public ConfigItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other mixes up the fields.
         */
        protected ConfigItem(Parcel in) {
            itemId = in.readInt();
            appId = in.readString();
            appKey = in.readString();
            appSecret = in.readString();
            url = in.readString();
            name = in.readString();
            expireTime = in.readLong();
            version = in.readString();
            // Booleans travel as one byte each, 1 for true and 0 for false.
            enabled = in.readByte() != 0;
            disabled = in.readByte() != 0;
        }

        /**
         * The disabled flag is not written, and expireTime is written as a decimal string of
         * milliseconds.
         */
        public final String toJson() {
            final String enabledKey = StringDecoder.decodeString("").intern();
            final String nameKey = StringDecoder.decodeString("").intern();
            final String appKeyName = StringDecoder.decodeString("").intern();

            JSONObject json = new JSONObject();
            try {
                json.put(StringDecoder.decodeString("").intern(), itemId);
                json.put(StringDecoder.decodeString("").intern(), appId);
                json.put(appKeyName, this.appKey);
                json.put(StringDecoder.decodeString("").intern(), appSecret);
                json.put(StringDecoder.decodeString("").intern(), version);
                json.put(enabledKey, enabled);
                json.put(StringDecoder.decodeString("").intern(), String.valueOf(expireTime));
                json.put(nameKey, name);
                json.put(StringDecoder.decodeString("").intern(), url);
            } catch (Exception e) {
                LogUtils.warn(e);
            }
            return json.toString();
        }

        @Override
        public final int describeContents() {
            // No file descriptors are written, so no special contents are reported.
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(itemId);
            dest.writeString(appId);
            dest.writeString(appKey);
            dest.writeString(appSecret);
            dest.writeString(url);
            dest.writeString(name);
            dest.writeLong(expireTime);
            dest.writeString(version);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeByte((byte) (disabled ? 1 : 0));
        }

        /**
         * Used by Android to rebuild ConfigItem objects and arrays from a Parcel.
         */
        public static final Creator<ConfigItem> CREATOR = new Creator<ConfigItem>() {
            @Override
            public final ConfigItem createFromParcel(Parcel in) {
                return new ConfigItem(in);
            }

            @Override
            public final ConfigItem[] newArray(int size) {
                return new ConfigItem[size];
            }
        };
    }
}
