/*
 * Defines a push message with command code 0 that carries nothing on the wire: writeTo and
 * readFrom are empty, and toString returns a fixed decoded label. The constructor is protected,
 * and isEnabled reports the enabled field, which starts false.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public final class StatusCommand extends PushMessage
{
    private boolean enabled;

    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }

    protected StatusCommand()
    {
        super(0);
    }
}
