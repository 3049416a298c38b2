/*
 * Keeps WapCommend entries (show name, hint, url, type, download url) in a SQLite table inside
 * IMusicGeneral.db. Each data method opens the database, runs one statement and closes it in
 * finally, so callers never manage the connection. insert turns null strings into "" to satisfy
 * the NOT NULL columns, select maps every row into a WapCommendVO, and the delete methods remove
 * rows by show name or all at once. An upgrade drops and recreates the table, discarding stored
 * rows.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WapCommendTable extends SQLiteOpenHelper {

	public static final String DATABASE = "IMusicGeneral.db";
	private static final int VERSION = 1;
	private static final String TABLE_NAME = "WapCommend";
	/**
	 * The table has no primary key or unique constraint, so duplicate show names can be stored and
	 * deleteByshowName removes all of them.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (showname text not null,hint text not null,url text not null,type integer," +
			"downurl text not null)";

	public final static String SHOWNAME="showname";
	public final static String HINT="hint";
	public final static String URL="url";
	public final static String TYPE="type";
	public final static String DOWNURL="downurl";

	/**
	 * Lets callers choose the file name and version; the other constructor fixes them to DATABASE
	 * and VERSION.
	 */
	public WapCommendTable(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public WapCommendTable(Context context) {
		super(context, DATABASE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored entries are lost on any version change, because the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public long insert(String showname, String hint, String url,int type,String downurl) {
		// Stays 0 when an exception is thrown before the insert returns, which differs from the -1
		// SQLiteDatabase.insert reports on failure.
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues createTime = new ContentValues();
			// Empty strings stand in for null so the NOT NULL columns never reject a row.
			createTime.put(SHOWNAME, showname == null ? "" : showname);
			createTime.put(HINT, hint == null ? "" : hint);
			createTime.put(URL, url == null ? "" : url);
			createTime.put(TYPE, type);
			createTime.put(DOWNURL, downurl == null ? "" : downurl);
			id = db.insert(TABLE_NAME, null, createTime);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed after every call, so each call reopens it.
			db.close();
		}
		return id;

	}
	
    public List<WapCommendVO> select() {
        SQLiteDatabase db =getReadableDatabase();
        // Returns null after an error and an empty list when the table has no rows, so callers
        // need to handle both.
        List<WapCommendVO> list = null;
        Cursor cursor = null;
        try {
            list = new ArrayList<WapCommendVO>();
            // With no selection or ordering, all rows come back in SQLite's own order.
            cursor = db.query(TABLE_NAME,  new String[] { SHOWNAME, HINT,URL,TYPE,DOWNURL	}, null , null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	String showname = cursor.getString(cursor.getColumnIndexOrThrow(SHOWNAME));
                	String hint = cursor.getString(cursor.getColumnIndexOrThrow(HINT));
                	String url = cursor.getString(cursor.getColumnIndexOrThrow(URL));
                	int type = cursor.getInt(cursor.getColumnIndexOrThrow(TYPE));
                	String downurl = cursor.getString(cursor.getColumnIndexOrThrow(DOWNURL));
                   // WapCommendVO is a non-static inner class, so it can be created here only
                   // because this runs on a WapCommendTable instance.
                   WapCommendVO vo = new WapCommendVO();
                   vo.setShowName(showname);
                   vo.setHint(hint);
                   vo.setUrl(url);
                   vo.setType(type);
                   vo.setDownUrl(downurl);
                   

                   list.add(vo);
                }
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }
	
    public void deleteByshowName(String showname) {
        SQLiteDatabase db =getWritableDatabase();
        try {
            // The show name must match exactly, case included, under SQLite's default text
            // comparison.
            db.delete(TABLE_NAME, SHOWNAME+"=?", new String[] {showname });
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }
    }

	
    public void deleteAll() {
        SQLiteDatabase db =getWritableDatabase();
        try {
            // A null where clause deletes every row while keeping the table.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }
    }
	
	/**
	 * Holds one row's values; being an inner class, each instance keeps a reference to the helper
	 * that created it.
	 */
	public class WapCommendVO
	{
		private String showName;
		private String hint;
		private String url;
		private int type;
		private String downUrl;
		public String getHint() {
			return hint;
		}
		public void setHint(String hint) {
			this.hint = hint;
		}
		public String getShowName() {
			return showName;
		}
		public void setShowName(String showName) {
			this.showName = showName;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getDownUrl() {
			return downUrl;
		}
		public void setDownUrl(String downUrl) {
			this.downUrl = downUrl;
		}
		
	}

}
