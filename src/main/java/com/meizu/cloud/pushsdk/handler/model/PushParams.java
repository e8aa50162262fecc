/*
 * Carries a control message's statistics ids and notify id between processes. fromJson fills every
 * field except packageName, which only setPackageName or the Parcel supplies, so a freshly parsed
 * instance has a null package. The Parcel constructor and writeToParcel move all eight fields in
 * one fixed order.
 */
package com.meizu.cloud.pushsdk.handler.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Statistics ids and arguments of a control message.
 * JSON, under hidden keys: device id, task id, seq id, push time, app id, log id, notify id.
 */
public class PushParams implements Parcelable {
    private String deviceId;
    private String taskId;
    private String seqId;
    private String pushTimestamp;
    private String appId;
    private String logId;
    /**
     * 0 when the JSON has no notify id, since fromJson reads it with optInt.
     */
    private int notifyId;
    private String packageName;

    public PushParams() {
    }

    /**
     * Read order must match writeToParcel exactly: six strings, the notify id int, then
     * packageName; a mismatch shifts every later field.
     */
    protected PushParams(Parcel in) {
        deviceId = in.readString();
        taskId = in.readString();
        seqId = in.readString();
        pushTimestamp = in.readString();
        appId = in.readString();
        logId = in.readString();
        notifyId = in.readInt();
        packageName = in.readString();
    }

    /**
     * Missing keys give null strings and a 0 notify id rather than an exception, and a non-string
     * value such as the number 123 comes back as the text 123.
     */
    public static PushParams fromJson(JSONObject json) {
        PushParams params = new PushParams();
        params.deviceId = json.optString(StringDecoder.decodeString("").intern(), null);
        params.taskId = json.optString(StringDecoder.decodeString("").intern(), null);
        params.seqId = json.optString(StringDecoder.decodeString("").intern(), null);
        params.pushTimestamp = json.optString(StringDecoder.decodeString("").intern(), null);
        params.appId = json.optString(StringDecoder.decodeString("").intern(), null);
        params.logId = json.optString(StringDecoder.decodeString("").intern(), null);
        params.notifyId = json.optInt(StringDecoder.decodeString("").intern());
        return params;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceId);
        out.writeString(taskId);
        out.writeString(seqId);
        out.writeString(pushTimestamp);
        out.writeString(appId);
        out.writeString(logId);
        out.writeInt(notifyId);
        out.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this exact field name to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PushParams> CREATOR = new Creator<PushParams>() {
        @Override
        public PushParams createFromParcel(Parcel in) {
            return new PushParams(in);
        }

        @Override
        public PushParams[] newArray(int size) {
            return new PushParams[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Replaces the task id read from JSON or the Parcel.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogId() {
        return logId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The only way besides the Parcel to set the package, as the JSON carries none.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Includes all eight fields, packageName as package.
     */
    @Override
    public String toString() {
        return "PushParams{deviceId=" + deviceId + ", taskId=" + taskId + ", seqId=" + seqId + ", pushTimestamp="
                + pushTimestamp + ", appId=" + appId + ", logId=" + logId + ", notifyId=" + notifyId + ", package="
                + packageName + "}";
    }
}
