/*
 * Runtime-retained class annotation read by reflection, giving a table name and a version number
 * that defaults to 1.
 */
package com.telmerex.globalLibrary.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个实体类为数据库表。name 为空时使用类名；version 升高时 DatabaseHelper 重建该表。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

	String name() default "";

	int version() default 1;
}
