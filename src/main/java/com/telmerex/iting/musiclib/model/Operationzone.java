/*
 * Data holder for one operation slot: picture, name, link and description on top of ResBase's
 * fields.
 */
package com.telmerex.iting.musiclib.model;

import com.telmerex.net.imusic.element.ResBase;

/**
 * 首页运营位
 */
public class Operationzone extends ResBase {
	public String pic_url;
	public String name;
	public String url;
	public String desc;
}
