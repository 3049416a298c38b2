/*
 * Request and reply model for the alipay_subscribe order command, which orders either by resource
 * (resId, parentId, resType) or by product (loginAccountId, productId). The boxed request fields
 * may be left null when they do not apply. response.fromJSON reads the header, then the order info
 * string and the merchant order number.
 */
package com.telmerex.pay.NetCmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 支付宝下单接口：按资源或按产品生成订单 c=alipay_subscribe
public class CmdAlipaySubscribe {
	public static final String cmdId = "alipay_subscribe";

	public Request request = new Request();
	public Response response = new Response();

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

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 交给支付宝的订单信息
		 */
		public String orderInfo;
		/**
		 * @AnnotationDescription 商户订单号
		 */
		public String outTradeNo;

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
				// The null default, rather than an empty string, keeps absent or JSON-null fields
				// null. A reply that lacks an order can therefore be detected with a null check.
				orderInfo = JSONUtil.getString(json, "orderInfo", null);
				outTradeNo = JSONUtil.getString(json, "outTradeNo", null);
			}
		}
	}
}
