/*
 * Shows the top-level folders of the user's cloud drive and opens the folder, search, manage and
 * upload screens from it. onCreate takes the account from the stored user info and calls getToken.
 * The server's reply becomes tokenBean, and only then does loadFolders run on a plain thread. That
 * thread posts the folder list to handler, which refills folders and refreshes FolderAdapter on
 * the UI thread. Every action except back waits until tokenBean is set, and each screen it opens
 * gets the token and account through putToken.
 */
package com.telmerex.imusic.controller.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCloudGetTaken;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 云音乐首页：用手机号取得天翼云的访问令牌，列出云盘中的文件夹；可进入文件夹、搜索、管理文件夹
 * 和上传本地歌曲
 */
public class CloudMainActivity extends ProgressBaseActivity implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private TextView noResultText;
	/**
	 * Written only by handler on the UI thread; the adapter and the row click read it from there.
	 */
	private List<Folder> folders = new ArrayList<Folder>();
	private FolderAdapter adapter;
	/**
	 * Null until getToken gets a non-empty token, and it stays null after any failure, so the
	 * screen's actions stay locked.
	 */
	private AccessTokenBean tokenBean;
	/**
	 * Stays empty when there is no user info or no mobile; it is sent as-is in the token request
	 * and used to build the cloud Session.
	 */
	private String account = "";
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_main);
		context = this;
		hideTitleBar();
		View headerLayout = findViewById(R.id.cloud_header_layout);
		// From KitKat on, the header is padded by the status bar height so that its content starts
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headerLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
		}
		headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
		findViewById(R.id.cloud_bar_back_layout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
		((TextView) findViewById(R.id.cloud_bar_title)).setText("云音乐");
		findViewById(R.id.cloud_bar_back_layout).setOnClickListener(this);
		findViewById(R.id.cloud_search).setOnClickListener(this);
		findViewById(R.id.cloud_set).setOnClickListener(this);
		findViewById(R.id.cloud_upload_layout).setOnClickListener(this);
		noResultText = (TextView) findViewById(R.id.cloud_main_noresult);
		listView = (ListView) findViewById(R.id.cloud_main_listview);
		adapter = new FolderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows do nothing until a token exists; the size check keeps the index inside
				// folders.
				if (tokenBean != null && position < folders.size()) {
					Intent intent = new Intent(context, CloudFolderDetailActivity.class);
					intent.putExtra("title", folders.get(position).name);
					intent.putExtra("folderid", folders.get(position).id);
					putToken(intent);
					startActivity(intent);
				}
			}
		});
		// The handler is created before getToken so it already exists when the token reply starts
		// a folder load.
		initHandler();
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo != null && userInfo.mobile != null) {
			account = userInfo.mobile;
		}
		getToken();
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Folders renamed or deleted in the manager show on return.
		if (tokenBean != null) {
			loadFolders();
		}
	}

	/**
	 * The cloud is the e-cloud account of the user's mobile; the server hands out its token.
	 */
	private void getToken() {
		showPregress("正在连接云盘...", true);
		CmdCloudGetTaken cmd = new CmdCloudGetTaken();
		cmd.request.account = account;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object result) {
				if (result instanceof CmdCloudGetTaken) {
					CmdCloudGetTaken taken = (CmdCloudGetTaken) result;
					// An empty token counts as a failure: the failure text goes to the progress
					// view, tokenBean stays null and no load starts.
					if (TextUtils.isEmpty(taken.response.AccessTaken)) {
						showPregress("云盘连接失败", false);
						return;
					}
					// All three server fields are kept because the SDK Session is built from the
					// whole bean, but putToken passes on only the access token.
					tokenBean = new AccessTokenBean();
					tokenBean.accessToken = taken.response.AccessTaken;
					tokenBean.expiresIn = taken.response.ExpiresIn;
					tokenBean.refreshToken = taken.response.RefreshTaken;
					loadFolders();
				}
			}

			@Override
			protected void networkError(Object result, String code, String errorDesc) {
				showPregress(TextUtils.isEmpty(errorDesc) ? "云盘连接失败" : errorDesc, false);
			}
		});
	}

	private void loadFolders() {
		// When there is no connection no thread starts, so the progress view left open by getToken
		// is closed here rather than by handler.
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			closePregress();
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		new Thread() {
			public void run() {
				// A new service and session are built from account and tokenBean on every load,
				// including each onResume.
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(Session.get(account, tokenBean));
				try {
					// The top folder's listing; its folders are the cloud's music folders.
					ListFiles listFiles = ps.listFiles(null, 0, 0, 0, 1, "filename", false, 1, 500);
					List<Folder> result = new ArrayList<Folder>();
					// A null at any level of the reply gives an empty list, which handler shows as
					// the no-result text rather than as an error.
					if (listFiles != null && listFiles.fileList != null && listFiles.fileList.folderList != null) {
						result.addAll(listFiles.fileList.folderList);
					}
					if (handler != null) {
						// what 0 carries the folder list; both SDK failures send -1 with no
						// payload.
						handler.obtainMessage(0, result).sendToTarget();
					}
				} catch (ECloudResponseException e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(-1);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Closed on both outcomes, because both getToken and the load leave the progress
				// view open.
				closePregress();
				if (msg.what == 0) {
					// The list is replaced rather than appended to, so repeated loads never
					// duplicate rows.
					folders.clear();
					folders.addAll((List<Folder>) msg.obj);
					noResultText.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					AppUtils.showToast(context, "云盘文件夹加载失败");
				}
			}
		};
	}

	/**
	 * Only the access token and the account travel as extras; the upload entry instead hands over
	 * the whole tokenBean through showCloudLocal.
	 */
	private void putToken(Intent intent) {
		intent.putExtra("accessToken", tokenBean.accessToken);
		intent.putExtra("account", account);
	}

	@Override
	public void onClick(View v) {
		// Back works even before a token arrives; every other button is checked against tokenBean
		// below.
		if (v.getId() == R.id.cloud_bar_back_layout) {
			finish();
			return;
		}
		if (tokenBean == null) {
			AppUtils.showToast(context, "正在连接云盘，请稍候");
			return;
		}
		switch (v.getId()) {
			case R.id.cloud_search: {
				Intent intent = new Intent(context, CloudSearchActivity.class);
				putToken(intent);
				startActivity(intent);
			}
				break;
			case R.id.cloud_set: {
				Intent intent = new Intent(context, CloudFolderManageActivity.class);
				putToken(intent);
				startActivity(intent);
			}
				break;
			case R.id.cloud_upload_layout:
				ActivityFunctionManager.showCloudLocal(context, account, tokenBean);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Background loads check handler for null, so their late results are dropped.
		handler = null;
	}

	/**
	 * The row icons and the hidden checkbox and play views are set only when a row is inflated,
	 * because recycled rows keep them; getItemId is simply the position.
	 */
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cloud_listview_item, parent, false);
				convertView.findViewById(R.id.cloud_listview_item_checkbox).setVisibility(View.GONE);
				convertView.findViewById(R.id.imgCloudPlay).setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.cloud_listview_item_img)).setImageResource(R.drawable.more_cloud_disk);
			}
			((TextView) convertView.findViewById(R.id.cloud_listview_item_title)).setText(folders.get(position).name);
			((TextView) convertView.findViewById(R.id.cloud_listview_item_time)).setText("文件夹");
			return convertView;
		}
	}
}
