/*
 * Describes one entity field as a table column, worked out once from the field and its @Column
 * annotation, so DefaultDAO can read and write the field by reflection under the column's name.
 */
package com.telmerex.globalLibrary.database;

import com.telmerex.globalLibrary.database.annotation.Column;

import java.lang.reflect.Field;

/**
 * 一个 @Column 字段对应的列信息：列名、SQLite 类型、是否主键或自增。
 */
public class ColumnAttribute {

	public Field field;
	public String name;
	public String type;
	public boolean primary;
	public boolean autoincrement;
	public int length;
	public String defaultValue;

	public ColumnAttribute(Field field, Column column) {
		// Opened here once so DefaultDAO's field.get and field.set work on private fields.
		field.setAccessible(true);
		this.field = field;
		// A blank name, even one of only spaces, falls back to the field name; a non-blank name is
		// kept untrimmed.
		this.name = column.name().trim().length() > 0 ? column.name() : field.getName();
		this.type = getColumnType(field.getType());
		this.autoincrement = column.autoincrement();
		this.primary = column.autoincrement();
	}

	/**
	 * Anything that is not text, floating point or a byte array maps to INTEGER, so int, long,
	 * boolean and other object types all get INTEGER.
	 */
	private static String getColumnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class || type == Float.class || type == double.class
				|| type == Double.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}
}
