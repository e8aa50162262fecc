package com.igexin.push.connect.event;

import com.igexin.base.core.message.Message;

/** Event for the command handler: the push connection was closed. It holds other events until the next ack. */
public final class DisconnectEvent extends Message {

    @Override
    public void reset() {
    }

    @Override
    public int getType() {
        return 0;
    }
}
