package com.igexin.push.connect;

import com.igexin.push.core.PushConfig;

/** The gateway set of the standby network type, loaded from its cached list and stats. */
public final class SecondaryXfrManager extends XfrManager {

    private static SecondaryXfrManager instance;

    private SecondaryXfrManager() {
        super(PushConfig.secondaryKey, PushConfig.optionalKey);
    }

    public static synchronized SecondaryXfrManager getInstance() {
        if (instance == null) {
            instance = new SecondaryXfrManager();
        }
        return instance;
    }

    @Override
    public int getType() {
        return XfrConfig.Type.STANDBY;
    }

    @Override
    public ConnectListener createParams() {
        return rankingListener();
    }
}
