package com.getui.gtc.db;

import apkmanager.stringen.v1.H4029e307;

import com.getui.gtc.base.db.AbstractDb;

public class CacheDatabase extends AbstractDb {

	@Override
	public String getDbName() {
		return H4029e307._se_v1("").intern();
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
