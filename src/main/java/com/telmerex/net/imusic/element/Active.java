/*
 * Maps one lottery activity from JSON; the same type serves as a list row and as a banner ad.
 * fromJSON overwrites every field on a non-null input and changes nothing on null.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 抽奖活动：活动列表的一行，或顶部轮播的一张广告
 */
public class Active {
	public long id;
	public String name;
	/**
	 * 活动描述
	 */
	public String desc;
	/**
	 * 开始日期 yyyy-MM-dd
	 */
	public String fromDate;
	/**
	 * 活动状态：进行中、已结束、未开始
	 */
	public String status;
	/**
	 * 列表图标，为null时不显示
	 */
	public String logo;
	/**
	 * 广告图片
	 */
	public String icon;
	/**
	 * 入口参数 0:活动详情页 1:外部链接
	 */
	public int entry;
	/**
	 * 外部链接地址
	 */
	public String href;
	/**
	 * 获奖用户，以逗号分隔；开奖前为空
	 */
	public String winnerNames;
	/**
	 * 领奖说明（HTML）
	 */
	public String collectInfo;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			id = JSONUtil.getLong(json, "id", 0L);
			name = JSONUtil.getString(json, "name", "");
			desc = JSONUtil.getString(json, "desc", "");
			// Text fields that the screen shows get empty defaults, while optional ones such as
			// fromDate, logo, icon, href and winnerNames default to null, so null means absent.
			fromDate = JSONUtil.getString(json, "fromDate", null);
			status = JSONUtil.getString(json, "status", "");
			logo = JSONUtil.getString(json, "logo", null);
			icon = JSONUtil.getString(json, "icon", null);
			entry = JSONUtil.getInt(json, "entry", 0);
			href = JSONUtil.getString(json, "href", null);
			winnerNames = JSONUtil.getString(json, "winnerNames", null);
			collectInfo = JSONUtil.getString(json, "collectInfo", null);
		}
	}
}
