/*
 * Shows the cloud account's folders in a list and lets the user rename or delete each one. The
 * access token and account come from the launching intent's extras. loadFolders fetches the
 * folders on a worker thread and posts them with what 0 to the main-thread handler, which refills
 * folderList; the adapter shares that list by reference. Rename and delete each run on their own
 * worker thread and call loadFolders again when they succeed, while a rename with a null result
 * posts what -1 instead. Worker threads post only while handler is non-null, and onDestroy nulls
 * it, so results that arrive after teardown are dropped.
 */
package com.telmerex.imusic.controller.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * 文件夹管理
 */
public class CloudFolderManageActivity extends ProgressBaseActivity implements View.OnClickListener{
	private Context context;
	private RelativeLayout headerLayout;
	private LinearLayout backLayout;
	private TextView titleView;
	private LinearLayout searchLayout;
	private LinearLayout setLayout;
	private ListView listView;
	
	/**
	 * Shared by reference with FolderManageAdapter. The handler clears and refills it in place, so
	 * the adapter shows the new folders after notifyDataSetChanged without being given a new list.
	 */
	private List<Object> folderList = new ArrayList<Object>();
	private FolderManageAdapter adapter;
	/**
	 * Created in initHandler and set to null in onDestroy. Worker threads check it before posting,
	 * so their results are discarded once it is null.
	 */
	private Handler handler;
	/**
	 * Built from the intent's accessToken extra. It stays null when there is no intent, and
	 * loadFolders then logs and returns without a request.
	 */
	private AccessTokenBean tokenBean = null;
	private ListFiles listFiles;
	/**
	 * Account name from the intent extras, paired with tokenBean to obtain each Session.
	 */
	private String account = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_foldermanage);
		context = this;
		try {
			hideTitleBar();
			initViews();
			// Must run before initScreenSize starts the first load, because the worker thread
			// posts the folder list only if handler is already set.
			initHandler();
			initScreenSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}
	
	private void initViews(){
		try {
			headerLayout = (RelativeLayout) findViewById(R.id.cloud_header_layout);
			backLayout = (LinearLayout) findViewById(R.id.cloud_bar_back_layout);
			
			// From KitKat on, the header gets top padding equal to the status bar height.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				headerLayout.setPadding(0, AppUtils.getStatusBarHeight(CloudFolderManageActivity.this), 0, 0);
			}
			
			titleView = (TextView) findViewById(R.id.cloud_bar_title);
			searchLayout = (LinearLayout) findViewById(R.id.cloud_search);
			setLayout = (LinearLayout) findViewById(R.id.cloud_set);
			listView = (ListView) findViewById(R.id.cloud_foldermanage_listview);
			
			headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
			backLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
			titleView.setText("文件夹管理");
			// Search and settings entries are hidden, and only the back layout is wired to
			// onClick.
			searchLayout.setVisibility(View.GONE);
			setLayout.setVisibility(View.GONE);
			
			backLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the token and account from the intent extras, starts the first folder load, then
	 * attaches the adapter. The handler also runs on the main thread, so the adapter is attached
	 * before the load's message can be handled.
	 */
	private void initScreenSize(){
		if(getIntent() != null){
			tokenBean = new AccessTokenBean();
			tokenBean.accessToken = getIntent().getExtras().getString("accessToken");
			account = getIntent().getExtras().getString("account");
		}
		loadFolders(tokenBean);
		adapter = new FolderManageAdapter(context, folderList);
		listView.setAdapter(adapter);
	}
	
	/**查询文件夹列表*/
	private void loadFolders(final AccessTokenBean tokenBean){
		// Returns without a request when no token was built or the device reports no connectivity.
		// It is also called from the rename and delete worker threads after they succeed.
		if (tokenBean == null) {
			Log.e("<<<<<<<<", "tokenBean is null");
			return;
		}
		
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		
		new Thread(){
			@Override
			public void run() {
				Session session = Session.get(account, tokenBean);
				PlatformService platformService = ECloudServiceFactory.get().createPlatformService(session);

				ArrayList<Folder> folders = new ArrayList<Folder>();
				try {
					listFiles = platformService.listFiles(null, 0, 0, 0, 1, "filename", false, 1, 500);
					// Folders are copied only when the response, its fileList, a positive count
					// and a non-empty folderList are all present. In every other case folders
					// stays empty, and posting it clears the displayed list.
					if (listFiles != null && listFiles.fileList != null) {
						if (listFiles.fileList.count > 0) {
							if (listFiles.fileList.folderList != null && listFiles.fileList.folderList.size() > 0) {
								folders.addAll(listFiles.fileList.folderList);
							}
						}
					}
					
					if (handler != null) {
						// Posted even when the list is empty, so a folder that no longer exists
						// disappears from the screen.
						handler.obtainMessage(0, folders).sendToTarget();
					}
				} catch (CancellationException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
    }
}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_bar_back_layout:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	private void initHandler(){
		if (handler == null) {
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						// Runs for every message, whether a list arrived or a rename failed.
						closePregress();
						switch (msg.what) {
						case -1: // 文件夹命名失败
							AppUtils.showToast(context, "文件夹重命名失败");
							break;
						case 0:
							// The worker posts an ArrayList of Folder, which is stored here as
							// Object items that the adapter casts back to Folder.
							ArrayList<Object> result = (ArrayList<Object>) msg.obj;
							if (folderList != null && folderList.size() > 0) {
								folderList.clear();
							}
							if (folderList != null)  folderList.addAll(result);
							// Attaches a new adapter if there is none, so the refill is always
							// followed by a notify on an attached adapter.
							if(adapter == null){
								adapter = new FolderManageAdapter(context, folderList);
								listView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared list also empties what the adapter sees, and nulling handler makes
		// later worker results be discarded.
		if (folderList != null) {
			folderList.clear();
			folderList = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (handler != null) {
			handler = null;
		}
		if (tokenBean != null) {
			tokenBean = null;
		}
	}
	
	
	/**
	 * Adapter over the activity's folderList. Each row shows the folder name and has edit and
	 * delete buttons that open the rename and delete dialogs for that row's folder.
	 */
	private class FolderManageAdapter extends BaseAdapter{
		private Context context;
		private List<Object> folders;
		
		public FolderManageAdapter(Context context, List<Object> folders) {
			this.context = context;
			this.folders = folders;
		}
		
		@Override
		public int getCount() {
			return folders != null ? folders.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return folders != null ? folders.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the row views only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.cloud_foldermanage_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.cloud_foldermanage_item_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.cloud_foldermanage_item_time);
				holder.editButton = (LinearLayout) convertView.findViewById(R.id.cloud_foldermanage_item_edit);
				holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.cloud_foldermanage_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The cast holds because folderList only receives Folder objects from loadFolders.
			final Folder folder = (Folder)getItem(position);
			if (folder != null) {
				holder.titleView.setText(folder.name);
			}
			
			// Both listeners are replaced on every bind, so a recycled row acts on the folder it
			// currently shows and not on an earlier one.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (folder != null) {
						showRenameDialog(folder);
					}
				}
			});
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (folder != null) {
						showDeleteDialog(folder);
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView titleView;
			TextView timeView;
			LinearLayout editButton;
			LinearLayout deleteButton;
		}
	}
	
	/**
	 * Builds a single-line EditText with dp margins inside a vertical layout, prefills it with the
	 * current name and shows it in a confirm or cancel dialog.
	 */
	private void showRenameDialog(final Folder folder){
		try {
			LinearLayout view = new LinearLayout(this);
			view.setOrientation(LinearLayout.VERTICAL);
			final EditText editText = new EditText(this);
			view.addView(editText);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).leftMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).rightMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).topMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(this).dp2px(25);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).weight = LinearLayout.LayoutParams.FILL_PARENT;
			((LinearLayout.LayoutParams) editText.getLayoutParams()).height = PhoneUtil.getInstance(context).dp2px(35);
			
			editText.setSingleLine();
			editText.setEllipsize(TextUtils.TruncateAt.END);
			// Input is capped at 12 characters, and the filter also applies to the prefilled name,
			// so a longer current name appears cut to 12.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			if(!TextUtils.isEmpty(folder.name)) {
				editText.setText(folder.name);
				// Puts the cursor after the prefilled name.
				editText.setSelection(editText.getText().length());
			}
			
			DialogManager.showDialog(this, "重命名", null, view, "确定",
					new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View v) {
							try {
								// An empty name shows a toast and returns false without renaming.
								// Any other text is sent to renameFolder with this folder's id,
								// and the click returns true.
								if(editText == null || TextUtils.isEmpty(editText.getText().toString())) {
									AppUtils.showToast(context, "文件夹名不能为空");
									return false;
								} 
								String name = editText.getText().toString();
								renameFolder(tokenBean, folder.id, name);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}

					}, "取消", new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View view) {
							// Cancel hides the soft keyboard tied to the edit field before
							// returning true.
							AppUtils.hideInputKeyboard(CloudFolderManageActivity.this, editText);
							return true;
						}
					}, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**文件夹命名*/
	private void renameFolder(final AccessTokenBean tokenBean, final long folderId,final String folderName){
		// Skips the request when there is no token or its string is empty, and no message is
		// posted in that case.
		if (tokenBean == null || TextUtils.isEmpty(tokenBean.accessToken)) {
			return;
		}
		
		new Thread(){
			@Override
			public void run() {
				Session session = Session.get(account, tokenBean);
				PlatformService platformService = ECloudServiceFactory.get().createPlatformService(session);

				try {
					// A non-null result counts as success and calls loadFolders, which starts
					// another thread for the refresh. A null result posts what -1, so the handler
					// shows the rename-failed toast.
					if (platformService.renameFolder(folderId, folderName) != null) {
						loadFolders(tokenBean); // 重命名成功后，重新刷新列表
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(-1);
						}
					}
				} catch (CancellationException e) {
					// Exceptions are only printed and no message is posted, so neither the toast
					// nor a refresh follows.
					e.printStackTrace();
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
}.start();
	}
	
	/**
	 * Shows a centered single-line confirmation naming the folder. Confirming calls deleteFolder
	 * with the folder's id, and cancel hides the keyboard.
	 */
	private void showDeleteDialog(final Folder folder){
		if (folder != null) {
			LinearLayout view = new LinearLayout(this);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setGravity(Gravity.CENTER);
			final TextView textView = new TextView(this);
			view.addView(textView);
			
			((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).rightMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = PhoneUtil.getInstance(this).dp2px(10);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(this).dp2px(25);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = LinearLayout.LayoutParams.FILL_PARENT;
			((LinearLayout.LayoutParams) textView.getLayoutParams()).height = PhoneUtil.getInstance(context).dp2px(35);
			
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);
			textView.setText("是否删除文件夹: " + folder.name);
			
			DialogManager.showDialog(this, "提示", null, view, "确定",
					new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View v) {
							try {
								// 删除文件夹
								deleteFolder(folder.id);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					}, "取消", new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View view) {
							AppUtils.hideInputKeyboard(CloudFolderManageActivity.this, textView);
							return true;
						}
					}, null, true);
		}
	}
	
	/**删除文件夹*/
	private void deleteFolder(final long folderId){
		// Uses the tokenBean field rather than a parameter. If deleteFolder returns without
		// throwing, loadFolders refreshes the list, and that refresh returns early when tokenBean
		// is null.
		new Thread(){
			@Override
			public void run() {
				Session session = Session.get(account, tokenBean);
				PlatformService platformService = ECloudServiceFactory.get().createPlatformService(session);

				try {
					platformService.deleteFolder(folderId, true);
					loadFolders(tokenBean); // 删除成功后，重新刷新列表
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
}.start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// The back key finishes the activity on its down action and consumes the event. All other
		// events, including the back key's up action, go to the default dispatch.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
}
