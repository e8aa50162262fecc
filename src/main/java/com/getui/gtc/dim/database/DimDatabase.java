package com.getui.gtc.dim.database;

import apkmanager.stringen.v1.H4029e307;

import com.getui.gtc.base.db.AbstractDb;

public class DimDatabase extends AbstractDb {

    @Override
    public String getDbName() {
        return H4029e307._se_v1("").intern();
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
