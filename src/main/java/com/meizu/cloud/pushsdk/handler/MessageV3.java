/*
 * Holds one push message: delivery and statistics ids supplied by the caller, plus display, click
 * and notification settings read from the message JSON. One parse factory takes explicit strings
 * and JSON text, the other copies from an MPushMessage; both leave fields they do not get at null,
 * 0 or false. The Parcel constructor and writeToParcel carry every field across processes in one
 * fixed order, each optional setting object behind an int flag of 1 when present and 0 when null.
 * getParams rebuilds a key-value map from the stored params JSON text on each call.
 */
package com.meizu.cloud.pushsdk.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.notification.MPushMessage;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;
import com.meizu.cloud.pushsdk.notification.model.AdvertisementOption;
import com.meizu.cloud.pushsdk.notification.model.BrightRemindSetting;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.TimeDisplaySetting;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * A push message: its statistics ids and packages, and what the message JSON gives under hidden keys:
 * title, content, token, click type (0 open the app, 1 an activity, 2 a web page), activity, url,
 * uri package, params (app-defined extras), notify id, notify key, advance and advanceEx settings,
 * style, bright remind (bool), ad and time display objects.
 */
public class MessageV3 implements Parcelable {
    /**
     * readJson's optInt gives 0 when the key is missing, so a message without a click type counts
     * as CLICK_OPEN_APP.
     */
    public static final int CLICK_OPEN_APP = 0;
    public static final int CLICK_ACTIVITY = 1;
    public static final int CLICK_WEB = 2;

    /**
     * The MPushMessage factory sets this and uploadDataPackageName to the same value; the string
     * factory takes them separately.
     */
    private String packageName;
    private String uploadDataPackageName;
    private String pushTimestamp;
    private String deviceId;
    private String taskId;
    private String seqId;
    /**
     * Set only by the string-based parse and carried through the Parcel; the MPushMessage factory
     * leaves false and 0.
     */
    private boolean whiteList;
    private long delayedReportMillis;
    private String title;
    private String content;
    private String token;
    private int clickType;
    private String activity;
    private String webUrl;
    private String uriPackageName;
    /**
     * Kept as JSON text rather than a map so it passes through a Parcel with writeString;
     * getParams turns it back into a map.
     */
    private String paramsJson;
    /**
     * No parse path fills this; only setThroughMessage and the Parcel do.
     */
    private String throughMessage;
    private int notifyId;
    private String notifyKey;
    private AdvanceSetting advanceSetting;
    private AdvanceSettingEx advanceSettingEx;
    private NotificationStyle notificationStyle;
    private BrightRemindSetting brightRemindSetting;
    private AdvertisementOption advertisementOption;
    private TimeDisplaySetting timeDisplaySetting;

    public MessageV3() {
    }

    /**
     * Copies the ids as given, then reads display fields from messageJson. Any exception while
     * reading, including text that is not a JSON object, makes the whole text the content: plain
     * text hello gives content hello and a null title, and fields read before a failure stay set.
     * Null or empty messageJson leaves every display field unset.
     */
    public static MessageV3 parse(String packageName, String uploadDataPackageName, String pushTimestamp, String deviceId,
                                  String taskId, String seqId, String messageJson, boolean whiteList, long delayedReportMillis) {
        MessageV3 message = new MessageV3();
        message.packageName = packageName;
        message.uploadDataPackageName = uploadDataPackageName;
        message.pushTimestamp = pushTimestamp;
        message.deviceId = deviceId;
        message.taskId = taskId;
        message.seqId = seqId;
        message.whiteList = whiteList;
        message.delayedReportMillis = delayedReportMillis;
        if (!TextUtils.isEmpty(messageJson)) {
            try {
                message.readJson(new JSONObject(messageJson));
            } catch (Exception e) {
                message.content = messageJson;
            }
        }
        return message;
    }

    /**
     * A null pushMessage gives a message with only the two package names, device id and task id
     * set; notifyKey, throughMessage and the setting objects stay null on this path either way.
     */
    public static MessageV3 parse(String uploadDataPackageName, String deviceId, String taskId, MPushMessage pushMessage) {
        MessageV3 message = new MessageV3();
        message.packageName = uploadDataPackageName;
        message.uploadDataPackageName = uploadDataPackageName;
        message.deviceId = deviceId;
        message.taskId = taskId;
        if (pushMessage != null) {
            message.seqId = pushMessage.getSeqId();
            message.pushTimestamp = pushMessage.getPushTimestamp();
            message.title = pushMessage.getTitle();
            message.content = pushMessage.getContent();
            message.token = pushMessage.getToken();
            message.clickType = pushMessage.getClickType();
            message.activity = pushMessage.getActivity();
            message.webUrl = pushMessage.getWebUrl();
            message.uriPackageName = pushMessage.getUriPackageName();
            message.notifyId = pushMessage.getNotifyId();
            // Re-encodes the params map as JSON object text so both factories store params the
            // same way; null params stay null.
            message.paramsJson = pushMessage.getParams() != null ? new JSONObject(pushMessage.getParams()).toString() : null;
        }
        return message;
    }

    /**
     * Reads with opt methods, so a missing key gives null for strings (the explicit null default),
     * 0 for ints and false for booleans instead of throwing; a present non-string value is turned
     * into its text.
     */
    private void readJson(JSONObject json) {
        title = json.optString(StringDecoder.decodeString("").intern(), null);
        content = json.optString(StringDecoder.decodeString("").intern(), null);
        token = json.optString(StringDecoder.decodeString("").intern(), null);
        clickType = json.optInt(StringDecoder.decodeString("").intern());
        activity = json.optString(StringDecoder.decodeString("").intern(), null);
        webUrl = json.optString(StringDecoder.decodeString("").intern(), null);
        uriPackageName = json.optString(StringDecoder.decodeString("").intern(), null);
        // Params must be a JSON object; a string holding JSON text, or any other type, leaves
        // paramsJson null.
        JSONObject params = json.optJSONObject(StringDecoder.decodeString("").intern());
        paramsJson = params != null ? params.toString() : null;
        notifyId = json.optInt(StringDecoder.decodeString("").intern());
        notifyKey = json.optString(StringDecoder.decodeString("").intern(), null);
        // Each setting object is built only when its key holds a JSON object, so its getter
        // returns null otherwise, and writeToParcel writes a 0 flag for it.
        if (json.optJSONObject(StringDecoder.decodeString("").intern()) != null) {
            advanceSetting = AdvanceSetting.fromJson(json.optJSONObject(StringDecoder.decodeString("").intern()));
        }
        if (json.optJSONObject(StringDecoder.decodeString("").intern()) != null) {
            advanceSettingEx = AdvanceSettingEx.fromJson(json.optJSONObject(StringDecoder.decodeString("").intern()));
        }
        if (json.optJSONObject(StringDecoder.decodeString("").intern()) != null) {
            notificationStyle = NotificationStyle.fromJson(json.optJSONObject(StringDecoder.decodeString("").intern()));
        }
        // Bright remind checks only that the key exists: a present key with a value optBoolean
        // cannot read as a boolean still builds a setting, holding false.
        if (json.has(StringDecoder.decodeString("").intern())) {
            brightRemindSetting = new BrightRemindSetting(json.optBoolean(StringDecoder.decodeString("").intern()));
        }
        if (json.optJSONObject(StringDecoder.decodeString("").intern()) != null) {
            advertisementOption = AdvertisementOption.fromJson(json.optJSONObject(StringDecoder.decodeString("").intern()));
        }
        if (json.optJSONObject(StringDecoder.decodeString("").intern()) != null) {
            timeDisplaySetting = TimeDisplaySetting.fromJson(json.optJSONObject(StringDecoder.decodeString("").intern()));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read from the wrong position.
     */
    protected MessageV3(Parcel in) {
        packageName = in.readString();
        uploadDataPackageName = in.readString();
        pushTimestamp = in.readString();
        deviceId = in.readString();
        taskId = in.readString();
        seqId = in.readString();
        // Booleans travel as ints: 0 is false, anything else true.
        whiteList = in.readInt() != 0;
        delayedReportMillis = in.readLong();
        title = in.readString();
        content = in.readString();
        token = in.readString();
        clickType = in.readInt();
        activity = in.readString();
        webUrl = in.readString();
        uriPackageName = in.readString();
        paramsJson = in.readString();
        throughMessage = in.readString();
        notifyId = in.readInt();
        notifyKey = in.readString();
        // A nonzero flag means four ints follow: sound, lights, vibrate, then head-up, the order
        // writeToParcel uses.
        if (in.readInt() != 0) {
            advanceSetting = new AdvanceSetting();
            advanceSetting.getNotifyType().setSound(in.readInt() != 0);
            advanceSetting.getNotifyType().setLights(in.readInt() != 0);
            advanceSetting.getNotifyType().setVibrate(in.readInt() != 0);
            advanceSetting.setHeadUpNotification(in.readInt() != 0);
        }
        if (in.readInt() != 0) {
            advanceSettingEx = new AdvanceSettingEx();
            advanceSettingEx.setSoundTitle(in.readString());
            advanceSettingEx.setPriorityDisplay(in.readInt());
        }
        if (in.readInt() != 0) {
            // Java evaluates arguments left to right, so the first int read goes to the first
            // parameter; writeToParcel writes base style then inner style, and the constructor's
            // parameters must take them in that order.
            notificationStyle = new NotificationStyle(in.readInt(), in.readInt());
            notificationStyle.setExpandableText(in.readString());
            notificationStyle.setPicturePath(in.readString());
        }
        if (in.readInt() != 0) {
            brightRemindSetting = new BrightRemindSetting(in.readInt() != 0);
        }
        if (in.readInt() != 0) {
            // Same left-to-right rule: the ad package string is read first, then the install
            // package.
            advertisementOption = new AdvertisementOption(in.readString(), in.readString());
        }
        if (in.readInt() != 0) {
            // Reads the display flag, then start and end show time, in writeToParcel's order.
            timeDisplaySetting = new TimeDisplaySetting(in.readInt() != 0, in.readString(), in.readString());
        }
    }

    /**
     * Writes the fixed fields first, then for each of six optional settings a presence flag
     * followed by its values only when present; with just brightRemindSetting set the tail is 0,
     * 0, 0, 1, its value, 0, 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(uploadDataPackageName);
        out.writeString(pushTimestamp);
        out.writeString(deviceId);
        out.writeString(taskId);
        out.writeString(seqId);
        out.writeInt(whiteList ? 1 : 0);
        out.writeLong(delayedReportMillis);
        out.writeString(title);
        out.writeString(content);
        out.writeString(token);
        out.writeInt(clickType);
        out.writeString(activity);
        out.writeString(webUrl);
        out.writeString(uriPackageName);
        out.writeString(paramsJson);
        out.writeString(throughMessage);
        out.writeInt(notifyId);
        out.writeString(notifyKey);
        out.writeInt(advanceSetting != null ? 1 : 0);
        if (advanceSetting != null) {
            out.writeInt(advanceSetting.getNotifyType().isSound() ? 1 : 0);
            out.writeInt(advanceSetting.getNotifyType().isLights() ? 1 : 0);
            out.writeInt(advanceSetting.getNotifyType().isVibrate() ? 1 : 0);
            out.writeInt(advanceSetting.isHeadUpNotification() ? 1 : 0);
        }
        out.writeInt(advanceSettingEx != null ? 1 : 0);
        if (advanceSettingEx != null) {
            out.writeString(advanceSettingEx.getSoundTitle());
            out.writeInt(advanceSettingEx.getPriorityDisplay());
        }
        out.writeInt(notificationStyle != null ? 1 : 0);
        if (notificationStyle != null) {
            out.writeInt(notificationStyle.getBaseStyle());
            out.writeInt(notificationStyle.getInnerStyle());
            out.writeString(notificationStyle.getExpandableText());
            out.writeString(notificationStyle.getPicturePath());
        }
        out.writeInt(brightRemindSetting != null ? 1 : 0);
        if (brightRemindSetting != null) {
            out.writeInt(brightRemindSetting.getIsBrightRemind() ? 1 : 0);
        }
        out.writeInt(advertisementOption != null ? 1 : 0);
        if (advertisementOption != null) {
            out.writeString(advertisementOption.getAdPackage());
            out.writeString(advertisementOption.getAdInstallPackage());
        }
        out.writeInt(timeDisplaySetting != null ? 1 : 0);
        if (timeDisplaySetting != null) {
            out.writeInt(timeDisplaySetting.isTimeDisplay() ? 1 : 0);
            out.writeString(timeDisplaySetting.getStartShowTime());
            out.writeString(timeDisplaySetting.getEndShowTime());
        }
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this exact field name to rebuild instances through the Parcel constructor.
     */
    public static final Creator<MessageV3> CREATOR = new Creator<MessageV3>() {
        @Override
        public MessageV3 createFromParcel(Parcel in) {
            return new MessageV3(in);
        }

        @Override
        public MessageV3[] newArray(int size) {
            return new MessageV3[size];
        }
    };

    // app-defined extras as a map (empty when there are none)
    public Map<String, String> getParams() {
        // A new map on each call, so callers' edits never reach the message; LinkedHashMap keeps
        // the order JSONObject.keys gives.
        Map<String, String> map = new java.util.LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(paramsJson)) {
            // Malformed params text is swallowed below and yields the empty map.
            try {
                JSONObject json = new JSONObject(paramsJson);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns any value into text: the number 5 becomes "5" and a nested
                    // object its JSON text.
                    map.put(key, json.optString(key));
                }
            } catch (Exception ignored) {
                // no extras
            }
        }
        return map;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUploadDataPackageName() {
        return uploadDataPackageName;
    }

    /**
     * Changes only the upload package; packageName keeps what parse gave it.
     */
    public void setUploadDataPackageName(String uploadDataPackageName) {
        this.uploadDataPackageName = uploadDataPackageName;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public void setPushTimestamp(String pushTimestamp) {
        this.pushTimestamp = pushTimestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public long getDelayedReportMillis() {
        return delayedReportMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getToken() {
        return token;
    }

    public int getClickType() {
        return clickType;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getUriPackageName() {
        return uriPackageName;
    }

    public String getThroughMessage() {
        return throughMessage;
    }

    public void setThroughMessage(String throughMessage) {
        this.throughMessage = throughMessage;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getNotifyKey() {
        return notifyKey;
    }

    public AdvanceSetting getAdvanceSetting() {
        return advanceSetting;
    }

    public AdvanceSettingEx getAdvanceSettingEx() {
        return advanceSettingEx;
    }

    public NotificationStyle getNotificationStyle() {
        return notificationStyle;
    }

    public BrightRemindSetting getBrightRemindSetting() {
        return brightRemindSetting;
    }

    public AdvertisementOption getAdvertisementOption() {
        return advertisementOption;
    }

    public TimeDisplaySetting getTimeDisplaySetting() {
        return timeDisplaySetting;
    }

    /**
     * Lists uploadDataPackageName under the label package; packageName, token, params and the
     * settings are left out.
     */
    @Override
    public String toString() {
        return "MessageV3{taskId=" + taskId + ", seqId=" + seqId + ", deviceId=" + deviceId + ", package="
                + uploadDataPackageName + ", title=" + title + ", content=" + content + "}";
    }
}
