/*
 * Builds a JSON receipt for a message action and sends it over the push connection. The
 * two-argument overload supplies a fixed result. The three-argument one puts the task's app,
 * message and task ids and the result into the JSON. Both end in feedbackMultiBrandMessageAction,
 * which adds a fixed type, the send time, the client id and the action id, wraps the JSON in a
 * DataPacket tagged with the client id and hands it to the state manager. Errors while filling the
 * JSON are swallowed, so the keys set before the failure still go out.
 */
package com.igexin.sdk.main;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.packet.DataPacket;

import org.json.JSONObject;

/** Sends the receipt of a message action (shown, clicked, ...) to the push server. */
public final class FeedbackImpl {
    /**
     * One shared instance is enough, because the class holds no state of its own.
     */
    private static final FeedbackImpl INSTANCE = new FeedbackImpl();

    public static FeedbackImpl getInstance() {
        return INSTANCE;
    }

    public void feedbackMessageAction(PushTaskBean task, String actionId) {
        // Callers that have no result of their own still send one, this fixed string.
        feedbackMessageAction(task, actionId, StringDecoder.decodeString("").intern());
    }

    public void feedbackMessageAction(PushTaskBean task, String actionId, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decodeString("").intern(), task.getAppid());
            json.put(StringDecoder.decodeString("").intern(), task.getMessageId());
            json.put(StringDecoder.decodeString("").intern(), task.getTaskId());
            json.put(StringDecoder.decodeString("").intern(), result);
        } catch (Exception ignored) {
            // a partly built receipt is still sent
        }
        feedbackMultiBrandMessageAction(json, actionId);
    }

    /** A receipt already built (e.g. kept for a maker channel's message): adds the action and sends it. */
    public void feedbackMultiBrandMessageAction(JSONObject json, String actionId) {
        long now = System.currentTimeMillis();
        try {
            json.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            json.put(StringDecoder.decodeString("").intern(), String.valueOf(now));
            json.put(StringDecoder.decodeString("").intern(), PushConfig.cid);
            json.put(StringDecoder.decodeString("").intern(), actionId);
        } catch (Exception ignored) {
            // a partly built receipt is still sent
        }
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        // The int cast keeps only the low 32 bits of the millisecond time, so the sequence number
        // can be negative. The same now value is also written into the receipt.
        packet.seqNo = (int) now;
        packet.text = StringDecoder.decodeString("").intern();
        packet.payload = json.toString();
        packet.tag = PushConfig.cid;
        // The key passed first joins a fixed prefix with the current client id.
        ClientSession.Holder.getInstance().stateManager
            .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, packet, false);
        DebugLog.log(StringDecoder.decodeString("").intern() + json);
    }
}
