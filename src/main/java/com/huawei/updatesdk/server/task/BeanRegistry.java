/*
 * Creates bean objects from string keys. A static map, filled once when the class loads, ties two
 * keys to response bean classes, and createInstance builds a new instance of the matching class
 * through its no-argument constructor.
 */
package com.huawei.updatesdk.server.task;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;
import com.huawei.updatesdk.service.appmgr.bean.UpdateResponseBean;
import com.huawei.updatesdk.service.appmgr.bean.PackageResponse;

import java.util.HashMap;
import java.util.Map;

public class BeanRegistry {
    // Maps registered keys to the bean classes instantiated for them.
    private static final Map<String, Class> registry = new HashMap<>();

    static {
        registry.put(StringDecoder.decodeString("").intern(), UpdateResponseBean.class);
        registry.put(StringDecoder.decodeString("").intern(), PackageResponse.class);
    }

    public static BaseBean createInstance(String name) throws IllegalAccessException, InstantiationException {
        Class clazz = registry.get(name);
        if (clazz != null) {
            return (BaseBean) clazz.newInstance();
        }
        // An unknown or null key throws InstantiationException with the key appended to its
        // message, so callers never receive null.
        throw new InstantiationException(StringDecoder.decodeString("").intern() + name);
    }
}
