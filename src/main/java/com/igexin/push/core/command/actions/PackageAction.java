/*
 * Implements a conditional branch action keyed on whether a package is installed. parseAction
 * reads a package name from a nested condition object, plus optional follow-up action ids for the
 * installed and not-installed cases. executeAction asks the Android PackageManager whether that
 * package exists and runs the matching follow-up through PushCommandHandler.runAction. A bean is
 * built only when the action id, the condition with its package key, and at least one of the two
 * follow-up keys are present; otherwise parseAction returns null.
 */
package com.igexin.push.core.command.actions;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.PackageActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONObject;

public final class PackageAction implements PushMessageInterface {
   /**
    * Returns true only when getPackageInfo returns a non-null result. PackageManager throws
    * NameNotFoundException for an unknown package; that exception is swallowed and the result
    * stays false.
    */
   private static boolean isInstalled(String packageName) {
      boolean installed = false;

      try {
         if (PushConfig.appContext.getPackageManager()
               .getPackageInfo(packageName, 0)
            != null) {
            installed = true;
         }
      } catch (Exception e) {
      }
      return installed;
   }

   @Override
   public final BaseActionBean parseAction(JSONObject json) {
      String packageKey = StringDecoder.decodeString("").intern();
      String conditionKey = StringDecoder.decodeString("").intern();
      String actionIdKey = StringDecoder.decodeString("").intern();
      String installedKey = StringDecoder.decodeString("").intern();

      PackageActionBean bean;
      boolean hasInstalled;
      try {
         if (!json.has(StringDecoder.decodeString("").intern()) || !json.has(actionIdKey)) {
            return null;
         }

         bean = new PackageActionBean();
         // The type is set from a fixed decoded constant, not read from the JSON as DelayAction
         // and DisableAction do.
         bean.setType(StringDecoder.decodeString("").intern());
         bean.setActionId(json.getString(actionIdKey));
         if (!json.has(conditionKey)) {
            return null;
         }

         JSONObject condition = json.getJSONObject(conditionKey);
         if (!condition.has(packageKey)) {
            return null;
         }

         bean.packageName = condition.getString(packageKey);
         // The presence of the installed-branch key is recorded here so the second try block can
         // test it together with the uninstalled-branch key.
         hasInstalled = json.has(installedKey);
      } catch (Exception e) {
         return null;
      }

      String uninstalledKey = StringDecoder.decodeString("").intern();
      try {
         // At least one branch key must exist. For example, JSON with only the installed key
         // yields a bean whose uninstalledAction stays unset.
         if (hasInstalled || json.has(uninstalledKey)) {
            if (json.has(installedKey)) {
               bean.installedAction = json.getString(installedKey);
            }

            if (json.has(uninstalledKey)) {
               bean.uninstalledAction = json.getString(uninstalledKey);
            }
            return bean;
         }
      } catch (Exception e) {
      }

      return null;
   }

   @Override
   public final boolean executeAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      PackageActionBean bean = (PackageActionBean)actionBean;
      String taskId = taskBean.getTaskId();
      String messageId = taskBean.getMessageId();
      String nextActionId;
      // Follow-up action depends on whether the package is present on the device
      if (isInstalled(bean.packageName)) {
         // An unset or empty follow-up for the branch taken ends the action with success and
         // chains nothing.
         if (bean.installedAction == null || bean.installedAction.equals("")) {
            return true;
         }

         PushCommandHandler.getInstance();
         nextActionId = bean.installedAction;
      } else {
         if (bean.uninstalledAction == null || bean.uninstalledAction.equals("")) {
            return true;
         }

         PushCommandHandler.getInstance();
         nextActionId = bean.uninstalledAction;
      }

      // Both branches converge here and pass the original task and message ids, so the chained
      // action runs under the same task.
      PushCommandHandler.runAction(taskId, messageId, nextActionId);
      return true;
   }

   @Override
   public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean taskBean, BaseActionBean actionBean) {
      return ActionPrepareState.success;
   }
}
