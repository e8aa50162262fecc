/*
 * Wraps a MessageV3 with an alias, a status code and a retry count so the record can move between
 * Android components as a Parcelable. writeToParcel writes the message, alias, status and
 * retryCount, and the parcel constructor must read them back in that same order. The static block
 * builds CREATOR, which routes unparcelling through that constructor.
 */
package com.meizu.cloud.pushsdk.handler.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.handler.MessageV3;

public class MessageRecord implements Parcelable {
   public static final Parcelable.Creator<MessageRecord> CREATOR;
   private String alias;
   private MessageV3 message;
   private int retryCount;
   private int status;

   /**
    * Reads fields in the order writeToParcel writes them; reordering either side would put status
    * and retryCount onto the wrong values. The MessageV3 class loader lets the nested Parcelable
    * be resolved.
    */
   protected MessageRecord(Parcel parcel) {
      this.message = (MessageV3)parcel.readParcelable(MessageV3.class.getClassLoader());
      this.alias = parcel.readString();
      this.status = parcel.readInt();
      this.retryCount = parcel.readInt();
   }

   /**
    * The alias stays null and status and retryCount start at 0 until their setters run.
    */
   public MessageRecord(MessageV3 message) {
      this.message = message;
   }

   public MessageV3 getMessage() {
      return this.message;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public int getStatus() {
      return this.status;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeParcelable(this.message, flags);
      parcel.writeString(this.alias);
      parcel.writeInt(this.status);
      parcel.writeInt(this.retryCount);
   }

   @Override
   public String toString() {
      // Joins decoded labels with each field; a null message or alias prints as "null".
      return StringDecoder.decodeString("").intern() + this.message
            + StringDecoder.decodeString("").intern() + this.alias + ""
            + StringDecoder.decodeString("").intern() + this.status + ""
            + StringDecoder.decodeString("").intern() + this.retryCount + "";
   }

   static {
      CREATOR = new Parcelable.Creator<MessageRecord>() {
         @Override
         public MessageRecord createFromParcel(Parcel parcel) {
            return new MessageRecord(parcel);
         }

         @Override
         public MessageRecord[] newArray(int size) {
            return new MessageRecord[size];
         }
      };
   }
}
