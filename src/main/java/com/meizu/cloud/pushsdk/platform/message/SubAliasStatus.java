/*
 * One status type serves subscribe, unsubscribe and query. parseValue copies the push id and the
 * alias from the value object and leaves each null when absent; both also stay null when there is
 * no value object.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Answer to an alias subscribe, unsubscribe or query.
 */
public class SubAliasStatus extends BasicPushStatus {
    private String pushId;
    private String alias;

    public SubAliasStatus() {
    }

    public SubAliasStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValue(JSONObject value) {
        pushId = value.optString(StringDecoder.decodeString("").intern(), null);
        alias = value.optString(StringDecoder.decodeString("").intern(), null);
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
