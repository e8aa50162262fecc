package com.igexin.push.connect;

import com.igexin.push.core.PushConfig;

/** The gateway set of the main network type, loaded from its cached list and stats. */
public final class PrimaryXfrManager extends XfrManager {

    private static PrimaryXfrManager instance;

    private PrimaryXfrManager() {
        super(PushConfig.secondaryKeyAlt, PushConfig.optionalKeyAlt);
    }

    public static synchronized PrimaryXfrManager getInstance() {
        if (instance == null) {
            instance = new PrimaryXfrManager();
        }
        return instance;
    }

    @Override
    public int getType() {
        return XfrConfig.Type.MAIN;
    }

    @Override
    public ConnectListener createParams() {
        return rankingListener();
    }

    /** Drops the cached gateway lists of both sets. */
    public static void resetState() {
        resetSavedXfr();
    }
}
