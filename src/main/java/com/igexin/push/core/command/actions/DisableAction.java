/*
 * Implements an action that clears the pause flag in SettingsStore. When a follow-up action id is
 * given, it then chains into that action through PushCommandHandler.runAction with the same task
 * and message ids. parseAction accepts only JSON carrying both the action-id and follow-up-id keys
 * and returns a plain BaseActionBean.
 */
package com.igexin.push.core.command.actions;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DisableAction implements PushMessageInterface {
   public static final String EMPTY = "";

   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      // The flag is cleared first, so any chained action starts after the pause has been lifted.
      SettingsStore.getInstance().setPaused(false);
      // parseAction fills the follow-up id with getString, which never yields null, so an empty id
      // is the only no-follow-up case handled here.
      if (!actionBean.getDoActionId().equals("")) {
         // The returned instance is discarded and runAction is invoked statically.
         PushCommandHandler.getInstance();
         PushCommandHandler.runAction(taskBean.getTaskId(), taskBean.getMessageId(), actionBean.getDoActionId());
      }

      return true;
   }

   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      String actionIdKey = StringDecoder.decodeString("").intern();
      String doActionIdKey = StringDecoder.decodeString("").intern();

      try {
         if (json.has(doActionIdKey) && json.has(actionIdKey)) {
            BaseActionBean bean = new BaseActionBean();
            bean.setType(json.getString(StringDecoder.decodeString("").intern()));
            bean.setActionId(json.getString(actionIdKey));
            bean.setDoActionId(json.getString(doActionIdKey));
            return bean;
         }
      } catch (JSONException e) {
         ;
      }
      return null;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return ActionPrepareState.success;
   }
}
