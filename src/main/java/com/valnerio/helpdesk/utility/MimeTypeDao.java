/*
 * Looks up MIME type strings by key in a SQLite file under FileUtil.getPath()/db. The constructor
 * opens that file; when it is missing, MimeType.db is copied from the app assets and openDatabase
 * calls itself again to open the copy. If the copy fails, the database stays null and getMimeType
 * answers "application/octet-stream" for every key. getMimeType reads the TypeInfo table through
 * the NBS instrumentation wrapper and falls back to the same default for unknown or empty values.
 * closeDataBase closes the one shared connection.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ContentType 数据库处理
 */
@NBSInstrumented
public class MimeTypeDao {

    private static final String TAG = "SqlDao";
    /**
     * Both paths are built once, at class load, from FileUtil.getPath().
     */
    private static String filePath = FileUtil.getPath() + "/db/MimeType.db";
    private static String pathStr = FileUtil.getPath() + "/db";
    SQLiteDatabase database;

    public MimeTypeDao(Context context) {
        database = openDatabase(context);
    }

    private SQLiteDatabase openDatabase(Context context) {

        SQLiteDatabase database = null;
        File jhPath = new File(filePath);

        if (jhPath.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
        } else {
            File path = new File(pathStr);
            System.out.println("path:" + path);

            // mkdirs also returns false when the folder already exists, so "创建失败" alone does not
            // mean the copy below will fail.
            if (path.mkdirs()) {
                System.out.println("创建成功");
            } else {
                System.out.println("创建失败");
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open("MimeType.db");
                fos = new FileOutputStream(jhPath);
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(fos);
                closeQuietly(is);
                jhPath.delete();
                return database;
            }
            // The copy now exists, so this recursive call takes the exists branch and opens it.
            database = openDatabase(context);
        }
        return database;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public String getMimeType(String key) {
        String retuenInfo = "";
        if (database == null) {
            return "application/octet-stream";
        }

        String sqlStr = "SELECT value FROM TypeInfo where key=?";
        String[] selectionArgs = new String[]{String.valueOf(key)};
        // database is typed SQLiteDatabase and is non-null here, so the instanceof test is true
        // and the query goes through NBSSQLiteInstrumentation.rawQuery.
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database
                .rawQuery(sqlStr, selectionArgs) : NBSSQLiteInstrumentation.rawQuery(database, sqlStr, selectionArgs);
        if (null != cursor && cursor.moveToFirst()) {
            // Only the first matching row is read; no row leaves retuenInfo as "".
            retuenInfo = cursor.getString(cursor.getColumnIndex("value"));
        }
        if (null != cursor) {
            cursor.close();
        }
        // For example, a key with no row in TypeInfo, or a row with an empty value, yields
        // "application/octet-stream".
        if (TextUtils.isEmpty(retuenInfo)) {
            retuenInfo = "application/octet-stream";
        }
        return retuenInfo;
    }

    public void closeDataBase() {
        database.close();
    }

}
