/*
 * Implements a pass-through action that only chains to its follow-up action id. parseAction
 * requires the action-id and follow-up-id keys and returns null on any JSONException.
 * executeAction forwards the task and message ids with that follow-up id to
 * PushCommandHandler.runAction.
 */
package com.igexin.push.core.command.actions;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.PlainActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlainAction implements PushMessageInterface {
   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      PlainActionBean bean;
      try {
         bean = new PlainActionBean();
         // The type is a fixed decoded constant, so only the two id keys are read from the JSON.
         bean.setType(StringDecoder.decodeString("").intern());
         bean.setActionId(json.getString(StringDecoder.decodeString("").intern()));
         bean.setDoActionId(json.getString(StringDecoder.decodeString("").intern()));
      } catch (JSONException e) {
         return null;
      }

      return bean;
   }

   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      // A null task or action bean, or a null or zero-length follow-up id, skips the chain but
      // still returns true, because TextUtils.isEmpty covers both null and zero length.
      if (taskBean != null && actionBean != null && !TextUtils.isEmpty(actionBean.getDoActionId())) {
         PushCommandHandler.getInstance();
         PushCommandHandler.runAction(taskBean.getTaskId(), taskBean.getMessageId(), actionBean.getDoActionId());
      }

      return true;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return PushMessageInterface.ActionPrepareState.success;
   }
}
