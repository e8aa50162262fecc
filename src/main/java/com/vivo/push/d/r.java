package com.vivo.push.d;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.e_2;
import com.vivo.push.model.InsideNotificationItem;

import java.util.HashMap;

/**
 * 通知栏消息处理任务
 */
public final class r extends z {
    public interface a {
        void a();

        void b();
    }

    r(com.vivo.push.o pushMessage) {
        super(pushMessage);
    }

    @Override
    protected final void a(com.vivo.push.o pushMessage) {
        String logTag = StringDecoder.decodeString("").intern();
        if(pushMessage == null) {
            com.vivo.push.util.p.a(logTag, "");
            return;
        }

        boolean enablePush = ClientConfigManagerImpl.getInstance(a_3).isEnablePush();
        com.vivo.push.b.q notificationCommand = (com.vivo.push.b.q) pushMessage;
        boolean allowed = com.vivo.push.util.t.d(a_3, a_3.getPackageName());
        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        if(!allowed) {
            com.vivo.push.b.x reportCommand = new com.vivo.push.b.x(2101L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(notificationCommand.f()));

            String packageName = a_3.getPackageName();
            String ransaction = com.vivo.push.util.z.b(a_3, packageName);
            if (!TextUtils.isEmpty(ransaction)) {
                params.put(infoKey, ransaction);
            }

            reportCommand.a(params);
            e_2.a().a(reportCommand);
            return;
        }

        com.vivo.push.b.h clientIdCommand = new com.vivo.push.b.h(String.valueOf(notificationCommand.f()));
        e_2.a().a(clientIdCommand);
        com.vivo.push.util.p.d(logTag, StringDecoder.decodeString("").intern()
                + a_3.getPackageName() + StringDecoder.decodeString(
                "").intern() + enablePush);

        if(!enablePush) {
            com.vivo.push.b.x reportCommand = new com.vivo.push.b.x(1020L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(notificationCommand.f()));

            String packageName = a_3.getPackageName();
            String ransaction = com.vivo.push.util.z.b(a_3, packageName);
            if (!TextUtils.isEmpty(ransaction)) {
                params.put(infoKey, ransaction);
            }

            reportCommand.a(params);
            e_2.a().a(reportCommand);
            return;
        }

        if(e_2.a().g()) {
            if(!this.a(com.vivo.push.util.z.c(a_3), notificationCommand.e(), notificationCommand.i())) {
                com.vivo.push.b.x reportCommand = new com.vivo.push.b.x(1021L);
                HashMap<String, String> params = new HashMap<>();
                params.put(idKey, String.valueOf(notificationCommand.f()));

                String packageName = a_3.getPackageName();
                String ransaction = com.vivo.push.util.z.b(a_3, packageName);
                if (!TextUtils.isEmpty(ransaction)) {
                    params.put(infoKey, ransaction);
                }

                reportCommand.a(params);
                e_2.a().a(reportCommand);
                return;
            }
        }

        InsideNotificationItem item = notificationCommand.d();
        if(item == null) {
            com.vivo.push.util.p.a(logTag, StringDecoder.decodeString("").intern());
            com.vivo.push.util.p.c(a_3, StringDecoder.decodeString("").intern() + notificationCommand.f());
            com.vivo.push.util.e.a(a_3, notificationCommand.f(), 1027L);
            return;
        }

        int targetType = item.getTargetType();
        String targetContent = item.getTragetContent();
        com.vivo.push.util.p.d(logTag, StringDecoder.decodeString("").intern() +
                targetType + StringDecoder.decodeString("").intern() + targetContent);
        com.vivo.push.m.c(new s(this, item, notificationCommand));
    }
}
