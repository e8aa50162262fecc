/*
 * Clears notifications posted for a target package in one of three modes chosen by the type field:
 * 0 clears all of them, 1 clears the ids given to setIds, and 2 clears those carrying the tag
 * given to setTag. Callers set the mode, ids and tag before the task runs, since every other
 * method reads these fields. isReady checks that the chosen mode has what it needs, and
 * buildIntent and buildExtraIntents describe the request as intents. queryStatus does the clearing
 * directly through NotificationHelper and reports no status.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.notification.resources.NotificationHelper;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.api.PushRequestFactory;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import java.util.concurrent.ScheduledExecutorService;

public class NotificationPlatform extends BasePushTask {
    private int type;
    private String tag;
    private int[] ids;
    public NotificationPlatform(Context context, String appId, String appKey, PushRequestFactory requestFactory, ScheduledExecutorService executor) {
        super(context, appId, appKey, requestFactory, executor);
        // The task counts as enabled only where small-icon drawables can be set, as MinSdkChecker
        // reports; the same check decides in queryStatus whether mode 0 also clears every
        // notification.
        this.enabled = MinSdkChecker.isSupportSetDrawableSmallIcon();
    }

    public NotificationPlatform(Context context, ScheduledExecutorService executorService, boolean usePackageCheck) {
        this(context, null, null, null, executorService);
        this.usePackageCheck = usePackageCheck;
    }

    /**
     * Stores the clearing mode read by isReady, buildIntent, buildExtraIntents and queryStatus;
     * any value other than 0, 1 or 2 makes isReady return false.
     */
    public void isSpecialCode(int type) {
        this.type = type;
    }

    @Override
    protected void handleStatus(BasicPushStatus aStatus) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIds(int... ids) {
        this.ids = ids;
    }

    @Override
    protected boolean isReady() {
        // Mode 0 needs nothing else, mode 1 needs at least one id and mode 2 a non-empty tag; for
        // example type 1 with an empty ids array is not ready.
        boolean flag = false;
        if(this.type == 0)
        {
            flag = true;
        } else if((ids != null && ids.length > 0 && type == 1) || (type == 2 && !TextUtils.isEmpty(tag)))
        {
            flag = true;
        }
        return flag;
    }

    @Override
    protected BasicPushStatus buildInvalidStatus() {
        return null;
    }

    @Override
    protected Intent buildIntent() {
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decodeString("").intern(), context.getPackageName());
        intent.putExtra(StringDecoder.decodeString("").intern(), getType());
        intent.putExtra(StringDecoder.decodeString("").intern(), type);
        // Mode 2 carries its tag in this single intent, while mode 1 returns null here because its
        // ids travel in buildExtraIntents, one intent each.
        if (type == 2) {
            intent.putExtra(StringDecoder.decodeString("").intern(), tag);
        } else  if (type == 1)
        {
            intent = null;
        }
        return intent;
    }

    @Override
    protected Intent[] buildExtraIntents()
    {
        Intent intent[] = null;
        if(ids != null)
        {
            // One intent per id, each with the same package, task type and mode extras as
            // buildIntent plus the id as a string; ids {3, 7} yield two intents holding "3" and
            // "7". Without ids the result is null.
            intent = new Intent[ids.length];
            for(int i = 0; i < ids.length; i++) {
                DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + ids[i] + StringDecoder.decodeString("").intern());
                Intent tmpIntent = new Intent();
                tmpIntent.putExtra(StringDecoder.decodeString("").intern(), context.getPackageName());
                tmpIntent.putExtra(StringDecoder.decodeString("").intern(), getType());
                tmpIntent.putExtra(StringDecoder.decodeString("").intern(), type);
                tmpIntent.putExtra(StringDecoder.decodeString("").intern(), "" + ids[i]);
                intent[i] = tmpIntent;
            }

        }
        return intent;
    }

    @Override
    protected BasicPushStatus queryStatus()
    {
        String tag = StringDecoder.decodeString("").intern();
        switch (this.type) {
            case 0:
                // When small icons are unsupported, every notification is cleared first, and the
                // package-level clear still follows.
                if (!MinSdkChecker.isSupportSetDrawableSmallIcon()) {
                    DebugLogger.e(tag, StringDecoder.decodeString("").intern());
                    NotificationHelper.clearAllNotifications(this.context);
                }
                NotificationHelper.clearPackageNotifications(this.context, targetPackage);
                break;
            case 1:
                if (ids != null) {
                    for(int id : ids) {
                        DebugLogger.e(tag, StringDecoder.decodeString("").intern() + id);
                        NotificationHelper.clearNotificationById(this.context, targetPackage, id);
                    }
                } break;
            case 2:
                NotificationHelper.clearNotificationsByTag(this.context, targetPackage, this.tag);
                break;
        }
        // No status is built for any mode, so the caller gets null once the clearing is done.
        return null;
    }
    @Override
    protected BasicPushStatus buildLocalStatus()
    {
        return null;
    }

    @Override
    protected int getType()
    {
        // Task type code written into every intent this class builds.
        return 64;
    }
}
