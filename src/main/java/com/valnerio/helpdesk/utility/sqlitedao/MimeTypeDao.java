/*
 * Looks up MIME types by key in a two-column SQLite table managed through BaseSqlite. createTable
 * drops any existing table before creating it again. getMimeType always returns a non-empty
 * string, using application/octet-stream whenever no value can be found.
 */
package com.valnerio.helpdesk.utility.sqlitedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnerio.helpdesk.base.BaseSqlite;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MimeTypeDao extends BaseSqlite {

    public MimeTypeDao(Context context) {
        super(context);
    }

    private static final String TABLE_NAME = "TypeInfo";
    private static final String TAG = "SqlDao";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void createTable() {
        // Dropping first means each call discards all stored key-to-type mappings.
        execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("\"").append(getTableName()).append("\"").append(" (");
        sb.append("\"key\"  TEXT,");
        sb.append("\"value\"  TEXT");
        sb.append(");");
        execSql(sb.toString());
    }

    public String getMimeType(String key) {
        String value = "";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("value");
        sql.append(" FROM ").append(getTableName());
        sql.append(" where key=?");
        // A null database or an empty key returns the generic binary type without running the
        // query.
        if (getDatabase() == null || TextUtils.isEmpty(key)) {
            return "application/octet-stream";
        }
        SQLiteDatabase db = getDatabase();
        String[] args = new String[]{key};
        // The key is bound as a query argument; the instrumented rawQuery is used whenever db is a
        // SQLiteDatabase.
        Cursor cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(sql.toString(),args):NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, sql.toString(),args);
        if (cursor != null) {
            // Only the first matching row is read, so if a key appears more than once, later rows
            // are ignored.
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(value)) {
            value = "application/octet-stream";
        }
        return value;
    }

    @Override
    public void closeDataBase() {
        super.closeDataBase();
    }

}
