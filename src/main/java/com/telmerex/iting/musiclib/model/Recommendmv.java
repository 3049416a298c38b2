/*
 * Holds a name, singer name, picture URL and listen count, plus MvUrlList entries in a list that
 * the constructor creates empty, so it is non-null right after construction.
 */
package com.telmerex.iting.musiclib.model;

import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

public class Recommendmv extends ResBase{
	public String name;
	public String singer_name;
	public String pic_url;
	public int listen_count;
	public List<MvUrlList> mvurlist;
	public Recommendmv(){
		mvurlist = new ArrayList<MvUrlList>();
	}
}
