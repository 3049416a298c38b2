/*
 * Database row for a radio station, mapped through the Table and Column annotations. The same
 * station can appear as two rows: one flagged as a favourite and one flagged as recently heard.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * 收音机电台：收藏（isFav=1）与最近收听（isRecent=1）各存一行
 */
@Table
public class RadioInfo {

	/**
	 * Row key made by the database; radioId is the station's own id and can repeat across rows.
	 */
	@Column(autoincrement = true)
	public int id;

	@Column
	public long radioId;

	@Column
	public String radioName;

	@Column
	public String radioDesc;

	@Column
	public String kind;

	@Column
	public String coverUrlSmall;

	@Column
	public String coverUrlLarge;

	@Column
	public String rate24AacUrl;

	@Column
	public String rate24TsUrl;

	@Column
	public String rate64AacUrl;

	@Column
	public String rate64TsUrl;

	@Column
	public int playCount;

	@Column
	public long saveDate;

	@Column
	public int isFav;

	@Column
	public int isRecent;
}
