/*
 * Entity for a row of exist_table_info, holding a table's name and its version under the columns
 * table_name and table_version.
 */
package com.telmerex.globalLibrary.database;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * 记录已创建的表及其版本，由 DatabaseHelper 读写。
 */
@Table(name = "exist_table_info")
public class TableInfo {

	@Column(name = "table_name")
	public String tableName;

	@Column(name = "table_version")
	public int tableVersion;
}
