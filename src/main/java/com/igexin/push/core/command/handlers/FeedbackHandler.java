/*
 * Handles a feedback command. When the action field matches a fixed decoded value, it reads the
 * app id, task id, action id, result and timestamp, logs them, and delivers them. If the app id
 * equals PushConfig.appId, the data is also wrapped in a FeedbackCmdMessage and sent through
 * AppCallbackSender.sendMessage. In both cases a broadcast intent carrying all five fields is then
 * sent from PushConfig.appContext. A missing field or read error stops processing silently, and
 * every path returns true.
 */
package com.igexin.push.core.command.handlers;

import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.AppCallbackSender;
import com.igexin.sdk.message.FeedbackCmdMessage;

import org.json.JSONObject;

public final class FeedbackHandler extends BaseHandler {
   @Override
   public final boolean handle(Object source, JSONObject json) {
      String timestampKey = StringDecoder.decodeString("")
         .intern();
      String resultKey = StringDecoder.decodeString("")
         .intern();
      String actionIdKey = StringDecoder.decodeString("")
         .intern();
      String taskIdKey = StringDecoder.decodeString("")
         .intern();
      String appIdKey = StringDecoder.decodeString("")
         .intern();
      String actionKey = StringDecoder.decodeString("")
         .intern();

      // The labeled block lets a missing or mismatched action field jump straight to the final
      // true return without entering the feedback path.
      check: {
         try {
            if (!json.has(actionKey)) {
               break check;
            }

            if (!json.getString(actionKey)
               .equals(StringDecoder.decodeString("")
                  .intern())) {
               break check;
            }

            String appId = json.getString(appIdKey);
            String taskId = json.getString(taskIdKey);
            String actionId = json.getString(actionIdKey);
            String result = json.getString(resultKey);
            // getLong accepts a number or a numeric string. Any other value throws, the catch
            // below swallows it, and nothing is sent.
            long timestamp = json.getLong(timestampKey);
            StringBuilder message = new StringBuilder(StringDecoder.decodeString("")
               .intern());
            message.append(appId);
            message.append(StringDecoder.decodeString("")
               .intern());
            message.append(taskId);
            message.append(StringDecoder.decodeString("")
               .intern());
            message.append(actionId);
            DebugLog.log(message.toString());
            AppCallbackSender manager = AppCallbackSender.getInstance();
            // broadcastTimestamp equals the parsed timestamp on every branch, so the broadcast
            // carries the same value as the callback message.
            long broadcastTimestamp = timestamp;
            // Feedback addressed to this app is also handed to its own message callback
            if (PushConfig.appId != null) {
               broadcastTimestamp = timestamp;
               if (PushConfig.appId.equals(appId)) {
                  Bundle callbackBundle = new Bundle();
                  // The callback bundle is tagged 10010 under the action key, while the
                  // FeedbackCmdMessage inside it carries 10006, the code the broadcast uses.
                  callbackBundle.putInt(actionKey, 10010);
                  callbackBundle.putSerializable(StringDecoder.decodeString("")
                        .intern(),
                     new FeedbackCmdMessage(taskId, actionId, result, timestamp, 10006));
                  manager.sendMessage(callbackBundle);
                  broadcastTimestamp = timestamp;
               }
            }

            Intent intent = AppCallbackSender.createBroadcastIntent();
            Bundle extras = new Bundle();
            extras.putInt(actionKey, 10006);
            extras.putString(appIdKey, appId);
            extras.putString(taskIdKey, taskId);
            extras.putString(actionIdKey, actionId);
            extras.putString(resultKey, result);
            extras.putLong(timestampKey, broadcastTimestamp);
            intent.putExtras(extras);
            // The broadcast goes out whether or not the app id matched, so a matching app receives
            // both the callback and the broadcast.
            PushConfig.appContext.sendBroadcast(intent);
         } catch (Exception e) {
            ;
         }

         // Reached after the feedback path completes or after an exception, so the handler reports
         // handled in both cases.
         return true;
      }

      boolean handled = true;
      return handled;
   }
}
