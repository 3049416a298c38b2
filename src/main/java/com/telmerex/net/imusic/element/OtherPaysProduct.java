/*
 * A purchasable membership product priced in fen; for example, price 1500 and discount 300 mean
 * 15.00 and 3.00 yuan. A missing productId stays null.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 可购买的会员产品，金额以分为单位
 */
public class OtherPaysProduct {
	public String productId;
	public String productName;
	public int price;
	/**
	 * 优惠金额，0为无优惠
	 */
	public int discount;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			productId = JSONUtil.getString(json, "productId", null);
			productName = JSONUtil.getString(json, "productName", "");
			price = JSONUtil.getInt(json, "price", 0);
			discount = JSONUtil.getInt(json, "discount", 0);
		}
	}
}
