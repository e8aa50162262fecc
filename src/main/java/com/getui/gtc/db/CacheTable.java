/*
 * Keeps numeric values per chid in a database table and mirrors them in three sparse maps, so
 * reads need no query. initCache fills the maps from the stored rows. The put methods write a row
 * through replace and update the maps only when the result is not -1, so the maps never hold a
 * value the table did not accept. The getters read only the maps and give 0 for a chid with no
 * entry.
 */
package com.getui.gtc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.db.AbstractTable;
import com.getui.gtc.log.LogUtils;

public class CacheTable extends AbstractTable {
	private SparseArray<Long> primaryValues = new SparseArray<Long>();
	private SparseArray<Long> secondaryValues = new SparseArray<Long>();
	private SparseIntArray flags = new SparseIntArray();

	public final long getPrimaryValue(int chid) {
		Long primary = primaryValues.get(chid);
		if (primary != null) {
			return primary;
		} else {
			return 0;
		}
	}

	public final void putPrimaryValue(int chid, long primary) {
		ContentValues cv = new ContentValues();
		cv.put(StringDecoder.decodeString("").intern(), chid);
		cv.put(StringDecoder.decodeString("").intern(), String.valueOf(primary));
		// A result of -1 leaves the cache unchanged, so memory only reflects writes the table
		// took.
		if (-1 != replace(null, cv)) {
			primaryValues.put(chid, primary);
		}
	}

	public final void putSecondaryValue(int chid, long secondary, int flag) {
		ContentValues cv = new ContentValues();
		cv.put(StringDecoder.decodeString("").intern(), chid);
		// The long is stored as text; initCache turns it back into a long with Long.parseLong.
		cv.put(StringDecoder.decodeString("").intern(), String.valueOf(secondary));
		cv.put(StringDecoder.decodeString("").intern(), flag);
		if (-1 != replace(null, cv)) {
			secondaryValues.put(chid, secondary);
			flags.put(chid, flag);
		}
	}

	public final long getSecondaryValue(int chid) {
		Long secondary = secondaryValues.get(chid);
		if (secondary != null) {
			return secondary;
		} else {
			return 0;
		}
	}

	/**
	 * SparseIntArray.get yields 0 for an unknown chid, matching the 0 default of the other
	 * getters.
	 */
	public final int getFlags(int chid) {
		return flags.get(chid);
	}

	/**
	 * create table sql
	 */
	@Override
	public String createSql() {
		return StringDecoder.decodeString("").intern();
	}

	@Override
	public String getTableName() {
		return StringDecoder.decodeString("").intern();
	}

	/**
	 * init values
	 */
	@Override
	protected void initCache() {
		final String flagsColumn = StringDecoder.decodeString("").intern();
		final String secondaryColumn = StringDecoder.decodeString("").intern();
		final String primaryColumn = StringDecoder.decodeString("").intern();
		final String chidColumn = StringDecoder.decodeString("").intern();
		Cursor cursor = null;
		try {
			cursor = query(new String[] { chidColumn, primaryColumn,
					secondaryColumn, flagsColumn }, null, null);
			if (cursor == null) {
				return;
			}

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(chidColumn));
				// A null or unparsable value throws here (null text gives NumberFormatException)
				// and skips only this value, so the row's other columns still load.
				try {
					long primary = Long.parseLong(cursor.getString(cursor
							.getColumnIndex(primaryColumn)));
					primaryValues.put(id, primary);
				} catch (Exception e) {
					//ignore
				}

				try {
					long secondary = Long.parseLong(cursor.getString(cursor
							.getColumnIndex(secondaryColumn)));
					secondaryValues.put(id, secondary);
				} catch (Exception e) {
					//ignore
				}

				int flag = cursor.getInt(cursor.getColumnIndex(flagsColumn));
				flags.put(id, flag);
			}
		} catch (Exception e) {
			// Any other failure stops loading; rows already read stay cached and the error is only
			// logged.
			LogUtils.warn(e);
		} finally {
			// Closed in finally so the cursor is released on both the normal and the failing path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
