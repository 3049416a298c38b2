/*
 * Plain serializable record of a DIY product with counters, owner data and a link; the boxed Long
 * and Integer fields can be null, while the int and boolean ones start at 0 and false.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

public class DiyProduct implements Serializable {
	public Long diyId;
	public Integer zans;
	public Integer crs;
	public Integer comments;
	public String userImg;
	public String userId;
	public String userName;
	public String date;
	public String diyUrl;
	public int listens;
	public int totals;
	public int diyType = 0;
	public String diyName;
	public boolean isGoodSuccess = false;
	public boolean isLoading = false;
	public boolean isPlaying = false;
	/**
	 * 是否有开通彩云D功能
	 */
	public boolean openCrDiyFlag;
	
	
}
