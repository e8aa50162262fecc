package com.igexin.push.codec.task;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.task.PushTask;

/**
 * The connection is down: the login is gone, the state manager is offline (so the check after the back-off connects
 * again), the command handler is told, and a reconnect waits the back-off.
 */
public final class SecondaryTask extends PushTask {

    @Override
    public void execute() {
        PushConfig.loggedIn = false;
        ClientSession.Holder.getInstance().stateManager.online = false;
        TaskExecutor.getInstance().dispatch(new DisconnectEvent());
        PushStateManager.updateHeartbeatTime();
    }
}
