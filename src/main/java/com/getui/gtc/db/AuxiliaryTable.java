package com.getui.gtc.db;

import apkmanager.stringen.v1.H4029e307;

import com.getui.gtc.base.db.AbstractTable;

public class AuxiliaryTable extends AbstractTable {

	@Override
	public String createSql() {
		return H4029e307._se_v1("").intern();
	}

	@Override
	public String getTableName() {
		return H4029e307._se_v1("").intern();
	}

}
