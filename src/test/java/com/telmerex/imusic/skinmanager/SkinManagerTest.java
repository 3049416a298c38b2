/*
 * Drives the skin manager singleton through init and then load, using an apk path under the files
 * directory that this test never writes. The listener callbacks are recorded into one string, so
 * their order can be checked. After the failure arrives, the test checks that the manager reports
 * no external skin, that the stored config still says default, and that colours come from the
 * application's own resources.
 */
package com.telmerex.imusic.skinmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.skinmanager.config.SkinConfig;
import com.telmerex.imusic.skinmanager.listener.ILoaderListener;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.test.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skin switch: a skin package that can't be read leaves the default skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

	@Test
	public void missingSkinPackageFailsAndKeepsTheDefaultSkin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SkinManager skin = SkinManager.getInstance();
		skin.init(app);
		final StringBuilder events = new StringBuilder();
		// Nothing in this test creates this apk, so the expected sequence is onStart followed by
		// onFailed, with no onSuccess.
		skin.load(new File(app.getFilesDir(), "ITING_SKIN_BLACK.apk").getAbsolutePath(), new ILoaderListener() {
			@Override
			public void onStart() {
				events.append("start ");
			}

			@Override
			public void onSuccess() {
				events.append("success");
			}

			@Override
			public void onFailed() {
				events.append("failed");
			}
		});
		// The load reports back later, so the test waits, bounded by 2000, for the failure
		// callback before it asserts anything.
		Host.waitFor(() -> events.toString().endsWith("failed"), 2000, 0);
		assertEquals("start failed", events.toString());
		assertFalse(skin.isExternalSkin());
		assertTrue(SkinConfig.isDefaultSkin(app));
		// With the load failed, the manager's colour for a resource must equal the value in the
		// app's own resources.
		assertEquals(app.getResources().getColor(R.color.v6_deep_color), skin.getColor(R.color.v6_deep_color));
	}
}
