/*
 * Keeps the SQLite database passed to its constructor and returns a stored last-error record
 * through a getter.
 */
package com.lorvotec.android.huban.utility;

import android.database.sqlite.SQLiteDatabase;

import com.lorvotec.android.huban.struct.FaultInfo;

public class FaultReport {
	private FaultInfo lasterr;
	private SQLiteDatabase db;

	public FaultReport(SQLiteDatabase ctxdb) {
		db = ctxdb;
	}

	public void onInitRecordFault() {

	}

	public void reportFault() {

	}

	public FaultInfo getLastError() {
		return lasterr;
	}
}
