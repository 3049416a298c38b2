/*
 * Checks Status.allowable, the table of which player calls each player state permits: start only
 * once prepared or paused, pause not from prepared, stop but not seekTo while preparing,
 * setDataSource from idle but not while started, and reset from error.
 */
package com.telmerex.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which player calls the player state allows: the rule every player call goes through. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

	@Test
	public void playerCallsFollowTheState() {
		// Before prepare, neither the idle nor the initialized state may start.
		assertFalse(Status.idle.allowable("start"));
		assertFalse(Status.initialized.allowable("start"));
		assertTrue(Status.prepared.allowable("start"));
		assertTrue(Status.paused.allowable("start"));
		assertFalse(Status.prepared.allowable("pause"));
		assertTrue(Status.preparing.allowable("stop"));
		assertFalse(Status.preparing.allowable("seekTo"));
		assertTrue(Status.idle.allowable("setDataSource"));
		assertFalse(Status.started.allowable("setDataSource"));
		assertTrue(Status.error.allowable("reset"));
		// a call the table doesn't name is always allowed
		assertTrue(Status.error.allowable("release"));
	}
}
