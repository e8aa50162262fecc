/*
 * Picks the handler for an incoming push message by its command number.
 */
package com.vivo.push.d;

import com.vivo.push.PushMessage;
import com.vivo.push.click.BaseNotifyHandler;

/** The handlers of the two message commands: 3 pass-through, 4 notification. */
public final class MessageHandlerFactory {
    private MessageHandlerFactory() {
    }

    public static BaseNotifyHandler create(PushMessage message) {
        switch (message.getCommand()) {
            case 3:
                return new PassThroughMessageHandler(message);
            case 4:
                return new NotifyMessageHandler(message);
            default:
                // Any other command gives null, so callers must check the result before using it.
                return null;
        }
    }
}
