/*
 * Turns an incoming push intent into a typed message and decides whether to show it, using hooks
 * that subclasses override. handleIntent runs the fixed order: canHandle, parseMessage,
 * checkMessage, onPreHandle, getActionType, shouldShow, and then displayNotification and onHandled
 * only when every check passes. processMessage verifies a message's token first against the token
 * stored for its package and then against one fetched over HTTP, saving the fetched token only
 * when it verifies. The remaining helpers read intent extras with fallbacks, forward or broadcast
 * messages, and clear notifications by key or id.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushIntentDispatcher;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageHandler;
import com.meizu.cloud.pushsdk.handler.MessageSerializer;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.handler.notify.NotificationDisplayer;
import com.meizu.cloud.pushsdk.handler.model.MessageVerifier;
import com.meizu.cloud.pushsdk.logging.DeviceIdentifier;
import com.meizu.cloud.pushsdk.network.HttpRequestFactory;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.notification.model.NotificationModel;
import com.meizu.cloud.pushsdk.notification.resources.NotificationHelper;
import com.meizu.cloud.pushsdk.platform.api.PlatformSender;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.PackageUtils;
import com.meizu.cloud.pushsdk.util.TokenUtils;

import org.json.JSONObject;

/**
 * T is the subclass's parsed message type: parseMessage produces it, and every hook in
 * handleIntent receives that same object.
 */
public abstract class BaseIntentHandler<T> implements MessageHandler {
    /**
     * Maps single-bit request flags to names used in the log header; filled once in the
     * constructor and only read afterwards.
     */
    private SparseArray<String> flagNames;
    /**
     * Receives messages from dispatchMessage on platforms without small-icon drawable support; the
     * constructor stores it without a null check.
     */
    private HandlerCallback nextHandler;
    /**
     * Holds the application context rather than the caller's context, so every helper shares one
     * process-wide context.
     */
    private Context mContext;

    protected BaseIntentHandler(Context context, HandlerCallback nextHandler) {
        // A null context throws IllegalArgumentException, so no instance ever has a null mContext.
        if (context != null) {
            this.mContext = context.getApplicationContext();
            this.nextHandler = nextHandler;
            flagNames = new SparseArray();
            // The keys are every power of two from 0x2 to 0x100000, twenty in all; SparseArray
            // keeps them sorted, so insertion order has no effect.
            flagNames.put(0x2, StringDecoder.decodeString("").intern());
            flagNames.put(0x4, StringDecoder.decodeString("").intern());
            flagNames.put(0x10, StringDecoder.decodeString("").intern());
            flagNames.put(0x20, StringDecoder.decodeString("").intern());
            flagNames.put(0x8, StringDecoder.decodeString("").intern());
            flagNames.put(0x40, StringDecoder.decodeString("").intern());
            flagNames.put(0x80, StringDecoder.decodeString("").intern());
            flagNames.put(0x100, StringDecoder.decodeString("").intern());
            flagNames.put(0x200, StringDecoder.decodeString("").intern());
            flagNames.put(0x800, StringDecoder.decodeString("").intern());
            flagNames.put(0x400, StringDecoder.decodeString("").intern());
            flagNames.put(0x1000, StringDecoder.decodeString("").intern());
            flagNames.put(0x2000, StringDecoder.decodeString("").intern());
            flagNames.put(0x4000, StringDecoder.decodeString("").intern());
            flagNames.put(0x8000, StringDecoder.decodeString("").intern());
            flagNames.put(0x10000, StringDecoder.decodeString("").intern());
            flagNames.put(0x20000, StringDecoder.decodeString("").intern());
            flagNames.put(0x40000, StringDecoder.decodeString("").intern());
            flagNames.put(0x80000, StringDecoder.decodeString("").intern());
            flagNames.put(0x100000, StringDecoder.decodeString("").intern());
        } else {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Returns null for any value that is not one of the mapped bits, such as 0x1 or a combination
     * like 0x6; handleIntent then concatenates "null" into its header.
     */
    private String getFlagName(int paramInt) {
        return this.flagNames.get(paramInt);
    }

    /**
     * Returns true only when no token is stored locally, paramToken equals the decoded constant,
     * and the pending switch for the message's package is set. Because the switch is cleared
     * before returning, a second identical call returns false. Every other case logs and returns
     * false.
     */
    private boolean checkPushEnabled(String localPusgNotificationStatus, MessageV3 paramMessageV3, String paramToken) {
        if (!TextUtils.isEmpty(localPusgNotificationStatus)) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } else if (StringDecoder.decodeString("").intern().equals(paramToken)) {
            if (PackageUtils.getPendingSwitch(getContext(), paramMessageV3.getPackageName())) {
                PackageUtils.setPendingSwitch(getContext(), paramMessageV3.getPackageName(), false);
                return true;
            }
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } else {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        return false;
    }

    /**
     * An empty stored token fails at once; otherwise TokenUtils merges it with the message's token
     * and MessageVerifier checks the merged value against the message.
     */
    private boolean verifyMessage(String localPushNotificationStatus, MessageV3 paramMessageV3, String paramToken) {
        if (TextUtils.isEmpty(localPushNotificationStatus)) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return false;
        }

        String mergeToken = TokenUtils.merge(localPushNotificationStatus, paramToken);
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + mergeToken);
        boolean bool = MessageVerifier.verify(mergeToken, paramMessageV3);
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + bool);
        return bool;
    }

    // Requests the token up to twice until a non-empty one is returned.
    private String fetchToken() {
        String str = null;
        // Makes at most two network calls. If both come back empty, the second result (null or
        // empty) is returned, and verifyMessage then rejects it.
        for (int i = 0; i < 2; i++) {
            str = requestToken();
            if (!TextUtils.isEmpty(str))
                break;
        }
        return str;
    }

    /**
     * The default supplies no callback, so displayNotification receives null unless a subclass
     * overrides this.
     */
    protected NotificationCallback buildNotification(T paramT) {
        return null;
    }

    /**
     * Acts only on messages whose advertisement option names a non-empty ad package. It cancels
     * the notification whose id NotificationModel derives from the message, and sends nothing.
     */
    protected void reportAdvertisement(Context paramContext, MessageV3 paramMessageV3) {
        NotificationDisplayer localNotificationDisplayer;
        NotificationModel localNotificationModel;
        if ((paramMessageV3.getAdvertisementOption() != null) && (!TextUtils.isEmpty(paramMessageV3.getAdvertisementOption().getAdPackage()))) {
            localNotificationDisplayer = PushIntentDispatcher.getInstance(paramContext).getNotificationDisplayer();
            if (localNotificationDisplayer != null) {
                localNotificationModel = NotificationModel.from(paramMessageV3);
                if (localNotificationModel != null) {
                    localNotificationDisplayer.cancel(localNotificationModel.getNotifyId());
                }
            }
        }
    }

    /**
     * Ignores null messages and messages that carry an ad package. On platforms without small-icon
     * drawable support, the message goes to the next handler as an MzPushMessage. Otherwise it is
     * broadcast, but only while the upload-data package has a running process; if no process is
     * running, nothing is delivered.
     */
    protected void dispatchMessage(MessageV3 paramMessageV3) {
        Object localObject;
        if (paramMessageV3 != null && (paramMessageV3.getAdvertisementOption() == null || TextUtils.isEmpty(paramMessageV3.getAdvertisementOption().getAdPackage()))) {
            if (!MinSdkChecker.isSupportSetDrawableSmallIcon()) {
                getNextHandler().onMessage(getContext(), MzPushMessage.fromMessageV3(paramMessageV3));
            } else if (MzSystemUtils.isRunningProcess(getContext(), paramMessageV3.getUploadDataPackageName())) {
                localObject = StringDecoder.decodeString("").intern() + paramMessageV3.getUploadDataPackageName();
                DebugLogger.i(StringDecoder.decodeString("").intern(), (String) localObject);
                Intent localIntent = new Intent();
                // Whether the target can accept it decides whether the message travels as
                // MessageSerializer output or as the object itself.
                if (MinSdkChecker.isSupportTransmitMessageValue(this.mContext, paramMessageV3.getUploadDataPackageName())) {
                    localIntent.putExtra(StringDecoder.decodeString("").intern(), MessageSerializer.serialize(paramMessageV3));
                } else {
                    localIntent.putExtra(StringDecoder.decodeString("").intern(), paramMessageV3);
                }
                localIntent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                MzSystemUtils.sendMessageFromBroadcast(getContext(), localIntent, StringDecoder.decodeString("").intern(), paramMessageV3.getUploadDataPackageName());
            }
        }
    }

    /**
     * Called only from handleIntent, and only when the action type allows display and shouldShow
     * is true.
     */
    protected abstract void displayNotification(T paramT, NotificationCallback NotificationCallback);

    /**
     * Mode 0 checks the notification switch and mode 1 the through-message switch for the package.
     * Any other mode skips both checks and reports true.
     */
    protected boolean isPackageAllowed(int i, String packageName) {
        boolean success = true;
        if (i == 0) {
            success = PackageUtils.isNotificationEnabled(getContext(), packageName);
        } else if (i == 1) {
            success = PackageUtils.isThroughEnabled(getContext(), packageName);
        }
        DebugLogger.i(StringDecoder.decodeString("").intern(), packageName + (i == 0 ? StringDecoder.decodeString("").intern() : StringDecoder.decodeString("").intern()) + success);
        return success;
    }

    /**
     * Returns true at the first check that passes, in this order: the pending switch, the stored
     * token, then a freshly fetched token. The paramToken argument only reaches checkPushEnabled;
     * both verifyMessage calls use the token read from the message itself.
     */
    protected final boolean processMessage(MessageV3 paramMessageV3, String paramToken) {
        String token = MessageVerifier.getToken(paramMessageV3);
        // Without a token in the message, no verification can succeed, so the network is never
        // contacted.
        if (TextUtils.isEmpty(token)) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return false;
        }
        String localToken = PackageUtils.getToken(getContext(), paramMessageV3.getPackageName());
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + localToken);
        // This only succeeds when localToken is empty. In that case the stored-token verification
        // below also fails, and control goes on to the fetch.
        if (checkPushEnabled(localToken, paramMessageV3, paramToken)) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return true;
        }
        if (verifyMessage(localToken, paramMessageV3, token)) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return true;
        }
        // Reached only when the stored token is missing or does not verify; this call blocks on
        // HTTP.
        String fetchedToken = fetchToken();
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + fetchedToken);
        if (verifyMessage(fetchedToken, paramMessageV3, token)) {
            // Only a token that verified is persisted, so a fetched token that fails never
            // replaces the stored one.
            PackageUtils.saveToken(getContext(), fetchedToken, paramMessageV3.getPackageName());
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return true;
        }
        DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        return false;
    }

    /**
     * The default accepts every message. handleIntent passes the raw message-data extra as
     * paramString.
     */
    protected boolean checkMessage(T paramT, String paramString) {
        return true;
    }

    /**
     * Parses local as JSON and compares one string field with this app's package name. Malformed
     * JSON or a missing field throws, lands in the catch, and yields false.
     */
    protected boolean isSamePackage(String local) {
        boolean bool = false;
        try {
            JSONObject localJSONObject = new JSONObject(local);
            String packageName = getContext().getPackageName();
            String messagePackageName = localJSONObject.getString(StringDecoder.decodeString("").intern());
            bool = packageName.equals(messagePackageName);
        } catch (Exception localException) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        return bool;
    }

    /**
     * A synchronous GET whose body is cast to String and handed to TokenParser, so it blocks the
     * calling thread for the whole request.
     */
    protected String requestToken() {
        HttpResult response = HttpRequestFactory.get(StringDecoder.decodeString("").intern()).build().execute();
        String token = new MessageVerifier.TokenParser((String) response.getValue()).parse();
        return token;
    }

    /**
     * Reads an inner JSON object from paramValue and returns one string field from it. A missing
     * or empty field leaves "" in place, and malformed JSON is logged and also yields "". For
     * example, if the inner object lacks the field, the has() check fails and "" is returned.
     */
    public String parseNestedString(String paramValue) {
        String str2 = "";
        String str3 = StringDecoder.decodeString("").intern();
        try {
            JSONObject jSONObject = new JSONObject(paramValue).getJSONObject(StringDecoder.decodeString("").intern());
            if (jSONObject.has(str3) && !TextUtils.isEmpty(jSONObject.getString(str3))) {
                str2 = jSONObject.getString(str3);
            }
        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        return str2;
    }

    /**
     * On platforms with small-icon support, PlatformSender is asked to act on the upload-data
     * package; otherwise the notification is cleared locally through handleNotification. Both
     * paths prefer the notify key and fall back to the numeric notify id when the key is empty.
     */
    protected void reportMessage(MessageV3 messageV3) {
        if (MinSdkChecker.isSupportSetDrawableSmallIcon()) {
            NotificationModel localNotificationModel = NotificationModel.from(messageV3);
            if (localNotificationModel != null) {
                DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + localNotificationModel.getNotifyId() + StringDecoder.decodeString("").intern() + localNotificationModel.getNotifyKey());
                if (!TextUtils.isEmpty(localNotificationModel.getNotifyKey())) {
                    PlatformSender.getInstance(getContext()).sendByKey(messageV3.getUploadDataPackageName(), localNotificationModel.getNotifyKey());
                } else {
                    PlatformSender.getInstance(getContext()).sendByIds(messageV3.getUploadDataPackageName(), new int[]{localNotificationModel.getNotifyId()});
                }
            }
        } else {
            handleNotification(messageV3);
        }
    }

    /**
     * Runs after checkMessage passes and before the action type is read, so the action type and
     * every later hook see any changes made here.
     */
    protected void onPreHandle(T paramT) {
    }

    @Override
    public boolean handleIntent(Intent intent) {
        boolean success = false, isShouldShow;
        // Cleared for action types whose message must not be shown.
        boolean showAllowed = true;
        if (!canHandle(intent)) {
            return false;
        }
        // requestFlag must return one of the mapped bits, or the header ends in "null".
        String msgHeader = StringDecoder.decodeString("").intern() + getFlagName(requestFlag());
        DebugLogger.i(StringDecoder.decodeString("").intern(), msgHeader);
        T messageObject = parseMessage(intent);
        // A rejected message returns false before any hook runs.
        if (!checkMessage(messageObject, getMessageData(intent))) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return false;
        }
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + messageObject);
        onPreHandle(messageObject);
        // Types 0 and 2 allow display. Types 3 and 4 run onIntercepted or onDropped and report
        // success without display; for example, type 4 returns true while showing nothing. Types
        // 1, 5 and any other value return false.
        switch (getActionType(messageObject)) {
            default:
                showAllowed = false;
                success = false;
                break;
            case 0:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                success = true;
                break;
            case 2:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                success = true;
                break;
            case 4:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                onDropped(messageObject);
                showAllowed = false;
                success = true;
                break;
            case 3:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                onIntercepted(messageObject);
                showAllowed = false;
                success = true;
                break;
            case 1:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                showAllowed = false;
                success = false;
                break;
            case 5:
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                showAllowed = false;
                success = false;
                break;
        }
        // shouldShow is called for every action type, even when the switch has already ruled out
        // display, so overrides should not depend on being called only for displayable messages.
        isShouldShow = shouldShow(messageObject);
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + isShouldShow);
        if ((success) && (showAllowed) && (isShouldShow)) {
            // onHandled runs only after a display attempt, never for dropped or intercepted
            // messages.
            displayNotification(messageObject, buildNotification(messageObject));
            onHandled(messageObject);
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        // The result reflects the action type alone; a message that shouldShow hides still returns
        // true for types 0 and 2.
        return success;
    }

    protected HandlerCallback getNextHandler() {
        return this.nextHandler;
    }

    protected abstract T parseMessage(Intent paramIntent);

    /**
     * Clears the upload-data package's notifications by tag when a notify key exists, and by
     * numeric id otherwise; if NotificationModel.from returns null, nothing is cleared.
     */
    protected void handleNotification(MessageV3 messageV3) {
        NotificationModel localNotificationModel = NotificationModel.from(messageV3);
        if (localNotificationModel != null) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + localNotificationModel.getNotifyKey() + StringDecoder.decodeString("").intern() + localNotificationModel.getNotifyId());
            if (!TextUtils.isEmpty(localNotificationModel.getNotifyKey())) {
                NotificationHelper.clearNotificationsByTag(getContext(), messageV3.getUploadDataPackageName(), localNotificationModel.getNotifyKey());
            } else {
                NotificationHelper.clearNotificationById(getContext(), messageV3.getUploadDataPackageName(), localNotificationModel.getNotifyId());
            }
        }
    }

    protected void onHandled(T paramT) {
    }

    /**
     * The default type 0 lets handleIntent display every message that passes checkMessage and
     * shouldShow.
     */
    protected int getActionType(T paramT) {
        return 0;
    }

    protected Context getContext() {
        return this.mContext;
    }

    /**
     * A null intent or an empty extra falls back to the device identifier, which is logged as an
     * error.
     */
    protected String getAppId(Intent intent) {
        String appId = null;
        if (intent != null) {
            appId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        }
        if (TextUtils.isEmpty(appId)) {
            appId = DeviceIdentifier.getDeviceId(getContext());
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + appId);
        }
        return appId;
    }

    protected String getStringExtra(Intent intent) {
        return intent.getStringExtra(StringDecoder.decodeString("").intern());
    }

    protected void onIntercepted(T paramT) {
    }

    protected String getStringExtraAlt(Intent intent) {
        return intent.getStringExtra(StringDecoder.decodeString("").intern());
    }

    protected void onDropped(T paramT) {
    }

    /**
     * Falls back to this app's own package when the extra is missing or empty.
     */
    protected String getTargetPackageName(Intent intent) {
        String str = intent.getStringExtra(StringDecoder.decodeString("").intern());
        return (!TextUtils.isEmpty(str)) ? str : getContext().getPackageName();
    }

    protected boolean shouldShow(T paramT) {
        return true;
    }

    protected String getRequestId(Intent intent) {
        String str1 = intent.getStringExtra(StringDecoder.decodeString("").intern());
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + str1);
        // The fallback is the current time in whole seconds; for example, 5999 ms becomes "5".
        return (!TextUtils.isEmpty(str1)) ? str1 : String.valueOf(System.currentTimeMillis() / 1000L);
    }

    protected boolean getBooleanExtra(Intent intent) {
        // Returns false when the extra is absent.
        boolean bool = intent.getBooleanExtra(StringDecoder.decodeString("").intern(), false);
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + bool);
        return bool;
    }

    protected long getLongExtra(Intent intent) {
        // Returns 0 when the extra is absent.
        long l = intent.getLongExtra(StringDecoder.decodeString("").intern(), 0L);
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + l);
        return l;
    }

    /**
     * Supplies the raw string that handleIntent passes to checkMessage; it can be null when the
     * extra is absent.
     */
    protected String getMessageData(Intent intent) {
        return intent.getStringExtra(StringDecoder.decodeString("").intern());
    }
}
