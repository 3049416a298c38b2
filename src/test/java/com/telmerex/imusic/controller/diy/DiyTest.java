/*
 * Tests the ring-DIY screens opened as the app opens them, from the Discover grid, a song's menu
 * and the DIY tabs. The tests cover hot works, setting a colour ring or phone ringtone, cutting a
 * song, recording, text-to-speech, managing and unsubscribing. `host` prepares the Robolectric
 * device before each test. Results are read back from the test server: through `send` with the DIY
 * commands, through the RingArea account state, and from toasts. OlderMediaStore is registered
 * under the "media" authority for the tests that write ringtones, so the app's MediaStore inserts
 * and queries land in its in-memory rows.
 */
package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenberen.imusicdiy.R;
import com.telmerex.imusic.controller.diy.record.RecordMainActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.menu.MenuEvent;
import com.telmerex.imusic.cr.CrIndexFunctionView2;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.net.imusic.CmdCrDiyEditSave;
import com.telmerex.net.imusic.CmdCrDiyGetHot;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.server.RingArea;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Ring DIY: the DIY screens opened as the Discover grid and the DIY tabs open them. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest extends Host {

	/**
	 * The host: media info for the player, and no SDK-sandbox activities (a platform feature the
	 * simulated ActivityThread can't check), so that LocalActivityManager can start the pages of
	 * the DIY screen, an ActivityGroup.
	 */
	@Before
	public void host() throws Exception {
		// Every media source reports a 30000 ms duration and no preparation delay, so playback and
		// cutting have a length to work with.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// A fake flag set, built on the real one, with only the SDK-sandbox activity flag turned
		// off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// FEATURE_FLAGS is a private static field, so it is replaced through reflection. The
		// setting then applies to the whole test run.
		Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		featureFlags.set(null, flags);
	}

	/** The most listened work of the stand-in's data, by its listens now. */
	private static int listens(long diyId) {
		// Asks the server for the first 10 hot works and returns the listens of the one with this
		// diyId. If the work is not among those 10, it returns -1.
		CmdCrDiyGetHot hot = new CmdCrDiyGetHot();
		hot.request.pageNum = 1;
		hot.request.maxRows = 10;
		send(hot);
		for (DiyProduct product : hot.response.list) {
			if (product.diyId == diyId) {
				return product.listens;
			}
		}
		return -1;
	}

	/** 声音DIY on the Discover grid lists the hot works; a tap plays one and counts its listen. */
	@Test
	public void discoverListsHotWorksAndPlaysOne() {
		Accounts.guest();
		// A CrIndexFunctionView2 is built on a host activity just to click its DIY cell, as the
		// Discover grid would.
		new CrIndexFunctionView2(Host.activity()).findViewById(com.fenberen.xjiting.R.id.cr_function_crdiy).performClick();
		DIYMainActivity screen = UserSteps.opened(DIYMainActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("夜航船副歌"), 30000, 0));
		// The count is read before the tap, so the check below needs exactly one more listen, for
		// example 5 before and 6 after.
		int before = listens(8002);
		UserSteps.tapRow(screen.getWindow().getDecorView(), "夜航船副歌");
		// Playing shows the row's playingpb_bg progress background.
		assertTrue(waitFor(() -> UserSteps.row(screen.getWindow().getDecorView(), "夜航船副歌").findViewById(R.id.playingpb_bg).isShown(), 30000, 0));
		assertTrue(waitFor(() -> listens(8002) == before + 1, 30000, 0));
	}

	/** The DIY screen as the Discover grid opens it. */
	private DIYMainActivity openDiy() {
		// `showDIYMain` is the call the Discover grid makes. The screen counts as ready once the
		// hot work "夜航船副歌" is listed.
		ActivityFunctionManager.showDIYMain(Host.activity());
		DIYMainActivity screen = UserSteps.opened(DIYMainActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("夜航船副歌"), 30000, 0));
		return screen;
	}

	/** 设彩铃 on a work, once the ring-back and DIY services are open, makes it the ring callers hear. */
	@Test
	public void workSetAsColourRingOnceTheServicesAreOpen() {
		Accounts.signIn(server, "13900000801");
		// The account object is the server's live state. Opening both services here skips the
		// order step, and the assertions below read it back after the app's requests.
		RingArea.Account account = Accounts.rings(server);
		account.crOpen = true;
		account.crDiyOpen = true;
		DIYMainActivity screen = openDiy();
		UserSteps.row(screen.getWindow().getDecorView(), "夜航船副歌").findViewById(R.id.setring_ll).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("是否把 \"夜航船副歌\" 设置为彩铃？"), 30000, 0));
		UserSteps.tap(UserSteps.dialog(), "确定");
		// The work becomes the account's default ring, and the colour-ring list must hold only it,
		// id 8002.
		assertTrue(waitFor(() -> account.defaultRing == 8002, 30000, 0));
		assertEquals(Arrays.asList(8002L), account.colorRings);
	}

	/** Without the services 设彩铃 offers the server's DIY order; taking it is refused while the account is unpaid. */
	@Test
	public void diyOrderIsRefusedWhileUnpaid() {
		// With neither service open on this account, 设彩铃 leads to the order dialog instead of
		// setting the ring.
		Accounts.signIn(server, "13900000802");
		DIYMainActivity screen = openDiy();
		UserSteps.row(screen.getWindow().getDecorView(), "夜航船副歌").findViewById(R.id.setring_ll).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("立即开通"), 30000, 0));
		UserSteps.tap(UserSteps.dialog(), "立即开通");
		assertTrue(waitFor(() -> "开通失败：您的账户尚未付费".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// The refused order leaves the DIY service closed and adds no colour ring.
		assertFalse(Accounts.rings(server).crDiyOpen);
		assertTrue(Accounts.rings(server).colorRings.isEmpty());
	}

	/** 设来电 downloads the work into the ringtone folder and makes it the phone's ringtone. */
	@Test
	public void workSetAsPhoneRingtone() {
		// Registers OlderMediaStore under the "media" authority, so the app's MediaStore calls for
		// the ringtone reach it.
		Robolectric.setupContentProvider(OlderMediaStore.class, "media");
		Accounts.guest();
		DIYMainActivity screen = openDiy();
		UserSteps.row(screen.getWindow().getDecorView(), "夜航船副歌").findViewById(R.id.setphone_ll).performClick();
		assertTrue(waitFor(() -> "设置来电铃声成功！".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// The downloaded file is named after the work with a .wav suffix, in the app's ringtone
		// folder.
		File ring = new File(Settings.getRingtonePath(screen), "夜航船副歌.wav");
		assertTrue(ring.length() > 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
	}

	/** DIY剪彩 from a song's menu: the song is fetched and cut; saving without the DIY service ("体验") uploads the cut as my work. */
	@Test
	public void songCutIntoARingAndSaved() {
		Robolectric.setupContentProvider(OlderMediaStore.class, "media");
		Accounts.signIn(server, "13900001001");
		// 1003 is the song whose menu entry is used, and the cutter opens on it.
		MenuEvent.getInstance(Host.activity()).exeRingDIY(1003);
		DIYMakeMainActivity screen = UserSteps.opened(DIYMakeMainActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("更改"), 30000, 0));
		// the waveform dragged right as far as it goes: the 47-second window starts with the song
		View waveform = screen.findViewById(R.id.waveform);
		// A drag from x=10 to x=1000 over 2 s moves the waveform as far right as it goes. The
		// selection window then starts at 0 and its end reads 0:47.
		waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waveform.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 1000, 10, 0));
		waveform.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1000, 10, 0));
		assertEquals("0:47", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
		screen.findViewById(R.id.save).performClick();
		// Without the DIY service the save asks first. Choosing "先体验一下" saves without ordering.
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("先体验一下"), 30000, 0));
		UserSteps.tap(UserSteps.dialog(), "先体验一下");
		assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		CmdCrDiyGetMydiys mine = new CmdCrDiyGetMydiys();
		mine.request.pageNum = 1;
		mine.request.maxRows = 10;
		send(mine);
		assertEquals(1, mine.response.list.size());
		// The saved cut is named "DIY-" followed by the song's name, and it is the account's only
		// work.
		assertEquals("DIY-夜航船", mine.response.list.get(0).diyName);

		// a new cutter, with no song yet, asks for one
		openMaker(R.id.radio_button2).findViewById(R.id.save).performClick();
		assertEquals("请先选择歌曲", ShadowToast.getTextOfLatestToast());
	}

	/** The DIY search box finds songs by keyword (kept in the history); a picked song opens in the cutter. */
	@Test
	public void searchedSongOpensInTheCutter() {
		Accounts.guest();
		DIYMainActivity diy = openDiy();
		UserSteps.byId(diy, R.id.et_search_box).performClick();
		DIYSearchActivity search = UserSteps.opened(DIYSearchActivity.class);
		EditText box = (EditText) search.findViewById(R.id.edittext_searchbox);
		box.setText("夜航船");
		// The enter key runs the search, and a result row shows the singer "陈远".
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(waitFor(() -> UserSteps.texts(search).contains("陈远"), 30000, 0));
		// Each searched keyword is kept in the "diy_search_keyword" preferences followed by a
		// comma, so one search gives "夜航船,".
		assertEquals("夜航船,", search.getSharedPreferences("diy_search_keyword", 0).getString("keyword", ""));
		UserSteps.tapRow(search.getWindow().getDecorView(), "陈远");
		DIYMakeMainActivity cutter = UserSteps.opened(DIYMakeMainActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(cutter).contains("更改"), 30000, 0));
	}

	/** The DIY make screen ("制作") on the page of this radio button. */
	private DIYMakeMainActivity openMaker(int radioButton) {
		// The second tab opens the make screen.
		UserSteps.byId(openDiy(), R.id.btn_tab2).performClick();
		DIYMakeMainActivity maker = UserSteps.opened(DIYMakeMainActivity.class);
		((RadioButton) maker.findViewById(radioButton)).setChecked(true);
		Host.waitFor(() -> false, 100);
		return maker;
	}

	/** My DIY works on the stand-in, in the order it lists them. */
	private static List<DiyProduct> myWorks() {
		// Lists the signed-in user's works through the same command the app uses, first page, up
		// to 10 rows.
		CmdCrDiyGetMydiys mine = new CmdCrDiyGetMydiys();
		mine.request.pageNum = 1;
		mine.request.maxRows = 10;
		send(mine);
		return mine.response.list;
	}

	/** 录一段: a voice recorded from the microphone and saved as my work. */
	@Test
	public void voiceRecordedAndSaved() throws IOException {
		Accounts.signIn(server, "13900001201");
		DIYMakeMainActivity maker = openMaker(R.id.radio_button1);
		// The first press starts recording and shows "正在录音…". The second press, below, stops it.
		maker.findViewById(R.id.btn_record).performClick();
		assertTrue(UserSteps.texts(maker).contains("正在录音…"));
		// the device: the microphone's recording lands in the file the recorder was given
		Files.write(new File(RecordMainActivity.playUrl).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		maker.findViewById(R.id.btn_record).performClick();
		((EditText) maker.findViewById(R.id.edittext_record_name)).setText("我的问候");
		maker.findViewById(R.id.btn_record_save).performClick();
		assertTrue(waitFor(() -> "保存成功，可在“我的”中查看".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertEquals("我的问候", myWorks().get(0).diyName);
	}

	/** 写一段: a text spoken by the chosen speaker, listened to and saved as my work. */
	@Test
	public void textSpokenAndSaved() {
		Accounts.signIn(server, "13900001301");
		DIYMakeMainActivity maker = openMaker(R.id.radio_button3);
		// The speaker list loads from the server, and the spinner needs at least one speaker
		// first.
		assertTrue(waitFor(() -> ((Spinner) maker.findViewById(R.id.spinner_speaker)).getCount() > 0, 30000, 0));
		((EditText) maker.findViewById(R.id.edittext_saidDesc)).setText("新年快乐，万事如意");
		((EditText) maker.findViewById(R.id.edittext_tts_name)).setText("新年祝福");
		// Listening shows a "making" dialog while the speech is fetched. It closes when the audio
		// is ready, and only then is save pressed.
		maker.findViewById(R.id.btn_tts_listen).performClick();
		Dialog making = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> !making.isShowing(), 30000, 0));
		maker.findViewById(R.id.btn_tts_save).performClick();
		assertTrue(waitFor(() -> "保存成功，可在“我的”中查看".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertEquals("新年祝福", myWorks().get(0).diyName);
	}

	/** A cut of the song saved on the stand-in as the signed-in user's work. */
	private static void saveCut(int songId, String name) {
		// Saves seconds 10 to 40 of the song directly on the server as the signed-in user's work,
		// without going through the screens.
		CmdCrDiyEditSave save = new CmdCrDiyEditSave();
		save.request.resid = songId;
		save.request.diyName = name;
		save.request.startTime = 10;
		save.request.endTime = 40;
		send(save);
	}

	/** The manager's row (a Ctrl_BatchDiyList) that shows this name. */
	private static View batchRow(Activity manager, String name) {
		View view = UserSteps.find(manager.getWindow().getDecorView(), name);
		// The loop climbs from the text view to the row that holds it. That row holds the rename
		// button and the selectable item for that work.
		while (!(view instanceof Ctrl_BatchDiyList)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** 我的: my works listed; in 管理, one renamed and another deleted. */
	@Test
	public void myWorksListedRenamedAndDeleted() {
		Accounts.signIn(server, "13900001401");
		saveCut(1003, "夜航船片段");
		saveCut(1006, "雨声片段");
		DIYMainActivity diy = openDiy();
		UserSteps.byId(diy, R.id.btn_tab3).performClick();
		// "共2首作品" counts the two cuts saved before the screen opened.
		assertTrue(waitFor(() -> UserSteps.texts(diy).contains("共2首作品"), 30000, 0));
		UserSteps.byId(diy, R.id.btn_manage).performClick();
		ManagerPersonDiyActivity manager = UserSteps.opened(ManagerPersonDiyActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(manager).contains("雨声片段"), 30000, 0));

		batchRow(manager, "雨声片段").findViewById(R.id.btn_rename).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtFileName)).setText("下雨天");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// Index 1 is the second work saved, so the server lists works in the order they were
		// saved.
		assertTrue(waitFor(() -> "下雨天".equals(myWorks().get(1).diyName), 30000, 0));

		// The row's item is first selected, and the delete button then removes the selected work.
		batchRow(manager, "夜航船片段").findViewById(R.id.batch_item_ll).performClick();
		manager.findViewById(R.id.btn_delete).performClick();
		assertTrue(waitFor(() -> myWorks().size() == 1, 30000, 0));
		assertEquals("下雨天", myWorks().get(0).diyName);
	}

	/** 退订 in the title of 我的, shown to a user with both services open, cancels the DIY service. */
	@Test
	public void diyServiceUnsubscribed() {
		Accounts.signIn(server, "13900001501");
		RingArea.Account account = Accounts.rings(server);
		account.crOpen = true;
		// With both services open, 我的 shows "退订" in its title.
		account.crDiyOpen = true;
		DIYMainActivity diy = openDiy();
		UserSteps.byId(diy, R.id.btn_tab3).performClick();
		UserSteps.tap(diy, "退订");
		DIYOrderCancelActivity cancel = UserSteps.opened(DIYOrderCancelActivity.class);
		cancel.findViewById(R.id.btn_cancel_order).performClick();
		assertTrue(waitFor(() -> "退订成功".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// The server's account has its DIY service closed once the unsubscribe succeeds.
		assertFalse(account.crDiyOpen);
	}

	/** 我的 asks a guest to log in first, and shows no works. */
	@Test
	public void myTabSendsAGuestToLogIn() {
		Accounts.guest();
		DIYMainActivity diy = openDiy();
		UserSteps.byId(diy, R.id.btn_tab3).performClick();
		// For a guest, 我的 asks for LoginActivity and lists none of the management controls.
		assertEquals(LoginActivity.class.getName(), shadowOf(diy).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserSteps.texts(diy).contains("管理"));
	}

	/**
	 * The host's media store as the app's platform had it (before scoped storage): audio rows kept
	 * with the file path and type the app gives, found by any of their columns.
	 */
	public static class OlderMediaStore extends ContentProvider {
		/**
		 * All rows kept in insertion order. A row's _ID is its position plus one at the time of
		 * insertion.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is written into the stored values and appended to the returned URI, so the
			// app can find the row again by that id.
			values.put(MediaStore.MediaColumns._ID, rows.size() + 1);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** Rows whose column (the selection "column=?") holds the argument. */
		private List<ContentValues> select(String selection, String[] selectionArgs) {
			List<ContentValues> found = new ArrayList<ContentValues>();
			for (ContentValues row : rows) {
				if (selectionArgs[0].equals(row.getAsString(selection.replace("=?", "")))) {
					found.add(row);
				}
			}
			return found;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has exactly the projected columns. A column a row never received reads as
			// null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : select(selection, selectionArgs)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			List<ContentValues> found = select(selection, selectionArgs);
			for (ContentValues row : found) {
				// Update merges the new values into each matching row and keeps its other columns.
				row.putAll(values);
			}
			return found.size();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			List<ContentValues> found = select(selection, selectionArgs);
			rows.removeAll(found);
			return found.size();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
