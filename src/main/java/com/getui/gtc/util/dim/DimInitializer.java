package com.getui.gtc.util.dim;

import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.config.DimConfig;
import com.getui.gtc.dim.database.DimDatabase;
import com.getui.gtc.dim.database.DimTable;
import com.getui.gtc.dim.util.GtcLog;

/**
 * One-time DIM set-up: the storage cache (DimTable in DimDatabase) and DimConfig (Wi-Fi scan receiver).
 */
public final class DimInitializer {

    private DimInitializer() {
        DimTable table = new DimTable();
        DimDatabase database = new DimDatabase();
        database.addTable(table);
        database.open();
        DimManager.getInstance().setTable(table);
        try {
            DimConfig.InstanceHolder.getInstance();
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
    }

    public static class InstanceHolder {
        private static final DimInitializer INSTANCE = new DimInitializer();

        public static DimInitializer getInstance() {
            return INSTANCE;
        }
    }
}
