package com.getui.gtc.db.config;

import com.getui.gtc.db.AuxiliaryTable;
import com.getui.gtc.db.CacheDatabase;
import com.getui.gtc.db.CacheTable;

/**
 * Owns the cache database; its CacheTable (dao) keeps the download-retry count and time per plugin item.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public final CacheTable dao = new CacheTable();

    private ConfigManager() {
        CacheDatabase database = new CacheDatabase();
        database.addTable(dao);
        database.addTable(new AuxiliaryTable());
        database.open();
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
