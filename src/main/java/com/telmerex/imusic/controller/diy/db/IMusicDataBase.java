/*
 * The SQLite helper for the DIY database file at version 1; it builds the DIYCoRing table when the
 * file is first created.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DIY 作品的数据库
 */
public class IMusicDataBase extends SQLiteOpenHelper {

	public static final String DATABASE = "IMusicDIY.db";
	private static final int VERSION = 1;

	public IMusicDataBase(Context context) {
		super(context, DATABASE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no tables yet; CREATE TABLE IF NOT EXISTS makes a
		// repeat harmless.
		db.execSQL(DIYCoRingTable.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with every saved work in it and then rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + DIYCoRingTable.TABLE_NAME);
		onCreate(db);
	}
}
