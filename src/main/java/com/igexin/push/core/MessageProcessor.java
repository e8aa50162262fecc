package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.actions.ClearNotificationAction;
import com.igexin.push.core.actions.StartActivityAction;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.command.actions.DelayAction;
import com.igexin.push.core.command.actions.DisableAction;
import com.igexin.push.core.command.actions.PackageAction;
import com.igexin.push.core.command.actions.PlainAction;
import com.igexin.push.core.command.actions.RemoveExtAction;
import com.igexin.push.core.command.actions.RemoveTaskAction;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push-message engine: parses a message into a PushTaskBean whose actions come from the action type registry,
 * keeps it in PushConfig.taskMap and runs its action chain; messages are held while push is paused or the screen is off.
 */
public final class MessageProcessor {
    private static final MessageProcessor INSTANCE = new MessageProcessor();

    /** Action type name -> implementation (the 8 action classes). */
    private final Map<String, PushMessageInterface> registry = new LinkedHashMap<>();
    /** Which implementation parsed each action bean; a bean that no task holds any more drops out. */
    private final Map<BaseActionBean, PushMessageInterface> parsedBy = Collections.synchronizedMap(new WeakHashMap<>());
    /** Messages received while not ready. */
    private final List<JSONObject> held = new CopyOnWriteArrayList<>();

    private MessageProcessor() {
        register(StringDecoder.decodeString("").intern(), new StartActivityAction());
        register(StringDecoder.decodeString("").intern(), new ClearNotificationAction());
        register(StringDecoder.decodeString("").intern(), new PackageAction());
        register(StringDecoder.decodeString("").intern(), new DelayAction());
        register(StringDecoder.decodeString("").intern(), new DisableAction());
        register(StringDecoder.decodeString("").intern(), new RemoveExtAction());
        register(StringDecoder.decodeString("").intern(), new RemoveTaskAction());
        register(StringDecoder.decodeString("").intern(), new PlainAction());
    }

    public static MessageProcessor getInstance() {
        return INSTANCE;
    }

    public void register(String type, PushMessageInterface action) {
        registry.put(type, action);
    }

    /** Held messages can run: push is not paused. */
    public static boolean isReady() {
        return !INSTANCE.held.isEmpty() && !isPaused();
    }

    static boolean isPaused() {
        return SettingsStore.getInstance().paused && System.currentTimeMillis() < PushConfig.pauseEndTime;
    }

    private static boolean screenOff() {
        Context context = PushConfig.context;
        if (PushConfig.deviceState != 0 || context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }

    /** The message is for this app and names its task. */
    public boolean checkParams(String receiver, String taskId, String messageId) {
        return !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId)
            && (receiver == null || receiver.equals(PushConfig.appId));
    }

    /** Parses the message's action chain into the task; false when an action is unknown or malformed. */
    public boolean checkTask(JSONObject json, PushTaskBean task) {
        JSONArray chain = json.optJSONArray(StringDecoder.decodeString("").intern());
        if (chain == null || chain.length() == 0) {
            return false;
        }
        String typeKey = StringDecoder.decodeString("").intern();
        for (int i = 0; i < chain.length(); i++) {
            JSONObject actionJson = chain.optJSONObject(i);
            if (actionJson == null) {
                return false;
            }
            PushMessageInterface impl = registry.get(actionJson.optString(typeKey));
            BaseActionBean bean = impl == null ? null : impl.parseAction(actionJson);
            if (bean == null || bean.getActionId() == null) {
                return false;
            }
            parsedBy.put(bean, impl);
            task.getActions().put(bean.getActionId(), bean);
        }
        return true;
    }

    /** A push message from the server (or from an SDK message intent). */
    public void process(JSONObject json, byte[] payload) {
        if (isPaused() || screenOff()) {
            held.add(json);
            return;
        }
        String taskId = json.optString(StringDecoder.decodeString("").intern());
        String messageId = json.optString(StringDecoder.decodeString("").intern());
        String appId = json.optString(StringDecoder.decodeString("").intern(), null);
        if (!checkParams(appId, taskId, messageId)) {
            DebugLog.log(StringDecoder.decodeString("").intern() + json);
            return;
        }
        String key = PushCommandHandler.joinKey(taskId, messageId);
        if (PushConfig.taskMap.containsKey(key)) {
            return;
        }
        PushTaskBean task = new PushTaskBean();
        task.setTaskId(taskId);
        task.setMessageId(messageId);
        task.setAppid(appId == null ? PushConfig.appId : appId);
        if (!checkTask(json, task)) {
            return;
        }
        PushConfig.taskMap.put(key, task);
        String first = task.getActions().keySet().iterator().next();
        runAction(taskId, messageId, first);
    }

    /** Runs one action of a stored task; the action itself runs the next one. */
    public void runAction(String taskId, String messageId, String actionId) {
        PushTaskBean task = PushConfig.taskMap.get(PushCommandHandler.joinKey(taskId, messageId));
        if (task == null || task.isStop()) {
            return;
        }
        BaseActionBean action = task.getBaseAction(actionId);
        PushMessageInterface impl = action == null ? null : parsedBy.get(action);
        if (impl == null) {
            return;
        }
        if (impl.prepareExecuteAction(task, action) != PushMessageInterface.ActionPrepareState.success) {
            return;
        }
        try {
            task.setCurrentActionid(Integer.parseInt(actionId));
        } catch (NumberFormatException ignored) {
            // ids that are not numbers keep the current id
        }
        impl.executeAction(task, action);
    }

    /** An SDK message intent: its extra holds a message JSON. */
    public void handleIntent(Intent intent) {
        String text = intent.getStringExtra(StringDecoder.decodeString("").intern());
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            process(new JSONObject(text), null);
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e);
        }
    }

    /** Runs the messages held while not ready. */
    public void processPending() {
        for (JSONObject json : held) {
            held.remove(json);
            process(json, null);
        }
    }
}
