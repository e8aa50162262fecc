/*
 * Drives the push connection lifecycle from flags held in PushConfig static fields. Network events
 * enter through checkNetworkChanged, and permission checks enter through checkAndReconnect and
 * disconnect. These calls flip the online flag through updateConnectionState, which either starts
 * a connection or resets it; both paths end in reset, which sends a tick message to
 * ConnectionManager. Reconnect timing comes from the client module's retry policy and is scheduled
 * on ConnectionTimer. sendMessage checks the login and online state before handing packets to
 * TaskExecutor, and shutdown clears and closes the channel, drops queued PacketTasks and resets.
 */
package com.igexin.push.state;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.socket.conn.ConnectionManager;
import com.igexin.socket.conn.MessageIds;
import com.igexin.socket.conn.PacketTask;
import com.igexin.log.DebugLog;
import com.igexin.log.sink.LogServiceConnection;
import com.igexin.base.core.task.Task;
import com.igexin.base.core.task.TaskQueue;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.codec.TimeoutCallback;
import com.igexin.push.codec.json.JsonCodec;
import com.igexin.push.packet.BasePacket;
import com.igexin.push.packet.EntryListPacket;
import com.igexin.push.packet.HandshakePacket;
import com.igexin.push.packet.StringsPacket;
import com.igexin.push.codec.task.PrimaryTask;
import com.igexin.push.codec.task.SecondaryTask;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.connect.Channel;
import com.igexin.push.connect.ChannelManager;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.AppCallbackSender;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.timer.ConnectionTimer;
import com.igexin.push.util.CryptoHelper;
import com.igexin.push.util.NetworkUtils;

public class PushStateManager {

  /**
   * Holds the last value applied by updateConnectionState and starts as false; sendMessage only
   * sends while it is true.
   */
  public boolean online;
  public static String logPrefix = "";

  /**
   * Same return codes as sendMessage, but without a send timeout.
   */
  private int sendWithoutTimeout(String address, BasePacket packet) {
    return sendMessage(address, packet, false);
  }

  /**
   * Any action other than PRIMARY or SECONDARY is ignored; each submit is followed by wakeUp on
   * the same executor.
   */
  public static void handleAction(int action) {
    if (action == MessageIds.PRIMARY) {
      TaskExecutor.getInstance().submit(new PrimaryTask());
      TaskExecutor.getInstance().wakeUp();
    } else if (action == MessageIds.SECONDARY) {
      TaskExecutor.getInstance().submit(new SecondaryTask());
      TaskExecutor.getInstance().wakeUp();
    }
  }

  private boolean isOnline() {
    return online;
  }

  /**
   * Null packets are dropped silently; others are handed to PushCommandHandler on the caller's
   * thread.
   */
  public static void enqueue(BasePacket packet) {
    if (null == packet) {
      return;
    }
    PushCommandHandler.getInstance().handleMessage(packet);
  }

  private static void startConnection() {
    DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    reset(true);
  }

  /**
   * With true, reconnectDelay is set to 0 before the tick message is sent; with false, the current
   * delay is kept.
   */
  public static void reset(boolean clearDelay) {
    DebugLog.log(logPrefix + StringDecoder.decodeString("").intern() + clearDelay);
    if (clearDelay) {
      PushConfig.reconnectDelay = 0;
    }
    ConnectionManager.getInstance().sendTickMessage();
  }

  private static void stopPush() {
    // The channel is cleared, then the state is set to STOPPED, and only then is the channel
    // closed.
    ChannelManager.getInstance().getChannel().clear();
    Channel channel = ChannelManager.getInstance().getChannel();
    PushServiceManager.getInstance().setState(PushServiceManager.State.STOPPED);
    channel.close();
    // Only the logged message differs between these branches.
    if (isNotReady()) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    } else {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    }
    // Drop packet tasks that are still queued
    TaskQueue<Task> taskQueue = TaskExecutor.getInstance().queue;
    // The queue may be null; when present, only pending PacketTask entries are removed.
    if (taskQueue != null) {
      taskQueue.removeByClass(PacketTask.class);
    }
    // Passing false keeps the current reconnect delay.
    reset(false);
  }

  /** Stops pushing: drops queued packets, closes the connection and resets the state. */
  public static void shutdown() {
    stopPush();
  }

  /**
   * Example: online false and networkOn true sets online to true and calls startConnection, which
   * resets with the delay cleared. If online is already true, the network is on, the client is not
   * logged in and the delay is 3000, the delay is cleared and a new one is scheduled instead.
   */
  private void updateConnectionState(boolean networkOn) {
    long currentDelay = PushConfig.reconnectDelay;
    DebugLog.log(logPrefix + StringDecoder.decodeString("").intern() + networkOn
        + StringDecoder.decodeString("").intern() + this.online
        + StringDecoder.decodeString("").intern()
        + PushConfig.reconnectDelay);
    if (this.online != networkOn) {
      this.online = networkOn;
      if (this.online) {
        DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
        startConnection();
      } else {
        DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
        reset(true);
      }
    } else if (networkOn && !PushConfig.loggedIn && PushConfig.reconnectDelay > 1500) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
      // updateHeartbeatTime replaces this zero right away with the retry policy's next delay.
      PushConfig.reconnectDelay = 0;
      updateHeartbeatTime();
    }
  }

  /**
   * JsonCodec.currentIndex is always reset to -1 first. The checks run in order (service blocked,
   * crypto not loaded, reconnect enabled), and a reconnect is scheduled only when the first two do
   * not apply and reconnect is enabled.
   */
  private static void tryStartPush() {
    JsonCodec.currentIndex = -1;
    if (PushConfig.serviceBlocked) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
      LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern());
    } else if (!CryptoHelper.isLoaded()) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    } else if (PushConfig.reconnectEnabled) {
      updateHeartbeatTime();
    } else {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    }
  }

  public static void updateHeartbeatTime() {
    // The delay is stored in PushConfig before scheduling, which lets updateConnectionState later
    // compare it against 1500.
    PushConfig.reconnectDelay = ClientModule.Holder.getInstance().retryPolicy.nextDelay();
    ConnectionTimer.getInstance().scheduleDelay(PushConfig.reconnectDelay);
  }

  public static boolean isNotReady() {
    // Returns true if either the SDK or push is disabled.
    if (!PushConfig.sdkEnabled || !PushConfig.pushEnabled) {
      return true;
    }
    return false;
  }

  /**
   * Compares current connectivity with the stored PushConfig.networkAvailable. On loss it resets
   * while keeping the delay; when the network returns after being down it starts a connection.
   * When it stays up, it only refreshes the channel.
   */
  public static void checkNetworkChanged() {
    PushServiceManager.getInstance().setState(PushServiceManager.State.NETWORK_CHANGED);
    boolean isAvailable = NetworkUtils.isNetworkConnected();
    boolean wasAvailable = PushConfig.networkAvailable;
    DebugLog.log(logPrefix + StringDecoder.decodeString("").intern() + isAvailable
        + StringDecoder.decodeString("").intern() + PushConfig.networkAvailable);
    // The retry delay is reset before any branch, whichever way connectivity changed.
    ClientModule.Holder.getInstance().resetDelay();
    if (!isAvailable) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
      reset(false);
    } else if (!PushConfig.networkAvailable) {
      DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
      startConnection();
    }
    if (isAvailable) {
      ChannelManager.getInstance().refresh();
    }
    // Updated last so that both branches above compare against the previous value.
    PushConfig.networkAvailable = isAvailable;
  }

  /**
   * Returns -1 for missing arguments, -3 when the packet may not be sent before login,
   * -2 when sending failed and 0 otherwise.
   */
  public final int sendMessage(String address, BasePacket packet,
      boolean isTimeout) {
    if (address == null || packet == null) {
      return -1;
    }
    // Before login, only handshake, entry-list and strings packets may pass.
    if (!PushConfig.loggedIn && !(packet instanceof HandshakePacket)
        && !(packet instanceof EntryListPacket)
        && !(packet instanceof StringsPacket)) {
      DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern())
          .append(packet.getClass().getName()).toString());
      return -3;
    }
    // While offline nothing is sent, but 0 is still returned.
    if (isOnline()) {
      if (isTimeout) {
        // A configured sendTimeout of 0 or less falls back to 10.
        int timeout = SdkConfig.sendTimeout > 0 ? SdkConfig.sendTimeout
            : 10;
        if (TaskExecutor.getInstance().sendWithTimeout(SDKUrlConfig.getConnectAddress(),
            PushConfig.sessionId, packet, timeout,
            new TimeoutCallback()) == null) {
          return -2;
        }
      } else {
        if (TaskExecutor.getInstance().send(SDKUrlConfig.getConnectAddress(),
            PushConfig.sessionId, packet) == null) {
          return -2;
        }
      }
    }
    return 0;
  }

  public final void checkAndReconnect() {
    long now = System.currentTimeMillis();
    boolean sdkEnabled = PushConfig.sdkEnabled;
    boolean pushEnabled = PushConfig.pushEnabled;
    boolean blocked = NetworkUtils.inQuietHours(now);
    boolean allowed = NetworkUtils.canConnect();
    // All four conditions must hold, and even then only updateConnectionState(true) is called;
    // this method never takes the connection offline.
    if (sdkEnabled && pushEnabled && !blocked && allowed) {
      updateConnectionState(true);
    }
  }

  public final void disconnect() {
    // Resets the connection only if the state was online before.
    updateConnectionState(false);
    // The flag is cleared first, so onLoggedOut fires only once per login, even if disconnect is
    // called repeatedly.
    if (PushConfig.loggedIn) {
      PushConfig.loggedIn = false;
      AppCallbackSender.getInstance().onLoggedOut();
    }
    DebugLog.log(logPrefix + StringDecoder.decodeString("").intern());
    ChannelManager.getInstance().getChannel().close();
  }
}
