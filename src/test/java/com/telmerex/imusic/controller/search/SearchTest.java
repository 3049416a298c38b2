/*
 * Drives the search flows through the main activity as a user would. search() opens the main
 * screen, types a key and waits until all four result pages exist. The tests then tap rows by
 * their visible text and check the player, the next started activity or the texts on screen. Voice
 * tests first register a reply for "voice_search" on the server held by Host, so they must
 * register before opening and tapping. VoiceRecorder.isRecording is static state that is read
 * before and after each recording step.
 */
package com.telmerex.imusic.controller.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.xjiting.R;
import com.google.gson.JsonObject;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.search.identification.IdentifySongMainFragment;
import com.telmerex.imusic.controller.search.voice.VoiceRecorder;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.music.Status;
import com.telmerex.server.ContentServer;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search from the main screen's search button: the result tabs 单曲, 歌词, 歌单 and MV. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Host {

	/** Opens the search page, types the key and searches; returns the result page. */
	private static View search(String key) {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.search_btn).performClick();
		// Tapping the hint text opens the input page. The edit box and button are then found on
		// main, because the search fragments sit inside the main activity's view tree.
		UserSteps.tap(main, "搜索歌曲、歌手、专辑");
		((EditText) main.findViewById(R.id.search_main_edit)).setText(key);
		main.findViewById(R.id.search_main_button).performClick();
		View results = UserSteps.screenOf(main, SearchResultFragment.class);
		// the result tabs are laid out (each tab's page is made), as a user sees them
		ViewGroup pager = (ViewGroup) results.findViewById(R.id.search_result_pager);
		// Four children means every result tab has built its page. A tap by text before this point
		// could miss rows that are not made yet.
		assertTrue(Host.waitFor(() -> pager.getChildCount() == 4, 30000));
		return results;
	}

	@Test
	public void searchSongsThenPlayOne() {
		View main = search("晴天");
		// The row is found by its shown name, so this relies on the search for "晴天" returning that
		// song.
		UserSteps.tap(main, "晴天的约定");
		MusicPlayManager player = MusicPlayManager.getInstance(RuntimeEnvironment.getApplication());
		// Playback starts asynchronously, so the status is polled. The name is read only after
		// play has begun, so getPlayModel() is set by then.
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("晴天的约定", player.getPlayModel().musicName);
	}

	@Test
	public void searchThenOpenAPlaylistFromTheResults() {
		View main = search("深夜");
		UserSteps.tap(main, "歌单");
		UserSteps.tap(main, "深夜独处");
		// The playlist screen lives inside the main activity, which is reached through the result
		// view's context.
		View playlist = UserSteps.screenOf((IMusicMainActivity) main.getContext(), Activity_PlayList.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(playlist).contains("晚风"), 30000));
	}

	@Test
	public void searchThenPlayAnMv() {
		View main = search("晴天");
		UserSteps.tap(main, "MV");
		UserSteps.tap(main, "晴天的约定");
		// peek waits without taking the intent off the queue, so the getNextStartedActivity below
		// takes that same intent.
		assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("晴天的约定", video.getStringExtra("mvName"));
		// The MV address must start with the local server's port. The path is passed as the
		// failure message so a mismatch shows it.
		assertTrue(video.getStringExtra("mvPath"), video.getStringExtra("mvPath").startsWith("http://127.0.0.1:" + server.getPort()));
	}

	/** The speech recognition service (its stand-in recognises nothing) hears this key in a voice search. */
	private static void recognitionHears(String key) {
		// The reply carries the key only for voiceType 2. Any other type gets an empty searchKey,
		// so recognitionHears("夜航") answers "" to voiceType 1.
		server.register("voice_search", params -> {
			JsonObject reply = ContentServer.ok("成功");
			reply.addProperty("searchKey", params.integer("voiceType", 0) == 2 ? key : "");
			return reply;
		});
	}

	@Test
	public void voiceSearchShowsTheResultsOfTheRecognisedKey() {
		// Registered before the main screen opens, so the first voice request already gets this
		// reply.
		recognitionHears("夜航");
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.search_btn).performClick();
		UserSteps.tap(main, "语音");
		// Tapping 语音 starts recording at once. 确定 ends it and sends the request, and isRecording
		// must be false once the results show.
		assertTrue(VoiceRecorder.isRecording);
		UserSteps.tap(UserSteps.dialog(), "确定");
		View results = UserSteps.screenOf(main, SearchResultFragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(results).contains("夜航船"), 30000));
		assertFalse(VoiceRecorder.isRecording);
	}

	/** The device gives no recording under test, so identifying stops at the app's own error. */
	@Test
	public void identifyASongStopsAtTheMissingRecording() {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.cr_btn_ll).performClick();
		main.findViewById(R.id.cr_function_identify).performClick();
		View identify = UserSteps.screenOf(main, IdentifySongMainFragment.class);
		UserSteps.tap(identify, "开始识别");
		assertTrue(VoiceRecorder.isRecording);
		// Advances the main looper's clock six seconds, so the recorder's timed steps run without
		// real waiting. With no audio captured, the app shows its own error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The collected texts are the failure message, so a miss shows what the screen held.
		assertTrue(UserSteps.texts(identify).toString(), UserSteps.texts(identify).contains("录音出错啦"));
		assertFalse(VoiceRecorder.isRecording);
	}

	@Test
	public void anEmptyKeyIsRefusedAndSearchedKeysStayInTheHistoryUntilCleared() {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.search_btn).performClick();
		UserSteps.tap(main, "搜索歌曲、歌手、专辑");
		View results = UserSteps.screenOf(main, SearchResultFragment.class);
		EditText box = (EditText) results.findViewById(R.id.search_main_edit);
		// A key of only spaces must be refused just like an empty one.
		box.setText("  ");
		results.findViewById(R.id.search_main_button).performClick();
		assertEquals("输入的关键字不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("故乡");
		results.findViewById(R.id.search_main_button).performClick();
		assertTrue(Host.waitFor(() -> UserSteps.texts(results).contains("故乡的云"), 30000));
		// Emptying the box switches the page back to the history, where the key just searched and
		// the clear entry appear.
		box.setText("");
		assertTrue(Host.waitFor(() -> UserSteps.texts(results).containsAll(Arrays.asList("故乡", "清空历史")), 30000));
		UserSteps.tap(results, "清空历史");
		// Read once without waiting, so clearing must take effect as part of the tap.
		assertFalse(UserSteps.texts(results).contains("故乡"));
	}

	@Test
	public void anUnrecognisedVoiceOffersToTryAgain() {
		// An empty key makes even the voiceType 2 reply empty, so nothing is recognised and the
		// retry dialog appears.
		recognitionHears("");
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.search_btn).performClick();
		UserSteps.tap(main, "语音");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// 再试一次 restarts recording, and the dialog shown afterwards is the voice search one again.
		UserSteps.tap(UserSteps.dialog(), "再试一次");
		assertTrue(VoiceRecorder.isRecording);
		assertTrue(UserSteps.texts(UserSteps.dialog()).containsAll(Arrays.asList("语音搜索", "确定")));
	}
}
