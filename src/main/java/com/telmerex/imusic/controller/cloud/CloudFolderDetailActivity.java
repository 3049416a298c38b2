/*
 * Shows the files of one cloud-storage folder in a list, streams a tapped file through CRPlayer,
 * and syncs the whole folder to a local directory. In onCreate, initViews reads the "title" and
 * "folderid" extras and initHandler builds the main-thread Handler. initScreenSize then reads the
 * token and account and starts loadFileList on a worker thread. Worker threads never touch views;
 * they post messages to the handler. Code -1 means no results, 0 means a file list, 3 means sync
 * progress and 7 means an empty play URL. The files and items lists carry the same entries after a
 * load, and the download counters are shared between executor threads and the handler.
 */
package com.telmerex.imusic.controller.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.GifView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudFolderDetailActivity extends ProgressBaseActivity implements View.OnClickListener {
	private Context context;
	
	private RelativeLayout headerLayout;
	private LinearLayout backLayout;
	private TextView titleView;
	private RelativeLayout uploadLayout;
	private LinearLayout setLayout;
	private LinearLayout searchLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout syncLocalLayout;
	
	private ImageButton setIcon;
	private ListView listView;
	private LinearLayout noResultLayout;//无结果提示布局
	private RelativeLayout progressLayout;//加载提示布局
	
	/**
	 * Rows rendered by CloudFolderDetailAdapter, shared by reference with it; refilled from
	 * message 0 and emptied on message -1, so its contents match files after each load.
	 */
	private List<Object> items = new ArrayList<Object>(); //云文件
	private Handler handler;
	private CloudFolderDetailAdapter adapter;
	PopupWindow moreMenu;
	
	private String folderTitle = "\u6587\u4ef6\u5939";
	/**
	 * Overwritten from the "folderid" extra in both initViews and initScreenSize before any
	 * request uses it.
	 */
	private long folderId = -100;
	
	private AccessTokenBean accessTokenBean = null;
	private ListFiles fileListResult;
	
	private String account = "";
	
	/**
	 * Source indexed by list position for item taps and the list handed to syncFilesToLocal; the
	 * handler replaces its contents on message 0.
	 */
	private List<File> files = new ArrayList<File>();  //云文件

	private Dialog progressDialog;//文件同步下载进度对话框
	private TextView progressText2;//同步进度提示
	private ImageView syncImage; //同步下载持续动画
	private String downloadDir = ""; //同步目录下载路径
	private Animation loadingAnimation; //同步中旋转动画
	
	/**
	 * Executor threads add services here while the back-key listener iterates it on the main
	 * thread, which the copy-on-write list allows without a ConcurrentModificationException.
	 */
	private List<DownloadService> downloadServices = new CopyOnWriteArrayList<DownloadService>();  //下载服务
	/**
	 * At most three downloads run at once; further files wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3) ;
	/**
	 * Sync counters: downloadedCount rises in the download observer, failedCount in downloadFile's
	 * catch blocks, and totalCount is reduced for files already present locally; message 3
	 * compares their sum.
	 */
	private int downloadedCount = 0;
	private int totalCount = 0;
	private int failedCount = 0;
	/**
	 * Set on item tap; getView compares its id with each row to decide where the playing animation
	 * shows.
	 */
	private File playingFile;
	private ImageView playImage;
	
	@Override
	public void initTitleBar(TitleBar bar) {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_folderdetail);
        context = this;

		// initViews must run before initScreenSize, which shows progressLayout and sets up
		// listView. initHandler also comes first so the handler exists when the loader thread
		// posts its result.
		try {
			hideTitleBar();
	        initViews();
	        initHandler();
	        initScreenSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initViews() {
		try {
			headerLayout = (RelativeLayout)findViewById(R.id.cloud_header_layout);
			backLayout = (LinearLayout)findViewById(R.id.cloud_bar_back_layout);
			headerLayout = (RelativeLayout)findViewById(R.id.cloud_header_layout);
			// On API 19 and above, the header is padded by the status-bar height so its content
			// sits below the status bar.
			if (Build.VERSION.SDK_INT >= 19) {
				headerLayout.setPadding(0,AppUtils.getStatusBarHeight(this),0,0);
			}
			
			titleView = (TextView)findViewById(R.id.cloud_bar_title);
			searchLayout = (LinearLayout)findViewById(R.id.cloud_search);
			setLayout = (LinearLayout)findViewById(R.id.cloud_set);
			setIcon = (ImageButton)findViewById(R.id.cloud_set_icon);
			listView = (ListView)findViewById(R.id.cloud_folderdetail_listview);
			playImage = (ImageView)findViewById(R.id.musicPlayImage);
			noResultLayout = (LinearLayout) findViewById(R.id.cloud_noresult_tip);
			progressLayout = (RelativeLayout) findViewById(R.id.lin_base_progress);
			bottomLayout = (LinearLayout)findViewById(R.id.cloud_bottom_layout);
			
			searchLayout.setVisibility(View.GONE);
			setIcon.setBackgroundResource(R.drawable.cloud_icon_manage);
			
			uploadLayout = (RelativeLayout)findViewById(R.id.cloud_upload_layout);
			syncLocalLayout = (RelativeLayout)findViewById(R.id.cloud_synclocal_layout);
			
			uploadLayout.setOnClickListener(this);
			syncLocalLayout.setOnClickListener(this);
			
			//皮肤换肤
			headerLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.cloud_header_red_bg));
			backLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
			setLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
			
			// The launching intent supplies the "title" and "folderid" extras; initScreenSize
			// later reads "accessToken", "account" and "folderid" from the same extras.
			if(getIntent() != null){
				folderTitle = getIntent().getExtras().getString("title");
				folderId = getIntent().getExtras().getLong("folderid");
			}
			titleView.setText(getIntent().getExtras().getCharSequence("title"));
		    
		    backLayout.setOnClickListener(this);
		    setLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void initScreenSize() {
    	accessTokenBean = new AccessTokenBean();
    	// Every Session.get in this class uses this bean together with account.
    	accessTokenBean.accessToken = getIntent().getExtras().getString("accessToken");
    	account = getIntent().getExtras().getString("account");
    	folderId = getIntent().getExtras().getLong("folderid");
    	
    	// The spinner stays visible until the handler receives message 0 or -1, which both hide
    	// it.
    	progressLayout.setVisibility(View.VISIBLE);
    	listView.setVisibility(View.VISIBLE);
        // loadFileList only starts a thread, and its result is handled on the main looper after
        // onCreate returns. So the adapter assigned below already exists when message 0 arrives.
        loadFileList(accessTokenBean, folderId);
    	
    	//初始化本地目录
        creatSdDownloadpath();
        
    	//加载适配器
    	adapter = new CloudFolderDetailAdapter(this, items);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent,final View v,final int position,long id) {
    			try {
    				//播放音频之前先停止播放
    				CRPlayer.getInstance().stop();

    				if (files != null && files.size() > 0) {
    					// Position is checked against files, not items; both hold the same entries
    					// after message 0.
    					if(position < files.size()){
    						playingFile = files.get(position);
    						if (playingFile != null) {
    							try {
									// Depending on the stored last-player value, this pauses
									// XmPlayerManager only when its status equals 3, and otherwise
									// pauses MusicPlayManager. That way only the cloud stream
									// plays.
									int player = AppUtils.getLastPlayer(context);
									if(player == 120 || player == 122){
										if(XmPlayerManager.getInstance(context).getPlayerStatus() == 3){
											if (XmPlayerManager.getInstance(context) != null) {
												XmPlayerManager.getInstance(context).pause();
											}
										}
									}else{
										if (MusicPlayManager.getInstance(context) != null) {
											MusicPlayManager.getInstance(context).pause();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
    							
    							playFile(playingFile, accessTokenBean);
    						}
    						
    						// Rebinds the rows so getView moves the playing indicator to the newly
    						// chosen playingFile.
    						if(adapter != null){
    							adapter.notifyDataSetChanged();
    						}
    					}
    				}
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
    		}
    	});
	}
    
    @Override
    public void onClick(View v) {
    	try {
    		//非同步操作时先释放播放器
        	if(v.getId() != R.id.cloud_synclocal_layout){
        		CRPlayer.getInstance().release();
        	}
        	
        	switch (v.getId()) {
    		case R.id.cloud_upload_layout:
    			openUploadPage(folderId);
    			break;
    		case R.id.cloud_synclocal_layout:
    			// Sync and batch management do nothing while the folder list is empty.
    			if(files != null && files.size() > 0){
    				syncFilesToLocal(files); 
    			}
    			break;
    		case R.id.cloud_bar_back_layout: 
    			finish();
    			break;	
    		case R.id.cloud_set: 
    			if(files != null && files.size() > 0){
    				openBatchManage();
    			}
    			break;
    		case R.id.cloud_search: 
    			openSearch();
    			break;
    		default:
    			break;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds a single-line EditText limited to 10 characters, with 10 dp side and top margins, a
     * 25 dp bottom margin and a 35 dp height. It shows the field in a DialogManager dialog whose
     * cancel listener hides the soft keyboard. CreateFolderClickListener calls it.
     */
    final void showCreateFolderDialog() {
    	LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        linLayout.addView(input);
        
		((LinearLayout.LayoutParams)input.getLayoutParams()).leftMargin = PhoneUtil.getInstance(this).dp2px(10);
		((LinearLayout.LayoutParams)input.getLayoutParams()).rightMargin = PhoneUtil.getInstance(this).dp2px(10);
		((LinearLayout.LayoutParams)input.getLayoutParams()).topMargin = PhoneUtil.getInstance(this).dp2px(10);
		((LinearLayout.LayoutParams)input.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(this).dp2px(25);
		
		((LinearLayout.LayoutParams)input.getLayoutParams()).weight = -1;
		((LinearLayout.LayoutParams)input.getLayoutParams()).height = PhoneUtil.getInstance(context).dp2px(35);
		
		input.setSingleLine();
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)}); 
		
		DialogManager.showDialog(context, "\u65b0\u5efa\u6587\u4ef6\u5939", null, linLayout, "\u786e\u5b9a", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dialog, View v) {
				return false;
			}
		}, "\u53d6\u6d88", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dialog, View v) {
				AppUtils.hideInputKeyboard(CloudFolderDetailActivity.this,input);
				return true;
			}
		},
		null, false);
    }
    
    private void openSearch(){
    	Intent intent = new Intent(this,CloudSearchActivity.class);
    	startActivity(intent);
    }
    
    /**
     * Passes the folder id, token string and account so the batch screen can open its own session.
     */
    final void openBatchManage() {
    	Intent intent = new Intent(this,CloudBatchManageActivity.class);
    	intent.putExtra("folderid", folderId);
    	intent.putExtra("accessToken", accessTokenBean.accessToken);
    	intent.putExtra("account", account);
    	startActivity(intent);
	}

	/**
	 * This screen receives the folder id under the key "folderId", while the batch screen receives
	 * it under "folderid".
	 */
	private void openUploadPage(long folderId) {
		 Intent intent = new Intent(this,CloudPhoneFileActivity.class);
		 intent.putExtra("account", account);
	     intent.putExtra("accessToken", accessTokenBean.accessToken);
	     intent.putExtra("folderId", folderId);
	     startActivity(intent);
	}
    
	
	/**
	 * 加载云文件夹下的文件列表
	 * @param accessTokenBean
	 * @param folderId
	 */
	private void loadFileList(final AccessTokenBean accessTokenBean,long folderId) {
		// Returns without posting any message, so progressLayout stays visible.
		if(accessTokenBean == null){
			Log.e("<<<<<<<<","tokenBean is null");
			return;
		}
		
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context,"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
			return;
		}
		
		// The anonymous Thread can only capture final locals, hence the copy.
		final long folderId2 = folderId;
		Thread thread = new Thread(){
		    public void run(){
		    	Session session = Session.get(account, accessTokenBean);
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(session);
				List<File> phoneFiles = new ArrayList<File>(); 
				try {
					// The folder listing is requested ordered by "filename", and a single call
					// supplies everything displayed; no further request follows.
					fileListResult = ps.listFiles(folderId2, 0, 0, 0, 1, "filename", false, 1, 500);
					
					if(files == null){
						files = new ArrayList<File>();
					}
					// A listing with entries is copied into a fresh list, which goes to the
					// handler as message 0, and totalCount is set to the number of entries. A null
					// or empty listing posts -1 instead.
					if(fileListResult != null && fileListResult.fileList != null 
							&& fileListResult.fileList.count > 0){
						if(fileListResult.fileList.fileList != null && fileListResult.fileList.fileList.size() > 0){
							phoneFiles.addAll(fileListResult.fileList.fileList);
							totalCount =  fileListResult.fileList.fileList.size();
							if(handler != null){
								handler.obtainMessage(0,phoneFiles).sendToTarget();
							}
						}else{
							if(handler != null){
								handler.sendEmptyMessage(-1);
							}
						}
					}else{
						if(handler != null){
							handler.sendEmptyMessage(-1);
						}
					}
				} catch (CancellationException e) {
					e.printStackTrace();
					sendEmpty(-1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					sendEmpty(-1);
				} catch (ECloudResponseException e) {
					e.printStackTrace();
					sendEmpty(-1);
				} catch (IOException e) {
					e.printStackTrace();
					sendEmpty(-1);
				} catch (NullPointerException e) {
					e.printStackTrace();
					sendEmpty(-1);
				} catch (Exception e) {
					e.printStackTrace();
					sendEmpty(-1);
				}
		    };
		};
		thread.start();
	}
	
	 /**
     * 初始化Handler
     *
     */
	private void initHandler() {
		// Created once on the main thread in onCreate, so handleMessage runs on the main thread
		// and may update views.
		if(handler == null){
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						// closePregress runs for every message code before the switch.
						closePregress();
						switch (msg.what) {
						// No result: both lists are emptied and the no-result tip replaces the
						// spinner.
						case -1:
							if(items != null && items.size() > 0){
								items.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
							}
							
							if(files != null && files.size() > 0){
								files.clear();
							}
							
							progressLayout.setVisibility(View.GONE);
							noResultLayout.setVisibility(View.VISIBLE);
							break;
						// The received list replaces the contents of items and files in place,
						// keeping the adapter bound to the same items object.
						case 0: 
							progressLayout.setVisibility(View.GONE);
							noResultLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							List<File> localTreeItems = (ArrayList<File>)msg.obj;
							
							if(items != null && items.size() > 0){
								items.clear();
							}
							
							if(items != null){
								items.addAll(localTreeItems);
							}
							
							if(files != null){
								files.clear();
								files.addAll(localTreeItems);
							}
							
							if(adapter == null){
								adapter = new CloudFolderDetailAdapter(context, items);
								listView.setAdapter(adapter);
							}
							
							adapter.notifyDataSetChanged();
							break;
						// Progress is the integer percentage downloadedCount*100/totalCount; for
						// example, 3 of 8 gives 300/8 = 37. The summary opens once successes plus
						// failures equal totalCount. With 10 files of which 4 are already local,
						// totalCount is 6, so 5 successes and 1 failure finish the sync.
						case 3:
							if(progressText2 != null && totalCount > 0){
								progressText2.setText(downloadedCount*100/totalCount + "");
							}
							
							if(totalCount > 0 && downloadedCount + failedCount == totalCount){
								if(progressDialog != null){
	    							progressDialog.dismiss();
								}
								
								if(syncImage != null){
									syncImage.clearAnimation();
								}
								
								LinearLayout linLayout = new LinearLayout(context);
						        linLayout.setOrientation(LinearLayout.VERTICAL);
						        linLayout.setGravity(Gravity.CENTER);
						        final TextView input = new TextView(context);
						        linLayout.addView(input);
						        
								((LinearLayout.LayoutParams)input.getLayoutParams()).leftMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams)input.getLayoutParams()).rightMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams)input.getLayoutParams()).topMargin = PhoneUtil.getInstance(context).dp2px(10);
								((LinearLayout.LayoutParams)input.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(context).dp2px(25);
								input.setSingleLine();
								
								input.setGravity(Gravity.CENTER);
								input.setTextColor(context.getResources().getColor(R.color.v6_deep_color));
								input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								// The failure part of the message is appended only when
								// failedCount is above zero.
								input.setText("\u6210\u529f\u540c\u6b65" + downloadedCount + "\u9996\u6b4c\u66f2\u5230\u672c\u5730\u97f3\u4e50!");
								if(failedCount > 0){
									input.setText(input.getText() + " \u5931\u8d25" + failedCount + "\u9996");
								}
								DialogManager.showDialog(context, "\u540c\u6b65\u6210\u529f", null, linLayout,"\u786e\u5b9a",null,"",null,null,true);
			    			}
							break;
						// Posted by playFile when the service returns an empty URL.
						case 7:
							AppUtils.showToast(context,"\u64ad\u653e\u5730\u5740\u65e0\u6548");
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
	
	/**
	 * 下载云文件到本地
	 * @param fileList
	 */
	private void syncFilesToLocal(List<File> fileList) {
		try {
			// Counters restart for each sync; totalCount starts at the full list size and drops
			// for each file skipped below.
			downloadedCount = 0;
			failedCount = 0;
			if(files != null){
				totalCount = files.size();
			}
			
			//检查网络
			if(!NetworkUtil.isNetworkConnectivity(context)){
				AppUtils.showToast(context,"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
				return;
			}
			
			//持续显示下载小进度条
	        View view = View.inflate(context,R.layout.cloud_dialog_upload, null);
	        progressText2 = (TextView)view.findViewById(R.id.syncText);
	        syncImage =  (ImageView)view.findViewById(R.id.syncImage);
	        startSyncAnimation(syncImage);
	        
	        progressDialog =  DialogManager.createCustomDialog(context,view);
	        progressDialog.show(); 
	        
	        //返回键监听,中断所有下载服务
	        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
						if(downloadServices != null && downloadServices.size() > 0){
							for (DownloadService downloadService : downloadServices) {
								if(!downloadService.isAborted()){
									downloadService.abortService();
									ECloudServiceFactory.get().releaseDownloadService(downloadService);
								}
							}
						}
					}
					return false;
				}
			});
	        
	        if(fileList != null && fileList.size() > 0){
	        	for (final File cloudFile : fileList) {
	        		// A file counts as present only when its local size matches the cloud size.
	        		java.io.File targetFile = new java.io.File(downloadDir,cloudFile.name);
	        		// A local copy of equal length is skipped. If all files are skipped,
	        		// totalCount reaches 0, so the dialog closes with a toast; for example, 3
	        		// present files count 3 down to 0 and return here.
	        		if(targetFile != null && targetFile.exists() && targetFile.length() == cloudFile.size){
						totalCount--;
	        			if(totalCount == 0 && progressDialog != null){
	        				progressDialog.dismiss();
	        				AppUtils.showToast(context,"\u672c\u5730\u6b4c\u66f2\u5df2\u5b58\u5728, \u65e0\u9700\u540c\u6b65");
		        			return;
						}
	        		}else{
	        			// Each missing file becomes a pool task; the one-second sleep after
	        			// downloadFile returns keeps that pool thread busy before it takes the
	        			// next queued file.
	        			executor.execute(new Runnable() {
	                        public void run() {
	                        	try {
									downloadFile(cloudFile,Session.get(account, accessTokenBean));
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
	                        }
	                    }) ;
	        		}
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始同步中动画
	 * @param syncImage
	 */
	private void startSyncAnimation(ImageView syncImage) {
		// The rotation is loaded once and reused; the linear interpolator keeps its speed
		// constant.
		if(loadingAnimation == null){
			loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.play_loading);
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnimation.setInterpolator(lin);  
		}
		
		syncImage.startAnimation(loadingAnimation);
	}
	
    public java.io.File creatSdDownloadpath() { 
    	downloadDir = FileUtils.getExternalStoragePath(context) + "/xjiting/cloud/";
    	if(TextUtils.isEmpty(downloadDir)){
    		AppUtils.showToastWarn(this, "\u624b\u673a\u5b58\u50a8\u51fa\u73b0\u5f02\u5e38!");
		}
    	
		// Creates the directory and any missing parents, and returns the File whether or not
		// creation succeeded.
		java.io.File path = new java.io.File(downloadDir); 
		if (path != null && !path.exists()) {
			path.mkdirs();
		}
		return path; 
    }
    
	/**
	 * 下载文件
	 * @param cloudFile
	 * @param session
	 */
	private void downloadFile(final File cloudFile,Session session) {
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context,"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
			return;
		}
		
		// Each download uses its own service. Registering it lets the sync dialog's back key abort
		// it, and the contains check prevents double registration.
		DownloadService downloadService = ECloudServiceFactory.get().createDownloadService(session);
		if(downloadServices == null){
			downloadServices = new CopyOnWriteArrayList<DownloadService>();
		}
		if(downloadService != null && downloadServices != null ){
			if(!downloadServices.contains(downloadService)){
				downloadServices.add(downloadService);
			}
		}
		DownloadService.DownloadObserver observer = new DownloadService.DownloadObserver(){
        	@Override
        	public void onConnected(DownloadService downloadService) {
        		
        	}
        	
        	@Override
        	public void onProgress(DownloadService downloadService, long downloadedSize, long totalSize) {
        		// Completion is detected when the reported byte count equals the cloud size. Then
        		// the count goes up, message 3 is posted and the file is entered in the local
        		// music library.
        		if(downloadedSize == cloudFile.size){
        			downloadedCount++;
        			if(handler != null){
        				handler.sendEmptyMessage(3);
        			}
        			
        			final java.io.File targetFile = new java.io.File(downloadDir,cloudFile.name);
        			MusicInfo info = new MusicInfo();
        			
            		// Strips the extension: "song.mp3" has its last dot at 4 and becomes "song",
            		// while ".mp3" (dot at 0) and "song" (no dot) keep the whole name.
            		int pos = cloudFile.name.length();
            		if(cloudFile.name.lastIndexOf(".") > 0){
            			pos = cloudFile.name.lastIndexOf(".");
            		}
            		
            		info.musicName = cloudFile.name.substring(0,pos);
            		if(TextUtils.isEmpty(info.musicName)){
            			info.musicName = cloudFile.name;
            		}
            		// Album and artist get fixed placeholder text because the cloud entry carries
            		// neither.
            		info.album = "\u672a\u77e5";
            		info.artist = "\u672a\u77e5";
            		info.isFilter = "1";
            		info.isOnline = false;
            		
            		if(targetFile != null){
            			info.path = targetFile.getAbsolutePath();
            		}
            		info.size =  cloudFile.size;
            		info.pinyin = Pinyin4JUtil.converterToSpell(info.musicName);
            		
            		java.io.File musicFile = new java.io.File(info.path);
            		if(musicFile != null && musicFile.exists()){
            			// Only recognized music formats are written, with insert-or-update keyed
            			// on path, so a re-sync updates the existing row. MusicInfoManager.update
            			// runs whenever the file exists.
            			if(FileUtils.isAvailableMusicFormat(musicFile.getName().toLowerCase())){
            				new DefaultDAO(context).insertOrUpdate(info,
            						new String[]{"album","artist","musicName","pinyin","size","isOnline","path","isFilter"},
            						"path=?", new String[]{info.path});
            			}
            			
            			MusicInfoManager.update(context, true);
            		}
					
				}
        	}
        };
        
        try {
			// Names that resolve outside downloadDir make resolveDownloadTarget throw IOException,
			// which the catch below counts as a failure.
			java.io.File file = resolveDownloadTarget(cloudFile.name);
			// Opening the stream without append truncates any existing file, so a local copy whose
			// size did not match is overwritten from the start.
			FileOutputStream fos = new FileOutputStream(file); // 输出文件流
			downloadService.download(cloudFile.id, 0, 0, fos, observer);
		} catch (CancellationException e) {
			e.printStackTrace();
		} catch (ECloudResponseException e) {
			e.printStackTrace();
			failedCount++;
			sendEmpty(3);
		} catch (IOException e) {
			e.printStackTrace();
			failedCount++;
			sendEmpty(3);
		} catch (Exception e) {
			e.printStackTrace();
			failedCount++;
			sendEmpty(3);
		}
	}	
	
	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links. The trailing separator
	 * stops a sibling such as ".../cloudx/a.mp3" from matching the ".../cloud" prefix. For
	 * example, "../x.mp3" resolves outside the directory and throws.
	 */
	private java.io.File resolveDownloadTarget(String name) throws IOException {
		java.io.File target = new java.io.File(downloadDir, name);
		String basePath = new java.io.File(downloadDir).getCanonicalPath();
		if (!basePath.endsWith(java.io.File.separator)) {
			basePath = basePath + java.io.File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	
	/**
	 * Reads the field once into a local, so onDestroy nulling it between the check and the send
	 * cannot cause a NullPointerException.
	 */
	private void sendEmpty(int what) {
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}
	
	/**
	 * 播放云文件
	 * @param cloudFile
	 * @param tokenBean
	 */
	private void playFile(final File cloudFile,final AccessTokenBean tokenBean) {
		// No thread starts when the token is missing or empty.
		if(tokenBean == null || TextUtils.isEmpty(tokenBean.accessToken)){
			return;
		}
		
		Thread thread = new Thread(){
		    public void run(){
		    	Session session = Session.get(account, tokenBean);
				PlatformService ps = ECloudServiceFactory.get().createPlatformService(session);
				try {
		            // The URL comes from the cloud service on this worker thread; an empty result
		            // posts 7, and any other result goes to CRPlayer together with the adapter.
		            String url = ps.getFileDownloadUrl(cloudFile.id);
		            if(TextUtils.isEmpty(url)){
		            	handler.sendEmptyMessage(7);
		            }else{
		            	CRPlayer.getInstance().play(context, url,adapter);
		            }     
				} catch (CancellationException e) {
					e.printStackTrace();
				} catch (ECloudResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    };
		};
		thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate, so the list is
		// requested there as well as in initScreenSize.
		if(accessTokenBean == null){
			AppUtils.showToast(context,"\u5929\u7ffc\u4e91\u8d26\u53f7\u5f02\u5e38, \u8bf7\u91cd\u65b0\u767b\u5f55");
			return;
		}
		loadFileList(accessTokenBean,folderId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the handler null, later posts from worker threads are dropped by their null checks.
		if(handler != null){
			handler = null;
		}
		
		if(files != null){
			files.clear();
			files = null;
		}
		
		if(adapter != null){
			adapter = null;
		}
		
		if(items != null){
			items.clear();
			items = null;
		}
		
		if(downloadServices != null){
			downloadServices.clear();
			downloadServices = null;
		}
		
		CRPlayer.getInstance().release();
	}
	

	/**
	 * 文件目录结点适配器
	 *
	 */
	private class CloudFolderDetailAdapter extends BaseAdapter{
		private Context context;
		private List<Object> items;
		
		public CloudFolderDetailAdapter(Context context,List<Object> items)
		{
			this.context = context;
			this.items = items;
		}	
		
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		} 

		public View getView(int position , View convertView, ViewGroup parent) {
			ViewHolder holder=null;
		    // A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
		    // row reuses the cached views.
		    if (convertView == null) {
		    	holder=new ViewHolder(); 
		        convertView = LayoutInflater.from(context).inflate(R.layout.cloud_listview_item, null);
		        
		        holder.icon =(ImageView)convertView.findViewById(R.id.cloud_listview_item_img);
		        holder.title = (TextView)convertView.findViewById(R.id.cloud_listview_item_title);
		        holder.time = (TextView)convertView.findViewById(R.id.cloud_listview_item_time);
		        holder.checkbox = (CheckBox)convertView.findViewById(R.id.cloud_listview_item_checkbox);
		        holder.playStatus = (GifView)convertView.findViewById(R.id.imgCloudPlay);
		        convertView.setTag(holder);
		    }else {
		    	holder = (ViewHolder)convertView.getTag();
		    }
		    
		    try {
		    	 File item  = (File) getItem(position); 
			        if(item != null){
			        	holder.title.setText(item.name);
				        holder.time.setText(item.lastOpTime);
			        }
			        
			        holder.playStatus.setMovieResource(R.drawable.playing_red_gif);
				    // The playing GIF shows only on the row whose id equals playingFile's, and it
				    // is paused unless CRPlayer reports that it is playing.
				    if(item != null && playingFile != null && playingFile.id == item.id){
				    	holder.playStatus.setVisibility(View.VISIBLE);
				    	if(CRPlayer.getInstance() != null && CRPlayer.getInstance().GetPlayStatus()){
				    		 holder.playStatus.setPaused(false);
						}else {
				    		 holder.playStatus.setPaused(true);
						}
				    }else{
				    	 holder.playStatus.setVisibility(View.GONE);
				    }
				    
				    // Selection checkboxes are always hidden on this screen.
				    holder.checkbox.setVisibility(View.GONE);
		    	} catch (Exception e) {
					e.printStackTrace();
				}
		    return convertView;
		}
		
		private class ViewHolder {
	        public ImageView icon;
	        public TextView title;
	        public TextView time;
	        public View divider;//分割线
	        public CheckBox checkbox;//是否被选中checkbox
	        public GifView playStatus;//播放状态动画
	    }

	}

    /**
     * The activity field must be set before use, or onKey throws NullPointerException. Back closes
     * moreMenu if it is showing, and returning false leaves the key unconsumed.
     */
    static class MoreMenuKeyListener implements View.OnKeyListener{
        CloudFolderDetailActivity activity;

        // 返回键关闭更多菜单
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && activity.moreMenu != null && activity.moreMenu.isShowing()){
                activity.moreMenu.dismiss();
            }
            return false;
        }
    }

    /**
     * Opens the create-folder dialog, then closes moreMenu if it is still showing; activity must
     * be set first.
     */
    static class CreateFolderClickListener implements View.OnClickListener{
        CloudFolderDetailActivity activity;
        @Override
        public void onClick(View v) {
            activity.showCreateFolderDialog();//创建新的文件夹
            if (activity.moreMenu != null && activity.moreMenu.isShowing()) {
                activity.moreMenu.dismiss();
            }
        }
    }

    /**
     * Opens batch management, which still requires files to have been loaded for its extras to be
     * meaningful, then closes moreMenu if showing.
     */
    static class BatchManageClickListener implements View.OnClickListener{
        CloudFolderDetailActivity activity;
        @Override
        public void onClick(View v) {
            activity.openBatchManage();//批量管理选项
            if (activity.moreMenu != null && activity.moreMenu.isShowing()) {
                activity.moreMenu.dismiss();
            }
        }
    }
}
