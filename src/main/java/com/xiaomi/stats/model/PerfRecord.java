/*
 * Performance record that adds count, duration and timestamp to the base JSON. Duration and
 * timestamp stay at -1 until set, and StatsController sums duration to decide when to upload.
 */
package com.xiaomi.stats.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class PerfRecord extends BaseRecord {
    public int count;
    public long duration = -1L;
    public long timestamp = -1L;

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject localJSONObject = super.toJson();
            if (localJSONObject == null) {
                return null;
            }
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.count);
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.duration);
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.timestamp);
            return localJSONObject;
        } catch (JSONException localJSONException) {
            com.xiaomi.channel.commonutils.logger.Logger.log(localJSONException);
        }
        return null;
    }

    @Override
    public final String toJsonString() {
        return super.toJsonString();
    }
}
