package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a tag request: the tags now subscribed.
 */
public class SubTagsStatus extends BasicPushStatus {
    private String pushId;
    // no initialiser: it would run after the superclass constructor has called parseValue
    private List<String> tags;

    public SubTagsStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValue(JSONObject value) {
        pushId = value.optString(StringDecoder.decodeString("").intern(), null);
        tags = new ArrayList<String>();
        JSONArray array = value.optJSONArray(StringDecoder.decodeString("").intern());
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.optString(i));
        }
    }

    public String getPushId() {
        return pushId;
    }

    public List<String> getTags() {
        return tags != null ? tags : new ArrayList<String>();
    }
}
