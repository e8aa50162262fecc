/*
 * Keeps the SDK's process-wide state as public static fields that any class reads and writes
 * directly, with no locking except the atomic flag and the concurrent maps. setContext has to run
 * before code that needs a context: PushSettings.init and AppCollector.collect both return early
 * while context is null. setSession ties cid to the session by hashing the id. PushServiceManager
 * reads pingInterval to get the heartbeat interval and writes lastHeartbeatTime on each heartbeat
 * event, and PushSettings.updateAlias reads cid and appId to build its request.
 */
package com.igexin.push.core;

import android.content.Context;

import com.igexin.base.crypto.Hashing;
import com.igexin.push.extension.mod.PushTaskBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's global state: identity, keys, paths, timers and switches, set at start and by the settings store.
 * One field per value: {@code cid} is the client id, {@code sessionId} the session, {@code storageKey} the
 * key of stored records, {@code serviceBlocked} the stop switch, {@code reconnectEnabled} the auto-reconnect
 * switch, {@code taskMap} the push tasks. {@code context} and {@code appContext} are both the application
 * context and are set together by {@link #setContext(Context)}.
 */
public final class PushConfig {

    /**
     * Stays null until setContext runs. PushSettings and AppCollector check it for null and skip
     * their work while it is unset.
     */
    public static Context context;
    public static Context appContext;
    /**
     * Every String field below starts as null until some code assigns it.
     */
    public static String aliasDate;
    public static String aliasValue;
    public static String altKey;
    public static String androidId;
    /**
     * PushSettings.updateAlias copies this value into the alias request, so it should be set
     * before an alias is bound.
     */
    public static String appId;
    public static String appIdSuffix;
    public static String appKey;
    public static String appSecret;
    public static String blockedProcessNames;
    public static String channel;
    public static String channelId;
    /**
     * setSession replaces this with the hash of the session id. updateAlias uses it as a JSON
     * value, as the packet tag and as the suffix of the message key.
     */
    public static String cid;
    public static String cipherKey;
    public static String clientExtra;
    public static String clientKey;
    public static String configFilePath;
    public static String currentDigest;
    public static String currentId;
    public static String customId;
    public static String deviceHash;
    public static String deviceId;
    public static String deviceTag;
    public static String deviceToken;
    public static String deviceType;
    public static String disabledRules;
    public static String extraConfig;
    public static String feedbackToken;
    public static String fileKey;
    public static String forwardToken;
    public static String groupId;
    public static String hashSource;
    public static String idSeed;
    public static String imageCacheDir;
    public static String imsi;
    public static String installId;
    public static String lastCid;
    public static String logPrefix;
    public static String markerFilePath;
    public static String optionalKey;
    public static String optionalKeyAlt;
    /**
     * setContext fills this only while it is still null, so a value assigned earlier is kept.
     */
    public static String packageName;
    public static String previousId;
    public static String primaryName;
    public static String processName;
    public static String pushToken;
    public static String recordPrefix;
    public static String requestKey;
    public static String savedDigest;
    public static String secondaryKey;
    public static String secondaryKeyAlt;
    public static String selfPackage;
    public static String startSource;
    public static String storageKey;
    public static String storedDeviceHash;
    public static String storedToken;
    public static String tagValue;
    public static String tags;
    public static String textContent;
    public static String textFilePath;
    public static String token;
    public static String tokenKey;
    public static String whitelistPackages;
    /**
     * Every long field below starts at 0 until some code assigns it.
     */
    public static long checkTime;
    public static long connectTime;
    public static long debugExpiry;
    public static long lastAliasTime;
    public static long lastBiUploadTime;
    /**
     * PushServiceManager.onEvent sets this to System.currentTimeMillis() on each HEARTBEAT event.
     */
    public static long lastHeartbeatTime;
    public static long lastReportTime;
    public static long lastSaveTime;
    public static long lastSyncTime;
    public static long lastUploadTime;
    public static long nextDelay;
    public static long pauseEndTime;
    /**
     * PushServiceManager.getHeartbeatInterval uses this only when it is above 0. At 0 or below it
     * falls back to 240000 ms, so a server value of 0 means the default, not "no heartbeat".
     */
    public static long pingInterval;
    public static long pollInterval;
    public static long reconnectDelay;
    public static long reconnectInterval;
    public static long reportTime;
    public static long retryTime;
    public static long sessionId;
    public static long sessionTime;
    public static long syncTime;
    public static long uploadExpireTime;
    /**
     * Every int field below starts at 0 until some code assigns it.
     */
    public static int aliasCount;
    public static int deviceState;
    public static int failureCount;
    public static int feedbackCount;
    public static int policy;
    public static int reconnectCount;
    public static int reportCount;
    public static int retryCount;
    public static int screenState;
    public static int wifiState;
    /**
     * Every boolean field below starts as false until some code assigns it.
     */
    public static boolean connectionTaskStarted;
    public static boolean credentialsReady;
    public static boolean debugEnabled;
    public static boolean disabled;
    public static boolean enabled;
    public static boolean heartbeatEnabled;
    public static boolean heartbeatTaskStarted;
    public static boolean loggedIn;
    public static boolean networkAvailable;
    public static boolean networkReady;
    public static boolean online;
    public static boolean pushEnabled;
    public static boolean pushOn;
    public static boolean reconnectEnabled;
    public static boolean reportPending;
    public static boolean sdkEnabled;
    public static boolean serviceBlocked;
    public static boolean serviceOn;
    public static boolean serviceReady;
    public static boolean serviceStarted;
    public static boolean sessionInitialized;
    /** Packets at or above this size are sent with the high priority bit. */
    public static int packetSizeThreshold = 1024;
    /**
     * Both byte arrays stay null until some code assigns them.
     */
    public static byte[] secretKey;
    public static byte[] xorKey;
    /**
     * Starts false. As an AtomicBoolean it lets a one-time step be claimed by a single thread
     * through compareAndSet.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * These maps are concurrent so callers on different threads can read and write them without
     * holding a lock; like any ConcurrentHashMap they reject null keys and values.
     */
    public static final Map<String, Long> feedbackCache = new ConcurrentHashMap<>();
    public static final Map<String, Integer> notificationIds = new ConcurrentHashMap<>();
    public static final Map<String, PushTaskBean> taskMap = new ConcurrentHashMap<>();
    /** The same map as {@link #taskMap}. */
    public static final Map<String, PushTaskBean> pendingTasks = taskMap;

    /**
     * Private, so the class is never instantiated and all access goes through the static members.
     */
    private PushConfig() {
    }

    /**
     * ctx must be non-null. The application context is preferred, and ctx itself is used only when
     * getApplicationContext returns null. The same object is then written to PushContext.context
     * as well.
     */
    public static void setContext(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context = app;
        appContext = app;
        PushContext.context = app;
        if (packageName == null) {
            packageName = app.getPackageName();
        }
    }

    /** Sets the session id; the client id stands for it from then on. */
    public static void setSession(long id) {
        sessionId = id;
        // The id is hashed as its decimal text, so id 42 gives Hashing.hash("42"); the same id
        // always gives the same cid.
        cid = Hashing.hash(String.valueOf(id));
    }
}
