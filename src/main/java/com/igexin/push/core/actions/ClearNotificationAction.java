/*
 * Cancels the notification tied to an earlier push task and, as a fallback, can clear every
 * notification. parseAction builds a ClearNotificationBean from a JSON object. executeAction then
 * finds the task through a database row keyed by targetId and stops that task in
 * PushConfig.taskMap. It also deletes the row, cancels the notification id recorded in
 * PushConfig.notificationIds and drops a matching cached PendingActivity. If nothing was cancelled
 * and clearAll is set, it cancels all notifications and, for two brand codes, calls a
 * brand-specific clear method by reflection, then hands any doActionId to PushCommandHandler.
 */
package com.igexin.push.core.actions;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.assist.sdk.AssistSdk;
import com.igexin.log.DebugLog;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.activity.ActivityCache;
import com.igexin.push.core.activity.PendingActivity;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.ClearNotificationBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONObject;

/**
 * Holds no instance state: everything it reads or changes lives in PushConfig, ClientSession and
 * ActivityCache.
 */
public class ClearNotificationAction implements PushMessageInterface {
    private static final String logTag = new StringBuilder(StringDecoder.decodeString("").intern())
            .append(ClearNotificationAction.class.getName()).toString();

    /**
     * Deletes rows whose single key column equals targetId, logging the id first; any Throwable is
     * caught and logged, so a failed delete never reaches the caller.
     */
    private static void updateRecordState(String targetId) {
        try {
            DebugLog.log(logTag + StringDecoder.decodeString("").intern() + targetId);
            ClientSession.Holder.getInstance().dbHelper.delete(StringDecoder.decodeString("").intern(),
                    new String[]{StringDecoder.decodeString("").intern()}, new String[]{targetId});
        } catch (Throwable e) {
            DebugLog.log(logTag + StringDecoder.decodeString("").intern() + e.toString());
        }
    }

    @Override
    public boolean executeAction(PushTaskBean task, BaseActionBean action) {
        // idColumn and table are shared by the lookup query and the later delete, so both touch
        // the same rows.
        String idColumn = StringDecoder.decodeString("").intern();
        String table = StringDecoder.decodeString("").intern();
        ClearNotificationBean clearBean = (ClearNotificationBean) action;
        // A null or empty targetId skips the whole per-task lookup, leaving only the clearAll
        // branch.
        String targetId = clearBean.targetId;
        Context context = PushConfig.context;
        // Used both as the system service name and as the notification action type
        String notificationType = StringDecoder.decodeString("").intern();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(notificationType);
        // Stays false unless a specific notification is actually cancelled, and that false value
        // is what allows the clearAll branch to run.
        boolean cancelled = false;
        if (!TextUtils.isEmpty(targetId)) {
            Cursor cursor = null;

            try {
                // Filters the table on idColumn equal to targetId; only the first returned row is
                // used.
                cursor = ClientSession.Holder.getInstance().dbHelper.query(table, new String[]{idColumn}, new String[]{targetId},
                        StringDecoder.decodeString("").intern());
                if (cursor != null) {
                    String taskKey;
                    // An empty result gives an empty taskKey, which skips all per-task cleanup
                    // below.
                    if (cursor.moveToFirst()) {
                        String columnValue = cursor.getString(cursor.getColumnIndex(StringDecoder.decodeString("").intern()));
                        PushCommandHandler.getInstance();
                        // The key into PushConfig.taskMap comes from PushCommandHandler.joinKey,
                        // combining targetId with the column value read from the first row.
                        taskKey = PushCommandHandler.joinKey(targetId, columnValue);
                    } else {
                        taskKey = "";
                    }

                    if (!taskKey.equals("")) {
                        PushTaskBean targetTask = PushConfig.taskMap.get(taskKey);
                        if (targetTask != null) {
                            // The task is flagged as stopped before its record is deleted and its
                            // notification is cancelled.
                            targetTask.setStop(true);

                            try {
                                DebugLog.log(logTag + StringDecoder.decodeString("").intern() + targetId);
                                // A failed delete is only logged, so notification cancelling still
                                // goes ahead.
                                ClientSession.Holder.getInstance().dbHelper.delete(table, new String[]{idColumn}, new String[]{targetId});
                            } catch (Throwable e) {
                                DebugLog.log(logTag + StringDecoder.decodeString("").intern() + e.toString());
                            }

                            String perActionId = String.valueOf(targetTask.getPerActionid());
                            // The notification is cancelled only if three checks pass: the task's
                            // previous action id differs from the decoded value, that action's
                            // type equals notificationType, and a notification id was recorded for
                            // targetId.
                            if (!perActionId.equals(StringDecoder.decodeString("").intern())
                                    && targetTask.getBaseAction(perActionId).getType().equals(notificationType)
                                    && PushConfig.notificationIds.containsKey(targetId)) {
                                notificationManager.cancel(PushConfig.notificationIds.get(targetId).intValue());
                                // The entry is removed right after cancelling, so a repeated clear
                                // for the same targetId finds no id and falls through to the
                                // clearAll check.
                                PushConfig.notificationIds.remove(targetId);
                                cancelled = true;
                            } else {
                                cancelled = false;
                            }

                            try {
                                // Looks up the activity cached under the fixed key 11111111L and
                                // removes it only when its key equals targetId; any failure here
                                // is ignored.
                                PendingActivity pendingActivity = ActivityCache.getInstance().getActivity(Long.valueOf(11111111L));
                                if (pendingActivity != null && pendingActivity.getKey().equals(targetId)) {
                                    ActivityCache activityCache = ActivityCache.getInstance();
                                    if (pendingActivity != null) {
                                        activityCache.removeActivity(pendingActivity);
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure during lookup or cleanup leaves cancelled false, so a requested
                // clearAll still runs.
                cancelled = false;
            }

            // Closed after the try block, so the cursor is released whether the lookup completed
            // or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Example: with an empty targetId and clearAll true, cancelled is still false, so every
        // notification is cancelled.
        if (!cancelled && clearBean.clearAll) {
            try {
                DebugLog.log(logTag + StringDecoder.decodeString("").intern());
                notificationManager.cancelAll();
                AssistSdk assistSdk = AssistSdk.getInstance();
                Context appContext = PushConfig.context;
                // When no brand object exists or it reports no support, only the system cancelAll
                // takes effect.
                if (assistSdk.brand != null && assistSdk.brand.isSupport()) {
                    boolean matchesFirstBrand = assistSdk.brand.getBrandCode().equals(StringDecoder.decodeString("").intern());
                    String errorPrefix = StringDecoder.decodeString("").intern();
                    String clearMethodName = StringDecoder.decodeString("").intern();
                    if (matchesFirstBrand) {
                        // Clears the vendor's own notifications through reflection
                        try {
                            // Invokes a static method that takes a Context, which is why null is
                            // passed as the receiver; a failure is logged with errorPrefix.
                            Class.forName(StringDecoder.decodeString("").intern())
                                    .getDeclaredMethod(clearMethodName, Context.class).invoke(null, appContext);
                        } catch (Throwable e) {
                            DebugLog.log(new StringBuilder(errorPrefix).append(e.toString()).toString());
                        }

                        DebugLog.log(StringDecoder.decodeString("").intern());
                    } else if (assistSdk.brand.getBrandCode().equals(StringDecoder.decodeString("").intern())) {
                        try {
                            Class.forName(StringDecoder.decodeString("").intern())
                                    .getDeclaredMethod(clearMethodName, Context.class).invoke(null, appContext);
                        } catch (Throwable e) {
                            DebugLog.log(new StringBuilder(errorPrefix).append(e.toString()).toString());
                        }

                        DebugLog.log(StringDecoder.decodeString("").intern());
                    }
                }
            } catch (Throwable e) {
            }
        }

        // An empty doActionId means there is no follow-up action to run.
        if (!action.getDoActionId().equals("")) {
            PushCommandHandler.getInstance();
            PushCommandHandler.delegateToCore(task.getTaskId(), task.getMessageId(), action.getDoActionId());
        }
        // Returns true in every case, whether or not anything was cancelled.
        return true;
    }

    @Override
    public BaseActionBean parseAction(JSONObject object) {
        String targetIdField = StringDecoder.decodeString("").intern();
        String actionIdField = StringDecoder.decodeString("").intern();
        String doActionIdField = StringDecoder.decodeString("").intern();

        ClearNotificationBean clearBean;
        try {
            // Returns a bean only when all three required fields are present; otherwise, or on any
            // exception, the method returns null.
            if (object.has(doActionIdField) && object.has(actionIdField) && object.has(targetIdField)) {
                clearBean = new ClearNotificationBean();
                clearBean.setType(StringDecoder.decodeString("").intern());
                clearBean.setActionId(object.getString(actionIdField));
                clearBean.setDoActionId(object.getString(doActionIdField));
                clearBean.targetId = object.getString(targetIdField);
                // optBoolean yields false when the field is absent or not a boolean, so clearing
                // everything must be requested explicitly.
                clearBean.clearAll = object.optBoolean(StringDecoder.decodeString("").intern());
                return clearBean;
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean task, BaseActionBean action) {
        // Needs no preparation, so it always reports success.
        return PushMessageInterface.ActionPrepareState.success;
    }
}
