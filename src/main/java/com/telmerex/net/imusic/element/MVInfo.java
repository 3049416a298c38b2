package com.telmerex.net.imusic.element;

import java.util.List;

public class MVInfo extends ResBase {
	
	/**
	 * 视频标题
	 */
	public String title;

    public String singer_name;

	/**
	 * MV列表预览图
	 */
	public String pic_url;

	/**
	 * 视频的播放量
	 */
	public int play_count;

	/**
	 * 链接地址
	 */
	public List<MvUrlList> mv_url_list;

	/**
	 * Non-static inner class, so each instance needs an enclosing MVInfo.
	 */
	public class MvUrlList {

		public String mv_url;

		public int type;

	}
	
}
