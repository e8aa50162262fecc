package com.vivo.push.d;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.e_2;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.HashMap;

/**
 * 透传消息处理任务
 */

final class p extends z {
    p(com.vivo.push.o pushMessage) {
        super(pushMessage);
    }

    @Override
    protected final void a(com.vivo.push.o pushMessage) {
        com.vivo.push.b.o umcCommand = (com.vivo.push.b.o) pushMessage;

        com.vivo.push.b.h clientIdCommand = new com.vivo.push.b.h(String.valueOf(umcCommand.f()));
        e_2.a().a(clientIdCommand);

        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        final String logTag = StringDecoder.decodeString("").intern();

        boolean enablePush = ClientConfigManagerImpl.getInstance(a_3).isEnablePush();
        if(!enablePush) {
            com.vivo.push.util.p.d(logTag, StringDecoder.decodeString("").intern() + pushMessage.toString() +
                    StringDecoder.decodeString("").intern());
            com.vivo.push.b.x reportCommand = new com.vivo.push.b.x(1020L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(umcCommand.f()));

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
            if(!this.a(com.vivo.push.util.z.c(a_3), umcCommand.d(),
                    umcCommand.i())) {
                com.vivo.push.b.x reportCommand = new com.vivo.push.b.x(1021L);
                HashMap<String, String> params = new HashMap<>();
                params.put(idKey, String.valueOf(umcCommand.f()));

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

        UnvarnishedMessage message = umcCommand.e();
        if(message != null) {
            int targetType = message.getTargetType();
            final String targetContent = message.getTragetContent();
            com.vivo.push.util.p.d(logTag, StringDecoder.decodeString("").intern() + targetType +
                    StringDecoder.decodeString("").intern() + targetContent);
            com.vivo.push.m.b(new q(this, message));
        } else {
            com.vivo.push.util.p.a(logTag, "");
        }
    }
}
