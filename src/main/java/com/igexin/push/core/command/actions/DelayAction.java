/*
 * Implements a push action that pauses the client for a given number of seconds. parseAction
 * builds a DelayActionBean from a JSON action only when the action-id, follow-up-id and delay keys
 * are all present. executeAction turns the relative delay into an absolute end time. It sets the
 * pause flag in the shared SettingsStore, writes the end time to the static
 * PushConfig.pauseEndTime, and hands persistence to a background task.
 */
package com.igexin.push.core.command.actions;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.data.DelayActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelayAction implements PushMessageInterface {
   public static final String EMPTY = "";

   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      long now = System.currentTimeMillis();
      // Seconds become milliseconds: a delay of 30 gives 30000, so the end time is now plus 30
      // seconds.
      long delayMillis = 1000L * ((DelayActionBean)actionBean).delaySeconds;
      SettingsStore.getInstance().setPaused(true);
      final SettingsStore store = SettingsStore.getInstance();
      // Only reschedule when the end time actually changes
      if (PushConfig.pauseEndTime != now + delayMillis) {
         // The new end time is stored before the save task is submitted, so the task is created
         // after PushConfig already holds the value.
         PushConfig.pauseEndTime = now + delayMillis;
         // Persistence runs on the shared TaskExecutor rather than the calling thread, and the
         // task receives the store instance fetched above.
         TaskExecutor.getInstance().submit(new SettingsStore.SavePauseEndTimeTask(store), false, true);
      }

      return true;
   }

   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      String actionIdKey = StringDecoder.decodeString("").intern();
      String doActionIdKey = StringDecoder.decodeString("").intern();
      String delayKey = StringDecoder.decodeString("").intern();

      try {
         if (json.has(doActionIdKey) && json.has(actionIdKey) && json.has(delayKey)) {
            DelayActionBean bean = new DelayActionBean();
            bean.setType(json.getString(StringDecoder.decodeString("").intern()));
            bean.setActionId(json.getString(actionIdKey));
            bean.setDoActionId(json.getString(doActionIdKey));
            if (json.has(delayKey)) {
               // The delay arrives as a JSON string and is parsed to a long, so "30" becomes 30
               // seconds.
               bean.delaySeconds = Long.valueOf(json.getString(delayKey));
            }

            return bean;
         }
         return null;
      } catch (JSONException e) {
         // A JSON read failure falls through to the null return below, so the caller never gets a
         // partly filled bean.
         ;
      }
      return null;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return ActionPrepareState.success;
   }
}
