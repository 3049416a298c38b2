/*
 * Handles get_other_pays, which returns the purchasable member products and the payment methods in
 * one nested "result" object. fromJSON reads the header. Only if "result" is present does it
 * create a Result and fill its products and pays lists from the two arrays inside it. Result is a
 * plain holder with no parsing of its own.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.OtherPaysPay;
import com.telmerex.net.imusic.element.OtherPaysProduct;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取会员产品与支付方式接口 c=get_other_pays
public class CmdGetOtherPays {
	public static final String cmdId = "get_other_pays";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 产品和支付方式
		 */
		public Result result;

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
				JSONObject resultObject = JSONUtil.getJSONObject(json, "result");
				// Without "result" the field keeps its earlier value, which is null on a fresh
				// response. With it, both lists are always created, empty if their arrays are
				// missing.
				if (resultObject != null) {
					result = new Result();
					result.products = new ArrayList<OtherPaysProduct>();
					JSONArray productsArray = JSONUtil.getJSONArray(resultObject, "products");
					for (int i = 0; productsArray != null && i < productsArray.length(); i++) {
						OtherPaysProduct product = new OtherPaysProduct();
						product.fromJSON(productsArray.optJSONObject(i));
						result.products.add(product);
					}
					result.pays = new ArrayList<OtherPaysPay>();
					JSONArray paysArray = JSONUtil.getJSONArray(resultObject, "pays");
					for (int i = 0; paysArray != null && i < paysArray.length(); i++) {
						OtherPaysPay pay = new OtherPaysPay();
						pay.fromJSON(paysArray.optJSONObject(i));
						result.pays.add(pay);
					}
				}
			}
		}

		/**
		 * 可购买的产品和支付方式
		 */
		public static class Result {
			/**
			 * Both lists are filled in array order, products before pays.
			 */
			public List<OtherPaysProduct> products;
			public List<OtherPaysPay> pays;
		}
	}
}
