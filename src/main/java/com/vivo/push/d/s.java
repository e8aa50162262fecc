package com.vivo.push.d;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.model.InsideNotificationItem;

import java.util.HashMap;

final class s implements Runnable {
    final r c;
    final InsideNotificationItem a;
    final com.vivo.push.b.q b;

    s(r task, InsideNotificationItem item, com.vivo.push.b.q command) {
        this.c = task;
        this.a = item;
        this.b = command;
    }

    public final void run() {
        boolean arrived = this.c.b.onNotificationMessageArrived(this.c.a_3, com.vivo.push.util.q.a(this.a));
        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        final String logPrefix = StringDecoder.decodeString("").intern();
        String logTag = StringDecoder.decodeString("").intern();
        if(arrived) {
            String suffix = StringDecoder.decodeString("").intern();
            com.vivo.push.util.p.b(logTag, logPrefix + this.c.a_3.getPackageName() + suffix);
            com.vivo.push.util.p.b(this.c.a_3, StringDecoder.decodeString("").intern());
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(this.b.f()));

            Context context = this.c.a_3;
            String packageName = this.c.a_3.getPackageName();
            String info = com.vivo.push.util.z.b(context, packageName);
            if(!TextUtils.isEmpty(info)) {
                params.put(infoKey, info);
            }

            com.vivo.push.util.e.a(2120L, params);
            return;
        }

        int notificationState = this.c.b();
        if(notificationState > 0) {
            String infix = StringDecoder.decodeString("").intern();
            com.vivo.push.util.p.b(logTag, logPrefix + this.c.a_3.getPackageName() + infix + notificationState);
            com.vivo.push.util.p.b(this.c.a_3, StringDecoder.decodeString("").intern() + notificationState);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(this.b.f()));

            String packageName = this.c.a_3.getPackageName();
            String info = com.vivo.push.util.z.b(this.c.a_3, packageName);
            if(!TextUtils.isEmpty(info)) {
                params.put(infoKey, info);
            }

            com.vivo.push.util.e.a(notificationState, params);
            return;
        }

        r task = this.c;
        com.vivo.push.b.q command = this.b;
        long id = command.f();
        boolean allowNet = this.c.b.isAllowNet(this.c.a_3);
        com.vivo.push.util.k loader = new com.vivo.push.util.k(task.a_3, this.a,
                id, allowNet, new t(this));
        r handler = this.c;
        InsideNotificationItem item = this.a;
        boolean showBigPicOnMobileNet = item.isShowBigPicOnMobileNet();
        String picUrl = item.getPurePicUrl();
        if(TextUtils.isEmpty(picUrl)) {
            picUrl = item.getCoverUrl();
        }

        if(!TextUtils.isEmpty(picUrl)) {
            String label = StringDecoder.decodeString("").intern();
            com.vivo.push.util.p.c(logTag, label + String.valueOf(showBigPicOnMobileNet));
            if(!showBigPicOnMobileNet) {
                com.vivo.push.util.p.a(handler.a_3, StringDecoder.decodeString("").intern());
                NetworkInfo networkInfo = com.vivo.push.util.r.a(handler.a_3);
                int networkType = 0;
                int mobileType = 1;
                if((networkInfo == null ? false : networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    int type = networkInfo.getType();
                    if(type == 1) {
                        networkType = 2;
                    } else if(type == 0) {
                        networkType = mobileType;
                    } else {
                        networkType = 3;
                    }
                }

                // Drop big pictures on a mobile connection
                if(networkType == mobileType) {
                    picUrl = null;
                    item.clearCoverUrl();
                    item.clearPurePicUrl();
                }
            } else {
                com.vivo.push.util.p.a(handler.a_3, StringDecoder.decodeString("").intern());
            }
        }

        loader.execute(new String[]{item.getIconUrl(), picUrl});
    }
}
