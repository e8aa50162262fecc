/*
 * Turns a MessageV3 into JSON text: nine of its fields go under their keys, and the params JSON,
 * when present, nests as an object.
 */
package com.meizu.cloud.pushsdk.handler;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String form of a message, for an intent extra read by a package that runs this SDK.
 */
public class MessageSerializer {

    /**
     * Null string fields drop out, since JSONObject.put with a null value stores nothing.
     */
    public static String serialize(MessageV3 message) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decodeString("").intern(), message.getTaskId());
            json.put(StringDecoder.decodeString("").intern(), message.getSeqId());
            json.put(StringDecoder.decodeString("").intern(), message.getDeviceId());
            json.put(StringDecoder.decodeString("").intern(), message.getPushTimestamp());
            json.put(StringDecoder.decodeString("").intern(), message.getUploadDataPackageName());
            json.put(StringDecoder.decodeString("").intern(), message.getTitle());
            json.put(StringDecoder.decodeString("").intern(), message.getContent());
            json.put(StringDecoder.decodeString("").intern(), message.getClickType());
            json.put(StringDecoder.decodeString("").intern(), message.getNotifyId());
            if (message.getParamsJson() != null) {
                // Params text is parsed back into an object so it nests rather than appearing as
                // one quoted string; malformed params text makes this throw, surfacing as
                // IllegalArgumentException.
                json.put(StringDecoder.decodeString("").intern(), new JSONObject(message.getParamsJson()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
