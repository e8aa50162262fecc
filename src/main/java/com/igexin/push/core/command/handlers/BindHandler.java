/*
 * Handles an incoming JSON command by logging it and, when its type field matches a fixed decoded
 * value, passing two string fields to AppCallbackSender.bind. Every path returns true, including a
 * missing field or a JSON read error, so the caller always sees the command as handled. Errors are
 * only logged with the shared LOG_PREFIX.
 */
package com.igexin.push.core.command.handlers;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.core.AppCallbackSender;

import org.json.JSONObject;

public final class BindHandler extends BaseHandler {
   /**
    * The prefix joins the SDK log tag with a decoded suffix once, when the class loads.
    */
   private static final String LOG_PREFIX = SdkConfig.LOG_TAG
      + StringDecoder.decodeString("")
         .intern();

   @Override
   public final boolean handle(Object source, JSONObject json) {
      String key = StringDecoder.decodeString("").intern();
      StringBuilder message = new StringBuilder();
      message.append(LOG_PREFIX);
      message.append(StringDecoder.decodeString("")
            .intern());
      message.append(json);
      DebugLog.log(message.toString());

      boolean handled = true;
      try {
         if (json.has(key)) {
            // A command whose type field does not match is ignored silently but still counts as
            // handled.
            if (json.getString(key).equals(StringDecoder.decodeString("").intern())) {
               AppCallbackSender manager = AppCallbackSender.getInstance();
               String bindId = json.getString(StringDecoder.decodeString("").intern());
               String bindValue = json.getString(StringDecoder.decodeString("").intern());
               // If either field is missing, getString throws before bind is called, and the catch
               // logs the error.
               manager.bind(bindId, bindValue);
            }
         }
      } catch (Exception e) {
         message = new StringBuilder();
         message.append(LOG_PREFIX);
         message.append(StringDecoder.decodeString("").intern());
         message.append(e.toString());
         DebugLog.log(message.toString());
         return handled;
      }
      return handled;
   }
}
