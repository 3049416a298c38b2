/*
 * Searches the user's cloud drive for files matching a keyword, lists them with checkboxes, and
 * downloads the checked ones into a local folder, where each becomes a local music library entry.
 * Extras from the launching intent supply the access token and account, which every SDK call turns
 * into a Session. Search and delete calls run on plain background threads, and downloads run on a
 * three-thread pool. All of them report back through one main-thread Handler using integer message
 * codes, and that Handler updates the list, the progress dialog and the result dialogs. Download
 * progress is shared state: the downloadedCount and totalCount counters, plus the downloadServices
 * list that the Back key uses to abort transfers.
 */
package com.telmerex.imusic.controller.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.DownloadService;
import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.cn21.sdk.ecloud.netapi.bean.File;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for cloud search and sync, built on ProgressBaseActivity. It uses that base class's
 * showPregress and closePregress calls for the spinner shown during delete.
 */
public class CloudSearchActivity extends ProgressBaseActivity implements View.OnClickListener {

	private RelativeLayout headerLayout;
	private LinearLayout searchParentLayout;
	private LinearLayout backLayout;
	private LinearLayout playBottomLayout;
	private LinearLayout moveBottomLayout;
	private LinearLayout syncBottomLayout;
	private LinearLayout deleteBottomLayout;
	private EditText searchEditText;
	private View clearSearchKeyView;
	private Button searchButton;
	private ListView resultListView; 
	
	/**
	 * Receives worker results on the UI thread by msg.what: 0 carries a result list, -1 means no
	 * match, 1 follows a delete, 3 marks one finished download, 4 marks a failed download.
	 * onDestroy sets it to null, so later posts from workers are skipped by their null checks.
	 */
	private Handler handler;
	private CloudMusicAdapter musicAdapter;
	private Context context;
	
	
	private ListFiles searchResult;
	/**
	 * The same instance is handed to CloudMusicAdapter, so it is cleared and refilled in place and
	 * never replaced. Its indices line up with the adapter's check list, which getCheckedFiles
	 * relies on.
	 */
	private List<File> searchFileList;
	private Dialog progressDialog;
	
	//分享账号和网盘文件存储变量
	private List<File> fileList;
	/**
	 * Filled from the intent extras in initScreenSize. Together with account, it is passed to
	 * Session.get for every search, delete and download.
	 */
	private AccessTokenBean tokenBean = null;
	private String account = "";
	
	private View playBottomLine1;
	private View playBottomLine2;
	private View playBottomLine3;
	
	private ImageView progressImage;
	private TextView progressText3;
	
	/**
	 * Set by creatSdDownloadpath to the external storage path plus "/xjiting/cloud/". Every
	 * download target and every already-exists check resolves file names against it.
	 */
	private String downloadPath = "";
	/**
	 * Copy-on-write, because pool threads add services while the Back-key listener iterates over
	 * them on the main thread.
	 */
	private List<DownloadService> downloadServices;
	/**
	 * Fixed at three threads, so at most three files download at once and the rest wait in the
	 * queue.
	 */
	private ExecutorService downloadExecutor;
	/**
	 * The progress text shows downloadedCount*100/totalCount. For example, 2 finished out of 5
	 * shows 40. Files skipped because they already exist are taken off totalCount.
	 */
	private int downloadedCount = 0;
	private int totalCount = 0;
	private int extraCount = 0;
	
	/**
	 * Loaded on first use and reused for later sync dialogs.
	 */
	private Animation loadingAnimation;
	
	/**
	 * Creates the collections and the pool when the object is built, before onCreate, so view
	 * callbacks never see them unset.
	 */
	public CloudSearchActivity(){
		searchFileList = new ArrayList<File>();
		fileList = new ArrayList<File>();
		downloadServices = new CopyOnWriteArrayList<DownloadService>();
		downloadExecutor = Executors.newFixedThreadPool(3);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_search);
		context = this;
		// initViews has to run before initScreenSize, which attaches a listener to resultListView.
		// An exception in any step is only logged, and the steps after it are skipped.
		try {
			hideTitleBar();
			initViews();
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
		headerLayout = (RelativeLayout) findViewById(R.id.cloud_header_layout);
		backLayout = (LinearLayout)findViewById(R.id.cloud_bar_back_layout);
		playBottomLayout = (LinearLayout)findViewById(R.id.play_bottom_layout);
		syncBottomLayout = (LinearLayout)findViewById(R.id.sync_bottom_layout);
		moveBottomLayout = (LinearLayout)findViewById(R.id.move_bottom_layout);
		searchParentLayout = (LinearLayout) findViewById(R.id.cloud_search_parent);
		//4.4及以上版本
		if (Build.VERSION.SDK_INT >= 19) {
			searchParentLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
		}
		deleteBottomLayout = (LinearLayout)findViewById(R.id.delete_bottom_layout);
		
		// Of the bottom actions, only the sync bar stays visible and gets a click listener.
		playBottomLayout.setVisibility(View.GONE);
		moveBottomLayout.setVisibility(View.GONE);
		deleteBottomLayout.setVisibility(View.GONE);
		
		playBottomLine1 = findViewById(R.id.play_bottom_line_1);
		playBottomLine2 = findViewById(R.id.play_bottom_line_2);
		playBottomLine3 = findViewById(R.id.play_bottom_line_3);
		
		playBottomLine1.setVisibility(View.GONE);
		playBottomLine2.setVisibility(View.GONE);
		playBottomLine3.setVisibility(View.GONE);
		
		searchEditText = (EditText) findViewById(R.id.cloud_search_edittext);
		clearSearchKeyView = findViewById(R.id.cloud_clean_search_key);
		searchButton = (Button) findViewById(R.id.cloud_search_btn);
		resultListView = (ListView)findViewById(R.id.cloud_search_result_listview);
		headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
		backLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
		
		//控件监听
		searchButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		clearSearchKeyView.setOnClickListener(this);
		syncBottomLayout.setOnClickListener(this);
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			// Clearing the text hides the clear button and empties the shown results, so old
			// matches don't stay on screen. Any other text shows the clear button.
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if(key != null && key.length() == 0){
					clearSearchKeyView.setVisibility(View.INVISIBLE);
					if(searchFileList != null && searchFileList.size() > 0){
						searchFileList.clear();
						if(musicAdapter != null){
							musicAdapter.notifyDataSetChanged();
						}
					}
				}else{
					clearSearchKeyView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // The keyboard's search action goes through onClick(searchButton), so it gets the
		        // same empty-key check. Returning true consumes the action.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		            String searchKey = searchEditText.getText().toString();
					onClick(searchButton);
		            return true;  
		        }  
		        return false;  
		    }  
		});  
		
	}
	
	/**
	 * Reads the "accessToken" and "account" extras, creates the download folder, and attaches the
	 * row click listener.
	 */
	private void initScreenSize(){
		
		if(getIntent() != null){
			tokenBean = new AccessTokenBean();
			tokenBean.accessToken = getIntent().getExtras().getString("accessToken");
			account = getIntent().getExtras().getString("account");
		}
		creatSdDownloadpath();
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag must hold a CloudMusicAdapter.ViewHolder. The toggled checkbox
				// state is stored in the adapter at the same position, and getCheckedFiles later
				// reads it from there.
				CloudMusicAdapter.ViewHolder holder = (CloudMusicAdapter.ViewHolder)view.getTag();
				holder.checkbox.toggle();
				musicAdapter.setCheckList(position, holder.checkbox.isChecked());
				musicAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 删除该目录下指定的文件
	 * @param files
	 */
	private void deleteFiles(final List<File> files){
		// Without a network, it shows a toast and returns before any progress is shown.
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		showPregress("正在删除", true);
		// Deletes the files one by one on a background thread. The first exception ends the loop
		// and is only logged. Message 1 is sent only when every delete call returned, and the
		// handler then just closes the progress spinner.
		new Thread(){
				@Override
				public void run() {
					PlatformService platformService = null;
					Session mSession = Session.get(account, tokenBean);
					platformService = ECloudServiceFactory.get().createPlatformService(mSession);
					try {
						for (int i = 0; i < files.size(); i++) {
							platformService.deleteFile(files.get(i).id,true);
						}
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					} catch (ECloudResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
		}.start();
	}
	
	/**
	 * 同步指定的文件
	 * @param files
	 */
	private void syncFiles(List<File> files){
		try{
			// Restarts the finished-file counter for this batch and recounts totalCount from the
			// list that was passed in.
			downloadedCount = 0;
			if(files != null){
				totalCount = files.size();
			}
			if(!NetworkUtil.isNetworkConnectivity(context)){
				AppUtils.showToast(context, "请检查网络连接");
				return;
			}else{
				// Builds the sync dialog from cloud_dialog_upload. progressText3 is where the
				// handler writes the percentage, and progressImage spins until the batch ends or
				// fails.
				View layout = View.inflate(context, R.layout.cloud_dialog_upload, null);
				progressText3 = (TextView)layout.findViewById(R.id.syncText);
				progressImage = (ImageView)layout.findViewById(R.id.syncImage);
				startLoadingAnimation(progressImage);	
				progressDialog = DialogManager.createCustomDialog(context, layout);
				progressDialog.show();
				// On Back, aborts and releases every download service that is not yet aborted.
				// Returning false leaves the key unconsumed, so the dialog still handles it.
				progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
							if(downloadServices != null && downloadServices.size() > 0){
								for(DownloadService service : downloadServices){
									if(!service.isAborted()){
										//中止下载
										service.abortService();
										//释放下载service
										ECloudServiceFactory.get().releaseDownloadService(service);
									}
								}
							}
						}
						return false;
					}
				});
				
				if(files != null && files.size() > 0){
					for (final File tmp : files) {
						// A local file counts as present only if it has the same name and exactly
						// the cloud size. For example, with 3 files checked and 2 already present,
						// totalCount drops to 1, and reaching 100% needs only the one real
						// download.
						java.io.File downloadFile = new java.io.File(downloadPath, tmp.name);
						if(downloadFile != null && downloadFile.exists() && downloadFile.length() == tmp.size){
							// A whole file already in the download folder is skipped. If every selected
							// file is already there, the dialog closes at once.
							totalCount -- ;
							if(totalCount == 0 && progressDialog != null){
								progressDialog.dismiss();
								AppUtils.showToast(context, "本地歌曲已存在, 无需同步");
								return;
							}
						}else{
							// Each missing file becomes one pool task. The one-second sleep after
							// a download keeps that pool thread busy before it takes the next
							// queued file.
							downloadExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									try {
										downloadFile(tmp,Session.get(account, tokenBean));
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The linear interpolator keeps the loading rotation at a constant speed. The animation object
	 * is built once and reused.
	 */
	private void startLoadingAnimation(ImageView imageView){
		if(loadingAnimation == null){
			loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.play_loading);
			
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnimation.setInterpolator(lin);
		}
		imageView.startAnimation(loadingAnimation);
	}
	
	/**
	 * Builds the download folder path and creates any missing directories. It returns the folder
	 * as a File.
	 */
	public java.io.File creatSdDownloadpath() {
		downloadPath = FileUtils.getExternalStoragePath(context)+"/xjiting/cloud/";
		if(TextUtils.isEmpty(downloadPath)) {
			AppUtils.showToastWarn(CloudSearchActivity.this, "手机存储出现异常!");
		}
		java.io.File path = new java.io.File(downloadPath);
		if (path != null && !path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * Compares canonical paths so that ".." parts and links are resolved. The trailing separator
	 * stops a sibling such as ".../cloudX" from matching ".../cloud". A name like "../a.mp3"
	 * resolves outside the folder and returns false, and an IOException also returns false.
	 */
	private boolean isInsideDownloadPath(java.io.File target) {
		try {
			String base = new java.io.File(downloadPath).getCanonicalPath();
			String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
			return target.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs on a pool thread. It quits before any network call if the file or its name is null, or
	 * if the name resolves outside downloadPath.
	 */
	private void downloadFile(final File file, Session session) {
		if (file == null || file.name == null || !isInsideDownloadPath(new java.io.File(downloadPath, file.name))) {
			return;
		}
		// Creates a new service for each file and registers it, so the Back key in the sync dialog
		// can abort it.
		DownloadService downloadService = ECloudServiceFactory.get().createDownloadService(session);
		if(downloadServices == null){
			downloadServices = new CopyOnWriteArrayList<DownloadService>();
		}
		if(downloadService != null && downloadServices != null && !downloadServices.contains(downloadService)){
			downloadServices.add(downloadService);
		}
		FileOutputStream outputStream = null;
		DownloadService.DownloadObserver downloadObserver = new DownloadService.DownloadObserver() {
			@Override
			public void onConnected(DownloadService s) {
				
			}

			@Override
			public void onProgress(DownloadService s, long count, long size) {
				// A file counts as finished when the reported byte count equals the cloud size.
				// Only then is the counter raised, message 3 posted, and the file added to the
				// library.
				if (count == file.size) {
					downloadedCount ++ ;
					if(handler != null){
						handler.sendEmptyMessage(3);
					}
					try {
						java.io.File downFile = new java.io.File(downloadPath, file.name);
						MusicInfo musicInfo = new MusicInfo();
						// Strips the last extension: "song.mp3" gives "song". For ".mp3", the dot
						// is at index 0, which is not > 0, so the whole name is kept. An empty
						// result also falls back to the full name.
						int musicNameEnd = file.name.length();
						if (file.name.lastIndexOf(".") > 0) {
							musicNameEnd = file.name.lastIndexOf(".");
						}
						String musicName = file.name.substring(0, musicNameEnd);
						if(!TextUtils.isEmpty(musicName)){
							musicInfo.musicName = musicName;
						}else{
							musicInfo.musicName = file.name;
						}
						// The cloud listing gives no tags, so fixed values are stored: the literal
						// placeholder for album and artist, isFilter "1", and isOnline false.
						musicInfo.album = "未知";
						musicInfo.artist = "未知";
						musicInfo.isFilter = "1";
						musicInfo.isOnline = false;
						if (downFile != null) {
							musicInfo.path = downFile.getAbsolutePath();
						}
						musicInfo.size = file.size;
						musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
						
						java.io.File f = new java.io.File(musicInfo.path);
						// Writes the database row only for a non-empty file with a music
						// extension. Keying insertOrUpdate on path turns a repeat download into an
						// update instead of a duplicate row. MusicInfoManager.update runs for any
						// non-empty file.
						if (f != null && f.exists() && f.length() > 0) {
							// 判断文件格式
							if (FileUtils.isAvailableMusicFormat(
									f.getName().toLowerCase())) {
								new DefaultDAO(
										context)
										.insertOrUpdate(
												musicInfo,
												new String[] {
														"album","artist",
														"musicName",
														"pinyin",
														"size",
														"isOnline",
														"path",
														"isFilter" }, "path=?", new String[] { musicInfo.path });
							}
							MusicInfoManager.update(context, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		try {
			java.io.File downFile = new java.io.File(downloadPath, file.name);
			// Opening the stream truncates any partial or mismatched-size local copy before the
			// download writes into it.
			outputStream = new FileOutputStream(downFile);
			downloadService.download(file.id, 0L, 0L, outputStream,downloadObserver);
		} catch (CancellationException e1) {
			e1.printStackTrace();
		} catch (ECloudResponseException e) {
			e.printStackTrace();
			if(handler != null){ handler.sendEmptyMessage(4); }
		} catch (IOException e) {
			e.printStackTrace();
			if(handler != null){ handler.sendEmptyMessage(4); }
		} catch (Exception e) {
			e.printStackTrace();
			if(handler != null){ handler.sendEmptyMessage(4); }
		}
	}

	/**
	 * 获取到全部勾选的文件集合
	 * @return
	 */
	private List<File> getCheckedFiles(){
		// Collects the files whose check flag is true, matching flags and files by index. It
		// returns an empty list when there is no adapter, no check list or no results.
		List<File> files = new ArrayList<File>();
		List<Boolean> checkList = null;
		if(musicAdapter != null){
			checkList = musicAdapter.getCheckList();
		}
		int cloudFileSize = 0;
		if(searchFileList != null && searchFileList.size() > 0){
			cloudFileSize = searchFileList.size();
		}
		if(checkList != null && checkList.size() > 0){
			for(int i=0; i<cloudFileSize; i++){
				boolean checked = checkList.get(i);
				if(checked){
					files.add(searchFileList.get(i));
				}
			}
		}
		return files;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_bar_back_layout:
			finish();
			break;
		case R.id.cloud_search_btn:
			// Searches only for a non-empty keyword, and hides the keyboard first. Otherwise it
			// asks for a keyword with a toast.
			if(searchEditText != null && !TextUtils.isEmpty(searchEditText.getText().toString())){
				AppUtils.hideInputKeyboard(this);
				String key = searchEditText.getText().toString();
				searchCloudFiles(tokenBean,key);
			}else{
				AppUtils.showToast(context, "请输入搜索关键字");
			}
			break;
		case R.id.cloud_clean_search_key:
			// Resets the checks before clearing the list, so no stale selection stays behind.
			// Setting the text to "" also fires afterTextChanged, and the keyboard is reopened for
			// a new search.
			if(searchFileList != null && searchFileList.size() > 0){
				musicAdapter.resetCheckList();
				int checkSize = musicAdapter.getCheckList().size();
				searchFileList.clear();
				musicAdapter.notifyDataSetChanged();
			}
			if(searchEditText != null){
				searchEditText.setText("");
				AppUtils.openInputKeyboard(context, searchEditText);
			}
			break;
		case R.id.sync_bottom_layout:
			// Each call to getCheckedFiles rebuilds the list from the current check states.
			// totalCount is set here, and syncFiles recounts it from the same size.
			if(getCheckedFiles() != null && getCheckedFiles().size() > 0){
				totalCount = getCheckedFiles().size();
				syncFiles(getCheckedFiles());
			}else{
				AppUtils.showToast(context, "请选择需要同步的歌曲");
			}
			break;
		case R.id.delete_bottom_layout:
			if(getCheckedFiles() != null && getCheckedFiles().size() > 0){
				deleteFiles(getCheckedFiles());
			}else{
				AppUtils.showToast(context, "请选择需要删除的歌曲");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索指定关键字的文件
	 * @param searchKey 关键字
	 */
	private void searchCloudFiles(final AccessTokenBean tokenBean, final String searchKey){
		// Quits without a network call if there is no token or no connectivity.
		if(tokenBean == null){
			Log.e("<<<<<<<<", "tokenBean is null");
			return;
		}
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}
		new Thread() {
			public void run() {
				PlatformService platformService;
				Session mSession = Session.get(account, tokenBean);
				platformService = ECloudServiceFactory.get()
						.createPlatformService(mSession);
				ArrayList<File> cloudFiles = new ArrayList<File>();
				try {
					searchResult = platformService.searchFiles(null,searchKey, 1, 1, 2, 1, 0, "filename", true, 1, 500);
					if(fileList == null){
						fileList = new ArrayList<File>();
					}
					// The handler gets its own copy of the matches, while fileList keeps the SDK's
					// list. If the response or its fileList is null, nothing is posted and the
					// screen stays as it was.
					if(searchResult != null&&searchResult.fileList!=null){
						if(searchResult.fileList.fileList != null && searchResult.fileList.fileList.size() > 0){
							cloudFiles.addAll(searchResult.fileList.fileList);
							fileList = searchResult.fileList.fileList;
							if(handler != null){
								handler.obtainMessage(0,cloudFiles).sendToTarget();
							}
						}else{
							if(handler != null){
								handler.sendEmptyMessage(-1);
							}
						}
					}
				} catch (CancellationException e1) {
					e1.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ECloudResponseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created on the main thread during onCreate, so handleMessage runs on the UI thread. Every
	 * message first closes the base progress spinner, which is all that message 1 does.
	 */
	private void initHandler(){
		if(handler == null){
			handler = new Handler(){

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					try {
						closePregress();
						switch (msg.what) {
						case 0:
							// Refills the shared list in place. The adapter is created on the
							// first result. Resetting the checks after each refresh stops old
							// selections from pointing at new rows.
							ArrayList<File> tempList = (ArrayList<File>)msg.obj;
							if(searchFileList != null && searchFileList.size() > 0){
								searchFileList.clear();
							}
							if(searchFileList != null){
								searchFileList.addAll(tempList);
							}
							if(musicAdapter == null){
								musicAdapter = new CloudMusicAdapter(context, searchFileList);
								resultListView.setAdapter(musicAdapter);
								musicAdapter.resetCheckList();
							}
							musicAdapter.notifyDataSetChanged();
							musicAdapter.resetCheckList();
							break;
						case -1:
							AppUtils.showToast(context, "没有搜索到相关内容");
							break;
						case 3: //同步
							// Integer percentage: 1 of 3 finished shows "33". The check on
							// totalCount guards against dividing by zero.
							if(progressText3 != null && totalCount > 0){
								progressText3.setText(""+((downloadedCount)*100/totalCount));
							}
							// When the finished count reaches the batch total, it stops the
							// spinner and shows a summary dialog. The dialog is a centred text
							// view with 10dp side and top margins and a 25dp bottom margin.
							if(downloadedCount > 0 && totalCount > 0 && downloadedCount == totalCount){
								if(progressDialog != null){
									progressDialog.dismiss();
								}
								if(progressImage != null){
									progressImage.clearAnimation();
								}
								Log.d("CloudSearchActivity", "downloadedCount"+downloadedCount);
								Log.d("CloudSearchActivity", "totalCount"+totalCount);
								LinearLayout linearLayout = new LinearLayout(context);
								linearLayout.setOrientation(LinearLayout.VERTICAL);
								linearLayout.setGravity(Gravity.CENTER);
								TextView textView = new TextView(context);
								linearLayout.addView(textView);
								((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams) textView.getLayoutParams()).rightMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(context).dp2px(25);
								textView.setSingleLine();
								textView.setGravity(Gravity.CENTER);
								textView.setTextColor(context.getResources().getColor(R.color.v6_deep_color));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								textView.setText("成功同步"+downloadedCount + "首歌曲到本地音乐!");
								DialogManager.showDialog(context, "同步成功", null, linearLayout, "确定", null, null, null, null, true);
							}
							break;
						case 4: //同步失败
							// A single failed file closes the shared progress dialog and stops the
							// spinner, even while other queued downloads may still run.
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							if(progressImage != null){
								progressImage.clearAnimation();
							}
							AppUtils.showToast(context, "同步失败");
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
	}

	@Override
	protected void onDestroy() {
		// Setting the handler to null makes later worker callbacks skip their messages. The lists
		// are cleared so the adapter and the Back-key loop see nothing left.
		super.onDestroy();
		if(handler != null){
			handler = null;
		}
		if(fileList != null){
			fileList.clear();
			fileList = null;
		}
		if(musicAdapter != null){
			musicAdapter = null;
		}
		if(searchFileList != null){
			searchFileList.clear();
			searchFileList=null;
		}
		if(downloadServices != null){
			downloadServices.clear();
			downloadServices = null;
		}
	}
}
