/*
 * Drives the download screens through the real main activity. Songs are handed to the download
 * manager, and the test waits until the database shows them finished. It then opens the page and
 * taps rows, menus and dialogs as a user would. Each result is checked in two places: the
 * DownloadInfo rows read straight from the database through the same DAO, and the text of views
 * found with UserSteps. Host.waitFor with a condition that is never true works as a plain pause,
 * used after a click so the fragment switch is done before the content fragment is read.
 */
package com.telmerex.imusic.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The download manager's 已下载 and 正在下载 tabs and the batch editor. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DefaultDAO dao = new DefaultDAO(app);
	private IMusicMainActivity main;

	@After
	public void stop() {
		// The manager is reached through a static getInstance, so it is stopped after each test to
		// keep its scheduler from running on into the next one.
		DownloadManager.getInstance().stop(app);
	}

	/** The main screen, which starts the download scheduler 200 ms after it opens. */
	private void openMain(Intent intent) {
		main = UserSteps.mainController(intent).get();
	}

	/**
	 * Every row gets the same resType and bit; only the id and the names differ.
	 */
	private static DownloadInfo song(long resId, String name, String singer) {
		DownloadInfo info = new DownloadInfo();
		info.resID = resId;
		info.musicName = name;
		info.artist = singer;
		info.resType = 5;
		info.bit = 1;
		return info;
	}

	private List<DownloadInfo> rows(int state) {
		// Returns only visible rows in one state, oldest id first, so get(0) is the earliest
		// insert still left. The state goes in as text because the selection arguments are
		// strings.
		return dao.queryToModel(DownloadInfo.class, true, "visible=? and state=?", new String[] {"1", "" + state}, "id asc");
	}

	/** Two songs downloaded as a song list's batch download does, then 我的 → 下载 opened on 已下载. */
	private View downloadTwoSongsAndOpenThem() {
		openMain(new Intent(app, IMusicMainActivity.class));
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		list.add(song(1001, "晴天的约定", "林夏"));
		list.add(song(1002, "风中的信", "林夏"));
		DownloadManager.getInstance().downloadAll(app, list);
		// Both rows must reach STATE_END in the database before the page opens, so the 已下载 list
		// has both to show.
		assertTrue(Host.waitFor(() -> rows(DownloadInfo.STATE_END).size() == 2, 30000));
		main.findViewById(R.id.mine_btn_ll).performClick();
		main.findViewById(R.id.home_down_songs).performClick();
		Host.waitFor(() -> false, 300);
		// The content fragment now holds the downloads page, and its view is kept so later lookups
		// search only inside it.
		View downloads = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		assertTrue(Host.waitFor(() -> UserSteps.find(downloads, "风中的信") != null, 30000));
		return downloads;
	}

	@Test
	public void aDownloadedSongPlaysFromItsFileAndTheMenuDeletesAnother() {
		View downloads = downloadTwoSongsAndOpenThem();
		// The count label reflects both finished rows.
		assertEquals("(2首)", UserSteps.find(downloads, "(2首)").getText().toString());
		UserSteps.tapRow(downloads, "风中的信");
		MusicPlayManager player = MusicPlayManager.getInstance(app);
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		// The song plays from its saved file, whose path ends in the song name and the singer
		// joined by a hyphen.
		assertTrue(MusicPlayerServiceManager.getMusicUrl().endsWith("/风中的信-林夏.mp3"));

		View row = UserSteps.find(downloads, "晴天的约定");
		// The found view is the title text. Climbing its parents until one holds down_more_icon
		// reaches that song's row, so the menu opened is that row's and not another's.
		while (row.findViewById(R.id.down_more_icon) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.down_more_icon).performClick();
		UserSteps.tapMenuItem("删除");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(Host.waitFor(() -> UserSteps.find(downloads, "晴天的约定") == null, 30000));
		// The database keeps one finished row, the song that was played.
		assertEquals(1, rows(DownloadInfo.STATE_END).size());
		assertEquals("风中的信", rows(DownloadInfo.STATE_END).get(0).musicName);
	}

	@Test
	public void aPausedDownloadOpenedFromTheNotificationResumesOnATapAndFinishes() {
		// a download paused when the network went away, as the scheduler leaves it
		DownloadInfo paused = song(1003, "夜航船", "陈远");
		// The paused row points at a file the test server serves and is saved under a .dat name
		// while it is incomplete.
		paused.downloadUrl = server.mediaUrl("song1003_1.wav");
		paused.savePath = FileUtils.getMusicDownloadPath(app) + "/夜航船-陈远.dat";
		paused.state = DownloadInfo.STATE_PAUSE;
		paused.visible = DownloadInfo.VISIBLE;
		dao.insert(paused);
		DownloadInfo done = song(1002, "风中的信", "林夏");
		done.state = DownloadInfo.STATE_END;
		done.visible = DownloadInfo.VISIBLE;
		dao.insert(done);

		// the list of downloads reaches the opened page before the screen first lays out its tabs
		ActivityController<IMusicMainActivity> opening = Robolectric.buildActivity(IMusicMainActivity.class,
				new Intent(IMusicMainActivity.ACTION_GOTO_DOWNLOAD).setClass(app, IMusicMainActivity.class)).create().start();
		// Only create and start have run at this point, so the tab text is read before the screen
		// lays out. The count of 1 covers the finished row only, not the paused one.
		TextView tab = (TextView) ((ViewGroup) ((ViewGroup) opening.get().findViewById(R.id.home_local_title_indicator)).getChildAt(0)).getChildAt(0);
		assertTrue(Host.waitFor(() -> tab.getText().toString().equals("已下载(1)"), 30000));
		// Completes the activity lifecycle; the 500 ms pause then lets the downloads page fill
		// both of its lists.
		main = opening.postCreate(null).resume().visible().get();
		Host.waitFor(() -> false, 500);
		assertTrue(UserSteps.find(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView(), "风中的信") != null);
		View downloading = main.findViewById(R.id.downloading_listview);
		assertTrue(Host.waitFor(() -> UserSteps.find(downloading, "夜航船") != null, 30000));
		// Tapping the paused row resumes its download.
		UserSteps.tapRow(downloading, "夜航船");
		// The resumed download reaches STATE_END and then leaves the downloading list.
		assertTrue(Host.waitFor(() -> rows(DownloadInfo.STATE_END).size() == 2, 30000));
		assertTrue(Host.waitFor(() -> UserSteps.find(downloading, "夜航船") == null, 30000));
	}

	@Test
	public void theEditorDeletesTheSelectedDownloads() {
		View downloads = downloadTwoSongsAndOpenThem();
		// The edit button replaces the content fragment with the editor, which is read after a
		// pause.
		downloads.findViewById(R.id.edit).performClick();
		Host.waitFor(() -> false, 300);
		View editor = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		editor.findViewById(R.id.local_edit_all_layout).performClick();
		// After select-all, the delete action sits in a popup window, reached as the application's
		// latest popup.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_del).performClick();
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(Host.waitFor(() -> rows(DownloadInfo.STATE_END).isEmpty(), 30000));
		// The downloads view kept from before editing now reports no songs.
		assertTrue(UserSteps.find(downloads, "(0首)") != null);
	}
}
