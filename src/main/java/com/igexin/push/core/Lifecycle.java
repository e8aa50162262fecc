package com.igexin.push.core;

import com.igexin.push.codec.ClientModule;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.packet.Attribute;
import com.igexin.push.packet.EntryListPacket;
import com.igexin.push.state.PushStateManager;

import java.util.ArrayList;

/** The connection's life cycle as the command code drives it: login packet, reconnect, disconnect. */
public final class Lifecycle {

    /** Attribute types of the login packet: the app id and the client id. */
    public static final byte ATTR_APP_ID = 1;
    public static final byte ATTR_CLIENT_ID = 4;

    private Lifecycle() {
    }

    /** The next connect starts without back-off. */
    public static void prepare() {
        ClientModule.Holder.getInstance().resetDelay();
    }

    /** Closes the connection; the back-off then connects again. */
    public static void reconnect() {
        com.igexin.socket.conn.ConnectionManager.getInstance().onClose();
    }

    public static void disconnect() {
        ClientSession.Holder.getInstance().stateManager.disconnect();
    }

    /** Connects again after the next back-off delay. */
    public static void scheduleReconnect() {
        PushStateManager.updateHeartbeatTime();
    }

    /** The login packet: session, time and this client's attributes. */
    public static EntryListPacket createEntryList() {
        EntryListPacket packet = new EntryListPacket();
        packet.time = System.currentTimeMillis();
        packet.sessionId = (int) PushConfig.sessionId;
        packet.message = "";
        packet.entries = new ArrayList<>();
        packet.entries.add(new Attribute(ATTR_APP_ID, PushConfig.appId));
        packet.entries.add(new Attribute(ATTR_CLIENT_ID, PushConfig.cid));
        return packet;
    }

    /** After the periodic check: connect if allowed and not connected. */
    public static void refresh() {
        ClientSession.Holder.getInstance().stateManager.checkAndReconnect();
    }

    /** Writes the session settings to the database. */
    public static void sync() {
        SettingsStore.getInstance().syncToDatabase();
    }
}
