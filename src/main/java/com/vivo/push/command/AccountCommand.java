/*
 * Carries account fields (app key, token, registration id, topic) on an app-scoped push command
 * whose code is 2006 or 2007, chosen by the bind flag. writeTo lets AppCommand write the shared
 * fields first, then adds its four strings and a fixed long. readFrom restores the base fields and
 * then the four strings. clearToken and clearRegId null one field each, so a later writeTo passes
 * null for that key.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class AccountCommand extends AppCommand
{
    private String appKey;
    private boolean enabled = false;
    private String regId;
    private String token;
    private String topic;
    
    public AccountCommand(boolean bind, String packageName)
    {
        // true selects 2006 and false selects 2007; the code goes to AppCommand together with the
        // package name.
        super(bind ? 2006 : 2007, packageName);
    }
    
    @Override
    public final void writeTo(CommandMessage message)
    {
        // The superclass fields are handled before this class's own keys, and readFrom follows the
        // same order by calling super first.
        super.writeTo(message);
        String appKey = this.appKey;
        message.putString(StringDecoder.decodeString("").intern(), appKey);
        // A constant 323 is written here rather than any field of this object.
        message.putLong(StringDecoder.decodeString("").intern(), 323L);
        String token = this.token;
        message.putString(StringDecoder.decodeString("").intern(), token);
        String regId = this.regId;
        message.putString(StringDecoder.decodeString("").intern(), regId);
        String topic = this.topic;
        message.putString(StringDecoder.decodeString("").intern(), topic);
    }
    
    public final void clearToken()
    {
        this.token = null;
    }
    
    @Override
    public final void readFrom(CommandMessage message)
    {
        super.readFrom(message);
        this.appKey = message.getString(StringDecoder.decodeString("").intern());
        this.token = message.getString(StringDecoder.decodeString("").intern());
        this.regId = message.getString(StringDecoder.decodeString("").intern());
        this.topic = message.getString(StringDecoder.decodeString("").intern());
    }
    
    public final void clearRegId()
    {
        this.regId = null;
    }
    
    @Override
    public final String toString()
    {
        // The result is a decoded label followed by the number from getCommand.
        StringBuilder builder = new StringBuilder(StringDecoder.decodeString("").intern());
        builder.append(getCommand());
        return builder.toString();
    }
}
