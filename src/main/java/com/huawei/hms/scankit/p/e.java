/*
 * A task whose run method sends one byte payload to the URL b, with headers built by ka.c from the
 * event, session and action values. Any response code other than 200 creates an h task from the
 * same records, event, action and session and hands it to j.a.a. A 200 code only leads to a T.a
 * call with the action, session, event and code.
 */
package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * 数据上传任务类 - 用于将事件数据上传至服务器接口。
 * 包含请求头构造、HTTP发送与失败重试。
 */
public class e implements i {

    public byte[] a;
    public String b;
    public String c;
    public String e;
    public String d;
    public List<J> f;

    /**
     * 构造上传任务实例。
     *
     * @param payload  要上传的业务数据。
     * @param url       后台接口地址。
     * @param event     当前上传操作的事件类型。
     * @param sessionId   事件会话信息。
     * @param action    上传动作。
     * @param records   事件数据记录集合。
     */
    public e(byte[] payload, String url, String event,
             String sessionId, String action, List<J> records) {
        // The payload is cloned, so later changes to the caller's array do not alter what is sent.
        // A null payload throws here.
        this.a = payload.clone();
        this.b = url;
        this.c = event;
        this.e = sessionId;
        this.d = action;
        // The records list is stored by reference, so the retry task built in b() sees the same
        // list the caller passed in.
        this.f = records;
    }

    /**
     * 构造请求头。
     */
    private Map<String, String> a() {
        return ka.c(c, e, d);
    }

    /**
     * 在上传失败时触发重试任务队列。
     */
    private void b() {
        // Arguments are passed as records, event, action, session, which is not the order used by
        // this class's constructor.
        h failureTask = new h(f, c, d, e);
        j.a.a(failureTask);
    }

    @Override
    public void run() {
        String tag = StringDecoder.decodeString("").intern();
        T.b(tag, StringDecoder.decodeString("").intern());
        Map<String, String> headers = a();

        // 发送HTTP请求并取得状态码
        int code = HttpUtil.sendRequest(b, a, headers, StringDecoder.decodeString("").intern()).a();

        // Only exactly 200 counts as success; every other code, including other 2xx codes, starts
        // a retry task.
        if (code != 200) {
            // 上传失败，放入失败重试任务队列
            b();
        } else {
            // 上传成功日志
            T.a(tag,
                    Oa.a(StringDecoder.decodeString("").intern()).append(d).toString(),
                    e,
                    c,
                    code);
        }
    }
}
