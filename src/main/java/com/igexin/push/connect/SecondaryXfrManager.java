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

    /** A reachable gateway is ranked and the list saved; an unreachable one counts as a failure. */
    @Override
    public ConnectListener createParams() {
        return new ConnectListener() {
            @Override
            public void onResult(int result, AddressInfo address) {
                if (result == ConnectConfig.Result.SUCCESS) {
                    updateXfr(address);
                    scheduleSave();
                } else {
                    stats.lastFailedTime = System.currentTimeMillis();
                    applyState();
                    saveConfig();
                }
            }
        };
    }

    /** Builds the probes again from the default list. */
    public void reload() {
        resetToDefault();
    }

    /** Stops all probes. */
    public void stop() {
        resetEntries();
    }

    /** The other network type is in use now: stop probing this set. */
    public void deactivate() {
        resetEntries();
    }
}
