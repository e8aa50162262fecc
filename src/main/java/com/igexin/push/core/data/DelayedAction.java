/*
 * Parses a delayed action from JSON text. The three identifying strings go through the base bean's
 * setters when their keys are present, and the delay is read in seconds and kept in milliseconds.
 * Empty or null text yields null, while malformed text makes the JSONObject constructor throw
 * JSONException.
 */
package com.igexin.push.core.data;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.extension.mod.BaseActionBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelayedAction extends BaseActionBean {
    private long delay;

    public DelayedAction() {
    }

    
    private long getDelay() {
        return this.delay;
    }

    private void setDelay(long j) {
        this.delay = j;
    }

    private static DelayedAction parseJson(String str) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        DelayedAction delayedAction = new DelayedAction();
        JSONObject jSONObject = new JSONObject(str);
        String intern = StringDecoder.decodeString("").intern();
        // Each key is optional; a missing key leaves the matching base field untouched instead of
        // failing.
        if (jSONObject.has(intern)) {
            delayedAction.setActionId(jSONObject.getString(intern));
        }
        String intern2 = StringDecoder.decodeString("").intern();
        if (jSONObject.has(intern2)) {
            delayedAction.setType(jSONObject.getString(intern2));
        }
        String intern3 = StringDecoder.decodeString("").intern();
        if (jSONObject.has(intern3)) {
            delayedAction.setDoActionId(jSONObject.getString(intern3));
        }
        // value in seconds, stored in milliseconds; 200 ms when missing or not positive
        long j = 200;
        String intern4 = StringDecoder.decodeString("").intern();
        if (jSONObject.has(intern4)) {
            // getDouble accepts numbers and numeric strings and throws on anything else. The cast
            // truncates, so 1.5 becomes 1500 and 0.0004 becomes 0.
            double d = jSONObject.getDouble(intern4);
            if (!(d <= 0.0d)) {
                j = (long) (d * 1000.0d);
            }
        }
        delayedAction.delay = j;
        return delayedAction;
    }

}
