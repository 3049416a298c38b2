/*
 * Drives the account screens from a guest's LoginActivity against the test server. It covers
 * password login, registration and password reset with SMS codes read back from the server's
 * account store, third-party sign-ins, binding a number, profile edits, music tags and logout.
 * Most checks read what the app holds afterwards: UserInfoManager's current user and the imusic
 * shared preferences. Registration and reset are confirmed by sending a CmdUserLogin with the new
 * credentials and expecting resCode "0". The sleeps keep consecutive login taps apart.
 */
package com.telmerex.imusic.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.imusic.CmdUserLogin;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login and account: the login, register, reset, binding and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {

	/**
	 * A fresh login activity, built for each test after the account has been reset to a guest.
	 */
	private LoginActivity login;

	/** A guest on the login screen, as the app opens it from 我的 or any login gate. */
	@Before
	public void openLogin() throws InterruptedException {
		// a user's taps come further apart than the login screen's guard against double taps
		Thread.sleep(350);
		Accounts.guest();
		// setup() takes the activity through creation to resumed and visible, so its views can be
		// found and clicked.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Sets the text directly on the EditText. The id must belong to that screen's layout, or the
	 * lookup yields null and the call fails.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns true only when a user is held and its type equals the given number; a missing user
	 * or type counts as not signed in. The tests expect 2 after QQ, 4 after Weibo and 1 after 天翼.
	 */
	private static boolean signedInAs(int type) {
		UserInfo user = UserInfoManager.getInstance().getUserInfo();
		return user != null && user.type != null && user.type == type;
	}

	/** Number and password log in: the screen closes and the session is the user's. */
	@Test
	public void phoneNumberAndPasswordLogIn() {
		Accounts.register(server, "13900001601");
		type(login, R.id.login_number, "13900001601");
		type(login, R.id.login_pwd, Accounts.PASSWORD);
		login.findViewById(R.id.login_sure).performClick();
		// The screen finishing is the first sign of success; the session and the stored mobile are
		// checked after it.
		assertTrue(waitFor(() -> login.isFinishing(), 30000, 0));
		assertTrue(waitFor(() -> UserInfoManager.getInstance().isLogin(), 30000, 0));
		assertEquals("13900001601", UserInfoManager.getInstance().getUserInfo().mobile);
	}

	/** A short number is refused on the screen; a wrong password by the server; the screen stays. */
	@Test
	public void loginRefusesAShortNumberAndAWrongPassword() throws InterruptedException {
		Accounts.register(server, "13900001602");
		// Ten digits, one short, so the screen refuses the number before sending anything. That is
		// why the toast is checked at once, without waiting.
		type(login, R.id.login_number, "1390000160");
		type(login, R.id.login_pwd, Accounts.PASSWORD);
		login.findViewById(R.id.login_sure).performClick();
		assertEquals("请输入11位的手机号码!", ShadowToast.getTextOfLatestToast());
		// Waits past the screen's guard against quick repeat taps before the second attempt, as
		// the @Before sleep does for the first.
		Thread.sleep(400);
		type(login, R.id.login_number, "13900001602");
		type(login, R.id.login_pwd, "secret99");
		login.findViewById(R.id.login_sure).performClick();
		// Here the number is valid, so the request reaches the server, and the refusal comes back
		// as the 密码错误 toast.
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertFalse(login.isFinishing());
		assertFalse(UserInfoManager.getInstance().isLogin());
	}

	/** 注册 from the login screen: the SMS code sent to the phone registers it, and it then logs in. */
	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		login.findViewById(R.id.login_register).performClick();
		RegisterUser register = UserSteps.opened(RegisterUser.class);
		type(register, R.id.reg_number, "13900001701");
		register.findViewById(R.id.reg_get_verify).performClick();
		// The countdown text on the code button shows that the code request went out.
		assertTrue(waitFor(() -> UserSteps.texts(register).contains("获取短信验证码(60)秒"), 30000, 0));
		// The code is read from the server's record for that number, as the phone would receive
		// it.
		type(register, R.id.reg_in_verify, server.accounts.smsCode("13900001701"));
		type(register, R.id.reg_in_pwd, "newpass66");
		register.findViewById(R.id.reg_sure).performClick();
		assertTrue(waitFor(() -> register.isFinishing(), 30000, 0));
		// Registration is confirmed outside the UI: a direct CmdUserLogin with the new password
		// must return resCode "0".
		CmdUserLogin check = new CmdUserLogin();
		check.request.loginAccount = "13900001701";
		check.request.password = "newpass66";
		send(check);
		assertEquals("0", check.response.resCode);
	}

	/** Registration refuses a password shorter than 6 on the screen, and a wrong SMS code at the server. */
	@Test
	public void registrationRefusesAShortPasswordAndAWrongCode() {
		login.findViewById(R.id.login_register).performClick();
		RegisterUser register = UserSteps.opened(RegisterUser.class);
		type(register, R.id.reg_number, "13900001702");
		register.findViewById(R.id.reg_get_verify).performClick();
		assertTrue(waitFor(() -> server.accounts.smsCode("13900001702") != null, 30000, 0));
		// Picks a code that cannot be the real one: "000000", unless the real code is exactly
		// that, in which case "111111".
		String wrong = server.accounts.smsCode("13900001702").equals("000000") ? "111111" : "000000";
		type(register, R.id.reg_in_verify, wrong);
		// Five characters fail the screen's 6–16 check before anything is sent, so the toast is
		// read at once. The six-character retry reaches the server, which rejects the code.
		type(register, R.id.reg_in_pwd, "12345");
		register.findViewById(R.id.reg_sure).performClick();
		assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_in_pwd, "123456");
		register.findViewById(R.id.reg_sure).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertFalse(register.isFinishing());
	}

	/** 忘记密码: the code sent to the phone sets a new password, which then logs in. */
	@Test
	public void forgottenPasswordResetWithTheSmsCode() {
		Accounts.register(server, "13900001801");
		login.findViewById(R.id.login_forget_pwd).performClick();
		PasswordReset reset = UserSteps.opened(PasswordReset.class);
		type(reset, R.id.pwd_number, "13900001801");
		reset.findViewById(R.id.pwd_submit_but).performClick();
		// 完成 appearing shows that the screen has moved to its code and new-password step, which is
		// submitted with the same button.
		assertTrue(waitFor(() -> UserSteps.texts(reset).contains("完成"), 30000, 0));
		type(reset, R.id.pwd_verify_code, server.accounts.smsCode("13900001801"));
		type(reset, R.id.pwd_new_pwd, "another77");
		reset.findViewById(R.id.pwd_submit_but).performClick();
		assertTrue(waitFor(() -> reset.isFinishing(), 30000, 0));
		// The reset is confirmed the same way as registration, by a direct login with the new
		// password.
		CmdUserLogin check = new CmdUserLogin();
		check.request.loginAccount = "13900001801";
		check.request.password = "another77";
		send(check);
		assertEquals("0", check.response.resCode);
	}

	/** QQ sign-in (the SDK stand-in's account) becomes a QQ user of the app. */
	@Test
	public void qqSignIn() {
		login.findViewById(R.id.login_qq).performClick();
		assertTrue(waitFor(() -> signedInAs(2), 30000, 0));
		// Finishing is checked only once the user is in, so the screen must close after the
		// sign-in.
		assertTrue(login.isFinishing());
	}

	/** Weibo sign-in becomes a Weibo user of the app. */
	@Test
	public void weiboSignIn() {
		login.findViewById(R.id.login_sina).performClick();
		assertTrue(waitFor(() -> signedInAs(4), 30000, 0));
	}

	/** 天翼 sign-in becomes a telecom-account user, its token kept for the profile page. */
	@Test
	public void telecomAccountSignIn() {
		login.findViewById(R.id.login_tianyi).performClick();
		assertTrue(waitFor(() -> signedInAs(1), 30000, 0));
		// The token is kept in the imusic preferences under TY_ACCESSTOKEN; the empty default
		// would mean it was never written.
		assertFalse(login.getSharedPreferences("imusic", 0).getString("TY_ACCESSTOKEN", "").isEmpty());
	}

	/** 我的资料 as 我的 opens it for a logged-in user. */
	private static FullActivity openProfile() {
		// The profile fragment is shown in a FullActivity started from Host's current activity.
		FullActivity.startFullActivityAnimation(Host.activity(), new LoginUserInfoFragment(), true);
		FullActivity profile = UserSteps.opened(FullActivity.class);
		// The condition never holds; the 100 ms pause lets the profile lay out its rows before
		// callers click them.
		Host.waitFor(() -> false, 100);
		return profile;
	}

	/** A QQ user binds a mobile number from the profile's phone row with the SMS code sent to it. */
	@Test
	public void qqUserBindsAMobileNumber() {
		login.findViewById(R.id.login_qq).performClick();
		assertTrue(waitFor(() -> signedInAs(2), 30000, 0));
		// The profile's phone row opens the Verification screen, where the number and its code are
		// entered.
		openProfile().findViewById(R.id.login_info_mobel_layout).performClick();
		Verification verification = UserSteps.opened(Verification.class);
		type(verification, R.id.regist_phone, "13900002201");
		verification.findViewById(R.id.registerphone_get_code).performClick();
		assertTrue(waitFor(() -> server.accounts.smsCode("13900002201") != null, 30000, 0));
		type(verification, R.id.regist_verifycode, server.accounts.smsCode("13900002201"));
		verification.findViewById(R.id.register_submit).performClick();
		assertTrue(waitFor(() -> verification.isFinishing(), 30000, 0));
		// The bound number becomes the user's mobile, while the type stays 2 and the user remains
		// a QQ user.
		assertEquals("13900002201", UserInfoManager.getInstance().getUserInfo().mobile);
		assertEquals(2, (int) UserInfoManager.getInstance().getUserInfo().type);
	}

	/** The nickname and gender changed on the profile are kept by the server and shown. */
	@Test
	public void profileNicknameAndGenderEdited() {
		Accounts.signIn(server, "13900002301");
		FullActivity profile = openProfile();
		profile.findViewById(R.id.login_info_nick_layout).performClick();
		EditText nick = UserSteps.first(UserSteps.dialog(), EditText.class);
		nick.setText("夜听者");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// Each edit is first waited for on screen, which shows that the server reply came back.
		assertTrue(waitFor(() -> UserSteps.texts(profile).contains("夜听者"), 30000, 0));
		profile.findViewById(R.id.login_info_gender_layout).performClick();
		UserSteps.tap(UserSteps.dialog(), "女");
		assertTrue(waitFor(() -> UserSteps.texts(profile).contains("女"), 30000, 0));
		UserInfo user = UserInfoManager.getInstance().getUserInfo();
		// Checks the user object as well: the nickname, and 女 stored as gender "0".
		assertEquals(Arrays.asList("夜听者", "0"), Arrays.asList(user.nickName, user.gender));
	}

	/** 音乐喜好: the chosen tags are saved and the profile shows them. */
	@Test
	public void musicTagsChosenAndShown() {
		Accounts.signIn(server, "13900002401");
		FullActivity profile = openProfile();
		profile.findViewById(R.id.login_music_tag_favorite_layout).performClick();
		FullActivity tags = UserSteps.opened(FullActivity.class);
		// Waits for the tag list to load before tapping. Each tap selects a tag, and 保存 returns to
		// the profile, which must list both tags.
		assertTrue(waitFor(() -> UserSteps.texts(tags).contains("民谣"), 30000, 0));
		UserSteps.tap(tags, "民谣");
		UserSteps.tap(tags, "旅行");
		UserSteps.tap(tags, "保存");
		assertTrue(waitFor(() -> UserSteps.texts(profile).contains("旅行"), 30000, 0));
		assertTrue(UserSteps.texts(profile).contains("民谣"));
	}

	/** 退出登录 ends the account's session: the app is a guest again. */
	@Test
	public void logOut() {
		Accounts.signIn(server, "13900002501");
		FullActivity profile = openProfile();
		profile.findViewById(R.id.login_info_exit).performClick();
		assertTrue(waitFor(() -> UserInfoManager.getInstance().getUserInfo() == null, 30000, 0));
		assertFalse(UserInfoManager.getInstance().isLogin());
		// Logout writes -1 as ty_user_id; the default of 0 would show the key had not been
		// written.
		assertEquals(-1, profile.getSharedPreferences("imusic", 0).getInt("ty_user_id", 0));
	}
}
