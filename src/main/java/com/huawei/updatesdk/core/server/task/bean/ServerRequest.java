package com.huawei.updatesdk.core.server.task.bean;

import com.huawei.updatesdk.cache.ReflectUtils;
import com.huawei.updatesdk.cache.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A request to the update server: its API method (the key of its answer bean in BeanRegistry), its form-encoded
 * body, made from its fields, and the server URL, which one setting gives all requests.
 */
public abstract class ServerRequest {

    private static volatile String url;

    public static void setUrl(String serverUrl) {
        url = serverUrl;
    }

    public String getUrl() {
        return url;
    }

    public abstract String getMethod();

    public String getBody() throws IllegalAccessException {
        StringBuilder body = new StringBuilder();
        for (Field field : ReflectUtils.getAllFields(getClass())) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(this);
            if (value == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(field.getName()).append('=').append(StringUtils.urlEncode(String.valueOf(value)));
        }
        return body.toString();
    }
}
