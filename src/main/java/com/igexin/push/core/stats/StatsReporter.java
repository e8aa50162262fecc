/*
 * Collects three PushConfig counters into a JSONObject under decoded key names and sends its text
 * through PushCommandHandler.sendStatus. The counters are only read here, never reset.
 */
package com.igexin.push.core.stats;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.PushCommandHandler;

import org.json.JSONObject;

/** The daily statistics report: the client's counters, sent as a status message. */
public final class StatsReporter {
    private static final StatsReporter INSTANCE = new StatsReporter();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void report() {
        JSONObject stats = new JSONObject();
        try {
            // If a put throws, the later counters are skipped and the partial object is still sent
            // below.
            stats.put(StringDecoder.decodeString("").intern(), PushConfig.reconnectCount);
            stats.put(StringDecoder.decodeString("").intern(), PushConfig.feedbackCount);
            stats.put(StringDecoder.decodeString("").intern(), PushConfig.aliasCount);
        } catch (Exception ignored) {
            // counters are plain numbers
        }
        PushCommandHandler.sendStatus(stats.toString());
    }
}
