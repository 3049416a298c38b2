/*
 * Request and reply model for the yipay_subscribe order command, with the same resource-or-product
 * request fields as the other ordering commands. Its reply type is named CmdYipaySubscribeResponse
 * instead of Response. fromJSON copies the order parameters out of the reply. Text fields default
 * to null, while the amount, rate and goods count default to 0.
 */
package com.telmerex.pay.NetCmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 翼支付下单接口：按资源或按产品生成订单 c=yipay_subscribe
public class CmdYipaySubscribe {
	public static final String cmdId = "yipay_subscribe";

	public Request request = new Request();
	public CmdYipaySubscribeResponse response = new CmdYipaySubscribeResponse();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID，按资源购买时带上
		 */
		public Long resId;
		/**
		 * @AnnotationDescription 父资源ID
		 */
		public Long parentId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public Integer resType;
		/**
		 * @AnnotationDescription 购买类型
		 */
		public Integer purchaseType;
		/**
		 * @AnnotationDescription 购买来源
		 */
		public String source;
		/**
		 * @AnnotationDescription 登录账号id，按产品购买时带上
		 */
		public Long loginAccountId;
		/**
		 * @AnnotationDescription 产品id，按产品购买时带上
		 */
		public String productId;
	}

	public static class CmdYipaySubscribeResponse extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 商户号
		 */
		public String partnerid;
		/**
		 * @AnnotationDescription 商户名称
		 */
		public String partnername;
		/**
		 * @AnnotationDescription 产品代码
		 */
		public String productno;
		/**
		 * @AnnotationDescription 商户订单号
		 */
		public String partnerorderid;
		/**
		 * @AnnotationDescription 业务管理平台订单号
		 */
		public String orderid;
		/**
		 * @AnnotationDescription 交易金额（分）
		 */
		public long txnamount;
		/**
		 * @AnnotationDescription 用户费率
		 */
		public int rating;
		/**
		 * @AnnotationDescription 商品名称
		 */
		public String goodsname;
		/**
		 * @AnnotationDescription 商品数量
		 */
		public int goodscount;
		/**
		 * @AnnotationDescription 签名
		 */
		public String sign;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// Strings default to null, so an absent field stays distinguishable from an empty
				// one.
				partnerid = JSONUtil.getString(json, "partnerid", null);
				partnername = JSONUtil.getString(json, "partnername", null);
				productno = JSONUtil.getString(json, "productno", null);
				partnerorderid = JSONUtil.getString(json, "partnerorderid", null);
				orderid = JSONUtil.getString(json, "orderid", null);
				// The amount is read as a long in hundredths, so 1990 means 19.90. A missing or
				// unreadable amount becomes 0, which can't be told apart from a real zero.
				txnamount = JSONUtil.getLong(json, "txnamount", 0L);
				// rating and goodscount also fall back to 0 when absent, so a missing value looks
				// the same as a real zero.
				rating = JSONUtil.getInt(json, "rating", 0);
				goodsname = JSONUtil.getString(json, "goodsname", null);
				goodscount = JSONUtil.getInt(json, "goodscount", 0);
				// sign is copied exactly as received; nothing here checks it.
				sign = JSONUtil.getString(json, "sign", null);
			}
		}
	}
}
