/*
 * Turns each flagged RequestPacket with a String payload into a JSONObject and lets every
 * registered BaseHandler see it. It passes the object to MessageProcessor only when its action
 * field matches one decoded name, with a byte[] attachment alongside when there is one.
 */
package com.igexin.push.core.command.task;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.MessageProcessor;
import com.igexin.push.core.command.Task;
import com.igexin.push.core.command.handlers.BaseHandler;
import com.igexin.push.core.command.handlers.BindHandler;
import com.igexin.push.core.command.handlers.FeedbackHandler;
import com.igexin.push.core.command.handlers.PrimaryNameHandler;
import com.igexin.push.core.command.handlers.UnbindHandler;
import com.igexin.push.packet.RequestPacket;

import org.json.JSONObject;

/**
 * Handler of the server's data packet (RequestPacket, type 26): its JSON payload is a server command, handed to the
 * BaseHandlers (each acts only on its own action name), or a push message, handed to MessageProcessor.
 */
public final class ReportTask extends Task {
    /**
     * Each new ReportTask calls BaseHandler.register again with fresh instances of the four
     * handlers.
     */
    public ReportTask() {
        BaseHandler.register(new BindHandler());
        BaseHandler.register(new UnbindHandler());
        BaseHandler.register(new FeedbackHandler());
        BaseHandler.register(new PrimaryNameHandler());
    }

    @Override
    public boolean onEvent(Object message) {
        if (!(message instanceof RequestPacket)) {
            return false;
        }
        RequestPacket packet = (RequestPacket) message;
        // Packets without flag 128 or without a String payload are accepted (true) but not parsed.
        if (!packet.isFlag128() || !(packet.payload instanceof String)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject((String) packet.payload);
            // optString gives an empty string for a missing field, so action is never null and the
            // equals below cannot throw.
            String action = json.optString(StringDecoder.decodeString("").intern());
            for (BaseHandler handler : BaseHandler.all()) {
                handler.handle(packet, json);
            }
            if (action.equals(StringDecoder.decodeString("").intern())) {
                MessageProcessor.getInstance().process(json, packet.attachment instanceof byte[] ? (byte[]) packet.attachment : null);
            }
        } catch (Exception e) {
            // Bad JSON or a throwing handler ends up here. The error is logged, later handlers and
            // the MessageProcessor step are skipped, and true is still returned.
            DebugLog.log(StringDecoder.decodeString("").intern() + e);
        }
        return true;
    }
}
