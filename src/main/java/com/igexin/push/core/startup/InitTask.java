/*
 * Completes the client login once the server acknowledges it, then starts the work that follows a
 * successful login. onEvent receives each event; when an AckPacket arrives while the client is
 * offline, an urgent ack leads to doInit and any other ack clears the stored credentials,
 * disconnects and schedules a reconnect. doInit marks the client online, fires the login callbacks
 * and resends pending messages. It then runs the daily checks for the BI upload, the device-info
 * sync and the stats report, saves the session and posts an ONLINE message. Shared state lives in
 * static PushConfig fields, and background work goes through TaskExecutor.
 */
package com.igexin.push.core.startup;

import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.assist.sdk.AssistSdk;
import com.igexin.log.DebugLog;
import com.igexin.log.sink.LogServiceConnection;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.crypto.Hashing;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.codec.ConnectRecord;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.config.ServerConfig;
import com.igexin.push.connect.ConnectionManager;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.Lifecycle;
import com.igexin.push.core.MessageIds;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.AppCallbackSender;
import com.igexin.push.core.apps.AppCollector;
import com.igexin.push.core.cache.JsonPrefsCache;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.command.Task;
import com.igexin.push.core.data.BiRecord;
import com.igexin.push.core.http.BiUploadHandler;
import com.igexin.push.core.stats.StatsReporter;
import com.igexin.push.util.FileHelper;
import com.igexin.push.task.PushTask;
import com.igexin.push.e.http.SignedHttpTask;
import com.igexin.sdk.main.FeedbackImpl;
import com.igexin.sdk.router.GTBoater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a command task whose start and stop hooks do nothing, so all of its behaviour runs from
 * onEvent.
 */
public final class InitTask extends Task {
    private static final String EMPTY_STRING = "";

    // Triggers a sync when a day has passed or the stored values changed.
    private static void checkExpiry() {
        long l = System.currentTimeMillis() - PushConfig.lastSyncTime;
        long l2 = PushConfig.lastSyncTime;
        DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.lastSyncTime);
        // 86400000 ms is 24 hours, and the test is strictly greater, so exactly 24 hours does not
        // count; if the last sync was 25 hours ago, l is 90000000 and the difference of 3600000 is
        // positive.
        boolean bl = l - 86400000L > 0L;
        boolean bl2 = !Hashing.isSame(PushConfig.currentDigest, PushConfig.savedDigest);
        // doInit calls this before it copies currentId into previousId, so a changed client id is
        // still seen here and triggers the upload.
        boolean bl3 = !PushConfig.currentId.equals(PushConfig.previousId);
        DebugLog.log(StringDecoder.decodeString("").intern() + bl + StringDecoder.decodeString("").intern() + bl2 + StringDecoder.decodeString("").intern() + bl3);
        if (bl || bl2 || bl3) {
            PushCommandHandler.getInstance().uploadDeviceInfo();
        }
    }

    private void doInit() {
        // A null cid becomes an empty string, so the later equals calls on currentId cannot throw.
        PushConfig.currentId = PushConfig.cid == null ? "" : PushConfig.cid;
        LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern() + PushConfig.currentId);
        ClientModule clientModule = ClientModule.Holder.getInstance();
        clientModule.connectTime = System.currentTimeMillis();
        // The connect record, delay and fail count are reset only when the module is active;
        // connectTime is updated either way.
        if (clientModule.active) {
            clientModule.record = new ConnectRecord();
            clientModule.resetDelay();
            clientModule.failCount = 0;
        }
        String currentId = PushConfig.currentId;
        DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.currentId + StringDecoder.decodeString("").intern());
        DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.initialized);
        // onFirstLogin fires only while the flag is false, and the flag is then set, so later
        // logins in the same process skip it.
        if (!PushConfig.initialized.get()) {
            AppCallbackSender.getInstance().onFirstLogin();
            PushConfig.initialized.set(true);
        }
        // onEvent tests online, so once it is true, later acks no longer run doInit.
        PushConfig.online = true;
        PushConfig.loggedIn = true;
        FileHelper.saveEncodedKey();
        AppCallbackSender.getInstance().onLogin();
        PushCommandHandler.getInstance();
        PushCommandHandler.resendPendingMessages();
        // A timestamp report is sent only when no device token is stored yet.
        if (TextUtils.isEmpty(PushConfig.deviceToken)) {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            PushCommandHandler.getInstance();
            PushCommandHandler.sendTimestampReport();
        }
        // The three daily checks run before previousId is updated further down, because
        // checkExpiry compares the two ids.
        this.uploadBiIfDue();
        InitTask.checkExpiry();
        InitTask.reportIfDue();
        SettingsStore settingsStore = SettingsStore.getInstance();
        // The session is saved on the executor instead of in this thread.
        TaskExecutor.getInstance().submit(new SettingsStore.SaveSessionTask(settingsStore), false, true);
        if (!PushConfig.currentId.equals(PushConfig.previousId)) {
            PushConfig.previousId = PushConfig.currentId;
        }
        // The ONLINE notice goes to the client session with a new empty object as its payload.
        Message message = Message.obtain();
        message.what = MessageIds.ONLINE;
        message.obj = new Object();
        ClientSession.Holder.getInstance().sendMessage(message);
        GTBoater.getInstance();
        this.feedbackPendingMessages();
    }

    /**
     * Runs the same steps as the non-urgent branch of onEvent: it logs, clears the credentials,
     * disconnects and schedules a reconnect.
     */
    private static void onLoginFailed() {
        LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern() + PushConfig.currentId + StringDecoder.decodeString("").intern());
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        SettingsStore.getInstance().resetCredentials();
        Lifecycle.disconnect();
        Lifecycle.scheduleReconnect();
    }

    /**
     * Uses the same strict 24-hour rule as checkExpiry, and any exception from the report is
     * swallowed.
     */
    private static void reportIfDue() {
        try {
            long l = System.currentTimeMillis() - PushConfig.lastReportTime;
            long l2 = PushConfig.lastReportTime;
            if (l - 86400000L > 0L) {
                StatsReporter.getInstance().report();
            }
        } catch (Exception exception) {
            // failures are ignored, the report is retried on the next login
        }
    }

    // Uploads the collected BI records at most once a day when enabled.
    private void uploadBiIfDue() {
        // Unlike the other checks, this one uses >= 0, so exactly 24 hours since the last upload
        // qualifies, and uploading must also be enabled in ServerConfig.
        if (System.currentTimeMillis() - PushConfig.lastBiUploadTime - 86400000L >= 0L && ServerConfig.biUploadEnabled) {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            TaskExecutor.getInstance().submit(new PushTask() {

                @Override
                public final void execute() {
                    String s = StringDecoder.decodeString("").intern();
                    try {
                        SettingsStore settingsStore = SettingsStore.getInstance();
                        long currentTimeMillis = System.currentTimeMillis();
                        // The upload time is set and saved before collecting, so if collecting or
                        // sending throws, the next attempt still waits another day.
                        if (currentTimeMillis != PushConfig.lastBiUploadTime) {
                            PushConfig.lastBiUploadTime = currentTimeMillis;
                            TaskExecutor.getInstance().submit(new SettingsStore.SaveBiUploadTimeTask(settingsStore), false, true);
                        }
                        // The collector is created on first use and kept in its static field.
                        if (AppCollector.instance == null) {
                            AppCollector.instance = new AppCollector();
                        }
                        AppCollector appCollector = AppCollector.instance;
                        List<BiRecord> list = new ArrayList<>();
                        appCollector.collect(list);
                        // An empty collection sends nothing, although the upload time has already
                        // been advanced.
                        if (!list.isEmpty()) {
                            // The payload holds two top-level fields, the tag string s and
                            // deviceId, plus an array with one object per record carrying its
                            // time, id, name and detail.
                            JSONObject object = new JSONObject();
                            try {
                                object.put(StringDecoder.decodeString("").intern(), s);
                                object.put(StringDecoder.decodeString("").intern(), PushConfig.deviceId);
                                JSONArray array = new JSONArray();
                                int size = list.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject entry = new JSONObject();
                                    entry.put(StringDecoder.decodeString("").intern(), list.get(i).time);
                                    entry.put(StringDecoder.decodeString("").intern(), list.get(i).id);
                                    entry.put(StringDecoder.decodeString("").intern(), list.get(i).name);
                                    entry.put(StringDecoder.decodeString("").intern(), list.get(i).detail);
                                    array.put(entry);
                                }
                                object.put(StringDecoder.decodeString("").intern(), array);
                            } catch (Exception exception) {
                                // a partly built payload is still sent
                            }
                            // The JSON text is encoded with the platform default charset and
                            // posted through a SignedHttpTask to the BI upload URL.
                            TaskExecutor.getInstance().submit(new SignedHttpTask(new BiUploadHandler(SDKUrlConfig.getBiUploadServiceUrl(),
                                    object.toString().getBytes())), false, true);
                            DebugLog.log(s);
                        }
                    } catch (Throwable throwable) {
                        // upload errors are ignored
                    }
                }

            }, false, true);
        }
    }

    /**
     * Copies currentId into previousId only when the two differ, the same step doInit performs at
     * its end.
     */
    private static void syncPreviousId() {
        if (!PushConfig.currentId.equals(PushConfig.previousId)) {
            PushConfig.previousId = PushConfig.currentId;
        }
    }

    private void feedbackPendingMessages() {
        // Stored messages are fed back only when the assist SDK has a brand and that brand reports
        // support.
        if (AssistSdk.getInstance().brand == null || !AssistSdk.getInstance().brand.isSupport()) {
            return;
        }
        TaskExecutor.getInstance().submit(new PushTask() {

            @Override
            public final void execute() {
                Iterator<String> iterator;
                try {
                    // Each cached entry gets the app id added and is passed to the multi-brand
                    // feedback call, together with one of its own string fields.
                    JsonPrefsCache jsonPrefsCache = new JsonPrefsCache(PushConfig.context);
                    JSONObject jSONObject = jsonPrefsCache.getEntries();
                    if (jSONObject == null) {
                        return;
                    }
                    iterator = jSONObject.keys();
                    while (iterator.hasNext()) {
                        String string2 = iterator.next();
                        JSONObject jSONObject2 = jSONObject.getJSONObject(string2);
                        DebugLog.log(StringDecoder.decodeString("").intern() + string2);
                        jSONObject2.put(StringDecoder.decodeString("").intern(), PushConfig.appId);
                        FeedbackImpl.getInstance().feedbackMultiBrandMessageAction(jSONObject2, jSONObject2.getString(StringDecoder.decodeString("").intern()));
                        // Each entry is removed after it is sent, and refresh runs after the loop;
                        // if getJSONObject or getString throws, the loop stops, refresh is skipped
                        // and the throwable is only logged.
                        iterator.remove();
                    }
                    jsonPrefsCache.refresh();
                    return;
                } catch (Throwable throwable) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + throwable.toString());
                    return;
                }
            }

        }, false, true);
    }

    @Override
    public final boolean onEvent(Object object) {
        // Only acknowledgement packets are handled, and each one resets the reconnect delay to
        // zero, even when the client is already online.
        if (object instanceof AckPacket) {
            PushConfig.reconnectDelay = 0L;
            if (!PushConfig.online) {
                ConnectionManager.getInstance().resetConnection();
                // An urgent ack completes the login through doInit, while any other ack takes the
                // failure path and reconnects later.
                if (((AckPacket) object).urgent) {
                    this.doInit();
                } else {
                    LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern() + PushConfig.currentId + StringDecoder.decodeString("").intern());
                    DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                    SettingsStore.getInstance().resetCredentials();
                    Lifecycle.disconnect();
                    Lifecycle.scheduleReconnect();
                }
            }
        }
        // Every event is reported as handled, whatever its type.
        return true;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    /**
     * The task is never skipped.
     */
    @Override
    public final boolean shouldSkip() {
        return false;
    }

}
