/*
 * Data holder for one playlist tag: its type, numeric id and display name.
 */
package com.telmerex.iting.musiclib.model;

/**
 * 歌单标签
 */
public class PlayListTag {
	public String type;
	public long tag_id;
	public String tag_name;
}
