/*
 * Writes a notification item as a JSON array of eleven values in a fixed order and reads it back
 * by the same positions, so toJson and fromJson must keep the same index order. Null text is
 * written as JSON null and read back as null, not as the text "null". fromJson logs and returns
 * null when the text cannot be parsed.
 */
package com.vivo.push.util;

import com.vivo.push.model.InsideNotificationItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** A notification item as a JSON array with its fields in a fixed order, and back. */
public final class NotificationJsonUtils {
    private NotificationJsonUtils() {
    }

    public static String toJson(InsideNotificationItem item) {
        if (item == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        array.put(text(item.getTitle()));
        array.put(text(item.getContent()));
        array.put(text(item.getIconUrl()));
        array.put(item.getSkipType());
        array.put(text(item.getSkipContent()));
        array.put(new JSONObject(item.getParams()));
        array.put(item.getTargetType());
        array.put(text(item.getTragetContent()));
        array.put(item.isShowBigPicOnMobileNet());
        array.put(text(item.getPurePicUrl()));
        array.put(text(item.getCoverUrl()));
        return array.toString();
    }

    public static InsideNotificationItem fromJson(String json) {
        try {
            JSONArray array = new JSONArray(json);
            InsideNotificationItem item = new InsideNotificationItem();
            item.setTitle(text(array, 0));
            item.setContent(text(array, 1));
            item.setIconUrl(text(array, 2));
            // optInt gives 0 when the slot is missing or not a number.
            item.setSkipType(array.optInt(3));
            item.setSkipContent(text(array, 4));
            HashMap<String, String> params = new HashMap<>();
            // When slot 5 is not an object, params stays an empty map rather than null.
            JSONObject object = array.optJSONObject(5);
            if (object != null) {
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each parameter value is read back as text, whatever JSON type it had.
                    params.put(key, object.optString(key));
                }
            }
            item.setParams(params);
            item.setTargetType(array.optInt(6));
            item.setTragetContent(text(array, 7));
            item.setShowBigPicOnMobileNet(array.optBoolean(8));
            item.setPurePicUrl(text(array, 9));
            item.setCoverUrl(text(array, 10));
            return item;
        } catch (Exception e) {
            PushLogger.error(PushLogger.TAG, String.valueOf(json), e);
            return null;
        }
    }

    /**
     * JSONObject.NULL keeps the slot filled, so every later value stays at its index.
     */
    private static Object text(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static String text(JSONArray array, int index) {
        // A JSON null or a missing index gives null; for example, in ["a",null] index 1 and index
        // 9 both give null.
        return array.isNull(index) ? null : array.optString(index);
    }
}
