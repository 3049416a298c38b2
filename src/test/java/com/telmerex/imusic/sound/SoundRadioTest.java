/*
 * Walks a user from the main screen's 发现 page into the sound-radio list, opens one programme's
 * episode list, flips its order and plays an episode. Lists fill from the server asynchronously,
 * so every step waits on visible text. The checks move from the view texts to the order flag saved
 * in shared preferences, and finally to MusicPlayManager's current model and play list.
 */
package com.telmerex.imusic.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 有声电台, opened from 发现. */
@RunWith(RobolectricTestRunner.class)
public class SoundRadioTest extends Host {

	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** A programme lists its episodes numbered from the total, 逆序 is kept and turns them, a row plays. */
	@Test
	public void browseAProgrammeReverseItAndPlayAnEpisode() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		// After the pager moves to page 5, CrIndexFragment's broadcast entry opens
		// SoundRadioFragment. That fragment only counts as ready once the 城南旧事 row has arrived.
		UserSteps.fragment(main, CrIndexFragment.class).getView().findViewById(R.id.cr_function_broadcast).performClick();
		assertTrue(waitFor(() -> UserSteps.fragment(main, SoundRadioFragment.class) != null && UserSteps.find(UserSteps.fragment(main, SoundRadioFragment.class).getView(), "城南旧事") != null, 30000));
		((View) UserSteps.find(UserSteps.fragment(main, SoundRadioFragment.class).getView(), "城南旧事").getParent()).findViewById(R.id.imglogo).performClick();
		// The logo click is sent to the row's parent, because imglogo sits beside the title text
		// rather than inside it. The episode list counts as loaded once its newest episode, 第4集,
		// is on screen.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("城南旧事 第4集"), 30000));
		View episodes = UserSteps.fragment(main, Activity_PlayList.class).getView();
		List<String> texts = UserSteps.texts(episodes);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("共4期", "逆序", "4")));
		// The default order is newest first, so in the traversal order of the texts 第4集 must come
		// before 第3集.
		assertTrue(texts.indexOf("城南旧事 第4集") < texts.indexOf("城南旧事 第3集"));

		UserSteps.find(episodes, "逆序").performClick();
		// The reversed list arrives asynchronously, so the wait requires 第1集 to be present and
		// already ahead of 第2集.
		assertTrue(waitFor(() -> UserSteps.texts(episodes).indexOf("城南旧事 第1集") >= 0
				&& UserSteps.texts(episodes).indexOf("城南旧事 第1集") < UserSteps.texts(episodes).indexOf("城南旧事 第2集"), 30000));
		// The reverse choice is kept in the mSoundRadio preferences, under the key spelled exactly
		// as it appears here.
		assertTrue(main.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE).getBoolean("isSoundRaidoReverse8101", false));
		// Once the list is reversed, the toggle's label reads 顺序.
		assertTrue(UserSteps.texts(episodes).contains("顺序"));

		UserSteps.tap(episodes, "城南旧事 第2集");
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertTrue(waitFor(() -> player.getPlayModel() != null && "城南旧事 第2集".equals(player.getPlayModel().musicName), 30000));
		// Tapping one row hands the whole programme to the player. The model carries type 81, and
		// all four episodes form the play list.
		assertEquals(81, player.getPlayModel().type);
		assertEquals(4, player.getPlayList().size());
	}
}
