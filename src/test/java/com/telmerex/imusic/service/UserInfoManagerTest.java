package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserInfoManager: the user kept across starts, VIP only as the server config says, listeners told. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

	private Application app;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		restart();
	}

	/** A new process: the singleton is gone, only the saved preferences remain. */
	private UserInfoManager restart() throws Exception {
		Field instance = UserInfoManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserInfoManager.getInstance().getUserInfo(app);
		return UserInfoManager.getInstance();
	}

	private static UserInfo user(long loginAccountId, String nickName) {
		UserInfo info = new UserInfo();
		info.loginAccountId = loginAccountId;
		info.nickName = nickName;
		info.member = 2;
		return info;
	}

	@Test
	public void loggedInUserIsKeptAcrossRestartAndGuestReplacesItOnLogout() throws Exception {
		assertNull(UserInfoManager.getInstance().getUserInfo());
		assertFalse(UserInfoManager.getInstance().isLogin());

		UserInfoManager.getInstance().setUserInfo(user(42L, "小明"));
		UserInfoManager manager = restart();
		assertTrue(manager.isLogin());
		assertEquals("小明", manager.getUserInfo().nickName);
		assertEquals(Long.valueOf(42L), manager.getUserInfo().loginAccountId);
		assertEquals(2, manager.getMemberType());

		// after logout the authorization answers with a guest (account id 0)
		manager.setUserInfo(user(0L, ""));
		assertFalse(restart().isLogin());
	}

	@Test
	public void userIsVipOnlyWhenTheServerConfigSaysSo() {
		UserInfoManager manager = UserInfoManager.getInstance();
		assertEquals(-1, manager.getVipType());
		manager.setUserInfo(user(42L, "小明"));
		NetConfig.setConfig("itingVip", null, false);
		assertEquals(2, manager.getVipType());
		NetConfig.setConfig("itingVip", 1, false);
		assertEquals(1, manager.getVipType());
		NetConfig.setConfig("itingVip", null, false);
	}

	@Test
	public void listenersHearEachChangeUntilRemoved() {
		final UserInfo[] heard = new UserInfo[1];
		UserInfoManager.OnUserInfoChangeListener listener = new UserInfoManager.OnUserInfoChangeListener() {
			@Override
			public void change(UserInfo userInfo) {
				heard[0] = userInfo;
			}
		};
		UserInfoManager manager = UserInfoManager.getInstance();
		manager.setOnUserInfoChangeListener(listener);
		UserInfo info = user(7L, "小红");
		manager.setUserInfo(info);
		assertSame(info, heard[0]);

		manager.removeUserInfoChangeListener(listener);
		manager.setUserInfo(user(8L, "小刚"));
		assertSame(info, heard[0]);
	}
}
