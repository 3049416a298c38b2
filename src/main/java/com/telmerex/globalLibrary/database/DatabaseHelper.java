/*
 * Builds and maintains SQLite tables from entity classes annotated with Table and Column. Database
 * name, version, class filter and auto-create flag come from the static config map, then from the
 * app's manifest meta-data, then from defaults. Entity classes are found once per process by
 * scanning the app's dex entries. Column lists and table names are cached statically. Each table's
 * version is stored as a row in the TableInfo table. createTable compares that stored version with
 * the annotation's version and drops and recreates stale tables, and CREATE_TABLE_NAME records
 * which tables were already handled so later calls skip the check. onUpgrade adds columns with
 * ALTER TABLE for known entities.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;

import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * These keys are used both in cfgMap and as manifest meta-data names.
	 */
	public static final String DB_NAME = "DB_NAME";
	public static final String DB_VERSION = "DB_VERSION";
	public static final String DB_FILTER = "DB_FILTER";
	public static final String AUTOCREATE = "AUTOCREATE";
	private Context mContext;

	/**
	 * Static and shared by every instance; the database name and version are read from it inside
	 * the constructor's super call, so values must be set before the first DatabaseHelper is
	 * built.
	 */
	private final static Map<String, Object> cfgMap = new HashMap<String, Object>();

	/**
	 * Null until the first scan; after that, whatever list the scan produced is reused for the
	 * rest of the process, even when it is empty.
	 */
	private static List<Class<?>> allEntityClasses;
	private static Map<Class<?>, List<ColumnAttribute>> tableAttributes;
	// 缓存Table名称
	private static Map<Class<?>, String> tableNameMap;
	// 保存所有可以创建的表的名字。减少IO读写
	private static final HashSet<String> CREATE_TABLE_NAME;

	static {
		tableAttributes = new HashMap<Class<?>, List<ColumnAttribute>>();
		tableNameMap = new HashMap<Class<?>, String>();
		// CREATE_TABLE_NAME marks tables already created or checked in this process; createTable
		// returns at once for any name it holds.
		CREATE_TABLE_NAME = new HashSet<String>();
	}

	public static void setDatabaseConfig(String cfgName, Object v) {
		cfgMap.put(cfgName, v);
	}

	public static Object getDatabaseConfig(String cfgName) {
		if (cfgMap.containsKey(cfgName)) {
			return cfgMap.get(cfgName);
		}
		return null;
	}
	
    public DatabaseHelper(Context context) {
		super(context, getDbName(context), null, getDbVersion(context));
		mContext = context;
	}
    /**
	 * 获取数据库名字
	 * 
	 */
	protected static String getDbName(Context context) {
		// Lookup order is config, then meta-data, then application.db; an empty string counts as
		// missing at each step.
		String dbName = null;
		if (getDatabaseConfig(DB_NAME) != null)
			dbName = getDatabaseConfig(DB_NAME).toString();
		if (TextUtils.isEmpty(dbName)) {
			Bundle bundle = getAppMetaData(context);
			if (bundle != null)
				dbName = bundle.getString(DB_NAME);
		}
		if (TextUtils.isEmpty(dbName)) {
			dbName = "application.db";
		}
		return dbName;
	}
	
	private static Bundle getAppMetaData(Context context) {
		Bundle bundle = null;
		// Returns null when the package lookup fails; metaData itself is null when the manifest
		// declares no meta-data.
		try {
			bundle = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bundle;

	}

	// 获取数据库版本号的方法
	private static int getDbVersion(Context context) {
		// Only an Integer config value counts; a String "3" in cfgMap is ignored. With neither
		// config nor meta-data, ver goes -1 to 0 and ends as 1.
		int ver = -1;
		Object cfgVer = getDatabaseConfig(DB_VERSION);
		if (cfgVer instanceof Integer) {
			ver = Integer.parseInt(cfgVer.toString());
		}
		if (ver <= 0) {
			Bundle bundle = getAppMetaData(context);
			if (bundle == null) {
				ver = 0;
			} else {
				ver = bundle.getInt(DB_VERSION);
			}
		}
		if (ver <= 0) {
			ver = 1;
		}
		return ver;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// After the version-4 parentId step, only the first matching branch runs for each class, so the
		// order of the oldVersion tests decides which columns get added. When oldVersion is 8 or above, every entity table is
		// dropped, and onCreate below recreates it empty.
		List<Class<?>> clazzList = getAllEntityClass(mContext);
		for (Class<?> clazz : clazzList) {
			Log.i("AAABBB", oldVersion+"=oldVersion==="+newVersion+"=newVersion====onUpgrade======"+clazz);
			// Only an old version of exactly 4 gets parentId, on the PlayModel and DownloadInfo
			// tables; this test is not part of the else-if chain below.
			if(oldVersion==4 && (clazz==PlayModel.class || clazz==DownloadInfo.class)){
				db.execSQL("alter table "+getTableName(clazz)+" add  parentId Long  default 0");
			}
			// For oldVersion below 6 this branch is taken only by PlayModel and MusicInfo. Other
			// classes fall to the oldVersion<7 branch, whose statements touch only MusicInfo, so
			// nothing is altered for them.
			if(oldVersion<6 && (clazz==PlayModel.class || clazz==MusicInfo.class)){
				if(clazz==PlayModel.class){
				String tableName =getTableName(clazz);
					// The eight PlayModel columns share one transaction. An SQLException on any
					// ALTER, such as a column that already exists, skips setTransactionSuccessful,
					// so endTransaction rolls all of them back.
					db.beginTransaction();
					try {
						db.execSQL("alter table "+tableName+" add singerPic TEXT");
						db.execSQL("alter table "+tableName+" add albumPic TEXT");
						db.execSQL("alter table "+tableName+" add albumId Long default 0");
						db.execSQL("alter table "+tableName+" add singerId Long default 0");
						db.execSQL("alter table "+tableName+" add album TEXT ");
						db.execSQL("alter table "+tableName+" add jsonRes TEXT ");
						db.execSQL("alter table "+tableName+" add isAddByNextPlay INTEGER(1) default 0");//排队歌曲标志
						db.execSQL("alter table "+tableName+" add addTime Long default 0");//歌曲添加时间
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					db.endTransaction();
				}
				if(clazz==MusicInfo.class){
					String tableName =getTableName(clazz);
					// Each MusicInfo ALTER has its own try, so a column that already exists skips
					// only that one statement.
					try {
						db.execSQL("alter table "+tableName+" add isFavorite INTEGER(1) default 0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL("alter table "+tableName+" add parentID Long default 0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL("alter table "+tableName+" add bit INTEGER default 0");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// isFilter is added here only when the target is exactly 8; an upgrade from 5 to 9
				// leaves MusicInfo without it.
				if(newVersion == 8){
					String tableName =getTableName(clazz);
					try {
						if(clazz==MusicInfo.class){
							db.execSQL("alter table "+tableName+" add isFilter TEXT");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (oldVersion<7 ) {// 增加音质标识bit
				String tableName =getTableName(clazz);
				try {
					if(clazz==MusicInfo.class){
						db.execSQL("alter table "+tableName+" add bit INTEGER default 0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(newVersion == 8){
						if(clazz==MusicInfo.class){
							db.execSQL("alter table "+tableName+" add isFilter TEXT");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (oldVersion< 8) {// 增加isFilter字段
				String tableName =getTableName(clazz);
				try {
					if(clazz==MusicInfo.class){
						db.execSQL("alter table "+tableName+" add isFilter TEXT");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
			}
		}
		// onCreate does nothing unless AUTOCREATE is true; in that case tables dropped above stay
		// absent until createTable builds them on first access.
		onCreate(db);
	}
	
	private boolean tabbleIsExist(String tableName) {
		// Counts sqlite_master table rows with the trimmed name; any exception leaves the result
		// false.
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tableName.trim() + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private List<Class<?>> getAllEntityClass(Context context) {
		List<Class<?>> clazzList = DatabaseHelper.allEntityClasses ;
		if (clazzList == null) {
			clazzList = new ArrayList<Class<?>>();
			try {
				// The filter comes from config first, then meta-data; a null or blank filter keeps
				// every class.
				String filter = null;
				if (getDatabaseConfig(DB_FILTER) != null)
					filter = getDatabaseConfig(DB_FILTER).toString();
				if (filter == null) {
					Bundle bundle = getAppMetaData(context);
					if (bundle != null)
						filter = bundle.getString(DB_FILTER);
				}
				Pattern p = null;
				if (filter != null && filter.trim().length() != 0) {
					p = Pattern.compile(filter);
				}
				String packageResourcePath = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0).sourceDir;
				DexFile df = new DexFile(packageResourcePath);
				for (Enumeration<String> iterator = df.entries(); iterator
						.hasMoreElements();) {
					String className = iterator.nextElement();
					// Classes whose names start with android are never loaded.
					if (className.startsWith("android"))
						continue;
					if (p != null) {
						Matcher m = p.matcher(className);
						// find() accepts a match anywhere in the name, so a filter of model keeps
						// com.telmerex.imusic.model.MusicInfo.
						if (!m.find()) {
							continue;
						}
					}
					Class<?> clazz;
					try {
						// Passing true initializes each candidate class, running its static
						// initializers; classes that fail to load or link are skipped.
						clazz = Class.forName(className, true, context
								.getClass().getClassLoader());
					} catch (ClassNotFoundException | LinkageError e) {
						e.printStackTrace();
						continue;
					}
					if (clazz != null && clazz.getAnnotation(Table.class) != null)
						clazzList.add(clazz);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DatabaseHelper.allEntityClasses = clazzList;
		}
		return clazzList;
	}

	/**
	 * 获取表名称
	 * 
	 */
	public static String getTableName(Class<?> clazz) {
		// A blank annotation name falls back to the simple class name, so MusicInfo maps to
		// "MusicInfo". A class without Table returns null and is not cached.
		String tableName = null;
		if (tableNameMap.containsKey(clazz)) {
			tableName = tableNameMap.get(clazz);
		}
		if (TextUtils.isEmpty(tableName)) {
			Table table = clazz.getAnnotation(Table.class);

			if (table != null) {
				tableName = table.name();
				if (tableName == null || tableName.trim().length() <= 0) {
					tableName = clazz.getSimpleName();
				}
				tableNameMap.put(clazz, tableName);
			}
		}
		return tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (isAutoCreateTable(mContext)) {
			List<Class<?>> clazzList = getAllEntityClass(mContext);
			for (Class<?> clazz : clazzList) {
				String sql = getTableCreateSql(clazz);
				// Classes with no Column fields yield null SQL, so they get neither a table nor a
				// TableInfo row.
				if (!TextUtils.isEmpty(sql)) {
					db.execSQL(sql);
					// 保存表信息
                    saveTableInfo(db, clazz);
				}
			}
		}
	}

	/**
	 * A non-null config value stops the meta-data lookup, so a String "true" in cfgMap gives
	 * false. A missing meta-data key reads as false.
	 */
	protected static boolean isAutoCreateTable(Context context) {
		Object autoCreate = getDatabaseConfig(AUTOCREATE);
		if(autoCreate == null){
			Bundle bundle = getAppMetaData(context);
			if(bundle != null)
				autoCreate = bundle.getBoolean(AUTOCREATE);
		}
		return autoCreate != null && autoCreate instanceof Boolean
				&& Boolean.parseBoolean(autoCreate.toString());
	}

	private String getTableCreateSql(Class<?> clazz) {
		List<ColumnAttribute> attrs = getTableColumn(clazz);
		if (attrs == null || attrs.isEmpty())
			return null;
		// Example: id INTEGER autoincrement and title TEXT with length 50 give CREATE TABLE IF NOT
		// EXISTS T(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT(50)).
		StringBuilder sb = new StringBuilder();
		boolean hasAutoIncrement = false;
		List<String> primaryKey = new ArrayList<String>();
		for (ColumnAttribute attr : attrs) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(attr.name).append(" ").append(attr.type);
			if (attr.primary) {
				primaryKey.add(attr.name);
			}
			// An autoincrement column gets neither length nor default value.
			if (attr.autoincrement) {
				hasAutoIncrement = true;
				sb.append(" PRIMARY KEY AUTOINCREMENT");
			} else {
				if (attr.length > 0)
					sb.append("(").append(attr.length).append(")");
				if (!TextUtils.isEmpty(attr.defaultValue)) 
					sb.append(" default ").append(attr.defaultValue);
			}
		}
		// Primary flags become a table constraint only when no column is autoincrement; primary
		// keys a and b give ", PRIMARY KEY(a,b)".
		if (!primaryKey.isEmpty() && !hasAutoIncrement) {
			sb.append(", PRIMARY KEY(");
			for (String n : primaryKey)
				sb.append(n).append(",");
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
		} else if(sb.lastIndexOf(",") == sb.length() - 1){
			sb.deleteCharAt(sb.length() - 1);
		}
		
		String tableName = getTableName(clazz);
		// The table name is prefixed after the column list is complete.
		sb.insert(0, "CREATE TABLE IF NOT EXISTS " + tableName + "(");
		sb.append(")");
		return sb.toString();
	}
	
	public List<ColumnAttribute> getTableColumn(Class<?> clazz) {
		List<ColumnAttribute> attrs = null;
		if (tableAttributes.containsKey(clazz)) {
			attrs = tableAttributes.get(clazz);
		}
		if (attrs == null && clazz != null) {
			attrs = new ArrayList<ColumnAttribute>();
			// Only fields declared on the class itself are read, not inherited ones, and column
			// order follows the order reflection returns them.
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				attrs.add(new ColumnAttribute(field, column));
			}
			tableAttributes.put(clazz, attrs);
		}
		return attrs;
	}

	/**
	 * 
	 * 保存表相关信息
	 * 
	 * @param clazz
	 * 
	 */
	public void saveTableInfo(Class<?> clazz) {
		// The name is recorded before the empty check, so an empty name is also added to the set.
		String tableName = getTableName(clazz);
		CREATE_TABLE_NAME.add(tableName);
		if (TextUtils.isEmpty(tableName)) {
			return;
		}
		String existTable = getTableName(TableInfo.class);
		// 是否存在表
		int existVersion = getExistTableVersion(clazz);
		if (existVersion != -1) {// 表存在
			ContentValues values = new ContentValues();
			values.put("table_version", getTableVersion(clazz));
			SQLiteDatabase db = getWritableDatabase(TableInfo.class);
			db.update(existTable, values, "table_name" + "=?",
					new String[] { tableName });
			db.close();
		} else {// 表不存在
			// 保存表名字，版本信息
			ContentValues values = new ContentValues();
			values.put("table_name", tableName);
			values.put("table_version", getTableVersion(clazz));
			SQLiteDatabase db = getWritableDatabase(TableInfo.class);
			db.insert(existTable, null, values);
			db.close();
		}
	}

	/**
	 * Used from onCreate with the database passed to that callback. It creates the TableInfo table
	 * if needed, updates the version row, and inserts the row when the update matched none.
	 */
	private void saveTableInfo(SQLiteDatabase db, Class<?> clazz) {
		String tableName = getTableName(clazz);
		if (TextUtils.isEmpty(tableName)) {
			return;
		}
		String infoSql = getTableCreateSql(TableInfo.class);
		if (!TextUtils.isEmpty(infoSql)) {
			db.execSQL(infoSql);
		}
		String existTable = getTableName(TableInfo.class);
		ContentValues values = new ContentValues();
		values.put("table_version", getTableVersion(clazz));
		if (db.update(existTable, values, "table_name" + "=?",
				new String[] { tableName }) == 0) {
			values.put("table_name", tableName);
			db.insert(existTable, null, values);
		}
		CREATE_TABLE_NAME.add(tableName);
	}

	/*************************************************** 检查数据库更新 *********************************************************/

	/**
	 * 
	 * 获取可更新的数据库对象
	 * 
	 * @param clazz
	 *            :表实体
	 * @return
	 * 
	 */
	public synchronized SQLiteDatabase getWritableDatabase(Class<?> clazz) {
		// createTable runs before the database is handed out, so the caller sees a table that is
		// present and current.
		createTable(clazz);
		return getWritableDatabase();
	}

	/**
	 * 
	 * 获取可只读的数据库对象
	 * 
	 * @param clazz
	 *            :表实体
	 * @return
	 * 
	 */
	public synchronized SQLiteDatabase getReadableDatabase(Class<?> clazz) {
		createTable(clazz);
		return super.getReadableDatabase();
	}

	/**
	 * 
	 * 创建表，检测数据库版本更新
	 * 
	 * @param clazz
	 * 
	 */
	public void createTable(Class<?> clazz) {
		// The set check comes first, so each table is checked at most once per process, however
		// often it is accessed.
		String tableName = getTableName(clazz);
		if (CREATE_TABLE_NAME.contains(tableName)) {
			return;
		}
		// version表是存储表版本号的，大于这个版本号的都认为要升级
		if ("exist_table_info".equals(tableName)) {
			// Version checks read TableInfo through getReadableDatabase(TableInfo.class), which
			// calls createTable; the table named exist_table_info is only created when missing and
			// is never version-checked.
			if (!tableIsExist(tableName)) {
				String sql = getTableCreateSql(clazz);
				if (!TextUtils.isEmpty(sql)) {
					SQLiteDatabase db = getWritableDatabase();
					String dropSql = "DROP TABLE IF EXISTS " + tableName;
					db.execSQL(dropSql);
					db.execSQL(sql);
					db.close();
					CREATE_TABLE_NAME.add(tableName);
				}
			} else {
				CREATE_TABLE_NAME.add(tableName);
			}
		} else if (tableIsExist(tableName)
				&& getExistTableVersion(clazz) >= getTableVersion(clazz)) {
			CREATE_TABLE_NAME.add(tableName);
		} else {
			// A missing or stale table is dropped, recreated and then recorded through the public
			// saveTableInfo.
			String sql = getTableCreateSql(clazz);
			if (!TextUtils.isEmpty(sql)) {
				SQLiteDatabase db = this.getWritableDatabase();
				String dropSql = "DROP TABLE IF EXISTS " + tableName;
				db.execSQL(dropSql);
				db.execSQL(sql);
				db.close();
				// 保存表信息
				saveTableInfo(clazz);
			}
		}
	}

	/**
	 * 
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            :表名称
	 * @return 返回是否存在
	 * 
	 */
	public boolean tableIsExist(String tableName) {
		boolean exist = false;
		if (!TextUtils.isEmpty(tableName)) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				// The name is formatted straight into TABLE_EXIST_SQL; the cursor and database are
				// closed in finally even when the query throws.
				String sql = String.format(TABLE_EXIST_SQL, tableName);
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						exist = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}
		return exist;
	}

	/**
	 * 
	 * 获取存在表的版本号
	 * 
	 * @param clazz
	 *            :表实体
	 * @return
	 * 
	 */
	public int getExistTableVersion(Class<?> clazz) {
		// Returns -1 when the class has no table name or TableInfo has no row for it.
		String name = getTableName(clazz);
		int version = -1;
		if (!TextUtils.isEmpty(name)) {
			SQLiteDatabase db = getReadableDatabase(TableInfo.class);
			Cursor cursor = db
					.query(getTableName(TableInfo.class),
							new String[] { "table_version" },
							"table_name" + "=?", new String[] { name },
							null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("table_version");
				version = cursor.getInt(index);
			}
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return version;
	}
	
	private static final String TABLE_EXIST_SQL = "select count(*) from sqlite_master where type='table' and name='%s'";
	
	/**
	 * Returns -1 for a class without a Table annotation.
	 */
	public static int getTableVersion(Class<?> clazz) {
		int version = -1;
		Table table = clazz.getAnnotation(Table.class);
		if (table != null) {
			version = table.version();
		}
		return version;
	}
}
