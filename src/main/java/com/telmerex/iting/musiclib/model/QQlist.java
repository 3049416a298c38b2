/*
 * One playable URL entry: a quality type code, its label, the URL and a size.
 */
package com.telmerex.iting.musiclib.model;

public class QQlist{
		
	public int type;
	public String type_des;
	public String url;
	public String size;
}
