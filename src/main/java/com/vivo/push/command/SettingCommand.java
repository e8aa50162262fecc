package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

/**
 * Carries a named setting with an integer level and an on/off flag on a ValueCommand with command
 * code 7. Callers fill it through the setters before writeTo, which writes ValueCommand's fields
 * and then name, level and flag. readFrom restores them in the same order, and the getters read
 * them back.
 */
public final class SettingCommand extends ValueCommand
{
    /**
     * level starts at 0, the same value readFrom uses when the level key is absent.
     */
    private int level = 0;
    private boolean enabled = false;
    private String name;
    
    public SettingCommand()
    {
        super(7);
    }
    
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public final void setLevel(int level)
    {
        this.level = level;
    }
    
    public final void setName(String str)
    {
        this.name = str;
    }
    
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
        String name = this.name;
        commandMessage.putString(StringDecoder.decodeString("").intern(), name);
        int level = this.level;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), level);
        boolean enabled = this.enabled;
        commandMessage.putBoolean(StringDecoder.decodeString("").intern(), enabled);
    }
    
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
        this.name = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.level = commandMessage.getInt(StringDecoder.decodeString("").intern(), 0);
        this.enabled = commandMessage.getBoolean(StringDecoder.decodeString("").intern());
    }
    
    public final String getName()
    {
        return this.name;
    }
    
    public final int getLevel()
    {
        return this.level;
    }
    
    public final boolean isEnabled()
    {
        return this.enabled;
    }
    
    @Override
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
}
