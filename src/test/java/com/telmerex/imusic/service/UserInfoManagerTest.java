/*
 * Tests UserInfoManager as the authorize reply fills it. authorize builds a CmdUserAuthorize,
 * sends it, and parses the reply into the manager. restart clears the static singleton by
 * reflection and reloads it from saved preferences, standing in for an app restart. The test
 * checks that a guest is not logged in, that a signed-in mobile user survives a restart, and that
 * after logout and a new authorize the user is gone both in memory and after a restart.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.net.imusic.CmdThirdAuthorizeLogout;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The current user as authorization sets it (UserAuthorizeService against the server stand-in): kept
 * across a restart, gone after logout.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest extends Host {

	/** A restart: the singleton is gone, only the saved preferences remain. */
	private static UserInfoManager restart() {
		// The field is reached by name, so the reflective reset breaks if the field named instance
		// is renamed.
		ReflectionHelpers.setStaticField(UserInfoManager.class, "instance", null);
		// getUserInfo with a context reloads the saved user; the no-argument getters used
		// afterwards read only what this loaded.
		UserInfoManager.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
		return UserInfoManager.getInstance();
	}

	/** As the app does after start, login and logout: authorize and keep what the reply says. */
	private static void authorize() {
		UserAuthorizeService service = new UserAuthorizeService();
		CmdUserAuthorize cmd = service.getCmdUserAuthorise(RuntimeEnvironment.getApplication());
		send(cmd);
		// Parsing must come after send, since it reads the reply that send filled in.
		service.parserCmdUserAuthorize(RuntimeEnvironment.getApplication(), cmd);
	}

	@Test
	public void loggedInUserIsKeptAcrossRestartAndGoneAfterLogout() {
		authorize();
		// Authorizing without a signed-in account leaves the manager logged out.
		assertFalse(UserInfoManager.getInstance().isLogin());
		Accounts.signIn(server, "13900000011");

		UserInfoManager manager = restart();
		assertTrue(manager.isLogin());
		assertEquals("13900000011", manager.getUserInfo().mobile);

		CmdThirdAuthorizeLogout logout = new CmdThirdAuthorizeLogout();
		// The logout request needs the current user's loginAccountId, taken from the restarted
		// manager.
		logout.request.loginAccountId = manager.getUserInfo().loginAccountId;
		send(logout);
		// The logout alone is not checked; it is the authorize that follows which clears the
		// manager's user.
		authorize();
		assertNull(manager.getUserInfo());
		// Restarting after the logout shows that the cleared state was saved too.
		assertFalse(restart().isLogin());
	}
}
