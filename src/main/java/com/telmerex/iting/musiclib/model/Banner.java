/*
 * Plain data holder extending ResBase, with public string fields plus a long content_id that are
 * set and read directly, with no logic.
 */
package com.telmerex.iting.musiclib.model;

import com.telmerex.net.imusic.element.ResBase;

public class Banner extends ResBase {
	public String pic_url;
	public String url;
	public String type;
	public long content_id;
	public String name;
	public String shareNote;
	public String isWeb;
	public String large_pic_url;
}
