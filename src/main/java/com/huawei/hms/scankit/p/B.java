package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.CacheRegistry;

import java.util.HashSet;
import java.util.Set;

/**
 * The reporter registry, through {@link CacheRegistry}.
 */
public final class B {
    private static final B INSTANCE = new B();

    private B() {
    }

    public static B a() {
        return INSTANCE;
    }

    /** The registered tags. */
    public Set<String> b() {
        return new HashSet<>(CacheRegistry.getInstance().getTags());
    }

    public C c() {
        return new C();
    }

    /**
     * The start-up values of the registry.
     */
    public static final class C {
        /** Sets the SDK version the reports carry. */
        public void g(String sdkVersion) {
            CacheRegistry.getInstance().getConfig().setSdkVersion(sdkVersion);
        }
    }
}
