/*
 * Checks that ActivityFunctionManager.showCloudMusic sends a guest to LoginActivity and a
 * signed-in mobile user to CloudMainActivity, reading each launch from the application's queue of
 * started activities.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telmerex.imusic.controller.cloud.CloudMainActivity;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launchers that open a page only for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFunctionManagerTest extends Host {

	/**
	 * Takes the next launch off the queue, so each call checks exactly one launch; if nothing was
	 * started, getComponent on the null result throws.
	 */
	private static String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void cloudMusicAsksAGuestToLogInAndOpensForAMobileLogin() {
		Activity host = Host.activity();
		ActivityFunctionManager.showCloudMusic(host);
		assertEquals(LoginActivity.class.getName(), started());

		// The same host activity is reused, so only the sign-in state differs between the two
		// calls.
		Accounts.signIn(server, "13900000041");
		ActivityFunctionManager.showCloudMusic(host);
		assertEquals(CloudMainActivity.class.getName(), started());
	}
}
