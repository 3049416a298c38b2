/*
 * Holds the DIYCoRing table's schema, used by IMusicDataBase when the database is created, and
 * writes to that table. insert opens and closes its own database for each call. update instead
 * works on a database the caller passes in and closes it when done, so the caller's handle can't
 * be used after the call.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * DIY 作品表 DIYCoRing 的写入
 */
public class DIYCoRingTable {

	public static final String TABLE_NAME = "DIYCoRing";
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (_id integer primary key autoincrement,resid integer,name text,begin integer,"
			+ "end integer,resurl text,time text,setcoring integer,setring integer,ringStyle integer)";

	/**
	 * 保存一个作品，返回新行的 id
	 */
	public static long insert(Context context, DIYCoRing ring) {
		// Each insert builds a fresh helper and writable connection, which the finally block
		// closes whether or not the insert succeeds.
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		try {
			// Every column except _id is filled from the ring's fields; _id is assigned by
			// SQLite's autoincrement.
			ContentValues values = new ContentValues();
			values.put("resid", ring.resid);
			values.put("name", ring.name);
			values.put("begin", ring.begin);
			values.put("end", ring.end);
			values.put("resurl", ring.resurl);
			values.put("time", ring.time);
			values.put("setcoring", ring.setcoring);
			values.put("setring", ring.setring);
			values.put("ringStyle", ring.ringStyle);
			// SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written.
			return db.insert(TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 更新匹配的作品，返回更新的行数
	 */
	public static int update(SQLiteDatabase db, ContentValues values, String whereClause,
			String[] whereArgs) {
		// The returned count is 0 when no row matches the where clause; the passed database is
		// closed either way.
		try {
			return db.update(TABLE_NAME, values, whereClause, whereArgs);
		} finally {
			db.close();
		}
	}
}
