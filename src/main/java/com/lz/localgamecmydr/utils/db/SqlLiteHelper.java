/*
 * Names the SQLite file and creates the two tables that DbService uses: TABLE_MY for per-user use
 * counts and times of each myid and mtype, and TABLE_SC for collected items with their text fields
 * and insert time. Tables are created only when the file is first made, and with version 1 and an
 * empty onUpgrade, any schema change needs a higher version and upgrade code.
 */
package com.lz.localgamecmydr.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class SqlLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_MY = "table_my" ;
    public static final String TABLE_SC = "table_sc";
    private static final int DBVersion = 1;

    public SqlLiteHelper(@Nullable Context context) {
        super(context, "yy.db", null, DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Neither table has a key or unique constraint; duplicate rows are kept out only by
        // DbService checking before it inserts.
        String tableMy = "create table if not exists "+TABLE_MY+"(uid integer default 0, myid integer default 0, mtype text null, itime integer default 0, utime integer default 0, count integer default 0);";
        sqLiteDatabase.execSQL(tableMy);
        String tableSc = "create table if not exists "+TABLE_SC+"(uid integer default 0, myid integer default 0, mimian text null, midi text null, type text null, mtype text null, itime integer default 0);";
        sqLiteDatabase.execSQL(tableSc);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
