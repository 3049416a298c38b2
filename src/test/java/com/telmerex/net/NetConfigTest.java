package com.telmerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetConfig: packaged defaults from assets, saved settings over them until cleared. */
@RunWith(RobolectricTestRunner.class)
public class NetConfigTest {

	@Test
	public void savedSettingsOverridePackagedDefaultsUntilCleared() {
		Application app = RuntimeEnvironment.getApplication();
		NetConfig.clearSavedConfig(app);
		NetConfig.init(app);
		assertTrue(NetConfig.getStringConfig("httpUrl", "").startsWith("http://127.0.0.1:"));
		assertEquals("2.0", NetConfig.getStringConfig("protocolCode", null));

		NetConfig.setConfig("protocolCode", "3.0", true);
		NetConfig.setConfig("sid", 7, false);
		NetConfig.init(app);
		assertEquals("3.0", NetConfig.getStringConfig("protocolCode", null));
		assertEquals(7, NetConfig.getIntConfig("sid", 0));

		NetConfig.clearSavedConfig(app);
		NetConfig.init(app);
		assertEquals("2.0", NetConfig.getStringConfig("protocolCode", null));
	}
}
