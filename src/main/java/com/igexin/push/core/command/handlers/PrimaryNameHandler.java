/*
 * Handles a command that, when its type field matches a fixed decoded value, saves a name string
 * through SettingsStore.savePrimaryName. If PushConfig.cid already holds a client id, it then
 * calls PushCommandHandler.refresh. Errors are swallowed and the handler always returns true.
 */
package com.igexin.push.core.command.handlers;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;

import org.json.JSONObject;

public final class PrimaryNameHandler extends BaseHandler {
   private static final String EMPTY = "";

   @Override
   public final boolean handle(Object source, JSONObject json) {
      String key = StringDecoder.decodeString("").intern();
      boolean flag = true;
      try {
         if (json.has(key)) {
            if (json.getString(key)
               .equals(StringDecoder.decodeString("")
                  .intern())) {
               // The name is saved before the refresh, so the refresh runs after the store holds
               // the new value.
               SettingsStore.getInstance()
                  .savePrimaryName(json.getString(StringDecoder.decodeString("")
                     .intern()));
               // Without a client id the name is only saved and no refresh is requested.
               if (PushConfig.cid != null) {
                  PushCommandHandler.getInstance()
                     .refresh();
               }
               String currentClientId = PushConfig.cid;
            }
         }
      } catch (Exception e) {

      }
      return flag;
   }
}
