/*
 * Keeps the silent hours in two static ints, mirrored to a private preferences file, and builds
 * and sends alias bind or unbind packets through the client session. init loads the stored hours
 * once, and only after PushConfig.setContext has run. setSilentTime updates memory first and then
 * the file when a context exists.
 */
package com.igexin.push.core;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.packet.DataPacket;

import org.json.JSONObject;

/** Settings the app's API calls change: alias bind/unbind requests to the server and the silent hours. */
public final class PushSettings {
    /**
     * init and setSilentTime use the same file name, so hours saved by one are read back by the
     * other.
     */
    private static final String PREFS = "igexin_push_settings";
    public static int silentBeginHour;
    public static int silentDuration;
    /**
     * Stays false when init runs before a context exists, so a later init call tries the load
     * again.
     */
    private static boolean loaded;

    private PushSettings() {
    }

    /** Loads the stored silent hours once. */
    public static synchronized void init() {
        if (loaded || PushConfig.context == null) {
            return;
        }
        SharedPreferences prefs = PushConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Both values default to 0 when nothing has been stored yet.
        silentBeginHour = prefs.getInt("begin", 0);
        silentDuration = prefs.getInt("duration", 0);
        loaded = true;
    }

    /** Sends the alias bind (or unbind) request as a JSON data packet. */
    public static void updateAlias(String alias, String sn, boolean unbind, boolean isSelf) {
        // This one clock reading is used for the JSON timestamp and, cut to int, for the packet
        // sequence number.
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decodeString("").intern(),
                unbind ? StringDecoder.decodeString("").intern() : StringDecoder.decodeString("").intern());
            json.put(StringDecoder.decodeString("").intern(), String.valueOf(now));
            json.put(StringDecoder.decodeString("").intern(), PushConfig.cid);
            json.put(StringDecoder.decodeString("").intern(), PushConfig.appId);
            json.put(StringDecoder.decodeString("").intern(), alias);
            json.put(StringDecoder.decodeString("").intern(), sn);
            // Only an unbind request carries the isSelf flag.
            if (unbind) {
                json.put(StringDecoder.decodeString("").intern(), isSelf);
            }
        } catch (Exception ignored) {
            // a partly built request is still sent
        }
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        // The cast keeps only the low 32 bits of the millisecond time, so the sequence number can
        // be negative.
        packet.seqNo = (int) now;
        packet.text = StringDecoder.decodeString("").intern();
        packet.payload = json.toString();
        packet.tag = PushConfig.cid;
        ClientSession.Holder.getInstance().stateManager
            .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, packet, false);
        DebugLog.log(StringDecoder.decodeString("").intern() + json);
    }

    /**
     * No range check: both values are kept and stored exactly as given. Memory is updated even
     * without a context, but then nothing is persisted.
     */
    public static void setSilentTime(int beginHour, int duration) {
        silentBeginHour = beginHour;
        silentDuration = duration;
        if (PushConfig.context != null) {
            PushConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("begin", beginHour).putInt("duration", duration).apply();
        }
    }
}
