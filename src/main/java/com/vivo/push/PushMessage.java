package com.vivo.push;

import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.command.AckCommand;
import com.vivo.push.command.AliasCommand;
import com.vivo.push.command.ClientIdCommand;
import com.vivo.push.command.ClientStateCommand;
import com.vivo.push.command.EmptyCommand;
import com.vivo.push.command.FlagCommand;
import com.vivo.push.command.HeartbeatCommand;
import com.vivo.push.command.LimitCommand;
import com.vivo.push.command.LongIdCommand;
import com.vivo.push.command.MapCommand;
import com.vivo.push.command.NotificationCommand;
import com.vivo.push.command.NotificationItemCommand;
import com.vivo.push.command.PassThroughCommand;
import com.vivo.push.command.SettingCommand;
import com.vivo.push.command.StringListCommand;
import com.vivo.push.command.SwitchCommand;
import com.vivo.push.command.TopicListCommand;
import com.vivo.push.command.UnvarnishedMessageCommand;
import com.vivo.push.command.ValueCommand;

/**
 * A command exchanged with the push service: its id, the sending app's package and the fields each
 * subclass writes to and reads from a {@link CommandMessage}.
 */
public abstract class PushMessage {
    /** Ids of the incoming results and orders whose command id no file of the tree shows. */
    public static final int TOPIC_RESULT = 17;
    public static final int TAG_RESULT = 18;
    public static final int CLEAR_CACHE = 19;

    private final int command;
    private String packageName;

    public PushMessage(int command) {
        this.command = command;
    }

    protected abstract void writeTo(CommandMessage commandMessage);

    protected abstract void readFrom(CommandMessage commandMessage);

    public boolean isSpecialCommand() {
        return false;
    }

    public boolean isNewClient() {
        return false;
    }

    public final int getCommand() {
        return command;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected final String getDefaultPackageName() {
        return packageName;
    }

    /** Writes the command's own fields, then the package name and the command id (last, so that the id is always read back). */
    public final void setCommandMessage(CommandMessage commandMessage) {
        writeTo(commandMessage);
        commandMessage.putString(StringDecoder.decodeString("").intern(), packageName);
        commandMessage.putInt(StringDecoder.decodeString("").intern(), command);
    }

    public final void writeCommandExtras(Intent intent) {
        CommandMessage commandMessage = new CommandMessage(packageName, intent.getPackage(), new Bundle());
        setCommandMessage(commandMessage);
        intent.putExtras(commandMessage.getData());
    }

    public final void writeMessageExtras(Intent intent) {
        writeCommandExtras(intent);
    }

    /** The reverse of {@link #setCommandMessage}: the command named by the id in the data, read back; null when unknown. */
    public static PushMessage fromBundle(Bundle data) {
        if (data == null) {
            return null;
        }
        CommandMessage commandMessage = new CommandMessage(null, null, data);
        PushMessage message = create(commandOf(data));
        if (message != null) {
            try {
                message.readFrom(commandMessage);
            } catch (RuntimeException e) {
                // extras of another shape than the command's: not a message of the push service
                return null;
            }
            message.setPackageName(commandMessage.getString(StringDecoder.decodeString("").intern()));
        }
        return message;
    }

    /** The command id written in the data; -1 when there is none. */
    public static int commandOf(Bundle data) {
        return data == null ? -1 : data.getInt(StringDecoder.decodeString("").intern(), -1);
    }

    /** An empty command of the given id, as the push service sends it to the app. */
    public static PushMessage create(int command) {
        switch (command) {
            case 0:
                return new EmptyCommand();
            case 3:
                return new UnvarnishedMessageCommand();
            case 4:
                return new NotificationCommand();
            case 5:
                return new NotificationItemCommand();
            case 6:
                return new ClientStateCommand();
            case 7:
                return new SettingCommand();
            case 8:
                return new TopicListCommand();
            case 9:
                return new PassThroughCommand();
            case 12:
                return new SwitchCommand();
            case TOPIC_RESULT:
            case TAG_RESULT:
                return new StringListCommand(command);
            case CLEAR_CACHE:
                return new ValueCommand(command);
            case 20:
                return new LongIdCommand();
            case 101:
                return new AckCommand();
            case 2001:
                return new HeartbeatCommand();
            case 2008:
                return new AliasCommand();
            case 2011:
                return new FlagCommand();
            case 2012:
                return new MapCommand();
            case 2013:
                return new ClientIdCommand();
            case 2016:
                return new LimitCommand();
            default:
                return null;
        }
    }
}
