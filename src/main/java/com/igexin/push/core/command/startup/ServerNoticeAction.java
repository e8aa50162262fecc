/*
 * Logs the code of each server notice and, only when the code is 0, calls Lifecycle.prepare() and
 * then Lifecycle.reconnect(); isAsync returns false, and init and release do nothing.
 */
package com.igexin.push.core.command.startup;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.packet.ServerNoticePacket;
import com.igexin.push.core.Lifecycle;
import com.igexin.push.core.command.Task;

/** Handles a ServerNoticePacket: code 0 resets the back-off and closes the connection, so the client connects again. */
public final class ServerNoticeAction extends Task {
  private static final String TAG = "";
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof ServerNoticePacket) {
      ServerNoticePacket packet = (ServerNoticePacket)message;
      boolean success = packet.code == 0;
      DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(packet.code).toString());
      if (success) {
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        Lifecycle.prepare();
        Lifecycle.reconnect();
      } 
    } 
    // True comes back for every message, notice or not, so the result never says whether a notice
    // was acted on.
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
