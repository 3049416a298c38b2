package com.telmerex.net.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.imusic.controller.more.resComment.ResourcesCommentPaginator;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.pay.NetCmd.CmdAlipaySubscribe;
import com.telmerex.pay.NetCmd.CmdPayFeedback;
import com.telmerex.test.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account, comment and payment commands against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCommandsTest extends ServerTestBase {

	/** Starts a guest session and keeps it as the app does after its start-up authorize. */
	@Before
	public void authorize() {
		NetConfig.setConfig("sessionId", null, false);
		CmdUserAuthorize cmd = new CmdUserAuthorize();
		send(cmd);
		NetConfig.setConfig("sessionId", cmd.response.sessionId, false);
	}

	private static CmdGetSmsVerifycode smsCode(String phone) {
		CmdGetSmsVerifycode cmd = new CmdGetSmsVerifycode();
		cmd.request.phone = phone;
		send(cmd);
		return cmd;
	}

	private static CmdUserRegister register(String phone, String code) {
		CmdUserRegister cmd = new CmdUserRegister();
		cmd.request.phone = phone;
		cmd.request.verifycode = code;
		cmd.request.password = "secret88";
		cmd.request.incode = "";
		cmd.request.mail = "";
		send(cmd);
		return cmd;
	}

	private static CmdUserLogin login(String phone, String password) {
		CmdUserLogin cmd = new CmdUserLogin();
		cmd.request.loginAccount = phone;
		cmd.request.password = password;
		send(cmd);
		return cmd;
	}

	@Test
	public void registeredUserLogsInAndTheSessionAuthorizesAsThatUser() {
		assertEquals("0", smsCode("13900000001").response.resCode);
		assertEquals("0", register("13900000001", server.accounts.smsCode("13900000001")).response.resCode);
		assertEquals("0", login("13900000001", "secret88").response.resCode);

		CmdUserAuthorize authorize = new CmdUserAuthorize();
		send(authorize);
		assertEquals(NetConfig.getStringConfig("sessionId", null), authorize.response.sessionId);
		assertEquals("13900000001", authorize.response.userInfo.mobile);
		assertEquals(Integer.valueOf(1), authorize.response.userInfo.type);
	}

	@Test
	public void wrongSmsCodeOrPasswordIsRefusedWithItsMessage() {
		smsCode("13900000002");
		String code = server.accounts.smsCode("13900000002");
		CmdUserRegister wrongCode = register("13900000002", code.equals("000000") ? "111111" : "000000");
		assertEquals(Arrays.asList("4", "验证码错误"), Arrays.asList(wrongCode.response.resCode, wrongCode.response.resInfo));

		register("13900000002", code);
		CmdUserLogin wrongPassword = login("13900000002", "secret99");
		assertEquals(Arrays.asList("6", "密码错误"), Arrays.asList(wrongPassword.response.resCode, wrongPassword.response.resInfo));
		CmdUserAuthorize authorize = new CmdUserAuthorize();
		send(authorize);
		assertNull(authorize.response.userInfo);
	}

	@Test
	public void sentCommentAndItsReplyArePagedBackNewestFirst() {
		CmdSendResComment comment = new CmdSendResComment();
		comment.request.resId = 1001;
		comment.request.resType = 5;
		comment.request.content = "副歌太好听了";
		send(comment);
		assertEquals("0", comment.response.resCode);

		List<Object> comments = new ArrayList<Object>();
		ResourcesCommentPaginator paginator = new ResourcesCommentPaginator(RuntimeEnvironment.getApplication(), comments, 1001L, 5);
		paginator.request(0);
		assertTrue(idleUntil(() -> comments.size() == 1, 30000));

		CmdReplyResComment reply = new CmdReplyResComment();
		reply.request.resId = 1001;
		reply.request.resType = 5;
		reply.request.commentId = ((Comment) comments.get(0)).id;
		reply.request.content = "同感";
		send(reply);
		assertEquals(1001L, reply.response.resObject.resId);

		paginator.request(0);
		assertTrue(idleUntil(() -> comments.size() == 2, 30000));
		assertEquals("同感", ((Comment) comments.get(0)).content);
		assertEquals("副歌太好听了", ((Comment) comments.get(0)).parent.content);
		assertEquals("副歌太好听了", ((Comment) comments.get(1)).content);
	}

	@Test
	public void ordersAndSubscriptionsAnswerUnpaid() {
		CmdAlipaySubscribe order = new CmdAlipaySubscribe();
		order.request.productId = "vip_month";
		send(order);
		assertEquals("0", order.response.resCode);

		CmdPayFeedback feedback = new CmdPayFeedback();
		feedback.request.payType = "alipay";
		feedback.request.productId = "vip_month";
		feedback.request.outTradeNo = order.response.outTradeNo;
		send(feedback);
		assertEquals(Arrays.asList("24", "订单未支付"), Arrays.asList(feedback.response.resCode, feedback.response.resInfo));
		assertNull(feedback.response.result);

		CmdGetSmsVerifycodeXimalaya code = new CmdGetSmsVerifycodeXimalaya();
		code.request.mobile = "13900000003";
		code.request.product_id = "ximalaya_vip_month";
		code.request.order_type = 1;
		send(code);
		CmdCcgSubscribeXimalaya subscribe = new CmdCcgSubscribeXimalaya();
		subscribe.request.mobile = "13900000003";
		subscribe.request.product_id = "ximalaya_vip_month";
		subscribe.request.verify_code = server.accounts.smsCode("13900000003");
		send(subscribe);
		assertEquals(Arrays.asList("21", "话费支付未完成，订购未成功"), Arrays.asList(subscribe.response.resCode, subscribe.response.resInfo));
	}
}
