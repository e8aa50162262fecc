package com.igexin.push.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/** The app context and the resolver of the app's push service class. */
public final class PushContext {

    public static Context context;

    public static final class ServiceManager {
        private static final PushContext INSTANCE = new PushContext();

        private ServiceManager() {
        }

        public static PushContext getInstance() {
            return INSTANCE;
        }
    }

    private volatile Class serviceClass;

    private PushContext() {
    }

    /** The push service the app declares: a subclass of the SDK's service if there is one, else the SDK's own. */
    public Class getServiceClass(Context ctx) {
        Class cls = serviceClass;
        if (cls != null) {
            return cls;
        }
        try {
            Class base = Class.forName(MessageIds.DEFAULT_SERVICE_NAME);
            cls = base;
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo s : info.services) {
                    try {
                        Class c = Class.forName(s.name);
                        if (c != base && base.isAssignableFrom(c)) {
                            cls = c;
                            break;
                        }
                    } catch (Throwable ignored) {
                        // a declared class that is not in this process
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }
        serviceClass = cls;
        return cls;
    }

    /** The class name of the app's push service, or null. */
    public static String queryServiceName(Context ctx) {
        Class cls = ServiceManager.getInstance().getServiceClass(ctx);
        return cls == null ? null : cls.getName();
    }
}
