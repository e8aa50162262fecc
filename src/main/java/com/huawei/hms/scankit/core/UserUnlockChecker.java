/*
 * Reports whether the device user is unlocked, caching a true result. The Context comes from
 * AppContextHolder when the instance is built, and is fetched again on later calls while it is
 * still null.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import apkmanager.stringen.v1.StringDecoder;

public class UserUnlockChecker {
    public Context context;
    /**
     * Created when the class loads, so the constructor reads AppContextHolder at that moment.
     */
    public static  UserUnlockChecker instance = new UserUnlockChecker();
    /**
     * Once true it stays true; a false result is queried again on the next call.
     */
    public boolean unlocked = false;

    public UserUnlockChecker() {
        this.context = AppContextHolder.getContext();
    }

    public boolean isUnlocked() {
        if (unlocked) {
            return unlocked;
        }
        if (this.context == null) {
            this.context = AppContextHolder.getContext();
        }
        if (this.context == null) {
            return false;
        }
        // Below API 24 the user counts as unlocked. From API 24 the answer comes from
        // UserManager.isUserUnlocked, and a missing service gives false.
        if (Build.VERSION.SDK_INT >= 24) {
            UserManager userManager = (UserManager) this.context.getSystemService(StringDecoder.decodeString("").intern());
            if (userManager == null) {
                this.unlocked = false;
            } else {
                unlocked = userManager.isUserUnlocked();
            }
        } else {
            unlocked = true;
        }
        return unlocked;
    }
}
