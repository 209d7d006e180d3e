/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation (NetworkBench
 * APM agent, not served): the traced wrapper around SQLiteDatabase.rawQuery.
 */
package com.networkbench.agent.impl.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NBSSQLiteInstrumentation {

	public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}
}
