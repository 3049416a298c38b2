/*
 * Tests the cloud-music screens for a signed-in phone number. Before each screen opens,
 * `openCloud` writes song files into ECloud/<phone>/ on external storage, which is where the
 * server's cloud for that number lives. The tests browse and play a folder, sync it to the phone,
 * rename and delete a folder, and search files to download or delete. Results are checked on disk,
 * in the app's MusicInfo table and through CRPlayer. Each test uses its own phone number so the
 * cloud folders never overlap.
 */
package com.telmerex.imusic.controller.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import com.fenberen.xjiting.R;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cloud music: the user's e-cloud is the stand-in's folder for the signed-in phone. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends Host {

	/** Signs in as the phone, puts songs into its cloud folder and opens the cloud's main page. */
	private CloudMainActivity openCloud(String phone, String... songs) throws IOException {
		// Sign-in comes first, so the cloud opened below belongs to this phone's folder.
		Accounts.signIn(server, phone);
		for (String song : songs) {
			// Each song path may include a subfolder, such as "我的音乐/x.mp3", and the missing
			// folders are created.
			File file = new File(Environment.getExternalStorageDirectory(), "ECloud/" + phone + "/" + song);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Every file holds 4096 zero bytes. The sync test checks this exact length on the
			// copy.
			out.write(new byte[4096]);
			out.close();
		}
		// The cloud is opened the way the app opens it, from a plain Activity. `UserSteps.opened`
		// then returns the CloudMainActivity that it started.
		ActivityFunctionManager.showCloudMusic(Robolectric.setupActivity(Activity.class));
		return UserSteps.opened(CloudMainActivity.class);
	}

	private static File cloudFile(String phone, String path) {
		return new File(Environment.getExternalStorageDirectory(), "ECloud/" + phone + "/" + path);
	}

	@Test
	public void aFolderIsBrowsedPlayedAndSyncedToThePhone() throws IOException {
		CloudMainActivity cloud = openCloud("13900005001", "我的音乐/晴天的约定.mp3", "我的音乐/等一场雨.mp3");
		UserSteps.tap(cloud.getWindow().getDecorView(), "我的音乐");
		CloudFolderDetailActivity folder = UserSteps.opened(CloudFolderDetailActivity.class);
		UserSteps.tap(folder.getWindow().getDecorView(), "晴天的约定.mp3");
		// A NullPointerException while reading the status counts as not yet playing, so the poll
		// goes on until the limit.
		assertTrue(waitFor(() -> {
			try {
				return CRPlayer.getInstance().GetPlayStatus();
			} catch (NullPointerException notYet) {
				return false;
			}
		}, 30000, 0));

		// The sync-to-local button acts on the open folder. The test then checks one of its songs,
		// "等一场雨.mp3", at xjiting/cloud/ on external storage.
		folder.findViewById(R.id.cloud_synclocal_layout).performClick();
		File local = new File(Environment.getExternalStorageDirectory(), "xjiting/cloud/等一场雨.mp3");
		DefaultDAO dao = new DefaultDAO(folder);
		// A synced song must also be listed in the app's MusicInfo table under its full local
		// path.
		assertTrue(waitFor(() -> !dao.queryToModel(MusicInfo.class, true, "path=?",
				new String[] {local.getAbsolutePath()}, null).isEmpty(), 30000, 0));
		// 4096 bytes means the whole cloud file was copied.
		assertEquals(4096, local.length());
	}

	@Test
	public void aFolderIsRenamedThenDeleted() throws IOException {
		CloudMainActivity cloud = openCloud("13900005002", "旧歌/晴天的约定.mp3");
		assertTrue(waitFor(() -> UserSteps.texts(cloud).contains("旧歌"), 30000, 0));
		cloud.findViewById(R.id.cloud_set).performClick();
		CloudFolderManageActivity manage = UserSteps.opened(CloudFolderManageActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(manage).contains("旧歌"), 30000, 0));
		// The folder list holds only "旧歌", so the first edit button found belongs to it.
		manage.findViewById(R.id.cloud_foldermanage_item_edit).performClick();
		// The rename dialog's field is found by its current text, the folder's old name.
		EditText name = (EditText) UserSteps.find(UserSteps.dialog(), "旧歌");
		name.setText("老歌");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> UserSteps.texts(manage).contains("老歌"), 30000, 0));
		// The rename reaches the cloud folder on disk, and the song moves with it.
		assertTrue(cloudFile("13900005002", "老歌/晴天的约定.mp3").exists());

		manage.findViewById(R.id.cloud_foldermanage_item_delete).performClick();
		UserSteps.tap(UserSteps.dialog(), "确定");
		// After deletion the whole renamed folder is gone from the phone's cloud.
		assertTrue(waitFor(() -> !cloudFile("13900005002", "老歌").exists(), 30000, 0));
	}

	@Test
	public void searchedFilesAreDownloadedOrDeleted() throws IOException {
		CloudMainActivity cloud = openCloud("13900005003", "我的音乐/晴天的约定.mp3", "我的音乐/等一场雨.mp3", "旧歌/晴天的约定-现场.mp3");
		assertTrue(waitFor(() -> UserSteps.texts(cloud).contains("旧歌"), 30000, 0));
		cloud.findViewById(R.id.cloud_search).performClick();
		CloudSearchActivity search = UserSteps.opened(CloudSearchActivity.class);
		((EditText) search.findViewById(R.id.cloud_search_edittext)).setText("晴天");
		search.findViewById(R.id.cloud_search_btn).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(search).contains("晴天的约定-现场.mp3"), 30000, 0));
		assertTrue(!UserSteps.texts(search).contains("等一场雨.mp3"));

		// Tapping a result selects it, and the bottom bar's sync action then downloads it to
		// xjiting/cloud/.
		UserSteps.tap(search.getWindow().getDecorView(), "晴天的约定.mp3");
		search.findViewById(R.id.sync_bottom_layout).performClick();
		File local = new File(Environment.getExternalStorageDirectory(), "xjiting/cloud/晴天的约定.mp3");
		assertTrue(waitFor(local::exists, 30000, 0));

		UserSteps.tap(search.getWindow().getDecorView(), "晴天的约定-现场.mp3");
		search.findViewById(R.id.delete_bottom_layout).performClick();
		// Deleting the other result acts on the cloud only. The earlier local download must still
		// exist.
		assertTrue(waitFor(local::exists, 30000, 0));
	}
}
