/*
 * One saved DIY ring's fields as public values that map one to one onto the DIYCoRing table's
 * columns; the table's _id key has no field here.
 */
package com.telmerex.imusic.controller.diy.db;

/**
 * 一个 DIY 彩铃作品：剪裁来源、起止秒数、文件位置和保存时间
 */
public class DIYCoRing {

	public int resid;
	public String name;
	public int begin;
	public int end;
	public String resurl;
	public String time;
	public int setcoring;
	public int setring;
	public int ringStyle;
}
