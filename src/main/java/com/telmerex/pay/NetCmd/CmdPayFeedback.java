/*
 * Request and reply model for reporting a payment's outcome to the server. The request has the
 * same purchase fields as the ordering commands, plus the payment type and, for product purchases,
 * the merchant order number. response.fromJSON reads the header, then the dialog the server
 * returns, parsed into a DialogElement.
 */
package com.telmerex.pay.NetCmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 支付结果上报接口：应答是结果对话框 c=pay_feedback
public class CmdPayFeedback {
	public static final String cmdId = "pay_feedback";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 支付方式 alipay、wxpay
		 */
		public String payType;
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
		/**
		 * @AnnotationDescription 商户订单号，按产品购买时带上
		 */
		public String outTradeNo;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 服务器下发的对话框
		 */
		public DialogElement result;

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
				// The dialog is built only when result is a JSON object. Otherwise the field keeps
				// its previous value, which is null on a fresh response, so callers must check it
				// before use.
				JSONObject resultObject = JSONUtil.getJSONObject(json, "result");
				if (resultObject != null) {
					result = new DialogElement();
					result.fromJSON(resultObject);
				}
			}
		}
	}
}
