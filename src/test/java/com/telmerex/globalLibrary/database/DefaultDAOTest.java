/*
 * Robolectric tests for DefaultDAO against the DownloadInfo, PlayModel and MusicInfo tables, each
 * building a fresh DAO on the test application. The tests write rows and check them back through
 * queries, counts and content observers. They pin down where-clause filtering, partial updates,
 * bulk deletes, change notification per table and id assignment on list inserts. They also cover
 * the folder scan's hide-and-sort rules and the null result of a failed query.
 */
package com.telmerex.globalLibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.test.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database layer through the app's own @Table classes: what downloads, the play queue and local music store. */
@RunWith(RobolectricTestRunner.class)
public class DefaultDAOTest extends Host {

	private Context context;
	private DefaultDAO dao;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dao = new DefaultDAO(context);
	}

	/**
	 * Builds a download row whose savePath is derived from the name, so later queries can match
	 * rows by path. resID is fixed at 7, and the first test reads that value back.
	 */
	private static DownloadInfo download(String name, int state, int visible) {
		DownloadInfo info = new DownloadInfo();
		info.musicName = name;
		info.savePath = "/sdcard/xjiting/" + name + ".mp3";
		info.state = state;
		info.visible = visible;
		info.resID = 7;
		return info;
	}

	@Test
	public void insertedRowsAreQueriedByTheirWhereClause() {
		DownloadInfo shown = download("海阔天空", 0, 1);
		assertTrue(dao.insert(shown) > 0);
		assertTrue(shown.id > 0);
		dao.insert(download("offline", 0, 0));
		dao.insert(download("done", 3, 1));

		// Only the first row passes this filter: offline has visible 0 and done has state 3. The
		// count below filters on visible=1 alone, so done is counted too, giving 2.
		List<DownloadInfo> list = dao.queryToModel(DownloadInfo.class, true, "visible=? and state<>?",
				new String[] { "1", "3" }, "id desc");
		assertEquals(1, list.size());
		assertEquals(shown.id, list.get(0).id);
		assertEquals("海阔天空", list.get(0).musicName);
		assertEquals(7, list.get(0).resID);
		assertEquals(2, dao.queryCount(DownloadInfo.class, true, "visible=?", new String[] { "1" }, null));
	}

	@Test
	public void insertOrUpdateChangesOnlyTheNamedColumnsOfTheMatchingRow() {
		dao.insert(download("歌", 1, 1));
		DownloadInfo progress = download("歌", 3, 0);
		progress.musicName = "renamed";
		progress.percent = 100;
		// Only downloadSize, state and percent are copied onto the row that savePath matches.
		// musicName and visible keep their stored values, even though the entity holds renamed and
		// 0.
		dao.insertOrUpdate(progress, new String[] { "downloadSize", "state", "percent" }, "savePath=?",
				new String[] { progress.savePath });

		List<DownloadInfo> list = dao.queryToModel(DownloadInfo.class, true, null, null, null);
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).state);
		assertEquals(100, list.get(0).percent);
		assertEquals("歌", list.get(0).musicName);
		assertEquals(1, list.get(0).visible);

		// no matching row: the entity is inserted whole
		dao.insertOrUpdate(download("另一首", 0, 1), new String[] { "state" }, "savePath=?",
				new String[] { "/sdcard/xjiting/另一首.mp3" });
		assertEquals(2, dao.queryCount(DownloadInfo.class, true, null, null, null));
	}

	@Test
	public void deleteRemovesMatchingRowsAndNullRemovesAll() {
		dao.insert(download("a", 3, 1));
		dao.insert(download("b", 3, 1));
		dao.insert(download("c", 0, 1));
		// delete returns the number of rows it removed. Here that is two rows with state 3, then
		// the single row left when the where clause is null.
		assertEquals(2, dao.delete(DownloadInfo.class, "state=?", new String[] { "3" }));
		assertEquals(1, dao.queryCount(DownloadInfo.class, true, null, null, null));
		assertEquals(1, dao.delete(DownloadInfo.class, null, null));
		assertEquals(0, dao.queryToModel(DownloadInfo.class, true, null, null, null).size());
	}

	@Test
	public void everyWriteNotifiesObserversOfItsTable() {
		final List<String> changes = new ArrayList<String>();
		// Observers are registered per table URI, so the PlayModel observer stays silent during
		// the three DownloadInfo writes.
		context.getContentResolver().registerContentObserver(
				DefaultDAO.getContentPresolverUri(context, DownloadInfo.class), true, new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changes.add("download");
					}
				});
		context.getContentResolver().registerContentObserver(
				DefaultDAO.getContentPresolverUri(context, PlayModel.class), true, new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changes.add("queue");
					}
				});
		DownloadInfo info = download("a", 0, 1);
		dao.insert(info);
		info.state = 1;
		dao.updateByPrimaryKey(info);
		dao.deleteByPrimaryKey(info);
		// Insert, update by key and delete by key each notify exactly once, in that order.
		assertEquals(Arrays.asList("download", "download", "download"), changes);
		dao.insertList(Arrays.asList(new PlayModel()));
		assertEquals("queue", changes.get(3));
	}

	@Test
	public void rewrittenQueueKeepsListOrderAndItsIds() {
		// the play queue is saved as delete all + insertList and read back "id asc"
		List<PlayModel> queue = new ArrayList<PlayModel>();
		for (String name : new String[] { "A", "B", "C" }) {
			PlayModel model = new PlayModel();
			model.musicName = name;
			queue.add(model);
		}
		dao.insertList(queue);
		PlayModel next = new PlayModel();
		next.musicName = "X";
		next.isAddByNextPlay = true;
		// X goes in at index 2, giving A, B, X, C, which the id asc query must return in that same
		// order.
		queue.add(2, next);
		dao.delete(PlayModel.class, null, null);
		dao.insertList(queue);

		List<PlayModel> saved = dao.queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
		assertEquals(4, saved.size());
		assertEquals("X", saved.get(2).musicName);
		assertTrue(saved.get(2).isAddByNextPlay);
		assertFalse(saved.get(1).isAddByNextPlay);

		// the objects in memory carry the new ids, so a later update by key hits the right row
		queue.get(3).isPlaying = true;
		// queue.get(3) is C. Its id was set by the second insertList, so the update marks C's
		// current row and not its earlier, deleted one.
		dao.updateByPrimaryKey(queue.get(3));
		List<PlayModel> playing = dao.queryToModel(PlayModel.class, true, "isPlaying<>0", null, null);
		assertEquals("C", playing.get(0).musicName);
	}

	@Test
	public void folderScanShowsFoundSongsInPinyinOrderAndHidesTheMissingOnesOfThatFolder() {
		MusicInfo gone = new MusicInfo();
		gone.path = "/sdcard/music/gone.mp3";
		gone.isFilter = "1";
		MusicInfo elsewhere = new MusicInfo();
		elsewhere.path = "/sdcard/other/keep.mp3";
		elsewhere.isFilter = "1";
		// Two shown rows (isFilter 1) exist before the scan. One lies inside the scanned folder
		// and is not found again; the other lies outside that folder.
		dao.insertList(Arrays.asList(gone, elsewhere));

		List<MusicInfo> found = new ArrayList<MusicInfo>();
		for (String name : new String[] { "周杰伦", "Zard", "陈奕迅" }) {
			MusicInfo info = new MusicInfo();
			info.path = "/sdcard/music/" + name + ".mp3";
			info.musicName = name;
			found.add(info);
		}
		// Only the folders in the last list are rescanned, so keep.mp3 under /sdcard/other/
		// remains shown.
		dao.insertMediaDBForScan(found, null, Arrays.asList("/sdcard/music/"));

		// local music lists the shown rows "pinyin asc": Chinese and Latin names together
		List<MusicInfo> shown = dao.queryToModel(MusicInfo.class, true, "isFilter = ? and path like ?",
				new String[] { "1", "/sdcard/music/%" }, "pinyin asc");
		// The count is three, not four: gone.mp3 lies in the scanned folder but was not found, so
		// it no longer matches isFilter 1.
		assertEquals(3, shown.size());
		// Sorting by pinyin mixes scripts: the two Chinese names sort by their pinyin, with Zard
		// falling between them.
		assertEquals("chenyixun", shown.get(0).pinyin);
		assertEquals("Zard", shown.get(1).musicName);
		assertEquals("周杰伦", shown.get(2).musicName);
		assertEquals(1, dao.queryCount(MusicInfo.class, true, "isFilter = ? and path = ?",
				new String[] { "1", "/sdcard/other/keep.mp3" }, null));
	}

	@Test
	public void aFailedQueryReturnsNull() {
		// The unknown column makes the query fail, and queryToModel reports that as null rather
		// than throwing or returning an empty list.
		assertNull(dao.queryToModel(DownloadInfo.class, true, "noSuchColumn=?", new String[] { "1" }, null));
	}
}
