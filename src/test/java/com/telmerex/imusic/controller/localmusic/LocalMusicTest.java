/*
 * Exercises the local-music screens on a Robolectric device whose card holds real silent WAV files
 * written by songFile. DeviceMediaScanner replaces MediaScannerConnection.scanFile and fills the
 * static rows of DeviceMediaStore. The scan test registers that store as the MediaStore provider,
 * so a full scan sees exactly the files the test created. The other tests skip scanning: they
 * insert MusicInfo rows directly, then drive the folder tab, search and delete menu. They check
 * playback, toasts, files on disk and the database, and the main screen is opened fresh before
 * every test.
 */
package com.telmerex.imusic.controller.localmusic;

import static com.telmerex.test.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.localmusic.scan.ScanActivity;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Local music: scanning the card, folders, search and deleting songs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalMusicTest.DeviceMediaScanner.class)
public class LocalMusicTest extends Host {

	/**
	 * Set by openTheMainScreen before each test and used as the screen every step starts from.
	 */
	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** The device's media store: the audio files its scanner has found. */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Static so the shadow scanner and the provider instance share the same rows. It therefore
		 * outlives a single test, and the scan test clears it before use.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();
		/**
		 * The column order is the row layout the scanner writes. Index 3 holds the file path,
		 * which delete matches on.
		 */
		static final String[] COLUMNS = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Removes each row whose path equals the first selection argument. It reports 1 if
			// anything was removed and 0 otherwise, even when several rows matched.
			return rows.removeIf(row -> row[3].equals(args[0])) ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// No rows are added through insert, and update changes nothing; only the scanner fills
			// rows.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's media scanner: reads each WAV file's length into the media store. */
	@Implements(MediaScannerConnection.class)
	public static class DeviceMediaScanner {
		/**
		 * Paths are handled one at a time and synchronously. The byte rate is read as the int at
		 * offset 28, with reverseBytes turning RandomAccessFile's big-endian read into the file's
		 * little-endian value. The duration in ms is the data after the 44-byte header, times
		 * 1000, divided by that rate. For example, a 30-second songFile of 480044 bytes with a
		 * rate of 16000 gives 480000 * 1000 / 16000 = 30000.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) throws IOException {
			for (String path : paths) {
				File file = new File(path);
				RandomAccessFile wav = new RandomAccessFile(file, "r");
				wav.seek(28);
				int byteRate = Integer.reverseBytes(wav.readInt());
				wav.close();
				// The title is the file name up to its last dot, so 长歌.wav gives 长歌. Album and
				// artist both get the <unknown> text.
				String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
				DeviceMediaStore.rows.add(new Object[] { title, "<unknown>", "<unknown>", path, file.length(),
						(file.length() - 44) * 1000 / byteRate });
				// Each file's completion callback runs before the next file is read, with no
				// content uri.
				callback.onScanCompleted(path, null);
			}
		}
	}

	/** A song file of this many seconds on the card (8 kHz 16-bit mono WAV, silent). */
	public static String songFile(String folder, String name, int seconds) throws IOException {
		// Files go under external storage in the named folder, whose directories are created if
		// missing. An existing file of the same name is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name + ".wav");
		file.getParentFile().mkdirs();
		// The data is seconds times 16000 zero bytes, so 30 seconds gives 480000 bytes after the
		// 44-byte header, the same 44 the scanner subtracts.
		int data = seconds * 16000;
		// Header bytes not set below stay zero. The scanner here reads only the field at offset 28
		// and takes the size from the file's length.
		byte[] header = new byte[44];
		System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
		System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
		header[16] = 16;
		header[20] = 1;
		header[22] = 1;
		header[24] = (byte) 0x40;
		header[25] = (byte) 0x1f;
		header[28] = (byte) 0x80;
		header[29] = (byte) 0x3e;
		header[32] = 2;
		header[34] = 16;
		System.arraycopy("data".getBytes(), 0, header, 36, 4);
		FileOutputStream out = new FileOutputStream(file);
		out.write(header);
		out.write(new byte[data]);
		out.close();
		return file.getPath();
	}

	@Test
	public void aScanFromAnEmptyLocalListFindsTheSongsLongerThanTwentySeconds() throws IOException {
		// The store is static, so it is emptied first. It is then registered under
		// MediaStore.AUTHORITY so the app's media queries reach it.
		DeviceMediaStore.rows.clear();
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		// The 30 s and 5 s files sit on either side of the twenty-second limit named in the test,
		// so only 长歌 should be counted.
		songFile("Music", "长歌", 30);
		songFile("Music", "短铃声", 5);

		main.findViewById(R.id.home_local_songs).performClick();
		ScanActivity scan = UserSteps.opened(ScanActivity.class);
		UserSteps.tap(scan, "全盘扫描");
		// Waits for LocalMusicFragment to appear on the main screen before the scan screen's
		// summary text is read.
		assertTrue(waitFor(() -> UserSteps.fragment(main, LocalMusicFragment.class) != null, 30000));
		assertEquals("扫描完成，共找到1首歌曲", ((TextView) scan.findViewById(R.id.scan_main_desc)).getText().toString());
		// The condition never holds, so this is a half-second pause that lets the list fill before
		// its texts are read. The texts are also the assertion message, so a failure prints what
		// the screen held.
		waitFor(() -> false, 500);
		assertTrue(UserSteps.texts(main).toString(), UserSteps.texts(main).contains("长歌"));
	}

	/** Two songs in Music and one in Download, as a scan stores them; the local list opened from 我的. */
	private List<String> scannedSongsOpened() throws IOException {
		List<String> paths = new ArrayList<String>();
		// The returned paths keep this order: index 0 is 海边, 1 is 山谷 and 2 is 雨夜. Two songs share
		// the Music folder, and 雨夜 alone has the singer 阿青.
		String[][] songs = { { "Music", "海边", "晓风" }, { "Music", "山谷", "晓风" }, { "Download", "雨夜", "阿青" } };
		for (String[] song : songs) {
			MusicInfo info = new MusicInfo();
			info.path = songFile(song[0], song[1], 30);
			info.musicName = song[1];
			info.artist = song[2];
			// The pinyin field is filled from the name with Pinyin4JUtil, and duration is set to
			// 30000 ms to match the file's 30 seconds.
			info.pinyin = Pinyin4JUtil.converterToSpell(song[1]);
			info.duration = 30000;
			info.isFilter = "1";
			new DefaultDAO(main).insert(info);
			paths.add(info.path);
		}
		// Called only after all three inserts, so the list opened next holds every song.
		MusicInfoManager.update(main, true);
		main.findViewById(R.id.home_local_songs).performClick();
		assertTrue(waitFor(() -> UserSteps.fragment(main, LocalMusicFragment.class) != null, 30000));
		return paths;
	}

	/** The 文件夹 tab, then the folder of this song. */
	private View openFolder(String song) {
		UserSteps.tap(main, "文件夹");
		// The folder row shows the count and then the parent directory: "2首 " followed by the
		// Music path, since two songs share it. The row tapped is always Music; the song argument
		// only builds the expected text.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("2首 " + new File(song).getParent()), 30000));
		UserSteps.tapRow(main.getWindow().getDecorView(), "Music");
		assertTrue(waitFor(() -> UserSteps.fragment(main, LocalMusicOtherSongFragment.class) != null, 30000));
		// Returns the folder fragment's own view, so callers search and tap inside the folder list
		// only.
		return UserSteps.fragment(main, LocalMusicOtherSongFragment.class).getView();
	}

	@Test
	public void aFolderListsItsSongsAndATapPlaysTheFile() throws IOException {
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		List<String> paths = scannedSongsOpened();
		View songs = openFolder(paths.get(0));
		assertTrue(UserSteps.texts(songs).toString(), UserSteps.texts(songs).contains("(2首)"));

		UserSteps.tapRow(songs, "山谷");
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		// paths.get(1) is 山谷's file, so the player must have been given the local path itself.
		assertEquals(paths.get(1), MusicPlayerServiceManager.getMusicUrl());
	}

	@Test
	public void searchingByNameOrSingerNarrowsTheListAndATapPlays() throws IOException {
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		List<String> paths = scannedSongsOpened();
		View titleBar = UserSteps.fragment(main, LocalMusicFragment.class).getTitleBar().getView();
		((View) UserSteps.find(titleBar, view -> view instanceof TextView && "更多".contentEquals(((TextView) view).getText())).getParent()).performClick();
		UserSteps.tap(UserSteps.dialog(), "搜索");
		FullActivity search = UserSteps.opened(FullActivity.class);
		EditText box = UserSteps.first(search.getWindow().getDecorView(), EditText.class);
		// 阿青 matches only 雨夜 by singer, so the list must show 雨夜 and drop 海边, which belongs to 晓风.
		box.setText("阿青");
		assertTrue(waitFor(() -> UserSteps.texts(search).contains("雨夜") && !UserSteps.texts(search).contains("海边"), 30000));

		UserSteps.tapRow(search.getWindow().getDecorView(), "雨夜");
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		// paths.get(2) is 雨夜's file.
		assertEquals(paths.get(2), MusicPlayerServiceManager.getMusicUrl());
	}

	/** The song's menu 删除, with 同时删除本地文件 ticked. */
	private void deleteWithFile(View songs, String name) {
		// The more icon is taken from inside the named row, since every song row carries one.
		UserSteps.find(UserSteps.row(songs, name), view -> view.getId() == R.id.local_more_icon).performClick();
		UserSteps.tapMenuItem("删除");
		((CheckBox) UserSteps.dialog().findViewById(R.id.remove_musicinfo_dialog_checkbox)).setChecked(true);
		UserSteps.tap(UserSteps.dialog(), "确定");
		// The condition never holds; the half-second pause lets the delete and its toast settle
		// before the caller checks.
		waitFor(() -> false, 500);
	}

	@Test
	public void deletingASongWithItsFileRemovesBothButNotTheSongPlaying() throws IOException {
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		List<String> paths = scannedSongsOpened();
		View songs = openFolder(paths.get(0));
		// 海边 is started first so that the first delete targets the song currently playing.
		UserSteps.tapRow(songs, "海边");
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000));

		deleteWithFile(songs, "海边");
		assertEquals("包含当前播放歌曲，无法完成删除操作", ShadowToast.getTextOfLatestToast());
		// The refused delete leaves the playing song's file on disk.
		assertTrue(new File(paths.get(0)).exists());

		// 山谷 is not playing, so its delete goes through. The folder drops to 1 song, the file is
		// gone, and no MusicInfo row keeps its path.
		deleteWithFile(songs, "山谷");
		assertTrue(waitFor(() -> UserSteps.texts(songs).contains("(1首)"), 30000));
		assertFalse(new File(paths.get(1)).exists());
		assertEquals(0, new DefaultDAO(main).queryCount(MusicInfo.class, true, "path=?", new String[] { paths.get(1) }, null));
	}
}
