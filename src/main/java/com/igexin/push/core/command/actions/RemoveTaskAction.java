/*
 * Implements an action that drops the current task from the shared PushConfig.pendingTasks
 * collection. PushCommandHandler.buildTaskKey builds the key from the task and message ids; the
 * key is logged and then removed. A failure during removal is logged rather than propagated, and
 * the action still reports success. parseAction needs only the action-id key.
 */
package com.igexin.push.core.command.actions;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveTaskAction implements PushMessageInterface {
   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      PushCommandHandler.getInstance();
      // Removal matches only an entry stored under exactly the key built from this task id and
      // message id pair.
      String taskKey = PushCommandHandler.buildTaskKey(taskBean.getTaskId(), taskBean.getMessageId());
      StringBuilder message = new StringBuilder();
      message.append(StringDecoder.decodeString("")
         .intern());
      message.append(taskKey);
      DebugLog.log(message.toString());

      try {
         // An exception thrown by the removal is caught and logged below instead of reaching the
         // caller.
         PushConfig.pendingTasks.remove(taskKey);
      } catch (Exception e) {
         message = new StringBuilder();
         message.append(StringDecoder.decodeString("")
            .intern());
         message.append(e.toString());
         DebugLog.log(message.toString());
      }

      return true;
   }

   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      BaseActionBean bean;
      try {
         bean = new BaseActionBean();
         // The type comes from a fixed decoded constant rather than from the JSON.
         bean.setType(StringDecoder.decodeString("").intern());
         bean.setActionId(json.getString(StringDecoder.decodeString("").intern()));
      } catch (JSONException e) {
         return null;
      }
      return bean;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return ActionPrepareState.success;
   }
}
