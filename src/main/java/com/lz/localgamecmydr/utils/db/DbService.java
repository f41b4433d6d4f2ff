/*
 * Keeps per-user SQLite records in two tables: a use count with first and last times for each myid
 * and mtype pair, and a list of collected items with their text fields. Every public method gets
 * the shared database from getWriteDatabase, works inside a transaction and hands back through
 * dbclose, so the open counter returns to zero and the database closes once each call ends.
 * insertMYid first asks queryById and then either increments through update or inserts, and
 * insertCollectMY checks hasCollectMy the same way. Every query is limited to the user id read
 * from SharedPreferencesUtil at call time, and errors are printed and turned into -1, false, zero
 * or an empty list instead of being thrown.
 */
package com.lz.localgamecmydr.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared instance holds the connection and counter, so all callers must go through getInstance
 * for the open count to stay right.
 */
public class DbService {

    /**
     * Connection shared by all calls while mOpenCounter is above zero; reassigned each time the
     * counter goes from 0 to 1.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of getWriteDatabase calls not yet matched by a dbclose call.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Built on first use from the first context passed in; contexts given to later calls are not
     * used for it.
     */
    private SqlLiteHelper mSql;

    private static DbService instance;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DbService getInstance() {
        if (instance == null) {
            instance = new DbService();
        }
        return instance;
    }

    private DbService () {

    }

    /**
     * Records one use of myid with this type for the current user: an existing row gets count plus
     * one and a new utime, otherwise a row is inserted with count 1 and equal itime and utime.
     * Returns 1 on success and -1 on failure.
     */
    public int insertMYid(Context context,String myid,String type) {
        if (queryById(context,myid,type)) {
            return update(context,myid,type);
        } else {
            int back = 1;
            SQLiteDatabase mDB = getWriteDatabase(context);
            mDB.beginTransaction();
            try {
                String userid = SharedPreferencesUtil.getInstance(context).getUserid();
                ContentValues sqliteValue = new ContentValues();
                // Seconds since the epoch, cast to int to fit the integer time columns.
                int currentTimes = (int)(System.currentTimeMillis()/1000);
                sqliteValue.put("uid",userid);
                sqliteValue.put("myid",myid);
                sqliteValue.put("itime",currentTimes);
                sqliteValue.put("utime",currentTimes);
                sqliteValue.put("count", 1);
                sqliteValue.put("mtype", type);
                // insertOrThrow throws on failure, so the catch sets -1 and
                // setTransactionSuccessful is skipped, which rolls the insert back.
                mDB.insertOrThrow(SqlLiteHelper.TABLE_MY, null, sqliteValue);
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                back = -1;
            } finally {
                mDB.endTransaction();
                // Balances the getWriteDatabase above; there is no cursor to close here.
                dbclose(null);
            }
            return back;
        }
    }

    /**
     * True when at least one TABLE_MY row matches the id, the type and the current user; any
     * exception gives false.
     */
    public boolean queryById(Context context,String id, String type) {
        boolean back = false;
        Cursor ctor = null;
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            ctor = mDB.rawQuery("select * from "+SqlLiteHelper.TABLE_MY+" where myid=? and uid= +"+ SharedPreferencesUtil.getInstance(context).getUserid()+" and mtype=?", new String[]{id, type});
            ctor.move(-1);
            // moveToNext succeeds only when the query returned a row, which is all the caller
            // needs to know.
            back = ctor.moveToNext();
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            back = false;
        } finally {
            mDB.endTransaction();
            dbclose(ctor);
        }
        return back;
    }

    /**
     * Reached only from insertMYid after queryById found a row; bumps count and sets utime to now
     * on every matching row, returning 1 or -1.
     */
    private int update(Context context,String myid,String type) {
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        int back = 1;
        try {
            mDB.execSQL("update "+SqlLiteHelper.TABLE_MY+" set count=count+1,utime="+(int)(System.currentTimeMillis()/1000)
                    +" where myid=? and uid="+SharedPreferencesUtil.getInstance(context).getUserid()+" and mtype=?", new String[]{myid, type});
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            back = -1;
        } finally {
            mDB.endTransaction();
            dbclose(null);
        }
        return back;
    }


    /**
     * Empties both tables for every user inside one transaction, so either both deletes apply or
     * neither; failures are only printed.
     */
    public void clearTable(Context context) {
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            String sql = "DELETE FROM " + SqlLiteHelper.TABLE_MY;
            mDB.execSQL(sql);
            sql = "DELETE FROM " + SqlLiteHelper.TABLE_SC;
            mDB.execSQL(sql);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
            dbclose(null);
        }
    }

    // 添加收藏
    private boolean mBooleanIsActionCollection = false;
    /**
     * Adds the item to TABLE_SC for the current user. Returns false when it is already collected,
     * when the insert fails, or when the busy flag set by this method or removeCollectMy is still
     * on.
     */
    public boolean insertCollectMY(Context context, MiYuBean bean) {
        boolean back = true;
        // While the flag is set, both insertCollectMY and removeCollectMy return false without
        // touching the database.
        if (mBooleanIsActionCollection)
            return false;

        mBooleanIsActionCollection = true;
        // 不存在
        if (!hasCollectMy(context,bean.getMyid())) {
            SQLiteDatabase mDB = getWriteDatabase(context);
            mDB.beginTransaction();
            try {
                String userid = SharedPreferencesUtil.getInstance(context).getUserid();
                ContentValues sqliteValue = new ContentValues();
                int currentTimes = (int)(System.currentTimeMillis()/1000);
                sqliteValue.put("uid",userid);
                sqliteValue.put("myid",bean.getMyid()); // myid
                // Text fields are URL-decoded before storage, for example "a%20b" becomes "a b";
                // an empty or null field is stored as "".
                sqliteValue.put("mimian",(TextUtils.isEmpty(bean.getMimian()))? "" : URLDecoder.decode(bean.getMimian())); // mimian
                sqliteValue.put("midi",(TextUtils.isEmpty(bean.getMidi()))? "" : URLDecoder.decode(bean.getMidi())); // midi
                sqliteValue.put("type",(TextUtils.isEmpty(bean.getType()))? "" : URLDecoder.decode(bean.getType())); // type
                sqliteValue.put("mtype",(TextUtils.isEmpty(bean.getMtype()))? "" : URLDecoder.decode(bean.getMtype())); // mtype
                sqliteValue.put("itime",currentTimes);
                mDB.insertOrThrow(SqlLiteHelper.TABLE_SC, null, sqliteValue);
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                back = false;
            } finally {
                mDB.endTransaction();
                dbclose(null);
            }
        } else {
            back = false;
        }
        // Clearing the flag lets the next insert or remove call go ahead.
        mBooleanIsActionCollection = false;
        return back;
    }

    /**
     * Deletes every TABLE_SC row with this myid for the current user. Returns true even when
     * nothing matched, since execSQL reports no row count.
     */
    public boolean removeCollectMy(Context context, String myid) {
        boolean back = true;
        if (mBooleanIsActionCollection)
            return false;

        mBooleanIsActionCollection = true;
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            String sql = "delete from " + SqlLiteHelper.TABLE_SC + " where uid="
                    + SharedPreferencesUtil.getInstance(context).getUserid()+" and myid=?";
            mDB.execSQL(sql, new Object[]{myid});
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            back = false;
        } finally {
            mDB.endTransaction();
            dbclose(null);
        }
        mBooleanIsActionCollection = false;
        return back;
    }

    /**
     * Counts collected rows with this myid for the current user; on error the count stays 0, so
     * the answer is false.
     */
    public boolean hasCollectMy(Context context,String myid) {
        int back = 0;
        Cursor ctor = null;
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            String sql = "select count(1) from " + SqlLiteHelper.TABLE_SC + " where myid=? and uid="
                    + SharedPreferencesUtil.getInstance(context).getUserid();
            ctor = mDB.rawQuery(sql, new String[] {myid});
            ctor.move(-1);
            if (ctor.moveToNext())
                back = ctor.getInt(0);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
            dbclose(ctor);
        }
        return back > 0;
    }

    /**
     * Number of collected items for the current user, or 0 when the query fails.
     */
    public int queryCollectMyCnt(Context context) {
        int count = 0;
        Cursor ctor = null;
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            String sql = "select count(1) from " + SqlLiteHelper.TABLE_SC + " where uid="
                    + SharedPreferencesUtil.getInstance(context).getUserid();
            ctor = mDB.rawQuery(sql, null);
            ctor.move(-1);
            if (ctor.moveToNext())
                count = ctor.getInt(0);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
            dbclose(ctor);
        }

        return count;
    }


    /**
     * Collected items of the current user, newest itime first, each marked as collected. On error
     * the rows read before the failure are still returned.
     */
    public List<MiYuBean> queryAllCollectMy(Context context) {
        List<MiYuBean> list = new ArrayList<>();
        Cursor ctor = null;
        SQLiteDatabase mDB = getWriteDatabase(context);
        mDB.beginTransaction();
        try {
            String sql = "select * from " + SqlLiteHelper.TABLE_SC + " where uid="
                    + SharedPreferencesUtil.getInstance(context).getUserid()+" order by itime desc;";
            ctor = mDB.rawQuery(sql, null);
            ctor.move(-1);
            while (ctor.moveToNext()) {
                MiYuBean bean = new MiYuBean();
                // getColumnIndex gives -1 for a column that is absent, so each field is set only
                // when its column exists.
                int tempi = ctor.getColumnIndex("uid");
                if (tempi >= 0)
                    bean.setUid(ctor.getInt(tempi));

                tempi = ctor.getColumnIndex("myid");
                if (tempi >= 0)
                    bean.setMyid(""+ctor.getInt(tempi));
                tempi = ctor.getColumnIndex("mimian");
                if (tempi >= 0)
                    bean.setMimian(ctor.getString(tempi));
                tempi = ctor.getColumnIndex("midi");
                if (tempi >= 0)
                    bean.setMidi(ctor.getString(tempi));
                tempi = ctor.getColumnIndex("type");
                if (tempi >= 0)
                    bean.setType(ctor.getString(tempi));
                tempi = ctor.getColumnIndex("mtype");
                if (tempi >= 0)
                    bean.setMtype(ctor.getString(tempi));
                tempi = ctor.getColumnIndex("itime");
                if (tempi >= 0)
                    bean.setItime(ctor.getInt(tempi));
                bean.setHasCollection(true);
                list.add(bean);
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
            dbclose(ctor);
        }
        return list;
    }


    /**
     * Each call raises the counter; only the step from 0 to 1 opens the database, so overlapping
     * users share one connection.
     */
    private synchronized SQLiteDatabase getWriteDatabase(Context context) {
        if (mSql == null)
            mSql = new SqlLiteHelper(context);
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mSql.getWritableDatabase();
        }
        return mDatabase;
    }
    private synchronized void dbclose(Cursor c) {
        // The cursor is always closed; the database closes only when the last user releases it.
        if (c != null) {
            if (!c.isClosed())
                c.close();
        }
        // Each dbclose must match exactly one earlier getWriteDatabase, or the counter misses 0
        // and the close and reopen checks go out of step.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }
}
