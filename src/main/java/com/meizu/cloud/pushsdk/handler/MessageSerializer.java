package com.meizu.cloud.pushsdk.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String form of a message, for an intent extra read by a package that runs this SDK.
 */
public class MessageSerializer {

    public static String serialize(MessageV3 message) {
        JSONObject json = new JSONObject();
        try {
            json.put("taskId", message.getTaskId());
            json.put("seqId", message.getSeqId());
            json.put("deviceId", message.getDeviceId());
            json.put("pushTimestamp", message.getPushTimestamp());
            json.put("package", message.getUploadDataPackageName());
            json.put("title", message.getTitle());
            json.put("content", message.getContent());
            json.put("clickType", message.getClickType());
            json.put("notifyId", message.getNotifyId());
            if (message.getParamsJson() != null) {
                json.put("params", new JSONObject(message.getParamsJson()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
