package com.telmerex.imusic.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.test.MainScreenTestBase;
import com.telmerex.test.UserSteps;
import com.telmerex.test.Views;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 有声电台, opened from 发现. */
@RunWith(RobolectricTestRunner.class)
public class SoundRadioTest extends MainScreenTestBase {

	/** J27: a programme lists its episodes numbered from the total, 逆序 is kept and turns them, a row plays. */
	@Test
	public void browseAProgrammeReverseItAndPlayAnEpisode() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		fragment(CrIndexFragment.class).getView().findViewById(R.id.cr_function_broadcast).performClick();
		assertTrue(settleUntil(() -> fragment(SoundRadioFragment.class) != null && Views.find(fragment(SoundRadioFragment.class).getView(), "城南旧事") != null));
		((View) Views.find(fragment(SoundRadioFragment.class).getView(), "城南旧事").getParent()).findViewById(R.id.imglogo).performClick();
		assertTrue(settleUntil(() -> screenTexts().contains("城南旧事 第4集")));
		View episodes = fragment(Activity_PlayList.class).getView();
		List<String> texts = AppStart.visibleTexts(episodes);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("共4期", "逆序", "4")));
		assertTrue(texts.indexOf("城南旧事 第4集") < texts.indexOf("城南旧事 第3集"));

		Views.find(episodes, "逆序").performClick();
		assertTrue(settleUntil(() -> AppStart.visibleTexts(episodes).indexOf("城南旧事 第1集") >= 0
				&& AppStart.visibleTexts(episodes).indexOf("城南旧事 第1集") < AppStart.visibleTexts(episodes).indexOf("城南旧事 第2集")));
		assertTrue(main.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE).getBoolean("isSoundRaidoReverse8101", false));
		assertTrue(AppStart.visibleTexts(episodes).contains("顺序"));

		UserSteps.tap(episodes, "城南旧事 第2集");
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayModel() != null && "城南旧事 第2集".equals(player.getPlayModel().musicName)));
		assertEquals(81, player.getPlayModel().type);
	}
}
