package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.UserUnlockChecker;

/**
 * Whether the user is unlocked, through {@link UserUnlockChecker}.
 */
public final class p {
    public static final p a = new p();

    private p() {
    }

    public boolean a() {
        return UserUnlockChecker.instance.isUnlocked();
    }
}
