/*
 * Parses a push message's JSON into a StatInfo from one nested object and a PushParams from
 * another, and keeps the raw text beside them. The three-argument constructor also sets a package
 * name and task id on the params. fromJson does not set them and leaves rawJson null. When parsing
 * fails, both paths fall back to new empty StatInfo and PushParams objects instead of throwing. As
 * a Parcelable, writeToParcel writes rawJson, statInfo and params in the same order the parcel
 * constructor reads them.
 */
package com.meizu.cloud.pushsdk.handler.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayload implements Parcelable {
   public static final Parcelable.Creator<PushPayload> CREATOR;
   private PushParams params;
   private String rawJson;
   private StatInfo statInfo;

   /**
    * Leaves all three fields null; fromJson fills statInfo and params afterwards through the
    * setters.
    */
   public PushPayload() {
   }

   protected PushPayload(Parcel parcel) {
      this.rawJson = parcel.readString();
      this.statInfo = (StatInfo)parcel.readParcelable(StatInfo.class.getClassLoader());
      this.params = (PushParams)parcel.readParcelable(PushParams.class.getClassLoader());
   }

   public PushPayload(String rawJson, String packageName, String taskId) {
      this.rawJson = rawJson;
      // Null or "" input skips parsing and gives empty parts, while rawJson still keeps the value
      // passed in.
      if(TextUtils.isEmpty(rawJson)) {
         this.statInfo = new StatInfo();
         this.params = new PushParams();
      } else {
         try {
            JSONObject json = new JSONObject(rawJson);
            // getJSONObject throws JSONException when the key is absent or its value is not an
            // object, which sends control to the catch below.
            this.statInfo = StatInfo.fromJson(json.getJSONObject(StringDecoder.decodeString("").intern()));
            this.params = PushParams.fromJson(json.getJSONObject(StringDecoder.decodeString("").intern()));
            // The package name and task id are set only when parsing succeeds; the catch branch
            // leaves a bare PushParams.
            this.params.setPackageName(packageName);
            this.params.setTaskId(taskId);
         } catch (JSONException e) {
            // statInfo may already be assigned if the second lookup failed; both are replaced so
            // neither keeps a half-parsed result.
            this.statInfo = new StatInfo();
            this.params = new PushParams();
            String message = StringDecoder.decodeString("").intern() + e.getMessage();
            DebugLogger.e(StringDecoder.decodeString("").intern(), message);
         }
      }
   }

   public static PushPayload fromJson(String jsonString) {
      PushPayload payload = new PushPayload();
      try {
         JSONObject json = new JSONObject(jsonString);
         payload.setStatInfo(StatInfo.fromJson(json.getJSONObject(StringDecoder.decodeString("").intern())));
         payload.setParams(PushParams.fromJson(json.getJSONObject(StringDecoder.decodeString("").intern())));
      } catch (Exception e) {
         String message = StringDecoder.decodeString("").intern() + e.getMessage();
         DebugLogger.e(StringDecoder.decodeString("").intern(), message);
         payload.setParams(new PushParams());
         payload.setStatInfo(new StatInfo());
      }

      return payload;
   }

   public StatInfo getStatInfo() {
      return this.statInfo;
   }

   public void setStatInfo(StatInfo statInfo) {
      this.statInfo = statInfo;
   }

   public void setParams(PushParams params) {
      this.params = params;
   }

   public PushParams getParams() {
      return this.params;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The order must match the parcel constructor: string, then statInfo, then params.
      parcel.writeString(this.rawJson);
      parcel.writeParcelable(this.statInfo, flags);
      parcel.writeParcelable(this.params, flags);
   }

   @Override
   public String toString() {
      return StringDecoder.decodeString("").intern() + this.rawJson + ""
            + StringDecoder.decodeString("").intern() + this.statInfo
            + StringDecoder.decodeString("").intern() + this.params + "";
   }

   static {
      CREATOR = new Parcelable.Creator<PushPayload>() {
         @Override
         public PushPayload createFromParcel(Parcel parcel) {
            return new PushPayload(parcel);
         }

         @Override
         public PushPayload[] newArray(int size) {
            return new PushPayload[size];
         }
      };
   }
}
