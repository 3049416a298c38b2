/*
 * Data holder for a dated module: two date strings and a list of playlist entries that is never
 * null.
 */
package com.telmerex.iting.musiclib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日推荐（或私人FM）模块：日期和歌单列表
 */
public class TodayRecommend {
	public String today;
	public String month;
	/**
	 * Starts empty: the gate-module parser adds to it directly.
	 */
	public List<Guessyoulike> data = new ArrayList<Guessyoulike>();
}
