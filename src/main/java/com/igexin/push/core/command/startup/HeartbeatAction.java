/*
 * Treats an incoming handshake packet as the server's heartbeat reply. It notifies the client
 * module's shared instance, logs the event and raises a HEARTBEAT event on the push service
 * manager. Any other message is left alone, and the task returns true in both cases.
 */
package com.igexin.push.core.command.startup;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.packet.HandshakePacket;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.command.Task;

public final class HeartbeatAction extends Task {
  private static final String NAME = "HeartbeatAction";
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof HandshakePacket) {
      ClientModule.Holder.getInstance().onHeartbeatResponse();
      DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
      PushServiceManager.getInstance().onEvent(PushServiceManager.Event.HEARTBEAT);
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
