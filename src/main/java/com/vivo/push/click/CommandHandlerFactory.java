package com.vivo.push.click;

import com.vivo.push.ContextHandler;
import com.vivo.push.PushMessage;
import com.vivo.push.d.MessageHandlerFactory;

/** Maps a command id to the handler that runs it. */
public final class CommandHandlerFactory {
    private CommandHandlerFactory() {
    }

    /** The handler of a command the push service sent; null when the id has none. */
    public static ContextHandler create(PushMessage message) {
        switch (message.getCommand()) {
            case 3:
            case 4:
                return MessageHandlerFactory.create(message);
            case 5:
                return new ClickActionHandler(message);
            case 12:
                return new ComponentToggler(message);
            case 20:
                return new RevokeNotifyHandler(message);
            case 2016:
                return new StatusCommand(message);
            case PushMessage.TOPIC_RESULT:
                return new SubscriptionHandler(message);
            case PushMessage.TAG_RESULT:
                return new TagSyncCommand(message);
            case PushMessage.CLEAR_CACHE:
                return new ClearAliasCommand(message);
            default:
                return null;
        }
    }

    /** The handler that sends a command of the app to the push service. */
    public static ContextHandler createSender(PushMessage message) {
        return new ClientCommandHandler(message);
    }
}
