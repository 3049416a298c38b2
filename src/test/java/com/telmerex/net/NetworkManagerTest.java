/*
 * Sends commands through NetworkManager to the ContentServer that Host starts for each class, and
 * checks the callbacks a RecordingHandler logs along with the parsed command fields. Host.send
 * waits until networkEnd or networkError, so each list of calls is complete when it is asserted.
 * Two tests change shared state, the running server and the mobile network setting. Each puts that
 * state back in a finally block, so the remaining tests of the class still reach a server over
 * mobile data.
 */
package com.telmerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telmerex.net.imusic.CmdCrDiyEditSave;
import com.telmerex.net.imusic.CmdCrDiyGetHot;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.test.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Commands sent through NetworkManager to the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest extends Host {

	/** The hottest DIY rings, as Lib_Discover_Hot asks for them, with a reply cache of 60 s. */
	public static class CachedDiyHot {
		/**
		 * CachedDiyHot reuses the hot list's command id, request and response types, adding the
		 * cache fields it is sent with.
		 */
		public static final String cmdId = CmdCrDiyGetHot.cmdId;
		/**
		 * A second send within this many seconds gets networkCache before networkEnd, as the cache
		 * test checks.
		 */
		public Integer cacheTimeOut = 60;
		public CmdCrDiyGetHot.Request request = new CmdCrDiyGetHot.Request();
		public CmdCrDiyGetHot.Response response = new CmdCrDiyGetHot.Response();

		public String getMarkId() {
			// The cache key follows the page number, so two commands for the same page share one
			// cached reply.
			return "cached_diy_hot_" + request.pageNum;
		}
	}

	@Test
	public void commandReachesServerAndEndGetsParsedResponse() {
		CmdCrDiyGetHot cmd = new CmdCrDiyGetHot();
		cmd.request.pageNum = 1;
		cmd.request.maxRows = 2;
		RecordingHandler handler = send(cmd);

		assertEquals(Arrays.asList("begin", "end"), handler.calls);
		assertSame(cmd, handler.result);
		assertEquals("0", cmd.response.resCode);
		// Two rows per page were asked for; the server reports 3 pages and returns exactly two
		// rows.
		assertEquals(3, cmd.response.totalPage);
		assertEquals(2, cmd.response.list.size());
		assertEquals("夜航船副歌", cmd.response.list.get(0).diyName);
		assertEquals(1380, cmd.response.list.get(0).listens);
	}

	@Test
	public void refusedCommandReachesErrorWithItsResponseParsed() {
		CmdCrDiyEditSave cmd = new CmdCrDiyEditSave();
		cmd.request.resid = 1001;
		cmd.request.startTime = 60;
		// An end time before the start time is refused by the server.
		cmd.request.endTime = 30;
		// The refusal arrives as networkError with the server's code and message, yet the response
		// is still parsed into the command.
		assertEquals(Arrays.asList("begin", "error 2 截取时间不正确"), send(cmd).calls);
		assertEquals("2", cmd.response.resCode);
		assertEquals("截取时间不正确", cmd.response.resInfo);
	}

	@Test
	public void secondCallWithinCacheTimeOutGetsTheCachedReplyFirst() {
		final CachedDiyHot first = new CachedDiyHot();
		// The first send fills the cache; no cache callback is seen yet.
		assertEquals(Arrays.asList("begin", "end"), send(first).calls);

		CachedDiyHot cmd = new CachedDiyHot();
		RecordingHandler second = new RecordingHandler() {
			@Override
			protected void networkCache(Object cached) {
				super.networkCache(cached);
				// The cached object passed in carries a list the same size as the first reply.
				assertEquals(first.response.list.size(), ((CachedDiyHot) cached).response.list.size());
			}
		};
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd, second);
		// await doesn't stop at cache, so both networkCache and the later networkEnd are recorded.
		assertEquals(Arrays.asList("begin", "cache", "end"), second.await().calls);
		// networkEnd, the last callback to set result, passes the command that was sent.
		assertSame(cmd, second.result);
	}

	@Test
	public void commandWithoutHandlerStillReachesServer() {
		CmdCrDiyEditSave save = new CmdCrDiyEditSave();
		save.request.resid = 1003;
		save.request.diyName = "夜航船铃声";
		save.request.startTime = 10;
		save.request.endTime = 40;
		// A null handler is accepted; the test learns of completion only from the response fields.
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), save, null);

		// Real-time polling with the clock standing still, as there is no handler to await.
		waitFor(() -> "0".equals(save.response.resCode), 30000, 0);
		CmdCrDiyGetMydiys mine = new CmdCrDiyGetMydiys();
		send(mine);
		// The saved ring is the first entry of the user's DIY list.
		assertEquals("夜航船铃声", mine.response.list.get(0).diyName);
	}

	@Test
	public void unreachableServerGivesNetworkError() {
		server.stop();
		try {
			// With the server stopped, the request reaches networkError with code -1 and a null
			// message.
			assertEquals(Arrays.asList("begin", "error -1 null"), send(new CmdCrDiyGetHot()).calls);
		} finally {
			// A new server replaces the stopped one in the static field; the next test's
			// newProcess points httpUrl at it, since its port may differ.
			startServerAgain();
		}
	}

	@Test
	public void wifiOnlyRefusesOnMobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes a connected mobile one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile data is turned off in the settings, which makes the command fail with code -3.
		NetConfig.setConfig("mobileNetworkEnable", false, false);
		try {
			assertEquals(Arrays.asList("begin", "error -3 仅限Wi-Fi联网"), send(new CmdCrDiyGetHot()).calls);
		} finally {
			// Restored even if the assertion fails.
			NetConfig.setConfig("mobileNetworkEnable", true, false);
		}
	}

	private static void startServerAgain() {
		try {
			startServer();
		} catch (java.io.IOException e) {
			// startServer declares IOException; wrapping it lets the finally block call this
			// without a throws clause.
			throw new IllegalStateException(e);
		}
	}
}
