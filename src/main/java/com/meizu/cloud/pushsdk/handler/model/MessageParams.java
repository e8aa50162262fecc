/*
 * Holds the four text parts of a push message (title, content, link, extra) and turns them into a
 * JSON string. Values are gathered on the nested Builder, whose build() passes itself to the
 * constructor; that constructor swaps null or empty values for empty strings. toJson() then writes
 * the four fields through JsonBuilder in the order title, content, link, extra.
 */
package com.meizu.cloud.pushsdk.handler.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.data.json.JsonBuilder;

public class MessageParams {
   private String content;
   private String extra;
   private String link;
   private String title;

   /**
    * Leaves every field null, unlike the builder path, so the getters return null for an instance
    * made here.
    */
   public MessageParams() {
   }

   public MessageParams(MessageParams.Builder builder) {
      // TextUtils.isEmpty is true for both null and "", so a builder whose title was never set
      // gives a title of "".
      this.title = !TextUtils.isEmpty(builder.title) ? builder.title : "";
      this.content = !TextUtils.isEmpty(builder.content) ? builder.content : "";
      this.link = !TextUtils.isEmpty(builder.link) ? builder.link : "";
      this.extra = !TextUtils.isEmpty(builder.extra) ? builder.extra : "";
   }

   public static MessageParams.Builder builder() {
      return new MessageParams.Builder();
   }

   public String toJson() {
      JsonBuilder json = new JsonBuilder();
      // Each key is decoded and interned on every call.
      json.put(StringDecoder.decodeString("").intern(), this.title);
      json.put(StringDecoder.decodeString("").intern(), this.content);
      json.put(StringDecoder.decodeString("").intern(), this.link);
      json.put(StringDecoder.decodeString("").intern(), this.extra);
      return json.toString();
   }

   public String getTitle() {
      return this.title;
   }

   public String getContent() {
      return this.content;
   }

   public String getLink() {
      return this.link;
   }

   public String getExtra() {
      return this.extra;
   }

   public static class Builder {
      private String content;
      private String extra;
      private String link;
      private String title;

      public MessageParams.Builder setTitle(String title) {
         this.title = title;
         return this;
      }

      /**
       * Works with no setter called; all four fields then come out as empty strings.
       */
      public MessageParams build() {
         return new MessageParams(this);
      }

      public MessageParams.Builder setContent(String content) {
         this.content = content;
         return this;
      }

      public MessageParams.Builder setLink(String link) {
         this.link = link;
         return this;
      }

      public MessageParams.Builder setExtra(String extra) {
         this.extra = extra;
         return this;
      }
   }
}
