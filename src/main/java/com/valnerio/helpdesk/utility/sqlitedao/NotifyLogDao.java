/*
 * Stores notification log entries for each engineer in a local SQLite table. saveNotifyLogs writes
 * a batch in one transaction, URL-encoding the message and the JSON form of the user fields.
 * queryLogs reverses that encoding when it reads back the newest entries. The delete and both
 * reads are limited to the current EweiDeskInfo.getEngineerID(), so rows saved under other
 * engineer ids stay in the table but are not returned. setNotifyLogRead matches by id alone.
 */
package com.valnerio.helpdesk.utility.sqlitedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseSqlite;
import com.valnerio.helpdesk.entity.NotifyLog;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NotifyLogDao extends BaseSqlite {

    public NotifyLogDao(Context context) {
        super(context);
    }

    private static final String TABLE_NAME = "NotifyLogDaoInfo";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void createTable() {
        // Drops and rebuilds the table, which erases the rows of all engineers; isRead defaults to
        // 0.
        execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("\"").append(getTableName()).append("\"").append(" (");
        sb.append("\"id\"  INTEGER,");
        sb.append("\"engineerId\"  TEXT,");
        sb.append("\"userId\"  TEXT,");
        sb.append("\"type\"  TEXT,");
        sb.append("\"message\"  TEXT,");
        sb.append("\"user\"  TEXT,");
        sb.append("\"createdAt\"  TEXT,");
        sb.append("\"targetId\"  INTEGER,");
        sb.append("\"operater\"  TEXT ,");
        sb.append("\"isRead\" INTEGER DEFAULT 0");
        sb.append(");");

        execSql(sb.toString());
    }

    /**
     * 保存
     */
    public void saveNotifyLogs(List<NotifyLog> logs) {
        // A null or empty list returns before the database is opened.
        if (logs == null || logs.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(getTableName()).append(" ");
        sql.append("('id','engineerId','userId','type','message','user','createdAt','targetId','operater','isRead')");
        // isRead is written as a literal 0, so every inserted row starts unread; the table has no
        // key constraint, so saving the same id twice stores two rows.
        sql.append(" values (?,?,?,?,?,?,?,?,?,0);");

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            // One transaction covers the batch: if any insert throws, endTransaction runs without
            // setTransactionSuccessful, the whole batch is rolled back, and the exception is
            // logged below.
            db.beginTransaction();
            try {
                for (NotifyLog log : logs) {
                    // engineerId comes from the current session, not from the log; message, user
                    // and operater are URL-encoded, and queryLogs must decode them in the same
                    // way.
                    Object[] args = new Object[]{
                            log.id,
                            String.valueOf(EweiDeskInfo.getEngineerID()),
                            log.userId,
                            String.valueOf(log.type),
                            URLEncoder.encode(log.message),
                            URLEncoder.encode(GsonUtils.toJson(log.user)),
                            String.valueOf(log.createdAt),
                            log.targetId,
                            URLEncoder.encode(GsonUtils.toJson(log.operater))
                    };
                    db.execSQL(sql.toString(), args);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }
        // Logs the SQL text even when the insert failed.
        LogUtils.i(TABLE_NAME, sql.toString());
    }

    public void setNotifyLogRead(String logId) {
        if (TextUtils.isEmpty(logId)) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        // Matches on id alone, whichever engineer the row belongs to.
        sql.append("UPDATE ").append(getTableName()).append(" SET isRead=1").append(" WHERE id = ?");
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            db.execSQL(sql.toString(), new Object[]{logId});
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }
    }

    public void clearNotifyLog(){
        StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ").append(getTableName()).append(" WHERE ");
        // Deletes only the current engineer's rows; the engineer id is written into the SQL text
        // as a quoted literal rather than bound as an argument.
        sql.append("engineerId ").append("='").append(EweiDeskInfo.getEngineerID()).append("'");

        execSql(sql.toString());
    }

    /**
     * Returns null when no database is available or when the query throws; otherwise returns the
     * highest stored id for the current engineer.
     */
    public Integer getMaxId(){
        String key = "id";
        Integer value = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("MAX(").append(key).append(") as value");
        sql.append(" FROM ").append(getTableName());
        sql.append(" WHERE ");
        sql.append("engineerId ").append("='").append(EweiDeskInfo.getEngineerID()).append("'");
        if (getDatabase() == null) {
            return null;
        }
        try {
            SQLiteDatabase db = getDatabase();
            Cursor cursor;
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(sql.toString(),null): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db, sql.toString(),null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(cursor.getColumnIndex("value"));
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }
        return value;
    }

    /**
     * Returns at most limit entries for the current engineer, highest id first; for example, limit
     * 20 with 50 stored rows gives the 20 highest ids in descending order.
     */
    public List<NotifyLog> queryLogs(int limit){
        List<NotifyLog> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME +
                    " WHERE engineerId ='" + EweiDeskInfo.getEngineerID() + "'" +
                    " ORDER BY id DESC LIMIT " + limit;
            SQLiteDatabase db = getDatabase();
            // If getDatabase returns null, the rawQuery call throws inside the try, the catch logs
            // it, and an empty list is returned.
            cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(sql.toString(),null): NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db,sql.toString(),null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NotifyLog log = new NotifyLog();
                    log.id = cursor.getInt(cursor.getColumnIndex("id"));
                    log.userId = cursor.getInt(cursor.getColumnIndex("userId"));
                    log.targetId = cursor.getInt(cursor.getColumnIndex("targetId"));
                    log.type = cursor.getString(cursor.getColumnIndex("type"));
                    log.message = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("message")));
                    log.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
                    log.setRead(cursor.getInt(cursor.getColumnIndex("isRead")));
                    // A failure decoding or parsing user or operater is logged, and the entry is
                    // still added with its other fields filled.
                    try {
                        log.user = GsonUtils.getGsonUtils().fromJson(URLDecoder.decode(cursor.getString(cursor.getColumnIndex("user"))), User.class);
                        log.operater = GsonUtils.getGsonUtils().fromJson(URLDecoder.decode(cursor.getString(cursor.getColumnIndex("operater"))), User.class);
                    } catch (Exception e) {
                        LogUtils.e(TABLE_NAME,e.toString());
                    }
                    list.add(log);
                }
            }
        }catch (Exception e){
            LogUtils.e(TABLE_NAME,e.toString());
        } finally {
            // Closing here in finally releases the cursor on every path, including after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void closeDataBase() {
        super.closeDataBase();
    }
}
