/*
 * Maps annotated entity classes to table rows by reflection. Reads run a query and build one
 * object per row through the class's no-argument constructor, filling fields with readColumn.
 * Writes turn fields into ContentValues with toContentValues; insert-or-update first counts
 * matching rows to choose between update and insert. Each public method holds the shared helper's
 * monitor only for the database work, and the batch methods wrap all rows in one transaction, so
 * an exception rolls the whole batch back.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.model.MusicInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据访问对象：按 @Table/@Column 注解把实体类读写到 DatabaseHelper 的数据库。
 * 进程内所有 DefaultDAO 共用一个 DatabaseHelper，并在其上串行执行。每次写入后对
 * getContentPresolverUri(context, 表实体) 发出变化通知。
 * 失败时查询返回 null，写入返回 -1。
 */
public class DefaultDAO {

	private static final String TAG = "DefaultDAO";

	/**
	 * Created by the first DefaultDAO under the class lock; every instance copies it into mHelper,
	 * so synchronized (mHelper) blocks in different instances exclude each other.
	 */
	private static DatabaseHelper sHelper;

	private Context mContext;
	private DatabaseHelper mHelper;

	public DefaultDAO(Context context) {
		// The application context is kept so a long-lived DAO holds no Activity.
		mContext = context.getApplicationContext();
		synchronized (DefaultDAO.class) {
			if (sHelper == null) {
				sHelper = new DatabaseHelper(mContext);
			}
			mHelper = sHelper;
		}
	}

	/**
	 * 表实体对应的通知地址：content://包名/表名
	 */
	public static Uri getContentPresolverUri(Context context, Class<?> clazz) {
		return Uri.parse("content://" + context.getPackageName() + "/"
				+ DatabaseHelper.getTableName(clazz));
	}

	private void notifyChange(Class<?> clazz) {
		mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, clazz), null);
	}

	/**
	 * Returned without taking the helper lock; work done directly on it is not serialised with
	 * this class's calls and sends no change notification.
	 */
	public SQLiteDatabase getWritableDataBase() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * 执行一条给定的 SQL，并通知所有表的观察者。
	 */
	public void executeSQL(String sql) {
		synchronized (mHelper) {
			mHelper.getWritableDatabase().execSQL(sql);
		}
		mContext.getContentResolver().notifyChange(
				Uri.parse("content://" + mContext.getPackageName()), null);
	}

	public <T> List<T> queryToModel(Class<T> clazz, boolean distinct, String selection,
			String[] selectionArgs, String orderBy) {
		return queryToModel(clazz, distinct, selection, selectionArgs, orderBy, null);
	}

	public <T> List<T> queryToModel(Class<T> clazz, boolean distinct, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		synchronized (mHelper) {
			// An empty result gives an empty list; null is returned only when something throws,
			// such as a class without a no-argument constructor.
			Cursor cursor = null;
			try {
				SQLiteDatabase db = mHelper.getReadableDatabase(clazz);
				cursor = db.query(distinct, DatabaseHelper.getTableName(clazz), null, selection,
						selectionArgs, null, null, orderBy, limit);
				List<ColumnAttribute> attrs = mHelper.getTableColumn(clazz);
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				// Opened so entities with a private constructor can still be built.
				constructor.setAccessible(true);
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (ColumnAttribute attr : attrs) {
						int index = cursor.getColumnIndex(attr.name);
						// A column the cursor lacks is skipped, leaving the field at the value the
						// constructor gave it.
						if (index >= 0) {
							readColumn(cursor, index, attr.field, entity);
						}
					}
					list.add(entity);
				}
				return list;
			} catch (Exception e) {
				Log.e(TAG, "queryToModel " + clazz.getSimpleName(), e);
				return null;
			} finally {
				// Closed in finally so the cursor is released on both the success and the failure
				// path.
				if (cursor != null)
					cursor.close();
			}
		}
	}

	public int queryCount(Class<?> clazz, boolean distinct, String selection,
			String[] selectionArgs, String orderBy) {
		synchronized (mHelper) {
			Cursor cursor = null;
			try {
				// Counts by running the full query and reading the row count, so orderBy never
				// changes the result; 0 means no match and -1 a failure.
				SQLiteDatabase db = mHelper.getReadableDatabase(clazz);
				cursor = db.query(distinct, DatabaseHelper.getTableName(clazz), null, selection,
						selectionArgs, null, null, orderBy, null);
				return cursor.getCount();
			} catch (Exception e) {
				Log.e(TAG, "queryCount " + clazz.getSimpleName(), e);
				return -1;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	/**
	 * 插入一行，自增主键由数据库分配并写回实体。返回新行的 rowid。
	 */
	public long insert(Object entity) {
		long id;
		synchronized (mHelper) {
			try {
				// SQLiteDatabase.insert reports its own failures as -1 rather than throwing, so
				// that -1 is returned with a change notification; the catch covers only
				// exceptions, which return -1 with none.
				id = insertEntity(mHelper.getWritableDatabase(entity.getClass()), entity);
			} catch (Exception e) {
				Log.e(TAG, "insert " + entity.getClass().getSimpleName(), e);
				return -1;
			}
		}
		notifyChange(entity.getClass());
		return id;
	}

	/**
	 * 在一个事务中插入全部实体，返回插入的行数。
	 */
	public long insertList(List<?> list) {
		if (list == null || list.isEmpty())
			return 0;
		// The first element's class picks the database and the Uri notified.
		Class<?> clazz = list.get(0).getClass();
		long count = 0;
		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase(clazz);
			db.beginTransaction();
			try {
				for (Object entity : list) {
					// A row the database rejects with -1 is not counted but does not stop the
					// batch: with three entities and the second rejected, two are committed and 2
					// is returned.
					if (insertEntity(db, entity) != -1)
						count++;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "insertList " + clazz.getSimpleName(), e);
				// An exception skips setTransactionSuccessful, so endTransaction rolls back every
				// row of the batch; the notification is still sent.
				count = -1;
			} finally {
				db.endTransaction();
			}
		}
		notifyChange(clazz);
		return count;
	}

	/**
	 * selection 匹配到行时只更新 columns 中的列（为 null 时更新全部列），否则插入实体。
	 * 返回更新的行数或新行的 rowid。
	 */
	public long insertOrUpdate(Object entity, String[] columns, String selection,
			String[] selectionArgs) {
		long result;
		synchronized (mHelper) {
			try {
				result = insertOrUpdateEntity(mHelper.getWritableDatabase(entity.getClass()),
						entity, columns, selection, selectionArgs);
			} catch (Exception e) {
				Log.e(TAG, "insertOrUpdate " + entity.getClass().getSimpleName(), e);
				return -1;
			}
		}
		notifyChange(entity.getClass());
		return result;
	}

	/**
	 * 对每个实体做 insertOrUpdate，selection 的参数取自实体中 fieldNames 指定的字段值。
	 */
	public void insertOrUpdateByField(List<?> list, String[] columns, String selection,
			String[] fieldNames) {
		if (list == null || list.isEmpty())
			return;
		Class<?> clazz = list.get(0).getClass();
		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase(clazz);
			db.beginTransaction();
			try {
				for (Object entity : list) {
					// Selection arguments are read per entity from the named fields: selection
					// "path=?" with fieldNames {"path"} binds each entity's own path value.
					insertOrUpdateEntity(db, entity, columns, selection,
							getFieldValues(entity, fieldNames));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// An exception is only logged here; the rollback leaves none of the list written
				// and the method returns normally.
				Log.e(TAG, "insertOrUpdateByField " + clazz.getSimpleName(), e);
			} finally {
				db.endTransaction();
			}
		}
		notifyChange(clazz);
	}

	/**
	 * 用实体的值更新匹配的行，columns 为 null 时更新除自增主键外的全部列。返回更新的行数。
	 */
	public int update(Object entity, String[] columns, String selection, String[] selectionArgs) {
		int count;
		synchronized (mHelper) {
			try {
				count = updateEntity(mHelper.getWritableDatabase(entity.getClass()), entity,
						columns, selection, selectionArgs);
			} catch (Exception e) {
				Log.e(TAG, "update " + entity.getClass().getSimpleName(), e);
				return -1;
			}
		}
		notifyChange(entity.getClass());
		return count;
	}

	public int updateByPrimaryKey(Object entity) {
		ColumnAttribute key = getPrimaryKey(entity.getClass());
		// The selection uses the key's column name while the argument is read by its field name,
		// so a field id mapped to a column _id gives "_id=?" with the value of id. With columns
		// null every column but the autoincrement ones is written. A class with no primary column
		// throws here, outside update's catch.
		return update(entity, null, key.name + "=?", getFieldValues(entity, new String[] { key.field.getName() }));
	}

	/**
	 * 删除匹配的行，selection 为 null 时删除全部。返回删除的行数。
	 */
	public int delete(Class<?> clazz, String selection, String[] selectionArgs) {
		int count;
		synchronized (mHelper) {
			try {
				count = mHelper.getWritableDatabase(clazz).delete(DatabaseHelper.getTableName(clazz),
						selection, selectionArgs);
			} catch (Exception e) {
				Log.e(TAG, "delete " + clazz.getSimpleName(), e);
				return -1;
			}
		}
		notifyChange(clazz);
		return count;
	}

	public int deleteByPrimaryKey(Object entity) {
		ColumnAttribute key = getPrimaryKey(entity.getClass());
		// The key is found as in updateByPrimaryKey, and the same exception escapes when the class
		// has none.
		return delete(entity.getClass(), key.name + "=?", getFieldValues(entity, new String[] { key.field.getName() }));
	}

	/**
	 * 对每个实体删除匹配的行，selection 的参数取自实体中 fieldNames 指定的字段值。
	 */
	public void deleteListByField(List<?> list, String selection, String[] fieldNames) {
		if (list == null || list.isEmpty())
			return;
		Class<?> clazz = list.get(0).getClass();
		String table = DatabaseHelper.getTableName(clazz);
		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase(clazz);
			db.beginTransaction();
			try {
				for (Object entity : list) {
					// One delete per entity, each with arguments read from that entity's named
					// fields, all committed together or not at all.
					db.delete(table, selection, getFieldValues(entity, fieldNames));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "deleteListByField " + clazz.getSimpleName(), e);
			} finally {
				db.endTransaction();
			}
		}
		notifyChange(clazz);
	}

	/**
	 * 把系统媒体库的歌曲写入 MusicInfo 表并设为显示：已有的路径更新专辑、拼音、大小和时长，
	 * 其余插入。媒体库中未知的歌手记为 unknownArtist。
	 */
	public void insertOrUpdateSystemDB(List<MediaUtil.MusicInfo> list, Handler handler,
			String unknownArtist) {
		List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();
		for (MediaUtil.MusicInfo mediaInfo : list) {
			MusicInfo info = new MusicInfo();
			info.musicName = mediaInfo.name;
			info.album = mediaInfo.album;
			// The media library's "<unknown>" artist text is replaced by the caller's label; any
			// other artist is copied as is.
			info.artist = "<unknown>".equals(mediaInfo.artist) ? unknownArtist : mediaInfo.artist;
			info.path = mediaInfo.path;
			info.size = mediaInfo.size;
			info.duration = mediaInfo.duration;
			info.pinyin = Pinyin4JUtil.converterToSpell(info.musicName);
			info.isFilter = "1";
			musicInfos.add(info);
		}
		// Rows are matched by path, and the update list leaves musicName, artist and path out, so
		// an existing row keeps its stored name and artist.
		insertOrUpdateByField(musicInfos, new String[] { "album", "pinyin", "size", "duration",
				"isFilter" }, "path=?", new String[] { "path" });
	}

	/**
	 * 写入一次扫描找到的歌曲并设为显示。selectFolderScanDir 不为 null 时，先把这些目录下的
	 * 歌曲设为不显示，扫描中再次找到的才重新显示。
	 */
	public void insertMediaDBForScan(List<MusicInfo> list, Handler handler,
			List<String> selectFolderScanDir) {
		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase(MusicInfo.class);
			String table = DatabaseHelper.getTableName(MusicInfo.class);
			db.beginTransaction();
			try {
				// Hiding comes first because the upsert below sets isFilter back to "1" for each
				// song found; both steps share one transaction, so a failure undoes the hiding
				// too.
				if (selectFolderScanDir != null) {
					ContentValues hidden = new ContentValues();
					hidden.put("isFilter", "0");
					for (String dir : selectFolderScanDir) {
						// Prefix match: a folder /a/b matches a stored path such as /a/b/c.mp3.
						db.update(table, hidden, "path like ?", new String[] { dir + "%" });
					}
				}
				for (MusicInfo info : list) {
					info.isFilter = "1";
					// Pinyin is derived from the name only when the caller left it null.
					if (info.pinyin == null)
						info.pinyin = Pinyin4JUtil.converterToSpell(info.musicName);
					insertOrUpdateEntity(db, info, new String[] { "album", "pinyin", "size",
							"duration", "isFilter" }, "path=?", new String[] { info.path });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "insertMediaDBForScan", e);
			} finally {
				db.endTransaction();
			}
		}
		notifyChange(MusicInfo.class);
	}

	private long insertEntity(SQLiteDatabase db, Object entity) throws IllegalAccessException {
		List<ColumnAttribute> attrs = mHelper.getTableColumn(entity.getClass());
		// With columns null the autoincrement column is left out, so the database assigns it.
		ContentValues values = toContentValues(entity, attrs, null);
		long id = db.insert(DatabaseHelper.getTableName(entity.getClass()), null, values);
		// The new rowid is copied into every autoincrement field, e.g. an insert that returns 42
		// sets id to 42; a failed insert leaves the entity as it was.
		if (id != -1) {
			for (ColumnAttribute attr : attrs) {
				if (attr.autoincrement) {
					setId(attr.field, entity, id);
				}
			}
		}
		return id;
	}

	private long insertOrUpdateEntity(SQLiteDatabase db, Object entity, String[] columns,
			String selection, String[] selectionArgs) throws IllegalAccessException {
		Cursor cursor = db.query(DatabaseHelper.getTableName(entity.getClass()), null, selection,
				selectionArgs, null, null, null);
		boolean exists;
		try {
			exists = cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
		// When several rows match, all are updated; the result is then an update count, whereas
		// the insert path returns a rowid.
		if (exists) {
			return updateEntity(db, entity, columns, selection, selectionArgs);
		}
		return insertEntity(db, entity);
	}

	private int updateEntity(SQLiteDatabase db, Object entity, String[] columns,
			String selection, String[] selectionArgs) throws IllegalAccessException {
		// Names in columns are compared with column names, not field names.
		ContentValues values = toContentValues(entity, mHelper.getTableColumn(entity.getClass()),
				columns);
		return db.update(DatabaseHelper.getTableName(entity.getClass()), values, selection,
				selectionArgs);
	}

	/**
	 * columns 为 null 时取除自增主键外的全部列，否则只取其中列出的列。
	 */
	private static ContentValues toContentValues(Object entity, List<ColumnAttribute> attrs,
			String[] columns) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (ColumnAttribute attr : attrs) {
			// With columns null the autoincrement columns are skipped; otherwise only the listed
			// columns are written, which can include an autoincrement one. For columns {"size"}
			// only size is put.
			if (columns == null ? attr.autoincrement : !contains(columns, attr.name)) {
				continue;
			}
			Object value = attr.field.get(entity);
			if (value == null) {
				values.putNull(attr.name);
			} else if (value instanceof String) {
				values.put(attr.name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(attr.name, (Boolean) value);
			} else if (value instanceof Integer) {
				values.put(attr.name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(attr.name, (Long) value);
			} else if (value instanceof Short) {
				values.put(attr.name, (Short) value);
			} else if (value instanceof Byte) {
				values.put(attr.name, (Byte) value);
			} else if (value instanceof Float) {
				values.put(attr.name, (Float) value);
			} else if (value instanceof Double) {
				values.put(attr.name, (Double) value);
			} else if (value instanceof byte[]) {
				values.put(attr.name, (byte[]) value);
			} else {
				// Any other type is stored as its toString text.
				values.put(attr.name, value.toString());
			}
		}
		return values;
	}

	private static void readColumn(Cursor cursor, int index, Field field, Object entity)
			throws IllegalAccessException {
		// Field types not matched below, which toContentValues writes as text, are left untouched.
		Class<?> type = field.getType();
		// Only non-primitive fields receive null for a NULL value; primitive fields always go
		// through the typed getters below.
		if (!type.isPrimitive() && cursor.isNull(index)) {
			field.set(entity, null);
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			// Stored as a number, so any non-zero value reads back as true.
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			// Read as int and cast, keeping only the low 8 bits.
			field.set(entity, (byte) cursor.getInt(index));
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (type == byte[].class) {
			field.set(entity, cursor.getBlob(index));
		}
	}

	private static void setId(Field field, Object entity, long id) throws IllegalAccessException {
		Class<?> type = field.getType();
		// An int field takes the rowid cast to int, keeping only the low 32 bits; key fields of
		// other types are not set.
		if (type == int.class || type == Integer.class) {
			field.set(entity, (int) id);
		} else if (type == long.class || type == Long.class) {
			field.set(entity, id);
		}
	}

	private ColumnAttribute getPrimaryKey(Class<?> clazz) {
		// Returns the first column flagged primary, in the order getTableColumn gives.
		for (ColumnAttribute attr : mHelper.getTableColumn(clazz)) {
			if (attr.primary) {
				return attr;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no primary key");
	}

	/**
	 * 取实体中各字段的值作为 SQL 参数，boolean 记为 1 或 0。
	 */
	private static String[] getFieldValues(Object entity, String[] fieldNames) {
		String[] values = new String[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			try {
				// Looked up on the entity's own class only, so an inherited field or a wrong name
				// raises IllegalArgumentException carrying that name.
				Field field = entity.getClass().getDeclaredField(fieldNames[i]);
				field.setAccessible(true);
				Object value = field.get(entity);
				if (value instanceof Boolean) {
					values[i] = ((Boolean) value) ? "1" : "0";
				} else {
					// Any other value goes through String.valueOf, so a null field becomes the
					// text "null".
					values[i] = String.valueOf(value);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(fieldNames[i], e);
			}
		}
		return values;
	}

	private static boolean contains(String[] array, String name) {
		for (String s : array) {
			// Exact, case-sensitive match.
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
