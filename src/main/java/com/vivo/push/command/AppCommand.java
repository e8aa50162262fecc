/*
 * Base for commands tied to one app package, adding alias, package name, push type and an optional
 * extra string to the PushMessage command code. Subclasses call writeTo and readFrom first and
 * then handle their own keys. getPushType resolves the push type through ConfigUtil on first use
 * and caches it in pushType, which readFrom can also overwrite from a received message.
 */
package com.vivo.push.command;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;
import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.PushLogger;

public class AppCommand extends PushMessage
{
	/**
	 * -1 means not yet resolved; getPushType fills it in on demand.
	 */
	private int pushType = -1;
    private int type;
    private String packageName;
    /**
     * Stays -1 until readFrom loads it, and a missing key there yields 0.
     */
    private long timestamp = -1L;
    private String alias = null;
    private String extra;

    public AppCommand(int i, String str)
    {
        super(i);
        this.packageName = str;
    }

    // Computed once and cached; forced to 2 when extra is set
    public final int getPushType(Context context)
    {
        // Only a call that finds -1 does the lookup. Returning -1 from the empty-package path
        // leaves pushType at -1, so the next call tries again.
        if(this.pushType == -1)
        {
            String packageName = this.packageName;
            if(TextUtils.isEmpty(packageName))
            {
                String tag = StringDecoder.decodeString("").intern();
                PushLogger.log(tag,
                                 StringDecoder.decodeString("").intern());
                // When the stored package name is null or empty, getDefaultPackageName is tried;
                // if that is empty too, -1 is returned and nothing is cached.
                packageName = this.getDefaultPackageName();
                if(TextUtils.isEmpty(packageName))
                {
                	PushLogger.log(tag,
                					 StringDecoder.decodeString("").intern());
                    return -1;
                }
            }
            this.pushType = ConfigUtil.getPushType(context, packageName);
            if(!TextUtils.isEmpty(this.extra))
            {
                this.pushType = 2;
            }
        }
        return this.pushType;
    }

    @Override
    protected void writeTo(CommandMessage commandMessage)
    {
        String alias = this.alias;
        commandMessage.putString(StringDecoder.decodeString("").intern(), alias);
        String packageName = this.packageName;
        commandMessage.putString(StringDecoder.decodeString("").intern(), packageName);
        // A fixed 323 is written here, not the timestamp field.
        commandMessage.putLong(StringDecoder.decodeString("").intern(), 323L);
        // pushType is written as it stands, so -1 goes out if getPushType has not resolved it yet.
        int pushType = this.pushType;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), pushType);
        // extra is written only when it is neither null nor empty.
        if(!TextUtils.isEmpty(this.extra))
        {
            String extra = this.extra;
            commandMessage.putString(StringDecoder.decodeString("").intern(), extra);
        }
    }

    @Override
    protected void readFrom(CommandMessage commandMessage)
    {
        this.alias = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.packageName = commandMessage.getString(StringDecoder.decodeString("").intern());
        // Missing long and int keys fall back to 0, so a received command holds pushType 0 rather
        // than -1, and getPushType then returns 0 without a lookup.
        this.timestamp = commandMessage.getLong(StringDecoder.decodeString("").intern(), 0L);
        this.pushType = commandMessage.getInt(StringDecoder.decodeString("").intern(), 0);
        this.extra = commandMessage.getString(StringDecoder.decodeString("").intern());
    }

    @Override
    public String toString()
    {
        return StringDecoder.decodeString("").intern();
    }

	public final int getType()
	{
		return this.type;
	}
	
    public final String getAlias()
	{
		return this.alias;
	}
    
    public final void setType(int i)
    {
        this.type = i;
    }

    public final void clearExtra()
    {
        this.extra = null;
    }
    
    public final void setAlias(String alias)
    {
        this.alias = alias;
    }

}
