/*
 * Lists the songs in one cloud folder and deletes the checked ones. onCreate reads the access
 * token, account and folder id from the intent, creates the handler, then calls loadFiles. Both
 * loadFiles and deleteFiles call the cloud SDK on a new thread and post a message back: what 0
 * carries the listing and what 1 carries the delete counts. The handler updates files, the
 * adapter's checks and the select-all box on the main thread, and a finished delete triggers a
 * fresh listing. onDestroy nulls handler so that later results are dropped.
 */
package com.telmerex.imusic.controller.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.cn21.sdk.ecloud.netapi.bean.File;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量管理：勾选云文件夹中的歌曲后删除
 */
public class CloudBatchManageActivity extends ProgressBaseActivity implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private TextView noResultText;
	private CheckBox selectAllBox;
	private CloudMusicAdapter adapter;
	/**
	 * The adapter holds this same list, so it is refilled in place.
	 */
	private List<File> files = new ArrayList<File>();
	private AccessTokenBean tokenBean;
	private String account = "";
	/**
	 * 0 when the intent has no "folderid" extra.
	 */
	private long folderId;
	/**
	 * Created on the main thread in initHandler, so posted messages are handled there; worker
	 * threads check it for null just before posting.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_batchmanage);
		context = this;
		hideTitleBar();
		View headerLayout = findViewById(R.id.cloud_header_layout);
		// From KitKat onward the header is padded by the status bar height, so its content sits
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headerLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
		}
		headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
		findViewById(R.id.cloud_bar_back_layout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
		((TextView) findViewById(R.id.cloud_bar_title)).setText("批量管理");
		findViewById(R.id.cloud_search).setVisibility(View.GONE);
		findViewById(R.id.cloud_set).setVisibility(View.GONE);
		findViewById(R.id.cloud_bar_back_layout).setOnClickListener(this);
		findViewById(R.id.delete_bottom_layout).setOnClickListener(this);
		noResultText = (TextView) findViewById(R.id.cloud_batchmanage_noresult);
		selectAllBox = (CheckBox) findViewById(R.id.cloud_selectall_checkbox);
		selectAllBox.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.cloud_batchmanage_listview);
		adapter = new CloudMusicAdapter(this, files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the ViewHolder that the adapter stored as the row's tag; the row's checkbox
				// is toggled and its new state is copied into the adapter's check list.
				CloudMusicAdapter.ViewHolder holder = (CloudMusicAdapter.ViewHolder) view.getTag();
				holder.checkbox.toggle();
				adapter.setCheckList(position, holder.checkbox.isChecked());
				// Select-all shows as checked only when every row is checked, for example 4 of 4;
				// unchecking any one row clears it.
				selectAllBox.setChecked(adapter.getCheckCount() == files.size());
			}
		});
		tokenBean = new AccessTokenBean();
		tokenBean.accessToken = getIntent().getStringExtra("accessToken");
		account = getIntent().getStringExtra("account");
		folderId = getIntent().getLongExtra("folderid", 0L);
		// initHandler must run before loadFiles, because the loading thread posts its result only
		// when handler is non-null.
		initHandler();
		loadFiles();
	}

	/**
	 * Nothing to set up here, since onCreate hides the title bar and uses its own header.
	 */
	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	private void loadFiles() {
		// Without a network, nothing is requested and the current list stays as it is.
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		showPregress("正在加载", true);
		new Thread() {
			public void run() {
				// Each thread builds its own service from the account and token that came with the
				// intent.
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(Session.get(account, tokenBean));
				List<File> result = new ArrayList<File>();
				try {
					ListFiles listFiles = ps.listFiles(folderId, 0, 0, 0, 1, "filename", false, 1, 500);
					if (listFiles != null && listFiles.fileList != null && listFiles.fileList.fileList != null) {
						result.addAll(listFiles.fileList.fileList);
					}
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// handler is null after onDestroy, and the result is then discarded.
				if (handler != null) {
					handler.obtainMessage(0, result).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Deletes one after another on a background thread, then lists the folder again.
	 */
	private void deleteFiles(final List<File> checked) {
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		showPregress("正在删除", true);
		new Thread() {
			public void run() {
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(Session.get(account, tokenBean));
				int deleted = 0;
				for (File file : checked) {
					// Each file is tried separately, so one failure does not stop the rest; only
					// successes are counted.
					try {
						ps.deleteFile(file.id, true);
						deleted++;
					} catch (ECloudResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (handler != null) {
					handler.obtainMessage(1, deleted, checked.size()).sendToTarget();
				}
			}
		}.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Every message ends the progress display that loadFiles or deleteFiles started.
				closePregress();
				switch (msg.what) {
					case 0:
						files.clear();
						files.addAll((List<File>) msg.obj);
						// Checks are reset because positions now refer to the new listing.
						adapter.resetCheckList();
						adapter.notifyDataSetChanged();
						selectAllBox.setChecked(false);
						noResultText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
						break;
					case 1:
						// arg1 files of arg2 were deleted.
						AppUtils.showToast(context, msg.arg1 == msg.arg2 ? "删除成功" : "删除失败" + (msg.arg2 - msg.arg1) + "首");
						// Reloading after a delete refreshes the rows and, through case 0, clears
						// the checks and the select-all box.
						loadFiles();
						break;
					default:
						break;
				}
			}
		};
	}

	private List<File> getCheckedFiles() {
		List<File> checked = new ArrayList<File>();
		List<Boolean> checkList = adapter.getCheckList();
		// Stops at the shorter of files and the check list, so a length mismatch never reads past
		// either one.
		for (int i = 0; i < files.size() && i < checkList.size(); i++) {
			if (checkList.get(i)) {
				checked.add(files.get(i));
			}
		}
		return checked;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cloud_bar_back_layout:
				finish();
				break;
			case R.id.cloud_selectall_checkbox:
				// The box has already toggled itself when this runs, so its new state decides
				// whether every row is checked or every row is cleared.
				if (selectAllBox.isChecked()) {
					adapter.checkAll();
				} else {
					adapter.cancelCheckAll();
				}
				break;
			case R.id.delete_bottom_layout: {
				// The selection is taken before the dialog opens, and the confirm action deletes
				// this same list.
				final List<File> checked = getCheckedFiles();
				if (checked.isEmpty()) {
					AppUtils.showToast(context, "请选择需要删除的歌曲");
					break;
				}
				// The confirm text states the count, for example 3 songs; the cancel button has no
				// listener.
				DialogManager.showAlertDialog(context, "提示", "确定从云盘删除选中的" + checked.size() + "首歌曲?", "删除",
						new DialogManager.IClickListener() {
							@Override
							public boolean click(Dialog dialog, View view) {
								deleteFiles(checked);
								return true;
							}
						}, "取消", null);
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With handler nulled, running threads skip their post instead of updating the views of a
		// destroyed activity.
		handler = null;
	}
}
