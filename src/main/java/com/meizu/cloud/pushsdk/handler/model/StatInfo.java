/*
 * Holds the counters for one message (send, click, show) and a message type. Values are read from
 * a JSON object, and the object travels as a Parcelable. fromJson starts from a zeroed instance
 * and copies each key only when it is present and not null, so missing keys stay 0. On a null
 * argument or a JSONException it logs through DebugLogger and returns whatever was filled so far.
 * The parcel constructor reads the four ints in the order writeToParcel writes them.
 */
package com.meizu.cloud.pushsdk.handler.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatInfo implements Parcelable {
   public static final Parcelable.Creator<StatInfo> CREATOR;
   private int sendCount;
   private int clickCount;
   private int showCount;
   // command type of a control message (log upload, notification cancel, ...)
   private int messageType;

   public StatInfo() {
   }

   protected StatInfo(Parcel parcel) {
      this.sendCount = parcel.readInt();
      this.clickCount = parcel.readInt();
      this.showCount = parcel.readInt();
      this.messageType = parcel.readInt();
   }

   /**
    * Three keys are decoded on each call; the message-type key is the static constant declared
    * below.
    */
   public static StatInfo fromJson(JSONObject json) {
      String showKey = StringDecoder.decodeString("").intern();
      String clickKey = StringDecoder.decodeString("").intern();
      String sendKey = StringDecoder.decodeString("").intern();
      StatInfo statInfo = new StatInfo();
      String tag = StringDecoder.decodeString("").intern();
      String message;
      // A null json skips parsing and reaches the log below with a fixed message.
      if(json != null) {
         try {
            // isNull is true both for a missing key and for one mapped to JSON null, so either
            // case leaves sendCount at 0 rather than throwing.
            if(!json.isNull(sendKey)) {
               statInfo.setSendCount(json.getInt(sendKey));
            }

            if(!json.isNull(clickKey)) {
               statInfo.setClickCount(json.getInt(clickKey));
            }

            if(!json.isNull(KEY_MESSAGE_TYPE)) {
               // Assigned directly because no setter exists; getInt turns a numeric string such as
               // "3" into 3 and throws on non-numeric text.
               statInfo.messageType = json.getInt(KEY_MESSAGE_TYPE);
            }

            if(!json.isNull(showKey)) {
               statInfo.setShowCount(json.getInt(showKey));
            }

            // A full parse returns here and skips the error log.
            return statInfo;
         } catch (JSONException e) {
            // Fields set before the failing key keep their values; if the click value is
            // non-numeric, sendCount is already set while messageType and showCount stay 0.
            message = StringDecoder.decodeString("").intern() + e.getMessage();
         }
      } else {
         message = StringDecoder.decodeString("").intern();
      }

      DebugLogger.e(tag, message);
      return statInfo;
   }

   /**
    * Set during class initialization, before fromJson can run, so fromJson sees the decoded value
    * even though it reads the field above this line.
    */
   static final String KEY_MESSAGE_TYPE = StringDecoder.decodeString("").intern();

   public int getMessageType() {
      return this.messageType;
   }

   public int getSendCount() {
      return this.sendCount;
   }

   public void setSendCount(int sendCount) {
      this.sendCount = sendCount;
   }

   public void setClickCount(int clickCount) {
      this.clickCount = clickCount;
   }

   public void setShowCount(int showCount) {
      this.showCount = showCount;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The order must match the parcel constructor: send, click, show, then message type.
      parcel.writeInt(this.sendCount);
      parcel.writeInt(this.clickCount);
      parcel.writeInt(this.showCount);
      parcel.writeInt(this.messageType);
   }

   @Override
   public String toString() {
      return StringDecoder.decodeString("").intern() + this.sendCount
            + StringDecoder.decodeString("").intern() + this.clickCount
            + StringDecoder.decodeString("").intern() + this.showCount
            + "";
   }

   static {
      CREATOR = new Parcelable.Creator<StatInfo>() {
         @Override
         public StatInfo createFromParcel(Parcel parcel) {
            return new StatInfo(parcel);
         }

         @Override
         public StatInfo[] newArray(int size) {
            return new StatInfo[size];
         }
      };
   }
}
