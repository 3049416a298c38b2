/*
 * Puts a test into a user session. guest clears the session id and authorizes again, and register
 * creates a phone account on the ContentServer. signIn chains both and then logs in through
 * LoginUtils. Each step waits on the main looper in real time until the app's own callbacks or
 * user info show the result, so these calls belong after Host has pointed the app at the server.
 */
package com.telmerex.test;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserRegister;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.server.ContentServer;
import com.telmerex.server.RingArea;

import org.robolectric.RuntimeEnvironment;

/** The user a test runs as: a guest, or a phone user registered with the stand-in and logged in as the app does. */
public final class Accounts {

	public static final String PASSWORD = "secret88";

	private Accounts() {
	}

	/** A new guest session, authorized as the app does at its start. */
	public static void guest() {
		NetConfig.setConfig("sessionId", null, false);
		authorize();
	}

	/** Authorizes the current session through LoginUtils and waits for the answer. */
	public static void authorize() {
		// A one-element array serves as a flag that the handler can set and the lambda can read.
		final boolean[] done = new boolean[1];
		LoginUtils.userAuthorize(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any message counts as the answer; its content isn't checked.
				done[0] = true;
			}
		});
		assertTrue(Host.waitFor(() -> done[0], 30000, 0));
	}

	/** Registers the phone with the stand-in (SMS code read from it) without logging in. */
	public static void register(ContentServer server, String phone) {
		CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
		sms.request.phone = phone;
		// The code must be requested first, so that the server holds one to read back below.
		Host.send(sms);
		CmdUserRegister register = new CmdUserRegister();
		register.request.phone = phone;
		register.request.verifycode = server.accounts.smsCode(phone);
		register.request.password = PASSWORD;
		register.request.incode = "";
		register.request.mail = "";
		Host.send(register);
	}

	/** A new guest session, then the phone registered and logged in through LoginUtils; returns the user. */
	public static UserInfo signIn(ContentServer server, String phone) {
		// guest comes first, so that registration and login run in a new session.
		guest();
		register(server, phone);
		Context app = RuntimeEnvironment.getApplication();
		LoginUtils.login(app, phone, PASSWORD, null);
		// Polls until the stored user is the phone just logged in, not a previous one.
		assertTrue(Host.waitFor(() -> {
			UserInfo user = UserInfoManager.getInstance().getUserInfo();
			return user != null && phone.equals(user.mobile);
		}, 30000, 0));
		return UserInfoManager.getInstance().getUserInfo();
	}

	/** The signed-in session's colour-ring account on the stand-in. */
	public static RingArea.Account rings(ContentServer server) {
		return server.rings.account(NetConfig.getStringConfig("sessionId", ""));
	}
}
