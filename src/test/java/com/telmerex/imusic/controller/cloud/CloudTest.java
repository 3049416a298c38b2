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
import com.telmerex.test.ServerTestBase;
import com.telmerex.test.Ui;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Cloud music (jobs 50-52): the user's e-cloud is the stand-in's folder for the signed-in phone. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends ServerTestBase {

	/** Signs in as the phone, puts songs into its cloud folder and opens the cloud's main page. */
	private CloudMainActivity openCloud(String phone, String... songs) throws IOException {
		Accounts.signIn(server, phone);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		for (String song : songs) {
			File file = new File(Environment.getExternalStorageDirectory(), "ECloud/" + phone + "/" + song);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(new byte[4096]);
			out.close();
		}
		ActivityFunctionManager.showCloudMusic(Robolectric.setupActivity(Activity.class));
		return Ui.opened(CloudMainActivity.class);
	}

	private static File cloudFile(String phone, String path) {
		return new File(Environment.getExternalStorageDirectory(), "ECloud/" + phone + "/" + path);
	}

	@Test
	public void aFolderIsBrowsedPlayedAndSyncedToThePhone() throws IOException {
		CloudMainActivity cloud = openCloud("13900005001", "我的音乐/晴天的约定.mp3", "我的音乐/等一场雨.mp3");
		Ui.tap(cloud.getWindow().getDecorView(), "我的音乐");
		CloudFolderDetailActivity folder = Ui.opened(CloudFolderDetailActivity.class);
		Ui.tap(folder.getWindow().getDecorView(), "晴天的约定.mp3");
		assertTrue(idleUntil(() -> {
			try {
				return CRPlayer.getInstance().GetPlayStatus();
			} catch (NullPointerException notYet) {
				return false;
			}
		}, 30000));

		folder.findViewById(R.id.cloud_synclocal_layout).performClick();
		File local = new File(Environment.getExternalStorageDirectory(), "xjiting/cloud/等一场雨.mp3");
		DefaultDAO dao = new DefaultDAO(folder);
		assertTrue(idleUntil(() -> !dao.queryToModel(MusicInfo.class, true, "path=?",
				new String[] {local.getAbsolutePath()}, null).isEmpty(), 30000));
		assertEquals(4096, local.length());
	}

	@Test
	public void aFolderIsRenamedThenDeleted() throws IOException {
		CloudMainActivity cloud = openCloud("13900005002", "旧歌/晴天的约定.mp3");
		assertTrue(idleUntil(() -> UserSteps.texts(cloud).contains("旧歌"), 30000));
		cloud.findViewById(R.id.cloud_set).performClick();
		CloudFolderManageActivity manage = Ui.opened(CloudFolderManageActivity.class);
		assertTrue(idleUntil(() -> UserSteps.texts(manage).contains("旧歌"), 30000));
		manage.findViewById(R.id.cloud_foldermanage_item_edit).performClick();
		EditText name = (EditText) UserSteps.find(Ui.dialog(), "旧歌");
		name.setText("老歌");
		Ui.tap(Ui.dialog(), "确定");
		assertTrue(idleUntil(() -> UserSteps.texts(manage).contains("老歌"), 30000));
		assertTrue(cloudFile("13900005002", "老歌/晴天的约定.mp3").exists());

		manage.findViewById(R.id.cloud_foldermanage_item_delete).performClick();
		Ui.tap(Ui.dialog(), "确定");
		assertTrue(idleUntil(() -> !cloudFile("13900005002", "老歌").exists(), 30000));
	}

	@Test
	public void searchedFilesAreDownloadedOrDeleted() throws IOException {
		CloudMainActivity cloud = openCloud("13900005003", "我的音乐/晴天的约定.mp3", "我的音乐/等一场雨.mp3", "旧歌/晴天的约定-现场.mp3");
		assertTrue(idleUntil(() -> UserSteps.texts(cloud).contains("旧歌"), 30000));
		cloud.findViewById(R.id.cloud_search).performClick();
		CloudSearchActivity search = Ui.opened(CloudSearchActivity.class);
		((EditText) search.findViewById(R.id.cloud_search_edittext)).setText("晴天");
		search.findViewById(R.id.cloud_search_btn).performClick();
		assertTrue(idleUntil(() -> UserSteps.texts(search).contains("晴天的约定-现场.mp3"), 30000));
		assertTrue(!UserSteps.texts(search).contains("等一场雨.mp3"));

		Ui.tap(search.getWindow().getDecorView(), "晴天的约定.mp3");
		search.findViewById(R.id.sync_bottom_layout).performClick();
		File local = new File(Environment.getExternalStorageDirectory(), "xjiting/cloud/晴天的约定.mp3");
		assertTrue(idleUntil(local::exists, 30000));

		Ui.tap(search.getWindow().getDecorView(), "晴天的约定-现场.mp3");
		search.findViewById(R.id.delete_bottom_layout).performClick();
		assertTrue(idleUntil(local::exists, 30000));
	}
}
