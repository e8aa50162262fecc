/*
 * Base for handlers that act on a single push message: it stores the callback later told of the
 * outcome, checks a Base64 signature over a content string with a public key, and reports whether
 * the app can post notifications right now. Signature checking depends on the client manager's
 * global sign-check flag, so when that flag is off every input is accepted without looking at the
 * key or the signature. The notification check returns an int status, where zero means nothing
 * blocks display.
 */
package com.vivo.push.click;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.ContextHandler;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.CodecUtil;
import com.vivo.push.util.PushLogger;

import java.security.PublicKey;

public abstract class BaseNotifyHandler extends ContextHandler
{
    /**
     * Starts null; setCallback stores whatever it is given, including null.
     */
    protected PushMessageCallback callback;
    
    protected BaseNotifyHandler(final PushMessage pushMessage) {
        super(pushMessage);
    }
    
    public final void setCallback(final PushMessageCallback callback) {
        this.callback = callback;
    }

    public final PushMessageCallback getCallback() {
        return callback;
    }
    
    // Checks the Base64 signature of the content; passes when the check is switched off
    public final boolean verifySign(final PublicKey publicKey, final String s, final String s2) {
        final String intern = StringDecoder.decodeString("").intern();
        final boolean d = PushClientManager.getInstance().isSignCheckEnabled();
        final String intern2 = StringDecoder.decodeString("").intern();
        if (!d) {
            PushLogger.debug(intern2, StringDecoder.decodeString("").intern());
            return true;
        }
        // Each failure branch only picks its log message here; they all share the one debug log
        // and the false return at the end.
        String intern3;
        if (publicKey == null) {
            intern3 = StringDecoder.decodeString("").intern();
        }
        else if (TextUtils.isEmpty(s)) {
            intern3 = StringDecoder.decodeString("").intern();
        }
        else if (!TextUtils.isEmpty(s2)) {
            try {
                PushLogger.debug(intern2, new StringBuilder().append(s.hashCode()).append(StringDecoder.decodeString("").intern()).append(s2).toString());
                // Encoding with a named charset, or Base64-decoding a malformed signature, can
                // throw, and the catch turns that into an ordinary false.
                if (CodecUtil.verify(s.getBytes(StringDecoder.decodeString("").intern()), publicKey, Base64.decode(s2, 2))) {
                    PushLogger.debug(intern2, StringDecoder.decodeString("").intern());
                    return true;
                }
                // A signature that decodes but does not match is the one failure also written to
                // the context log, with the content appended to the prefix.
                PushLogger.debug(intern2, intern.concat(String.valueOf(s)));
                PushLogger.logToContext(context, intern.concat(String.valueOf(s)));
                return false;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                intern3 = StringDecoder.decodeString("").intern();
            }
        }
        else {
            intern3 = StringDecoder.decodeString("").intern();
        }
        PushLogger.debug(intern2, intern3);
        return false;
    }
    
    // Returns 2104 when notifications are disabled, 2121 when the channel is blocked, else 0
    public final int checkNotificationState() {
        // Below API 24 nothing is checked and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final NotificationManager notificationManager = (NotificationManager)context.getSystemService(StringDecoder.decodeString("").intern());
            if (notificationManager != null && !notificationManager.areNotificationsEnabled()) {
                return 2104;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                try {
                    final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(StringDecoder.decodeString("").intern());
                    // A missing channel counts as allowed; only importance 0 reports it as
                    // blocked.
                    if (notificationChannel != null && notificationChannel.getImportance() == 0) {
                        return 2121;
                    }
                }
                catch (Exception ex) {
                    // A failed lookup is logged and treated as not blocked.
                    PushLogger.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                }
            }
        }
        return 0;
    }
}
