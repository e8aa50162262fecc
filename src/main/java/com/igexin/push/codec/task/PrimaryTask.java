package com.igexin.push.codec.task;

import com.igexin.push.state.PushStateManager;
import com.igexin.push.task.PushTask;

/** (Re)starts the push connection: connects when no socket and no attempt is open. */
public final class PrimaryTask extends PushTask {

    @Override
    public void execute() {
        PushStateManager.reset(false);
    }
}
