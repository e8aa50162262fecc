/*
 * Handles a heartbeat packet whose code is 1. It logs the packet, forwards a log line with the
 * configured prefix through the log service connection, and sets the shared heartbeat flag in the
 * push configuration. It then asks the heartbeat timer to schedule the next beat.
 */
package com.igexin.push.core.command.startup;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.log.sink.LogServiceConnection;
import com.igexin.push.packet.HeartbeatPacket;
import com.igexin.push.config.Constants;
import com.igexin.push.timer.HeartbeatTimer;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.Task;

public final class HeartbeatPacketAction extends Task {
  private static final String PREFIX = Constants.tagPrefix + StringDecoder.decodeString("").intern();
  
  @Override
  public final boolean handle(Object message) {
    // Non-heartbeat messages, and heartbeat packets with any code other than 1, change no state,
    // yet still make handle return true.
    if (message instanceof HeartbeatPacket && ((HeartbeatPacket)message).code == 1) {
      DebugLog.log(PREFIX + StringDecoder.decodeString("").intern());
      LogServiceConnection.getInstance().forward(new StringBuilder(StringDecoder.decodeString("").intern()).append(PushConfig.logPrefix).toString());
      PushConfig.heartbeatEnabled = true;
      HeartbeatTimer.getInstance().scheduleNext();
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
