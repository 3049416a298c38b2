/*
 * Runtime-retained field annotation read by reflection, so ColumnAttribute can take a column's
 * name and autoincrement flag from each marked field.
 */
package com.telmerex.globalLibrary.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记实体类的字段为表的列。name 为空时使用字段名；autoincrement 的列为自增主键。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	String name() default "";

	boolean autoincrement() default false;
}
