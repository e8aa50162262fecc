package com.vivo.push.d;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.e_2;

import java.util.HashMap;

final class t implements r.a {
    final s a;
    t(s showTask) {
        this.a = showTask;
    }

    public final void a() {
        long level = e_2.a().l();
        if(level < 1400 && level != 1340) {
            String prefix = StringDecoder.decodeString("").intern();
            com.vivo.push.util.p.b(StringDecoder.decodeString("")
                    .intern(), prefix + level);
        } else {
            HashMap<String, String> params = new HashMap<>();

            String key = StringDecoder.decodeString("").intern();
            String value = StringDecoder.decodeString("").intern();
            params.put(key, value);

            long id = this.a.b.f();
            key = StringDecoder.decodeString("").intern();
            params.put(key, String.valueOf(id));

            Context context = this.a.c.a_3;
            String packageName = this.a.c.a_3.getPackageName();
            String info = com.vivo.push.util.z.b(context, packageName);
            if(!TextUtils.isEmpty(info)) {
                key = StringDecoder.decodeString("").intern();
                params.put(key, info);
            }

            key = StringDecoder.decodeString("").intern();
            params.put(key, value);

            key = StringDecoder.decodeString("").intern();
            params.put(key, value);

            com.vivo.push.util.e.a(6L, params);
        }
    }

    public final void b() {
        HashMap<String, String> params = new HashMap<>();

        String key = StringDecoder.decodeString("").intern();
        long id = this.a.b.f();
        params.put(key, String.valueOf(id));

        Context context = this.a.c.a_3;
        String packageName = this.a.c.a_3.getPackageName();
        String info = com.vivo.push.util.z.b(context, packageName);
        if(!TextUtils.isEmpty(info)) {
            key = StringDecoder.decodeString("").intern();
            params.put(key, info);
        }

        com.vivo.push.util.e.a(2122L, params);
    }

}
