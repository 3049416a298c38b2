/*
 * Robolectric tests for 有声电台, reached from 发现. openSoundRadio moves the pager to page 5, clicks
 * the broadcast entry of CrIndexFragment and returns the SoundRadioFragment screen, which each
 * test starts from. One test adds extra programme groups to the server's data to check paging and
 * removes them again in finally. Another cuts the network to check the failed first page. A third
 * browses a programme's episodes, reverses them and plays one.
 */
package com.telmerex.imusic.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 有声电台, opened from 发现. */
@RunWith(RobolectricTestRunner.class)
public class SoundRadioTest extends Host {

	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/**
	 * Returns the root view of the opened SoundRadioFragment screen.
	 */
	private View openSoundRadio() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		UserSteps.fragment(main, CrIndexFragment.class).getView().findViewById(R.id.cr_function_broadcast).performClick();
		return UserSteps.screenOf(main, SoundRadioFragment.class);
	}

	/** A long list of programmes loads its next page as it is scrolled down, and stays where it was scrolled. */
	@Test
	public void theNextPageOfProgrammesKeepsTheListWhereItWasScrolled() {
		// The server's soundRadios array is grown in place, so the stored size is kept to undo the
		// change.
		JsonArray groups = server.data.object("music").getAsJsonArray("soundRadios");
		int stored = groups.size();
		for (int i = 0; i < 25; i++) {
			groups.add(groups.get(0).deepCopy());
		}
		try {
			ListView list = (ListView) openSoundRadio().findViewById(R.id.listview_sound);
			// The first page shows 21 rows; with stored + 25 groups, the next page brings the
			// count to 20 + stored + 5, which is all of them.
			assertTrue(waitFor(() -> list.getCount() == 21, 30000));
			// Scrolling one row at a time, 100 ms apart, stops as soon as the count leaves 21,
			// meaning the next page has arrived.
			for (int i = 1; i < 21 && list.getCount() == 21; i++) {
				list.setSelection(i);
				waitFor(() -> false, 100);
			}
			assertTrue(waitFor(() -> list.getCount() == 20 + stored + 5, 30000));
			// A first visible position above 0 shows that the list was not thrown back to the top
			// when rows were added.
			assertTrue(list.getFirstVisiblePosition() > 0);
		} finally {
			// The added copies are removed from the end back to the stored size, so later tests
			// see the data unchanged.
			while (groups.size() > stored) {
				groups.remove(stored);
			}
		}
	}

	/** With the network gone the first page of programmes fails: the loading view goes and the failure is said. */
	@Test
	public void aFailedFirstPageOfProgrammesStopsLoading() {
		// Port 1 of the local host is unreachable, so the first page request fails.
		NetConfig.setConfig("httpUrl", "http://127.0.0.1:1/none", false);
		View radio = openSoundRadio();
		// The loading view lin_base_progress must go away even though no data came.
		assertTrue(waitFor(() -> !radio.findViewById(R.id.lin_base_progress).isShown(), 30000));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	/** A programme lists its episodes numbered from the total, 逆序 is kept and turns them, a row plays. */
	@Test
	public void browseAProgrammeReverseItAndPlayAnEpisode() {
		openSoundRadio();
		assertTrue(waitFor(() -> UserSteps.find(UserSteps.fragment(main, SoundRadioFragment.class).getView(), "城南旧事") != null, 30000));
		((View) UserSteps.find(UserSteps.fragment(main, SoundRadioFragment.class).getView(), "城南旧事").getParent()).findViewById(R.id.imglogo).performClick();
		// Clicking the imglogo of the 城南旧事 row opens its episodes, and in the default order 第4集 is
		// listed first.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("城南旧事 第4集"), 30000));
		View episodes = UserSteps.fragment(main, Activity_PlayList.class).getView();
		List<String> texts = UserSteps.texts(episodes);
		// 共4期 and the number 4 come from the episode total, and 逆序 is the toggle's label in the
		// default order.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("共4期", "逆序", "4")));
		assertTrue(texts.indexOf("城南旧事 第4集") < texts.indexOf("城南旧事 第3集"));

		UserSteps.find(episodes, "逆序").performClick();
		assertTrue(waitFor(() -> UserSteps.texts(episodes).indexOf("城南旧事 第1集") >= 0
				&& UserSteps.texts(episodes).indexOf("城南旧事 第1集") < UserSteps.texts(episodes).indexOf("城南旧事 第2集"), 30000));
		// The reversed state is stored in the mSoundRadio preferences, and the toggle now reads
		// 顺序.
		assertTrue(main.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE).getBoolean("isSoundRaidoReverse8101", false));
		assertTrue(UserSteps.texts(episodes).contains("顺序"));

		UserSteps.tap(episodes, "城南旧事 第2集");
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		// Tapping an episode plays it with type 81, inside a play list made of all 4 episodes.
		assertTrue(waitFor(() -> player.getPlayModel() != null && "城南旧事 第2集".equals(player.getPlayModel().musicName), 30000));
		assertEquals(81, player.getPlayModel().type);
		assertEquals(4, player.getPlayList().size());
	}
}
