/*
 * Holds a pass-through message and converts it to and from a JSON array of four elements: target
 * type, target content, message text and a params object.
 */
package com.vivo.push.model;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** A pass-through message: target and content for the app, kept as a JSON array in a fixed field order. */
public class UnvarnishedMessage {
    private long msgId;
    private int targetType;
    private String tragetContent;
    private String message;
    private Map<String, String> params = new HashMap<>();

    public UnvarnishedMessage() {
    }

    /**
     * Missing or JSON-null slots become 0 or null; for example, [1,"x",null,{"k":"v"}] gives type
     * 1, content x, no message and params k=v.
     */
    public UnvarnishedMessage(String json) {
        try {
            JSONArray array = new JSONArray(json);
            targetType = array.optInt(0);
            tragetContent = array.isNull(1) ? null : array.optString(1);
            message = array.isNull(2) ? null : array.optString(2);
            JSONObject object = array.optJSONObject(3);
            if (object != null) {
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns values that are not strings into their string form.
                    params.put(key, object.optString(key));
                }
            }
        } catch (Exception e) {
            // Text that is not a JSON array is kept whole as the message, with target type 0 and
            // no content.
            message = json;
        }
    }

    /**
     * The id is not written, so converting to this form and back loses msgId.
     */
    public String unpackToJson() {
        JSONArray array = new JSONArray();
        array.put(targetType);
        // Null fields are written as JSON null so the positions stay fixed for the parsing
        // constructor.
        array.put(tragetContent == null ? JSONObject.NULL : tragetContent);
        array.put(message == null ? JSONObject.NULL : message);
        array.put(new JSONObject(params));
        return array.toString();
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTragetContent() {
        return tragetContent;
    }

    public void setTragetContent(String tragetContent) {
        this.tragetContent = tragetContent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
