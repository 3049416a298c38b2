/*
 * Lets the user tick songs from the local music library and upload them to the cloud drive. The
 * token and account arrive as intent extras and are rebuilt into an AccessTokenBean. When there is
 * no folderId extra, the top-level folders are fetched in the background so a target can be picked
 * at upload time. musics and checkList are parallel lists, and every change to the ticks is
 * followed by notifyDataSetChanged and updateCheckState to keep the button count and the
 * select-all box in step. upload sends the files on a worker thread and reports to handler, which
 * then clears every tick.
 */
package com.telmerex.imusic.controller.cloud;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传本地歌曲：勾选手机中的歌曲上传到云盘文件夹。从文件夹进入时（folderId）传到该文件夹，
 * 否则上传前选择文件夹。
 */
public class CloudPhoneFileActivity extends ProgressBaseActivity implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private CheckBox selectAllBox;
	private TextView uploadText;
	/**
	 * musics and checkList always have the same length; loadLocalMusics fills both together and
	 * nothing else adds or removes entries.
	 */
	private List<MusicInfo> musics = new ArrayList<MusicInfo>();
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private PhoneFileAdapter adapter;
	private AccessTokenBean tokenBean;
	private String account = "";
	/**
	 * The target folder; null until one is chosen when the screen was opened without one.
	 */
	private Long folderId;
	/**
	 * Stays empty when folderId was given, or when the folder fetch failed or found no folders.
	 */
	private List<Folder> folders = new ArrayList<Folder>();
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_phonefile);
		context = this;
		hideTitleBar();
		View headerLayout = findViewById(R.id.cloud_header_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headerLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
		}
		headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
		findViewById(R.id.cloud_bar_back_layout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
		((TextView) findViewById(R.id.cloud_bar_title)).setText("上传本地歌曲");
		findViewById(R.id.cloud_search).setVisibility(View.GONE);
		findViewById(R.id.cloud_set).setVisibility(View.GONE);
		findViewById(R.id.cloud_bar_back_layout).setOnClickListener(this);
		findViewById(R.id.cloud_upload_btn).setOnClickListener(this);
		uploadText = (TextView) findViewById(R.id.cloud_upload_btn_text);
		selectAllBox = (CheckBox) findViewById(R.id.cloud_selectall_checkbox);
		selectAllBox.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.cloud_phonefile_listview);
		adapter = new PhoneFileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkList.set(position, !checkList.get(position));
				adapter.notifyDataSetChanged();
				updateCheckState();
			}
		});
		// All three token fields come from extras; a missing extra leaves its field null.
		tokenBean = new AccessTokenBean();
		tokenBean.accessToken = getIntent().getStringExtra("accessToken");
		tokenBean.expiresIn = getIntent().getStringExtra("expiresIn");
		tokenBean.refreshToken = getIntent().getStringExtra("refreshToken");
		account = getIntent().getStringExtra("account");
		// hasExtra is checked first so that a missing extra leaves folderId null instead of the
		// default 0L.
		if (getIntent().hasExtra("folderId")) {
			folderId = getIntent().getLongExtra("folderId", 0L);
		}
		initHandler();
		loadLocalMusics();
		if (folderId == null) {
			loadFolders();
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	/**
	 * The songs of the local music list, by name.
	 */
	private void loadLocalMusics() {
		// Reads only rows whose isFilter is 1, sorted by the pinyin column in ascending order.
		List<MusicInfo> list = new DefaultDAO(context).queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "pinyin asc");
		musics.clear();
		checkList.clear();
		if (list != null) {
			for (MusicInfo info : list) {
				// Entries whose path is null or no longer names an existing file are dropped, so
				// each listed song has a file to upload.
				if (info.path != null && new File(info.path).isFile()) {
					musics.add(info);
					checkList.add(false);
				}
			}
		}
		findViewById(R.id.cloud_phonefile_noresult).setVisibility(musics.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		updateCheckState();
	}

	private void loadFolders() {
		new Thread() {
			public void run() {
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(Session.get(account, tokenBean));
				// Created before the try so that a failure still posts an empty list; failures
				// here show nothing to the user and only leave folders empty.
				List<Folder> result = new ArrayList<Folder>();
				try {
					ListFiles listFiles = ps.listFiles(null, 0, 0, 0, 1, "filename", false, 1, 500);
					if (listFiles != null && listFiles.fileList != null && listFiles.fileList.folderList != null) {
						result.addAll(listFiles.fileList.folderList);
					}
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					handler.obtainMessage(0, result).sendToTarget();
				}
			}
		}.start();
	}

	private void upload(final Long targetFolderId, final List<MusicInfo> checked) {
		// Checked before the progress view is shown, so a missing connection only raises a toast.
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		showPregress("正在上传", true);
		new Thread() {
			public void run() {
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(Session.get(account, tokenBean));
				int uploaded = 0;
				// Files are sent one at a time, and a failure is logged and skipped, so uploaded
				// counts only the successes: with 5 songs ticked and 1 failing, arg1 is 4 and arg2
				// is 5.
				for (MusicInfo info : checked) {
					try {
						ps.uploadFile(targetFolderId, new File(info.path));
						uploaded++;
					} catch (ECloudResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (handler != null) {
					handler.obtainMessage(1, uploaded, checked.size()).sendToTarget();
				}
			}
		}.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// what 0 is the folder list; no progress view was opened for it, so none is
				// closed.
				if (msg.what == 0) {
					folders.clear();
					folders.addAll((List<Folder>) msg.obj);
				} else if (msg.what == 1) {
					closePregress();
					// arg1 songs of arg2 were uploaded.
					if (msg.arg1 == msg.arg2) {
						AppUtils.showToast(context, "成功上传" + msg.arg1 + "首歌曲到云盘");
					} else {
						AppUtils.showToast(context, "上传失败" + (msg.arg2 - msg.arg1) + "首，请稍后重试");
					}
					// Every tick is cleared after any upload, including a partial one, so a retry
					// means ticking the songs again.
					for (int i = 0; i < checkList.size(); i++) {
						checkList.set(i, false);
					}
					adapter.notifyDataSetChanged();
					updateCheckState();
				}
			}
		};
	}

	/**
	 * Walks the parallel lists by index, so the result keeps the order of musics.
	 */
	private List<MusicInfo> getCheckedMusics() {
		List<MusicInfo> checked = new ArrayList<MusicInfo>();
		for (int i = 0; i < musics.size(); i++) {
			if (checkList.get(i)) {
				checked.add(musics.get(i));
			}
		}
		return checked;
	}

	private void updateCheckState() {
		int count = getCheckedMusics().size();
		uploadText.setText(count > 0 ? "上传(" + count + ")" : "上传");
		// The box is checked only when every song is ticked; with no songs, count is 0 and it
		// stays unchecked.
		selectAllBox.setChecked(count > 0 && count == musics.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cloud_bar_back_layout:
				finish();
				break;
			case R.id.cloud_selectall_checkbox:
				// The box has already toggled itself when this click arrives, so its new state is
				// copied to every tick.
				for (int i = 0; i < checkList.size(); i++) {
					checkList.set(i, selectAllBox.isChecked());
				}
				adapter.notifyDataSetChanged();
				updateCheckState();
				break;
			case R.id.cloud_upload_btn: {
				// Captured at the press, so an upload started from the dialog sends the ticks as
				// they were at that moment.
				final List<MusicInfo> checked = getCheckedMusics();
				if (checked.isEmpty()) {
					AppUtils.showToast(context, "请选择需要上传的歌曲");
				} else if (folderId != null || folders.isEmpty()) {
					// Without any folder the songs go to the top of the cloud.
					upload(folderId, checked);
				} else {
					// Each entry is built as the index, a semicolon and the folder name; the index
					// the dialog returns picks the folder.
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < folders.size(); i++) {
						names.add(i + ";" + folders.get(i).name);
					}
					DialogManager.showListDialog(context, "上传到文件夹", names, new DialogManager.IListItemClickListener() {
						@Override
						public boolean click(View view, int item_id, Object data, int index) {
							upload(folders.get(index).id, checked);
							return true;
						}
					});
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	/**
	 * The tick is set again on every bind, because a recycled row keeps the previous song's state.
	 */
	class PhoneFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musics.size();
		}

		@Override
		public Object getItem(int position) {
			return musics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cloud_listview_item, parent, false);
				convertView.findViewById(R.id.imgCloudPlay).setVisibility(View.GONE);
				// The row's tap toggles the box, so the box itself takes no touches.
				convertView.findViewById(R.id.cloud_listview_item_checkbox).setClickable(false);
				convertView.findViewById(R.id.cloud_listview_item_checkbox).setFocusable(false);
			}
			MusicInfo info = musics.get(position);
			((TextView) convertView.findViewById(R.id.cloud_listview_item_title)).setText(info.musicName);
			((TextView) convertView.findViewById(R.id.cloud_listview_item_time)).setText(info.artist);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cloud_listview_item_checkbox);
			// The row layout is shared with the folder list, which hides this box, so it is made
			// visible on each bind.
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(checkList.get(position));
			return convertView;
		}
	}
}
