/*
 * Request and reply model for the wxpay_subscribe order command, with the same resource-or-product
 * request fields as the other ordering commands. response.fromJSON copies the flat payment
 * parameters and the merchant order number out of the reply, all as text. Those parameters are app
 * id, merchant id, prepay id, nonce, timestamp and signature.
 */
package com.telmerex.pay.NetCmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 微信支付下单接口：按资源或按产品生成订单 c=wxpay_subscribe
public class CmdWXPaySubscribe {
	public static final String cmdId = "wxpay_subscribe";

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
		 * @AnnotationDescription 微信应用id
		 */
		public String appid;
		/**
		 * @AnnotationDescription 商户号
		 */
		public String partnerid;
		/**
		 * @AnnotationDescription 预支付交易单号
		 */
		public String prepayid;
		/**
		 * @AnnotationDescription 随机串
		 */
		public String noncestr;
		/**
		 * @AnnotationDescription 时间戳
		 */
		public String timestamp;
		/**
		 * @AnnotationDescription 签名
		 */
		public String sign;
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
				// Each key is matched exactly and case-sensitively. Absent or JSON-null fields
				// stay null rather than becoming empty strings.
				appid = JSONUtil.getString(json, "appid", null);
				partnerid = JSONUtil.getString(json, "partnerid", null);
				prepayid = JSONUtil.getString(json, "prepayid", null);
				noncestr = JSONUtil.getString(json, "noncestr", null);
				// timestamp is kept as a string even when the reply holds a number, because
				// getString goes through optString, which turns a number into its text.
				timestamp = JSONUtil.getString(json, "timestamp", null);
				sign = JSONUtil.getString(json, "sign", null);
				outTradeNo = JSONUtil.getString(json, "outTradeNo", null);
			}
		}
	}
}
