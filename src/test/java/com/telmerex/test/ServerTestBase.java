package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkHandler;
import com.telmerex.net.NetworkManager;
import com.telmerex.server.ContentServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of tests that talk to the content server stand-in: one server per test class on a free port,
 * and NetConfig "httpUrl" pointed at it before each test.
 */
public abstract class ServerTestBase {

	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new ContentServer().start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointNetConfigAtServer() {
		NetConfig.init(RuntimeEnvironment.getApplication());
		NetConfig.setConfig("httpUrl", server.getHttpUrl(), false);
		// a new start of the app: no tap of an earlier test is taken for a double tap
		ReflectionHelpers.<Map<String, Long>>getStaticField(EventHelper.class, "lastEventTimes").clear();
	}

	/**
	 * Runs the main looper's due tasks until the condition holds or timeoutMillis pass (posts from
	 * other threads run only when the looper is idled). Returns whether the condition holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Opens the activity the app last asked to start, as the host does (Robolectric starts none by
	 * itself): created, started and resumed, with the app's own intent. Null when none was asked for.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends the command through NetworkManager and waits for its networkEnd or networkError. */
	public static RecordingHandler send(Object cmd) {
		RecordingHandler handler = new RecordingHandler();
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd, handler);
		return handler.await();
	}

	/** A NetworkHandler that records its callbacks in order ("begin", "cache", "end", "error code msg"). */
	public static class RecordingHandler extends NetworkHandler {
		public final List<String> calls = new ArrayList<String>();
		public Object result;

		public RecordingHandler() {
			super(RuntimeEnvironment.getApplication());
		}

		/** Idles the main looper until networkEnd or networkError arrives, 5 s at most. */
		public RecordingHandler await() {
			idleUntil(() -> calls.contains("end") || calls.stream().anyMatch(call -> call.startsWith("error")), 30000);
			return this;
		}

		@Override
		protected void networkBegin() {
			calls.add("begin");
		}

		@Override
		protected void networkCache(Object cmd) {
			calls.add("cache");
			result = cmd;
		}

		@Override
		protected void networkEnd(Object cmd) {
			calls.add("end");
			result = cmd;
		}

		@Override
		protected void networkError(Object cmd, String errCode, String errMsg) {
			calls.add("error " + errCode + " " + errMsg);
			result = cmd;
		}
	}
}
