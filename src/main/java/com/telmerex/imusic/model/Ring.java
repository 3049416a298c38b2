/*
 * Table row for a local file that has been set as a ring, keyed by a database-generated id.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * 已设置为振铃的本地文件
 */
@Table
public class Ring {

	@Column(autoincrement = true)
	public int id;

	@Column
	public long resID;// 歌曲Id

	@Column
	public int type;

	@Column
	public String musicName;

	@Column
	public String songerName;

	@Column
	public String path;// 振铃文件路径
}
