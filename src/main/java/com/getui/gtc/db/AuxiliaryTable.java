/*
 * Supplies the base table class with a table's creation SQL and name, each taken from a decoded
 * string.
 */
package com.getui.gtc.db;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.db.AbstractTable;

public class AuxiliaryTable extends AbstractTable {

	@Override
	public String createSql() {
		return StringDecoder.decodeString("").intern();
	}

	@Override
	public String getTableName() {
		return StringDecoder.decodeString("").intern();
	}

}
