/*
 * Applies a server report packet to the shared push configuration, then answers with an entry
 * list. The answer goes through the client session's state manager. The configuration changes only
 * when the packet's time differs from the stored session time. Even when nothing changes, the
 * lifecycle is prepared and an entry list is built and sent.
 */
package com.igexin.push.core.command.startup;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.packet.EntryListPacket;
import com.igexin.push.packet.ReportPacket;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.Lifecycle;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.Task;

public final class ReportPacketAction extends Task {
  private static final String TAG = "";
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof ReportPacket) {
      ReportPacket packet = (ReportPacket)message;
      // lastReportTime is cleared on every report packet, before the time comparison.
      PushConfig.lastReportTime = 0L;
      DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(packet.time)
          .append(StringDecoder.decodeString("").intern()).append(PushConfig.sessionTime).toString());
      DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(packet.value1)
          .append(StringDecoder.decodeString("").intern()).append(packet.value2).toString());
      // The session changes only when the times differ. For example, a stored sessionTime of 100
      // and a packet time of 100 skip straight to building the entry list.
      if (packet.time != PushConfig.sessionTime) {
        PushConfig.reportPending = false;
        StringBuilder builder = new StringBuilder(StringDecoder.decodeString("").intern()).append(PushConfig.sessionTime);
        String separator = StringDecoder.decodeString("").intern();
        StringBuilder builder1 = builder.append(separator).append(packet.time);
        String suffix = StringDecoder.decodeString("").intern();
        DebugLog.log(builder1.append(suffix).toString());
        DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(PushConfig.tagValue)
            .append(separator).append(packet.value1).append(suffix).toString());
        // Both strings must be non-empty to adopt the new time, tag and token together and save
        // the store. Otherwise PushConfig.sessionTime is not assigned here, and only the store's
        // setSessionTime receives the packet time.
        if (!TextUtils.isEmpty(packet.value1) && !TextUtils.isEmpty(packet.value2)) {
          SettingsStore store = SettingsStore.getInstance();
          String tag = packet.value1;
          String token = packet.value2;
          PushConfig.sessionTime = packet.time;
          // An existing token key is kept. The packet's token is used only when none is set yet.
          if (TextUtils.isEmpty(PushConfig.tokenKey)) {
            PushConfig.tokenKey = token;
          } 
          PushConfig.tagValue = tag;
          store.save();
        } else {
          SettingsStore.getInstance().setSessionTime(packet.time);
        } 
        // retryTime is reset to 0 whenever the session time differed, whichever branch ran.
        PushConfig.retryTime = 0L;
      } 
      DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(PushConfig.sessionTime)
          .append(StringDecoder.decodeString("").intern()).append(PushConfig.tagValue)
          .append(StringDecoder.decodeString("").intern()).append(PushConfig.tokenKey).toString());
      Lifecycle.prepare();
      EntryListPacket entryListPacket = Lifecycle.createEntryList();
      // The message key is built from a string plus the entry list's session id.
      ClientSession.Holder.getInstance().stateManager.sendMessage(new StringBuilder(StringDecoder.decodeString("").intern()).append(entryListPacket.sessionId).toString(), entryListPacket, true);
    } 
    return true;
  }
  
  @Override
  public final void init() {}
  
  @Override
  public final boolean isAsync() {
    return false;
  }
  
  @Override
  public final void release() {}
}
