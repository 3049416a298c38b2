package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ordering and payment commands of the content server stand-in. Billing can't be had, so it answers
 * as for an account that has not paid: orders are made and order dialogs shown, but no order, fee
 * or product counts as paid, and nothing is bought or opened, unless a test's own call to markPaid
 * says so. Data: pay.json (VIP products, pay types, the Ximalaya VIP offer, merchant ids).
 */
public class PayArea {

	private final ContentServer server;
	private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	/** Order numbers, fee ids and product ids that a test marked as paid. */
	private final Set<String> paid = new HashSet<String>();
	private int nextOrder = 1;

	PayArea(ContentServer server) {
		this.server = server;
		server.register("get_other_pays", this::otherPays);
		server.register("subscribe_product", this::subscribeProduct);
		server.register("subscribe_ximalaya_vip", this::subscribeXimalayaVip);
		server.register("get_sms_verifycode_ximalaya", this::ximalayaSmsCode);
		server.register("ccg_subscribe_ximalaya", this::ccgSubscribeXimalaya);
		server.register("subscribe_feedback_ximalaya_vip", this::subscribeFeedbackXimalayaVip);
		server.register("res_purchase_local", this::resPurchaseLocal);
		server.register("res_purchase_pay", this::resPurchasePay);
		server.register("alipay_subscribe", params -> subscribe(params, "alipay"));
		server.register("wxpay_subscribe", params -> subscribe(params, "wxpay"));
		server.register("yipay_subscribe", params -> subscribe(params, "yipay"));
		server.register("pay_feedback", this::payFeedback);
	}

	/** For tests only: counts an order number, a fee id, a product id or a song's id (as text) as paid. */
	public synchronized void markPaid(String id) {
		paid.add(id);
	}

	/** Whether a test's own call marked this id paid. */
	synchronized boolean isPaid(String id) {
		return paid.contains(id);
	}

	private JsonObject data() {
		return server.data.object("pay");
	}

	private JsonObject product(String productId) {
		for (JsonElement product : data().getAsJsonArray("products")) {
			if (product.getAsJsonObject().get("productId").getAsString().equals(productId)) {
				return product.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject button(String text, String url) {
		JsonObject button = new JsonObject();
		button.addProperty("text", text);
		button.addProperty("url", url);
		button.addProperty("useable", true);
		return button;
	}

	/** A DialogElement reply; DialogElement reads both button lists, and the app shows its miniPlayer's song. */
	private static JsonObject dialog(String title, String message, JsonObject... buttons) {
		JsonObject dialog = new JsonObject();
		dialog.addProperty("title", title);
		dialog.addProperty("message", message);
		JsonObject player = new JsonObject();
		player.addProperty("song", title);
		player.addProperty("message", message);
		dialog.add("miniPlayer", player);
		JsonArray list = new JsonArray();
		for (JsonObject button : buttons) {
			list.add(button);
		}
		dialog.add("buttons", list);
		dialog.add("extButtons", new JsonArray());
		JsonObject reply = new JsonObject();
		reply.add("result", dialog);
		return reply;
	}

	private static String yuan(int fen) {
		return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
	}

	private JsonObject otherPays(Params params) {
		JsonObject result = new JsonObject();
		result.add("products", data().get("products"));
		result.add("pays", data().get("pays"));
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** The order dialog; its first button hands the fee to the payment SDK (ssosdk). */
	private JsonObject subscribeProduct(Params params) {
		String productId = params.str("productId", "");
		JsonObject product = product(productId);
		if (product == null) {
			return ContentServer.error("20", "产品不存在");
		}
		JsonObject fee = new JsonObject();
		fee.addProperty("feeId", "fee_" + productId);
		fee.addProperty("productId", productId);
		return dialog("订购" + product.get("productName").getAsString(),
				"资费" + yuan(product.get("price").getAsInt()) + "元，确认订购？",
				button("确认订购", "ssosdk://" + fee), button("取消", ""));
	}

	/** The order dialog; its first button starts the SMS-confirmed order (ssoapi). */
	private JsonObject subscribeXimalayaVip(Params params) {
		JsonObject offer = data().getAsJsonObject("ximalayaVip");
		return dialog("开通喜马拉雅VIP会员", offer.get("orderText").getAsString(),
				button("立即开通", "ssoapi://" + offer), button("取消", ""));
	}

	private JsonObject ximalayaSmsCode(Params params) {
		String mobile = params.str("mobile", "");
		if (!mobile.matches("1\\d{10}")) {
			return ContentServer.error("1", "请输入正确的手机号码");
		}
		if (!data().getAsJsonObject("ximalayaVip").get("productId").getAsString().equals(params.str("product_id", ""))) {
			return ContentServer.error("20", "产品不存在");
		}
		server.accounts.sendSmsCode(mobile);
		return ContentServer.ok("短信验证码已发送");
	}

	/** A right code confirms the order, but the phone bill is not charged: refused unless marked paid. */
	private synchronized JsonObject ccgSubscribeXimalaya(Params params) {
		if (!server.accounts.useSmsCode(params.str("mobile", ""), params.str("verify_code", ""))) {
			return ContentServer.error("4", "验证码错误");
		}
		return paid.contains(params.str("product_id", "")) ? ContentServer.ok("订购成功")
				: ContentServer.error("21", "话费支付未完成，订购未成功");
	}

	private synchronized JsonObject subscribeFeedbackXimalayaVip(Params params) {
		return paid.contains(params.str("feeId", "")) ? ContentServer.ok("订购成功")
				: ContentServer.error("22", "未查到支付记录");
	}

	/** The purchase dialog of a priced song: its pay button asks the stand-in (res_purchase_pay), and cancel. */
	private JsonObject resPurchaseLocal(Params params) {
		long resId = params.lng("resId", 0);
		JsonObject song = server.res.song(resId);
		if (song == null) {
			return ContentServer.error("1", "资源不存在");
		}
		return dialog("购买歌曲", "《" + song.get("resName").getAsString() + "》为付费歌曲，"
				+ yuan(data().get("songPrice").getAsInt()) + "元购买后即可收听",
				button("立即购买", server.getHttpUrl() + "?method=res_purchase_pay&resId=" + resId), button("取消", ""));
	}

	/** The purchase dialog's pay button: refused while the song is not paid. */
	private synchronized JsonObject resPurchasePay(Params params) {
		return paid.contains(String.valueOf(params.lng("resId", 0))) ? ContentServer.ok("购买成功")
				: ContentServer.error("25", "支付未完成，购买未成功");
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes an order for a product (productId) or a song (resId), in the form the pay type's SDK takes. */
	private synchronized JsonObject subscribe(Params params, String payType) {
		String productId = params.str("productId", "");
		JsonObject order = new JsonObject();
		if (!productId.isEmpty()) {
			JsonObject product = product(productId);
			if (product == null) {
				return ContentServer.error("20", "产品不存在");
			}
			order.addProperty("productId", productId);
			order.add("subject", product.get("productName"));
			order.add("price", product.get("price"));
		} else {
			JsonObject song = server.res.song(params.lng("resId", 0));
			if (song == null) {
				return ContentServer.error("1", "资源不存在");
			}
			order.add("resId", song.get("resId"));
			order.add("subject", song.get("resName"));
			order.add("price", data().get("songPrice"));
		}
		String outTradeNo = String.format("T%08d", nextOrder++);
		order.addProperty("user", params.user());
		orders.put(outTradeNo, order);
		String subject = order.get("subject").getAsString();
		int price = order.get("price").getAsInt();
		JsonObject merchant = data().getAsJsonObject("merchant");
		JsonObject reply = new JsonObject();
		reply.addProperty("outTradeNo", outTradeNo);
		if (payType.equals("alipay")) {
			String info = "partner=\"" + merchant.get("partnerid").getAsString() + "\"&out_trade_no=\"" + outTradeNo
					+ "\"&subject=\"" + subject + "\"&total_fee=\"" + yuan(price) + "\"";
			reply.addProperty("orderInfo", info + "&sign=\"" + md5(info) + "\"");
		} else if (payType.equals("wxpay")) {
			reply.add("appid", merchant.get("appid"));
			reply.add("partnerid", merchant.get("partnerid"));
			reply.addProperty("prepayid", "wx" + outTradeNo);
			reply.addProperty("noncestr", md5(outTradeNo).substring(0, 16));
			reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			reply.addProperty("sign", md5(merchant.get("appid").getAsString() + outTradeNo + price));
		} else {
			reply.add("partnerid", merchant.get("partnerid"));
			reply.add("partnername", merchant.get("partnername"));
			reply.add("productno", merchant.get("productno"));
			reply.addProperty("partnerorderid", outTradeNo);
			reply.addProperty("orderid", "Y" + outTradeNo);
			reply.addProperty("txnamount", price);
			reply.addProperty("rating", 0);
			reply.addProperty("goodsname", subject);
			reply.addProperty("goodscount", 1);
			reply.addProperty("sign", md5(outTradeNo + price + subject));
		}
		return reply;
	}

	/**
	 * The result of a payment the app reports: its order by outTradeNo, or this session's last order
	 * of the song. Refused while the order is not paid.
	 */
	private synchronized JsonObject payFeedback(Params params) {
		String outTradeNo = params.str("outTradeNo", "");
		if (outTradeNo.isEmpty()) {
			for (Map.Entry<String, JsonObject> entry : orders.entrySet()) {
				JsonObject item = entry.getValue();
				if (item.has("resId") && item.get("resId").getAsLong() == params.lng("resId", 0)
						&& item.get("user").getAsString().equals(params.user()) && entry.getKey().compareTo(outTradeNo) > 0) {
					outTradeNo = entry.getKey();
				}
			}
		}
		JsonObject order = orders.get(outTradeNo);
		if (order == null) {
			return ContentServer.error("23", "订单不存在");
		}
		String bought = order.has("productId") ? order.get("productId").getAsString() : order.get("resId").getAsString();
		if (!paid.contains(outTradeNo) && !paid.contains(bought)) {
			return ContentServer.error("24", "订单未支付");
		}
		JsonObject action = new JsonObject();
		if (order.has("productId")) {
			action.addProperty("type", "order_vip");
			return dialog("开通成功", "您已开通" + order.get("subject").getAsString(), button("确定", "msg://" + action));
		}
		action.addProperty("type", "download");
		action.addProperty("url", server.mediaUrl("song" + order.get("resId").getAsLong() + ".wav"));
		return dialog("购买成功", "《" + order.get("subject").getAsString() + "》购买成功", button("下载", "msg://" + action));
	}
}
