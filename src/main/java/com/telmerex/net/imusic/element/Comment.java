/*
 * Holds one comment with author, text and origin data, and a parent reference to another Comment
 * that may chain further; it has no JSON conversion of its own.
 */
package com.telmerex.net.imusic.element;

public class Comment {

	public long id;
	
	public long resid;
	public int restype;

	public long userId;

	public long loginAccountId;

	public String user;
	public String headImage;
	public String content;
	public String province;
	public String source;
	public String createdDate;

	public Comment parent;

	/**
	 * canReply and canUp start as null, unlike canTodayUp, which starts at 1.
	 */
	public Integer canReply;
	public Integer canUp;

	/**
	 * 今日是否可打赏
	 */
	public Integer canTodayUp = 1;

	public long commentUpCount;

}
