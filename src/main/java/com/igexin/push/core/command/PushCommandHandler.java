/*
 * Routes push-service commands, connection events and incoming packets to the code that acts on
 * them, and sends the client's own data packets over the shared session. Commands arrive as
 * Bundles in dispatchCommand, where the command name picks a branch; incoming packets reach
 * handleMessage, which looks up a per-type handler in a static table filled by the singleton
 * constructor. State is shared through static PushConfig and RemoteConfig fields: the client id,
 * the online flag, daily counters and feature switches. Outgoing messages that must survive a lost
 * connection are first saved to MessageStore, which resendPendingMessages later walks. getInstance
 * must have run before handleMessage, because that is when the handler table is built.
 */
package com.igexin.push.core.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.assist.sdk.AssistPushManager;
import com.igexin.base.crypto.Hashing;
import com.igexin.log.DebugLog;
import com.igexin.log.sink.LogServiceConnection;
import com.igexin.base.core.task.TaskQueue;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.socket.conn.PacketTask;
import com.igexin.base.util.task.io.socket.ReceiveMonitor;
import com.igexin.push.config.ConfigManager;
import com.igexin.push.config.RemoteConfig;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.BasePacket;
import com.igexin.push.packet.DataPacket;
import com.igexin.push.packet.HandshakePacket;
import com.igexin.push.packet.HeartbeatPacket;
import com.igexin.push.packet.NotifyPacket;
import com.igexin.push.packet.ReportPacket;
import com.igexin.push.packet.RequestPacket;
import com.igexin.push.codec.json.JsonCodec;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.MessageIds;
import com.igexin.push.core.MessageProcessor;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.core.AppCallbackSender;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.PushSettings;
import com.igexin.push.core.cache.MessageStore;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.handler.BootTask;
import com.igexin.push.core.command.handler.CleanupTask;
import com.igexin.push.core.startup.InitTask;
import com.igexin.push.core.command.handler.ResetTask;
import com.igexin.push.core.command.startup.ServerNoticeAction;
import com.igexin.push.core.command.startup.HeartbeatAction;
import com.igexin.push.core.command.startup.HeartbeatPacketAction;
import com.igexin.push.core.command.startup.ReportPacketAction;
import com.igexin.push.packet.ServerNoticePacket;
import com.igexin.push.core.command.handler.SyncTask;
import com.igexin.push.core.command.task.ReportTask;
import com.igexin.push.core.data.ClientInfo;
import com.igexin.push.core.data.MessageRecord;
import com.igexin.push.core.filestore.FileKeyValueStore;
import com.igexin.push.dispatch.CommandListener;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.connect.ChannelManager;
import com.igexin.push.connect.Channel;
import com.igexin.push.schedule.AlarmTimer;
import com.igexin.push.task.PushTask;
import com.igexin.push.timer.ConnectionTimer;
import com.igexin.push.timer.HeartbeatTimer;
import com.igexin.push.util.AppChecks;
import com.igexin.push.util.DeviceInfo;
import com.igexin.push.util.FileHelper;
import com.igexin.push.util.NetworkUtils;
import com.igexin.push.util.NotifyHelper;
import com.igexin.sdk.main.FeedbackImpl;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCommandHandler extends Task implements CommandListener {
    private static final String EMPTY = "";

    /**
     * Packet-type-to-handler table read by handleMessage; it is static but only filled when the
     * constructor runs, so lookups before getInstance has been called would see null.
     */
    private static SparseArray<Task> handlers;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile PushCommandHandler instance;

    /**
     * Private so that only getInstance builds it; it replaces the handler table, so building a
     * second instance would swap in fresh handler objects.
     */
    private PushCommandHandler() {
        handlers = new SparseArray<>();
        handlers.put(0, new ResetTask());
        handlers.put(5, new InitTask());
        handlers.put(37, new SyncTask());
        handlers.put(9, new ReportPacketAction());
        handlers.put(20, new BootTask());
        handlers.put(26, new ReportTask());
        handlers.put(97, new CleanupTask());
        handlers.put(HandshakePacket.TYPE, new HeartbeatAction());
        handlers.put(HeartbeatPacket.TYPE, new HeartbeatPacketAction());
        handlers.put(ServerNoticePacket.TYPE, new ServerNoticeAction());
    }

    /**
     * Asks the service manager which service class this app has configured; handleStartIntent and
     * uploadDeviceInfo compare its name against the default service name.
     */
    public static Class getServiceClass(Context context) {
        return PushContext.ServiceManager.getInstance().getServiceClass(context);
    }

    /**
     * Joins two parts with a fixed separator; buildTaskKey uses it to make one lookup key from a
     * task id and a message id.
     */
    public static String joinKey(String prefix, String suffix) {
        return prefix + StringDecoder.decodeString("").intern() + suffix;
    }

    /**
     * Handles the intent that starts the service: it clears the switch state, records where the
     * start came from and refreshes a marker file that reflects whether a non-default service
     * class is in use.
     */
    public static void handleStartIntent(Intent intent) {
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);

        if (intent == null) {
            return;
        }

        ClientSession.Holder.getInstance();
        // Starting the service resets the switch state to off; handleSwitchIntent is the path that
        // turns it back on.
        ClientSession.setSwitchState(false);

        String extraKey = StringDecoder.decodeString("").intern();
        // A missing extra gives an empty start source rather than null, so later readers can
        // compare it without a null check.
        PushConfig.startSource = intent.hasExtra(extraKey)
            ? intent.getStringExtra(extraKey)
            : "";
        // serviceStarted is set true only when the client is already online, after the app has
        // been told so.
        PushConfig.serviceStarted = false;
        if (PushConfig.online) {
            AppCallbackSender.getInstance().notifyOnline();
            PushConfig.serviceStarted = true;
        }

        // The marker file is touched only when the app passes its check and a marker path has been
        // configured.
        if (AppChecks.isAllowed(PushConfig.context) && PushConfig.markerFilePath != null) {
            PushContext pushContext = PushContext.ServiceManager.getInstance();
            Context context = PushConfig.context;
            Class<?> clazz = pushContext.getServiceClass(context);
            String serviceName = clazz.getName();
            // For a custom service class, the hashed class name is written to the marker file,
            // overwriting it because the append flag is false. For the default class the file is
            // deleted instead, so the file's presence tells whether a custom service is in use.
            if (!MessageIds.DEFAULT_SERVICE_NAME.equals(serviceName)) {
                byte[] bytes = serviceName.getBytes();
                byte[] hashBytes = Hashing.encode(bytes);
                // A null hash result leaves any old marker file unchanged.
                if (hashBytes != null) {
                    FileHelper.writeBytes(hashBytes, PushConfig.markerFilePath, false);
                }
            } else {
                File file = new File(PushConfig.markerFilePath);
                if (file.delete()) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.markerFilePath
                        + StringDecoder.decodeString("").intern());
                }
            }
        }
    }

    /**
     * Runs one command taken from a Bundle: the command name selects one of eleven branches, and
     * each branch reads its own extras. Unknown or empty names do nothing. The bundle must not be
     * null, because its action key is read before any check.
     */
    public static void dispatchCommand(Bundle bundle) {
        // Settings are loaded first so that the branches below see current PushConfig values such
        // as the client id and the alias counters.
        PushSettings.init();

        String actionKey = StringDecoder.decodeString("").intern();
        String command = bundle.getString(actionKey);
        String commandText = String.valueOf(command);
        DebugLog.log(StringDecoder.decodeString("").intern().concat(commandText));

        // An empty or missing command skips everything. String.valueOf above only feeds the log,
        // where it turns a null command into printable text.
        if (!TextUtils.isEmpty(command)) {
            // Map the command name to a branch index
            int index = -1;
            // Switching on hashCode first and then checking equals keeps the string match exact.
            // If another name shares a hash, equals fails, index stays -1 and the default branch
            // below does nothing.
            switch (command.hashCode()) {
                case -957964269:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 0;
                    break;
                case -908867308:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 1;
                    break;
                case -905799720:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 2;
                    break;
                case -889524838:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 3;
                    break;
                case -850755092:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 4;
                    break;
                case -344351336:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 5;
                    break;
                case 495464132:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 6;
                    break;
                case 539767084:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 7;
                    break;
                case 691453791:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 8;
                    break;
                case 999002527:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 9;
                    break;
                case 1841202202:
                    if (!command.equals(StringDecoder.decodeString("").intern())) {
                        break;
                    }
                    index = 10;
                    break;
                default:
                    break;
            }

            // Keys and codes shared by several branches, decoded once here.
            String cidKey = StringDecoder.decodeString("").intern();
            String timeKey = StringDecoder.decodeString("").intern();
            String limitErrorCode = StringDecoder.decodeString("").intern();
            String limitLogSuffix = StringDecoder.decodeString("").intern();
            String errorPrefix = StringDecoder.decodeString("").intern();
            String datePattern = StringDecoder.decodeString("").intern();
            String noClientIdCode = StringDecoder.decodeString("").intern();
            String flagKey = StringDecoder.decodeString("").intern();
            String aliasKey = StringDecoder.decodeString("").intern();
            String noClientIdLogSuffix = StringDecoder.decodeString("").intern();
            String taskIdKey = StringDecoder.decodeString("").intern();
            String snKey = StringDecoder.decodeString("").intern();

            switch (index) {
                // Alias binding. Without a client id it reports a failure at once. Otherwise it is
                // throttled to one call per second and capped at 100 per calendar day.
                case 0: {
                    String alias = bundle.getString(aliasKey);
                    String sn = bundle.getString(snKey);
                    DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    boolean empty = TextUtils.isEmpty(PushConfig.cid);
                    String logPrefix = StringDecoder.decodeString("").intern();
                    // Without a client id the server cannot link an alias, so the app receives the
                    // no-client-id code through the bind callback.
                    if (empty) {
                        LogServiceConnection.getInstance().forward(logPrefix + alias + noClientIdLogSuffix);
                        AppCallbackSender.getInstance().onBindAliasResult(sn, noClientIdCode);
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The one-second gap is measured from the last accepted alias request. A call
                    // 800 ms after that one only logs and falls through to the break, with no
                    // callback to the app.
                    if (currentTimeMillis - PushConfig.lastAliasTime > 1000L) {
                        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
                        String dateStr = sdf.format(new Date(currentTimeMillis));
                        // A new date string means a new day, so the stored date is updated and the
                        // daily counter starts again at zero.
                        if (!dateStr.equals(PushConfig.aliasDate)) {
                            SettingsStore.getInstance().saveAliasDate(dateStr);
                            SettingsStore.getInstance().saveAliasCount(0);
                        }

                        DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.aliasCount);
                        // With aliasCount at 99 the request passes and the counter is saved as
                        // 100. The next request on the same day fails this test and gets the limit
                        // error code.
                        if (PushConfig.aliasCount < 100) {
                            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                            PushConfig.lastAliasTime = currentTimeMillis;
                            SettingsStore.getInstance().saveAliasCount(PushConfig.aliasCount + 1);
                            // Unlike the unbind branch, the two flags here are fixed at false and
                            // true; the unbind branch passes true and the caller's isSelf flag.
                            PushSettings.updateAlias(alias, sn, false, true);
                            return;
                        }
                        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                        LogServiceConnection.getInstance().forward(logPrefix + alias + limitLogSuffix);
                        AppCallbackSender.getInstance().onBindAliasResult(sn, limitErrorCode);
                        return;
                    }
                    DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    break;
                }

                // Passes the integer extra to NotifyHelper.process with the flag true.
                case 1: {
                    NotifyHelper.process(bundle.getInt(StringDecoder.decodeString("").intern()), true);
                    break;
                }

                // Tag setting, which runs only while remote config enables tags and a client id
                // exists. It builds a JSON request, saves it as a type-2 MessageRecord so it can
                // be resent, and sends it.
                case 2: {
                    if (RemoteConfig.tagEnabled) {
                        String tagKey = StringDecoder.decodeString("").intern();
                        String tags = bundle.getString(tagKey);
                        String sn = bundle.getString(snKey);
                        // With no client id, the tag callback gets a failure code and nothing is
                        // stored or sent.
                        if (TextUtils.isEmpty(PushConfig.cid)) {
                            LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern() + tags + noClientIdLogSuffix);
                            AppCallbackSender.getInstance().onTagResult(sn, StringDecoder.decodeString("").intern());
                            return;
                        }
                        try {
                            long now = System.currentTimeMillis();
                            JSONObject json = new JSONObject();
                            try {
                                json.put(actionKey, StringDecoder.decodeString("").intern());
                                json.put(timeKey, String.valueOf(now));
                                json.put(cidKey, PushConfig.cid);
                                json.put(StringDecoder.decodeString("").intern(), PushConfig.appId);
                                // The tags are URL-encoded before being placed in the JSON
                                // payload; an encoding failure is swallowed by the catch, which
                                // leaves the JSON without the later fields.
                                json.put(tagKey, URLEncoder.encode(tags, StringDecoder.decodeString("").intern()));
                                json.put(snKey, sn);
                            } catch (Exception ignored) {}

                            String jsonStr = json.toString();
                            // While offline the record's send time is 0. Because 0 + 20000 is far
                            // in the past, resendPendingMessages treats such a record as due at
                            // its next pass.
                            long sendTime = PushConfig.online ? now : 0L;
                            MessageRecord record = new MessageRecord(now, jsonStr, (byte) 2, sendTime);
                            MessageStore.getInstance().save(record);
                            DataPacket packet = new DataPacket();
                            packet.flags = 128;
                            packet.text = StringDecoder.decodeString("").intern();
                            packet.payload = jsonStr;
                            // The packet goes out through the shared state manager, under a label
                            // formed from a fixed prefix and the client id.
                            ClientSession.Holder.getInstance().stateManager
                                .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, packet, false);
                            DebugLog.log(StringDecoder.decodeString("").intern());
                        } catch (Exception ignored) {}
                        return;
                    }
                    break;
                }

                // Alias unbinding, with the same client-id check, one-second throttle and shared
                // daily limit of 100 as binding. The isSelf extra is passed on to updateAlias.
                case 3: {
                    String alias = bundle.getString(aliasKey);
                    String sn = bundle.getString(snKey);
                    boolean isSelf = bundle.getBoolean(StringDecoder.decodeString("").intern());
                    DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    boolean empty = TextUtils.isEmpty(PushConfig.cid);
                    String logPrefix = StringDecoder.decodeString("").intern();
                    if (empty) {
                        LogServiceConnection.getInstance().forward(logPrefix + alias + noClientIdLogSuffix);
                        AppCallbackSender.getInstance().onUnbindAliasResult(sn, noClientIdCode);
                        return;
                    }
                    if (!isSelf || !TextUtils.isEmpty(PushConfig.cid)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // A request within one second of the last accepted alias call is only
                        // logged, and the app gets no callback.
                        if (currentTimeMillis - PushConfig.lastAliasTime > 1000L) {
                            SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
                            String dateStr = sdf.format(new Date(currentTimeMillis));
                            if (!dateStr.equals(PushConfig.aliasDate)) {
                                SettingsStore.getInstance().saveAliasDate(dateStr);
                                SettingsStore.getInstance().saveAliasCount(0);
                            }

                            // Binding and unbinding share aliasCount and lastAliasTime, so
                            // together they get 100 alias operations per day.
                            if (PushConfig.aliasCount < 100) {
                                DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                                PushConfig.lastAliasTime = currentTimeMillis;
                                SettingsStore.getInstance().saveAliasCount(PushConfig.aliasCount + 1);
                                PushSettings.updateAlias(alias, sn, true, isSelf);
                                return;
                            }
                            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                            LogServiceConnection.getInstance().forward(logPrefix + alias + limitLogSuffix);
                            AppCallbackSender.getInstance().onUnbindAliasResult(sn, limitErrorCode);
                            return;
                        }
                        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    }
                    return;
                }

                // Turns push off: it stores a false flag, clears the online-related flags and
                // disconnects the session. The local part needs a context, but the assist push
                // manager is told to stop even when the context is null.
                case 4: {
                    ClientSession session = ClientSession.Holder.getInstance();
                    if (PushConfig.context != null) {
                        FileKeyValueStore.getInstance().putValue(flagKey, Boolean.FALSE);
                        PushConfig.pushOn = false;
                        PushConfig.serviceStarted = false;
                        session.stateManager.disconnect();
                    }
                    AssistPushManager.getInstance().turnOffPush(PushConfig.context);
                    return;
                }

                // Handles a clicked link. The link needs a host and a message id, taken from the
                // query parameter named by flagKey. Feedback is sent only while click feedback is
                // enabled and NetworkUtils accepts the host.
                case 5: {
                    String link = bundle.getString(StringDecoder.decodeString("").intern());
                    if (!TextUtils.isEmpty(link)) {
                        try {
                            Uri uri = Uri.parse(link);
                            String host = uri.getHost();
                            String messageId = uri.getQueryParameter(flagKey);

                            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(messageId)) {
                                if (!RemoteConfig.clickFeedbackEnabled) {
                                    DebugLog.log(StringDecoder.decodeString("").intern());
                                    return;
                                }
                                // A host the check rejects is only logged, and no feedback is
                                // sent.
                                if (!NetworkUtils.isTrustedHost(host)) {
                                    DebugLog.log(StringDecoder.decodeString("").intern());
                                    return;
                                }
                                DebugLog.log(StringDecoder.decodeString("").intern());
                                PushTaskBean pushTaskBean = new PushTaskBean();
                                // The message id comes from the link, while the task id is a fixed
                                // decoded value, not a value read from the bundle.
                                pushTaskBean.setTaskId(StringDecoder.decodeString("").intern());
                                pushTaskBean.setMessageId(messageId);
                                pushTaskBean.setAppid(PushConfig.appId);
                                FeedbackImpl.getInstance().feedbackMessageAction(pushTaskBean,
                                    StringDecoder.decodeString("").intern());
                                return;
                            }
                            DebugLog.log(StringDecoder.decodeString("").intern() + link + StringDecoder.decodeString("").intern());
                            return;
                        } catch (Exception e) {
                            DebugLog.log(errorPrefix + e.toString());
                            return;
                        }
                    }
                    return;
                }

                // Silent time, when enabled remotely: the begin hour and duration default to 0 if
                // missing. They are saved locally and also given to the assist push manager, so
                // both channels share the same quiet window.
                case 6: {
                    if (RemoteConfig.silentTimeEnabled) {
                        int beginHour = bundle.getInt(StringDecoder.decodeString("").intern(), 0);
                        int duration = bundle.getInt(StringDecoder.decodeString("").intern(), 0);
                        PushConfig.context.getPackageName();
                        PushSettings.setSilentTime(beginHour, duration);
                        AssistPushManager.getInstance().setSilentTime(PushConfig.context, beginHour, duration);
                        return;
                    }
                    break;
                }

                // Socket timeout, when enabled remotely: the new value is put in RemoteConfig at
                // once and saved later by a task on the shared executor.
                case 7: {
                    if (RemoteConfig.socketTimeoutEnabled) {
                        int timeout = bundle.getInt(StringDecoder.decodeString("").intern(), 0);
                        PushConfig.context.getPackageName();
                        RemoteConfig.socketTimeout = timeout;
                        ConfigManager configManager = ConfigManager.getInstance();
                        TaskExecutor.getInstance().submit(new ConfigManager.SaveSocketTimeoutTask(configManager), false, true);
                        return;
                    }
                    break;
                }

                // Sends binary data from the app to the server, when enabled remotely. The bytes
                // go out as the packet's attachment, and a base64 copy sits inside the JSON
                // payload of the saved type-6 record.
                case 8: {
                    DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    if (RemoteConfig.binaryMessageEnabled) {
                        String taskId = bundle.getString(taskIdKey);
                        String dataKey = StringDecoder.decodeString("").intern();
                        byte[] extraData = bundle.getByteArray(dataKey);
                        DebugLog.log(StringDecoder.decodeString("").intern() + taskId + StringDecoder.decodeString("").intern());
                        // Without a client id nothing is built, saved or sent.
                        if (PushConfig.cid != null) {
                            JSONObject json = new JSONObject();
                            long now = System.currentTimeMillis();
                            try {
                                json.put(actionKey, StringDecoder.decodeString("").intern());
                                json.put(timeKey, String.valueOf(now));
                                json.put(cidKey, PushConfig.cid);
                                json.put(StringDecoder.decodeString("").intern(), PushConfig.appId);
                                json.put(taskIdKey, taskId);
                                // Base64 flag 0 is the default encoding, with line breaks. A null
                                // byte array throws here, and the catch below logs it.
                                json.put(dataKey, Base64.encodeToString(extraData, 0));

                                String jsonStr = json.toString();
                                MessageStore.getInstance().save(new MessageRecord(now, jsonStr, (byte) 6, now));
                                DataPacket dataPacket = new DataPacket();
                                dataPacket.flags = 128;
                                // The sequence number is the low 32 bits of the current time in
                                // milliseconds, so it can be negative and repeats about every 49.7
                                // days.
                                dataPacket.seqNo = (int) now;
                                dataPacket.text = PushConfig.cid;
                                dataPacket.payload = jsonStr;
                                dataPacket.attachment = extraData;
                                dataPacket.tag = PushConfig.cid;
                                ClientSession.Holder.getInstance().stateManager
                                    .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, dataPacket, false);
                                // Only task ids starting with a given prefix get their full JSON
                                // written to the log.
                                if (taskId != null && taskId.startsWith(StringDecoder.decodeString("").intern())) {
                                    DebugLog.log(StringDecoder.decodeString("").intern().concat(String.valueOf(jsonStr)));
                                }
                                return;
                            } catch (Throwable e) {
                                DebugLog.log(errorPrefix + e.toString());
                                return;
                            }
                        }
                        return;
                    }
                    break;
                }

                // Heartbeat interval, when enabled remotely: the value is set and saved
                // asynchronously. If online, a heartbeat is sent at once, at most one every five
                // seconds.
                case 9: {
                    if (RemoteConfig.heartbeatIntervalEnabled) {
                        int interval = bundle.getInt(StringDecoder.decodeString("").intern(), 0);
                        PushConfig.context.getPackageName();
                        RemoteConfig.heartbeatInterval = interval;
                        ConfigManager configManager = ConfigManager.getInstance();
                        TaskExecutor.getInstance().submit(new ConfigManager.SaveHeartbeatTask(configManager), false, true);
                        if (PushConfig.online) {
                            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                            // Example: if the last manual heartbeat was 3000 ms ago, nothing is
                            // sent; at 6000 ms the time is updated and a new request goes out.
                            if (System.currentTimeMillis() - PushConfig.lastHeartbeatTime > 5000L) {
                                PushConfig.lastHeartbeatTime = System.currentTimeMillis();
                                // Building the singleton here fills the static handler table
                                // before any reply packet reaches handleMessage.
                                getInstance();
                                sendHeartbeatRequest();
                            }
                        }
                        return;
                    }
                    break;
                }

                // Reports a user action on a message to the server. It runs only while feedback is
                // enabled and the session counter is at most 200, and it skips any repeat of the
                // same task, message and action.
                case 10: {
                    if (RemoteConfig.feedbackEnabled && PushConfig.feedbackCount <= 200) {
                        String taskId = bundle.getString(taskIdKey);
                        String messageId = bundle.getString(StringDecoder.decodeString("").intern());
                        String actionId = bundle.getString(StringDecoder.decodeString("").intern());
                        String separator = StringDecoder.decodeString("").intern();
                        // With a separator s, task t1, message m1 and action a1 give the key t1 s
                        // m1 s a1, so a repeat of that exact triple finds the cache entry and
                        // sends nothing.
                        String key = taskId + separator + messageId + separator + actionId;
                        if (PushConfig.feedbackCache.get(key) == null) {
                            long now = System.currentTimeMillis();
                            PushTaskBean pushTaskBean = new PushTaskBean();
                            pushTaskBean.setTaskId(taskId);
                            pushTaskBean.setMessageId(messageId);
                            pushTaskBean.setAppid(PushConfig.appId);
                            FeedbackImpl.getInstance().feedbackMessageAction(pushTaskBean, actionId);
                            // The counter rises only for new keys. Since the gate is "<= 200",
                            // counts 0 through 200 pass, which allows up to 201 distinct feedbacks
                            // before the branch goes quiet.
                            PushConfig.feedbackCount++;
                            PushConfig.feedbackCache.put(key, now);
                        }
                        return;
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Sends a one-off status packet with the given status value. It is not saved to MessageStore,
     * so resendPendingMessages will never retry it if the send is lost.
     */
    public static void sendStatus(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            json.put(StringDecoder.decodeString("").intern(), status);
        } catch (JSONException ignored) {}

        String jsonStr = json.toString();
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        // Low 32 bits of the current time, the same sequence-number scheme as the other data
        // packets.
        packet.seqNo = (int) System.currentTimeMillis();
        packet.text = StringDecoder.decodeString("").intern();
        packet.payload = jsonStr;
        packet.tag = PushConfig.cid;
        ClientSession.Holder.getInstance().stateManager
            .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, packet, false);
    }

    /**
     * Passes the four values straight to the app callback sender's dispatch.
     */
    private static void delegateToCore(String extra, String command, String action, String response) {
        AppCallbackSender.getInstance().dispatch(extra, command, action, response);
    }

    /**
     * Checks the receiver name, task id and message id through MessageProcessor; the result comes
     * from there unchanged.
     */
    public static boolean verifyParams(String receiverName, String taskId, String messageId) {
        return MessageProcessor.getInstance().checkParams(receiverName, taskId, messageId);
    }

    /**
     * Validates a task's JSON against a PushTaskBean through MessageProcessor.
     */
    private static boolean verifyTask(JSONObject task, PushTaskBean pushTaskBean) {
        return MessageProcessor.getInstance().checkTask(task, pushTaskBean);
    }

    /**
     * Reacts to a switch extra on an intent. Only an explicit true value acts: it turns the
     * session switch on, refreshes the start source and repeats the online notice if already
     * online.
     */
    public static void handleSwitchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String switchKey = StringDecoder.decodeString("").intern();
        // An intent without the switch extra is ignored rather than read as false.
        if (!intent.hasExtra(switchKey)) {
            return;
        }

        boolean isOn = intent.getBooleanExtra(switchKey, false);
        DebugLog.log(StringDecoder.decodeString("").intern().concat(String.valueOf(isOn)));
        if (!isOn) {
            return;
        }

        ClientSession.Holder.getInstance();
        ClientSession.setSwitchState(true);
        String extraKey = StringDecoder.decodeString("").intern();
        PushConfig.startSource = intent.hasExtra(extraKey)
            ? intent.getStringExtra(extraKey)
            : "";
        if (PushConfig.online) {
            AppCallbackSender.getInstance().notifyOnline();
        }
    }

    /**
     * Arms a short reconnect when the current backoff is large or unset. The delay is drawn from
     * 1000 to 1099 ms, because the random double in [1000, 1100) is cut down to an int.
     */
    public static void scheduleRetry(String action) {
        DebugLog.log(StringDecoder.decodeString("").intern().concat(String.valueOf(action)));

        // Example: reconnectInterval 15000 or 0 arms the timer at about 1 s; 8000 only logs,
        // leaving the existing backoff as it is.
        if (PushConfig.reconnectInterval > 10000L || PushConfig.reconnectInterval == 0L) {
            int retryDelay = (int) (Math.random() * 100.0 + 1000.0);
            DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.reconnectInterval
                + StringDecoder.decodeString("").intern() + retryDelay);
            ConnectionTimer.getInstance().scheduleDelay((long) retryDelay);
        } else {
            DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.reconnectInterval);
        }
    }

    /**
     * Maps system or app broadcast actions to push work. Any throwable is caught and logged, so a
     * failing branch never reaches the broadcast caller.
     */
    public static void handleActionIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action;
        try {
            action = intent.getAction();

            if (StringDecoder.decodeString("").intern().equals(action)) {
                disablePush();
            } else if (StringDecoder.decodeString("").intern().equals(action)) {
                MessageProcessor.getInstance().handleIntent(intent);
            } else if (StringDecoder.decodeString("").intern().equals(action)) {
                // The alarm timer starts only when remote config gives a nonzero alarm interval.
                if (RemoteConfig.alarmInterval != 0) {
                    AlarmTimer.getInstance().start();
                }
            } else if (StringDecoder.decodeString("").intern().equals(action)) {
                // This action sets deviceState to 1 and the last one sets it back to 0; the other
                // branches leave it unchanged.
                PushConfig.deviceState = 1;
                MessageProcessor.getInstance();
                if (MessageProcessor.isReady()) {
                    MessageProcessor.getInstance().processPending();
                }

                // From API 26 on, this action also asks scheduleRetry for a quick reconnect.
                if (Build.VERSION.SDK_INT >= 26) {
                    scheduleRetry(StringDecoder.decodeString("").intern());
                }
            } else if (StringDecoder.decodeString("").intern().equals(action)) {
                PushConfig.deviceState = 0;
            }
        } catch (Throwable e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class, so concurrent
     * callers share one handler table.
     */
    public static PushCommandHandler getInstance() {
        if (instance == null) {
            synchronized (PushCommandHandler.class) {
                if (instance == null) {
                    instance = new PushCommandHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Shuts the state manager down, then lets MessageProcessor handle its pending work if it
     * reports ready.
     */
    public static void disablePush() {
        ClientSession.Holder.getInstance();
        PushStateManager.shutdown();
        MessageProcessor.getInstance();
        if (MessageProcessor.isReady()) {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            MessageProcessor.getInstance().processPending();
        }
    }

    /**
     * Sends a handshake packet labelled with the client id, which serves as an immediate heartbeat
     * request. It returns whatever the state manager's sendMessage returns; the third argument is
     * true here, while the data-packet senders pass false.
     */
    public static int sendHeartbeatRequest() {
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        HandshakePacket packet = new HandshakePacket();
        packet.label = StringDecoder.decodeString("").intern() + PushConfig.cid;
        return ClientSession.Holder.getInstance().stateManager.sendMessage(packet.label, packet, true);
    }

    /**
     * Resends at most one stored message per call: the first record that is below the retry limit
     * and was last sent at least 20 s ago. Its send time and count are updated before it is sent.
     */
    public static void resendPendingMessages() {
        String dataKey = StringDecoder.decodeString("").intern();

        try {
            for (MessageRecord record : MessageStore.getInstance().records) {
                // Records are skipped once sendCount reaches maxRetryCount - 1. With maxRetryCount
                // 3, a record already sent twice is passed over for good.
                if (record.sendCount >= RemoteConfig.maxRetryCount - 1) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + record.sendCount
                        + StringDecoder.decodeString("").intern() + record.id);
                    continue;
                }
                // Example: a record last sent at time T becomes due at T + 20000 ms. A record
                // saved offline with time 0 is due at once.
                if (record.lastSendTime + 20000L <= System.currentTimeMillis()) {
                    long now = System.currentTimeMillis();

                    JSONObject msgJson = new JSONObject(record.content);
                    DataPacket dataPacket = new DataPacket();
                    dataPacket.flags = 128;
                    dataPacket.seqNo = (int) now;
                    dataPacket.text = StringDecoder.decodeString("").intern();

                    // If the stored JSON holds this base64 field, it is decoded back into the
                    // packet attachment and removed from the payload, so the bytes are not sent
                    // twice.
                    if (msgJson.has(dataKey)) {
                        dataPacket.attachment = Base64.decode(msgJson.optString(dataKey).getBytes(), 0);
                        msgJson.remove(dataKey);
                    }

                    dataPacket.payload = msgJson.toString();
                    dataPacket.tag = PushConfig.cid;

                    DebugLog.log(StringDecoder.decodeString("").intern() + record.content);
                    MessageStore store = MessageStore.getInstance();
                    long id = record.id;
                    long timestamp = System.currentTimeMillis();

                    // The record is looked up again by id, and its updated send time and count are
                    // written back by an asynchronous update task. If the lookup fails, the
                    // message is still sent, but its retry count does not rise.
                    MessageRecord stored = store.find(id);
                    if (stored != null) {
                        stored.lastSendTime = timestamp;
                        stored.sendCount++;
                        TaskExecutor.getInstance().submit(new MessageStore.UpdateTask(store, MessageStore.toValues(stored), id), true, true);
                    }

                    ClientSession.Holder.getInstance().stateManager
                        .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, dataPacket, false);
                    // Returning here sends only one record per call; any other due records wait
                    // for later calls.
                    return;
                }
            }
        } catch (Throwable t) {
            DebugLog.log(StringDecoder.decodeString("").intern() + t.toString());
        }
    }

    /**
     * Sends the current time to the server as a small JSON data packet. Like sendStatus, it is not
     * saved for resending.
     */
    public static void sendTimestampReport() {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();

        try {
            json.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            json.put(StringDecoder.decodeString("").intern(), String.valueOf(now));
        } catch (JSONException ignored) {}

        String jsonStr = json.toString();
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        packet.seqNo = (int) now;
        packet.text = StringDecoder.decodeString("").intern();
        packet.payload = jsonStr;
        packet.tag = PushConfig.cid;
        ClientSession.Holder.getInstance().stateManager
            .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, packet, false);
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
    }

    /**
     * Deletes dated log files that are more than six whole days away from today, in either
     * direction, because the difference is taken as an absolute value.
     */
    public static void cleanExpiredLogs() {
        String logDir = StringDecoder.decodeString("").intern();
        File dir = new File(logDir);
        if (!dir.exists()) {
            return;
        }

        // dir.list returns null when the path is not a readable directory, so nothing is done
        // then.
        String[] logs = dir.list();
        if (logs == null) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault());
        String today = sdf.format(new Date());

        // Without a configured log prefix, a fixed decoded default is used.
        String logPrefix = PushConfig.logPrefix;
        if (logPrefix == null) {
            logPrefix = StringDecoder.decodeString("").intern();
        }

        // Delete log files whose date part is more than six days old
        for (String file : logs) {
            // A matching name must be exactly the prefix plus 15 characters: one separator, a
            // 10-character date and a 4-character suffix. Example: with a 5-character prefix, a
            // 20-character name gives the date from characters 6 to 15.
            int index = file.length();
            if (file.startsWith(logPrefix) && file.endsWith(StringDecoder.decodeString("").intern())
                && index > logPrefix.length() + 14 && logPrefix.equals(file.substring(0, index - 15))) {

                String datePart = file.substring(logPrefix.length() + 1, index - 4);

                try {
                    Date fileDate = sdf.parse(datePart);
                    Date todayDate = sdf.parse(today);
                    // Dividing milliseconds by 86,400,000 gives whole days, cut toward zero, so a
                    // file 6.9 days old counts as 6 and is kept.
                    long diff = Math.abs((todayDate.getTime() - fileDate.getTime()) / (60L * 60L * 24L * 1000L));
                    if (diff > 6L) {
                        // The path is formed by plain concatenation of the directory string and
                        // the file name.
                        File oldFile = new File(logDir + file);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    public static void flushCache() {
        NetworkUtils.cleanup();
    }

    /**
     * Turns the upload setting off once its expiry time has passed, except while debug logging is
     * enabled, where this check is skipped.
     */
    public static void checkUploadTimer() {
        if (DebugLog.enabled) {
            return;
        }

        if (PushConfig.uploadExpireTime < System.currentTimeMillis()) {
            SettingsStore.getInstance().setUploadEnabled(false);
        }
    }

    /**
     * Starts the heartbeat and connection timers once each, and initializes the session if it is
     * not yet marked initialized. Each flag stores what submit returned, so a submission that did
     * not succeed is tried again on the next call.
     */
    public static void initAssistants() {
        if (!PushConfig.heartbeatTaskStarted) {
            PushConfig.heartbeatTaskStarted = TaskExecutor.getInstance().submit(HeartbeatTimer.getInstance(), false, true);
        }

        if (!PushConfig.connectionTaskStarted) {
            PushConfig.connectionTaskStarted = TaskExecutor.getInstance().submit(ConnectionTimer.getInstance(), true, true);
        }

        if (!PushConfig.sessionInitialized) {
            ClientSession.Holder.getInstance().initialize();
        }
    }

    @Override
    public final boolean shouldSkip() {
        return false;
    }

    @Override
    public final void onStart() {}

    /**
     * Handles one incoming packet. Some packet kinds are logged and reported to the receive
     * monitor; acknowledgement-like packets also reset the reconnect backoff. The handler
     * registered for the packet's type then runs, and the heartbeat timer is rescheduled. It
     * returns true for any non-null packet.
     */
    @Override
    public final boolean handleMessage(BasePacket packet) {
        if (packet == null) {
            return false;
        }

        // The lookup uses the packet's type code. Types with no entry get no handler, but still
        // refresh the heartbeat timer below.
        Task handler = handlers.get(packet.type);
        if (packet instanceof RequestPacket
            || packet instanceof AckPacket
            || packet instanceof NotifyPacket
            || packet instanceof ReportPacket
            || packet instanceof HandshakePacket
            || packet instanceof HeartbeatPacket) {

            packet.getClass().getName();
            DebugLog.log(StringDecoder.decodeString("").intern() + packet.getClass().getName()
                + StringDecoder.decodeString("").intern());
            ReceiveMonitor.getInstance().onReceived(packet.getClass().getName());
        }

        if (packet instanceof AckPacket
            || packet instanceof NotifyPacket
            || packet instanceof ReportPacket) {

            // A packet of these kinds shows that the link works, so the backoff is cleared and the
            // channel's failure count reset; scheduleRetry then treats the zero interval as unset.
            PushConfig.reconnectInterval = 0L;
            ChannelManager.getInstance().getChannel().resetFailures();
        }

        if (handler != null) {
            handler.handleMessage(packet);
        }

        // Any packet received pushes back the next heartbeat, because the link has just shown it
        // is alive.
        HeartbeatTimer.getInstance().scheduleNext();
        return true;
    }

    @Override
    public final boolean handleEvent(Object event) {
        PushStateManager stateManager = ClientSession.Holder.getInstance().stateManager;

        if (event instanceof BasePacket && stateManager != null) {
            PushStateManager.enqueue((BasePacket) event);
        } else if (event instanceof ConnectEvent) {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            ChannelManager.getInstance().getChannel().markConnected();
            Channel connector = ChannelManager.getInstance().getChannel();
            PushServiceManager.getInstance().setState(PushServiceManager.State.CONNECTED);
            connector.notifyStateChanged();

            if (PushStateManager.isNotReady()) {
                DebugLog.log(PushStateManager.logPrefix + StringDecoder.decodeString("").intern());
            } else {
                DebugLog.log(PushStateManager.logPrefix + StringDecoder.decodeString("").intern());
            }

            // Pending PacketTask entries are removed from the shared queue, so tasks queued before
            // this connection do not run against it.
            TaskQueue<com.igexin.base.core.task.Task> taskQueue = TaskExecutor.getInstance().queue;
            if (taskQueue != null) {
                taskQueue.removeByClass(PacketTask.class);
            }

            PushStateManager.reset(false);
        } else if (event instanceof DisconnectEvent) {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);

            // The offline notice goes out only on the change from online to offline, so repeated
            // disconnect events notify the app once.
            if (PushConfig.online) {
                PushConfig.online = false;

                DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                AppCallbackSender.getInstance().notifyOffline();
            }

            // Resets JsonCodec's current index to -1 whenever the connection drops.
            JsonCodec.currentIndex = -1;

            // While the service is blocked, a disconnect is only logged and forwarded, with no
            // reconnect bookkeeping.
            if (PushConfig.serviceBlocked) {
                DebugLog.log(PushStateManager.logPrefix + StringDecoder.decodeString("").intern());
                LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern());
            } else {
                if (NetworkUtils.isNetworkConnected()) {
                    if (!PushConfig.reconnectEnabled) {
                        DebugLog.log(PushStateManager.logPrefix + StringDecoder.decodeString("").intern());
                    } else {
                        // Only when the network is up and reconnecting is enabled does the state
                        // manager's heartbeat time get updated.
                        PushStateManager.updateHeartbeatTime();
                    }
                } else {
                    DebugLog.log(PushStateManager.logPrefix + StringDecoder.decodeString("").intern());
                }
            }
        }

        return false;
    }

    @Override
    public final void onStop() {}

    /**
     * Uploads device and app details to the server, limited by a counter that resets when more
     * than one day has passed since the stored report time. The work runs on the shared executor,
     * and any failure is ignored.
     */
    public final void uploadDeviceInfo() {
        try {
            long elapsedMs = System.currentTimeMillis() - PushConfig.lastReportTime;
            // 86,400,000 ms is one day. Example: a last report 25 hours ago resets the counter to
            // 0 and stores now as the new report time.
            boolean shouldReset = elapsedMs - 86400000L > 0;
            if (shouldReset) {
                SettingsStore.getInstance().saveReportCount(0);
                SettingsStore.getInstance().saveReportTime(System.currentTimeMillis());
            }

            // The test reads PushConfig.reportCount, so counter values 0 through 5 pass, and the
            // incremented count is saved before the task is queued.
            if (PushConfig.reportCount <= 5) {
                SettingsStore.getInstance().saveReportCount(PushConfig.reportCount + 1);
                TaskExecutor.getInstance().submit(new PushTask() {
                    private boolean firstRun = true;

                    @Override
                    public final void execute() {
                        // The client id is refreshed before any fields are gathered.
                        DeviceInfo.refreshCid();

                        try {
                            ClientInfo clientInfo = new ClientInfo();
                            long now = clientInfo.timestamp;
                            JSONObject data = new JSONObject();

                            // Each nullable field is written as an empty string instead, so every
                            // key is present in the JSON whatever the device returns.
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.model == null ? "" : clientInfo.model);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.sdkVersion == null ? "" : clientInfo.sdkVersion);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.osVersion == null ? "" : clientInfo.osVersion);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.brand == null ? "" : clientInfo.brand);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.deviceId == null ? "" : clientInfo.deviceId);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.imei == null ? "" : clientInfo.imei);
                            data.put(StringDecoder.decodeString("").intern(),
                                StringDecoder.decodeString("").intern());
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.mac == null ? "" : clientInfo.mac);
                            data.put(StringDecoder.decodeString("").intern(),
                                StringDecoder.decodeString("").intern()
                                + (clientInfo.systemVersion == null ? "" : clientInfo.systemVersion));
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.androidId == null ? "" : clientInfo.androidId);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.operator == null ? "" : clientInfo.operator);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.networkType == null ? "" : clientInfo.networkType);
                            data.put(StringDecoder.decodeString("").intern(),
                                clientInfo.cpuInfo == null ? "" : clientInfo.cpuInfo);
                            data.put(StringDecoder.decodeString("").intern(), DeviceInfo.getSerialNumber());
                            data.put(StringDecoder.decodeString("").intern(), DeviceInfo.getRomName());
                            data.put(StringDecoder.decodeString("").intern(),
                                TextUtils.isEmpty(clientInfo.oaid) ? "" : clientInfo.oaid);
                            data.put(StringDecoder.decodeString("").intern(),
                                PushConfig.channelId == null ? "" : PushConfig.channelId);

                            // The service class name is added only when it differs from the
                            // default, the same test handleStartIntent uses for the marker file.
                            String serviceName = PushContext.ServiceManager.getInstance().getServiceClass(PushConfig.context).getName();
                            if (!MessageIds.DEFAULT_SERVICE_NAME.equals(serviceName)) {
                                data.put(StringDecoder.decodeString("").intern(), serviceName);
                            }

                            PushContext.ServiceManager.getInstance();
                            String serviceLabel = PushContext.queryServiceName(PushConfig.context);
                            data.put(StringDecoder.decodeString("").intern(), serviceLabel);

                            data.put(StringDecoder.decodeString("").intern(),
                                NetworkUtils.isAppNotificationAllowed(PushConfig.context) ? 1 : 0);
                            // The client key is hashed, and then every match of a decoded pattern
                            // is removed from the result.
                            data.put(StringDecoder.decodeString("").intern(),
                                Hashing.hash(PushConfig.clientKey, "")
                                    .replaceAll(StringDecoder.decodeString("").intern(), ""));

                            JSONObject msg = new JSONObject();
                            msg.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                            msg.put(StringDecoder.decodeString("").intern(), String.valueOf(clientInfo.timestamp));
                            msg.put(StringDecoder.decodeString("").intern(), data);

                            String jsonStr = msg.toString();
                            DebugLog.log(StringDecoder.decodeString("").intern().concat(String.valueOf(jsonStr)));
                            // Saved as a type-5 record so resendPendingMessages can retry it; if
                            // no store is available, the message is still sent but cannot be
                            // retried.
                            MessageStore store = MessageStore.getInstance();
                            if (store != null) {
                                store.save(new MessageRecord(now, jsonStr, (byte) 5, now));
                            }

                            DataPacket dataPkt = new DataPacket();
                            dataPkt.flags = 128;
                            dataPkt.seqNo = (int) now;
                            dataPkt.text = StringDecoder.decodeString("").intern();
                            dataPkt.payload = jsonStr;
                            dataPkt.tag = PushConfig.cid;
                            ClientSession.Holder.getInstance().stateManager
                                .sendMessage(StringDecoder.decodeString("").intern() + PushConfig.cid, dataPkt, false);

                            // The device hash is saved only when it differs from the stored one,
                            // which avoids needless writes.
                            if (!Hashing.isSame(PushConfig.storedDeviceHash, PushConfig.deviceHash)) {
                                SettingsStore.getInstance().saveDeviceHash(PushConfig.deviceHash);
                            }
                        } catch (Throwable ignored) {}
                    }
                }, false, true);
            }
        } catch (Throwable ignored) {}
    }

    /** Runs the next action of a push message (the actions call it with their follow-up id). */
    public static void runAction(String taskId, String messageId, String actionId) {
        MessageProcessor.getInstance().runAction(taskId, messageId, actionId);
    }

    /**
     * Public three-argument form, which simply passes to runAction; the private four-argument
     * overload above goes to the app callback sender instead.
     */
    public static void delegateToCore(String taskId, String messageId, String actionId) {
        runAction(taskId, messageId, actionId);
    }

    /**
     * Builds the combined key for a task and message through joinKey's separator.
     */
    public static String buildTaskKey(String taskId, String messageId) {
        return joinKey(taskId, messageId);
    }

    /** Announces the client again after its primary name changed. */
    public final void refresh() {
        uploadDeviceInfo();
    }
}
