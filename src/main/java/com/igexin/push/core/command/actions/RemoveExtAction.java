/*
 * Implements an action that removes a set of extension ids through GtcManager.removeExt and then
 * chains to the follow-up action id. parseAction expects the id list as a JSON array encoded
 * inside a string value and converts it to an int array. It returns null when the key is absent,
 * the array is empty, or any element or key fails to parse.
 */
package com.igexin.push.core.command.actions;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.api.GtcManager;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.ExtActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoveExtAction implements PushMessageInterface {
   private static final String EMPTY = "";

   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      if (taskBean != null && actionBean != null) {
         ExtActionBean bean = (ExtActionBean)actionBean;
         // Only a non-empty id array reaches removeExt.
         if (bean.extIds != null && bean.extIds.length > 0) {
            Arrays.toString(bean.extIds);
            GtcManager manager = GtcManager.getInstance();
            int[] extIds = bean.extIds;
            manager.removeExt(StringDecoder.decodeString("").intern(), extIds);
         }
      }

      // A non-empty follow-up id is chained after the removal step, with the same task and message
      // ids.
      if (!"".equals(actionBean.getDoActionId())) {
         PushCommandHandler.getInstance();
         PushCommandHandler.runAction(taskBean.getTaskId(), taskBean.getMessageId(), actionBean.getDoActionId());
      }

      return true;
   }

   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      String key = StringDecoder.decodeString("").intern();
      if (json.has(key)) {
         try {
            // The value is read as a string and then parsed again as a JSONArray, so ids arrive as
            // text such as "[3,7]", which yields extIds {3, 7}.
            String text = json.getString(key);
            JSONArray array = new JSONArray(text);
            // An empty array returns null instead of a bean with no ids.
            if (array.length() > 0) {
               int[] extIds = new int[array.length()];

               for (int index = 0; index < array.length(); index++) {
                  // getInt throws for a non-numeric element, and the catch below turns that into a
                  // null result.
                  extIds[index] = array.getInt(index);
               }

               ExtActionBean bean = new ExtActionBean();
               bean.setType(StringDecoder.decodeString("").intern());
               bean.extIds = extIds;
               bean.setActionId(json.getString(StringDecoder.decodeString("").intern()));
               bean.setDoActionId(json.getString(StringDecoder.decodeString("").intern()));
               return bean;
            }
         } catch (Exception e) {
         }
      }
      return null;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return ActionPrepareState.success;
   }
}
