/*
 * Shows a web page inside a fragment that has a title bar. initTitleBar reads the page name,
 * address and an optional share note from the fragment arguments. createView later loads whatever
 * url then holds into a WebView, with JavaScript on and an app tag added to the user agent. The
 * back icon and the hardware back key both step back through WebView history first, and leave the
 * page only when there is no history left. A WebViewClient sends custom-scheme links and file-like
 * links out to other apps. It also marks each finished load, and the "更多" menu's refresh entry
 * waits for that mark.
 */
package com.telmerex.iting.musiclib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Activity_WebViewPage extends BaseFragment {

	private WebView webView ;

	/**
	 * These stay empty strings only if reading the arguments throws, for example when there are no
	 * arguments; a key missing from the Bundle sets the field to null instead.
	 */
	private String title = "";
	private String url ="";
	private String shareNote = "";
	
	private ProgressBar  progressBar;
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	/**
	 * Built once, on the first tap of the more icon, and reused after that, so its items are fixed
	 * by the value canShare had in that call.
	 */
	private DialogManager.PopupDialog popupDialog;
	/**
	 * Created on the thread that builds the fragment; the JavaScript interface posts to it because
	 * WebView calls interface methods off the UI thread.
	 */
	private Handler handler = new Handler();
	//判断网页是否加载完成
	private boolean isLoad = false;
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		try {		
			// If getArguments() returns null, the exception is caught and all three fields keep
			// their empty defaults, so the page has no title and no menu.
			title = getArguments().getString("name");
			 url = getArguments().getString("url");
			 shareNote =  getArguments().getString("shareNote");
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleBar.setTitle(title);
		titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
                try {
                    // Walks back through the page's own history first, and closes the fragment
                    // only when there is nothing to go back to.
                    if(webView!=null&&webView.canGoBack()){
                        webView.goBack();
                    }else{
                        closePage();
                    }
                }catch (Exception e ){
                    e.printStackTrace();
                }
			}
		});
		// 解析分享备注
		boolean isShareWeb= false;
		String shareTitle = null;
		String shareContent = null;
		String picUrl = null;
		
		try {
			if (!TextUtils.isEmpty(shareNote)) {
				// The note is read as a URI and only its query is used: sharing turns on only when
				// title, content and picUrl are all present and non-empty, and a note without any
				// one of them leaves canShare false.
				Uri uri = Uri.parse(shareNote);
				shareTitle = uri.getQueryParameter("title");
				shareContent = uri.getQueryParameter("content");
				picUrl = uri.getQueryParameter("picUrl");
				if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent)&&!TextUtils.isEmpty(picUrl)) {
					isShareWeb = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Final copies, so the anonymous menu and dialog listeners below can capture these values.
		final boolean canShare = isShareWeb;
		final String noteTitle = shareTitle;
		final String noteContent = shareContent;
		final String notePicUrl = picUrl;
		// No address means no menu, since sharing, the browser entry and refresh all need url.
		if (!TextUtils.isEmpty(url)) {
			titleBar.addIcon("更多", R.drawable.local_more, new MenuItem.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(MenuItem item) {
					if (popupDialog == null) {						
						List<MenuDataItem> list = new ArrayList<MenuDataItem>();
						// The item indices move with canShare: with sharing, 0 is share, 1 is
						// browser and 2 is refresh; without it, browser is 0 and refresh is 1. The
						// click handler below must keep the same mapping.
						if (canShare) {
							list.add(new MenuDataItem(R.drawable.web_share_icon, "分享", 0));
							list.add(new MenuDataItem(R.drawable.web_browser_icon, "浏览器打开", 1));
							list.add(new MenuDataItem(R.drawable.web_refresh_icon, "刷新", 2));
						}else {
							list.add(new MenuDataItem(R.drawable.web_browser_icon, "浏览器打开", 0));
							list.add(new MenuDataItem(R.drawable.web_refresh_icon, "刷新", 1));
						}
						popupDialog = DialogManager.getPopuDialog((BaseActivity)getActivity(), false, list, new DialogManager.IPopuClickListener() {
							@Override
							public boolean click(int index, View convertView) {
								boolean b = false;
								try {
									if (canShare) {
										if (index == 0) {
											ShareManager.showShareWeb(getActivity(), noteContent, noteTitle, url,notePicUrl);
											b=true;
										} else if (index == 1) {
											Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(it);
											b=true;
										} else if (index == 2) {
											// Refresh runs only after onPageFinished has set
											// isLoad. Clearing it right away makes repeat taps
											// during the reload do nothing, while b is still
											// returned true.
											if (webView != null&&isLoad) {
												isLoad = false;
												webView.reload();
												progressBar.setVisibility(View.VISIBLE);
											}
											b = true;
										}
									}else {
										if (index == 0) {
											Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(it);
											b=true;
										} else if (index == 1) {
											if (webView != null&&isLoad) {
												isLoad = false;
												webView.reload();
												progressBar.setVisibility(View.VISIBLE);
											}
											b=true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return b;
							}
						});
					}
					// The popup is anchored at the top-right corner and pushed down by the status
					// bar height, so it opens just under the title bar area.
					final int statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
					popupDialog.setCanceledOnTouchOutside(true);
					popupDialog.show(Gravity.RIGHT|Gravity.TOP, 0,statusBarHeight);
				}
			});
		}
	}
	
    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView; if the lookup or the call fails, it logs and loads empty HTML into the view.
     */
    private void invokeWebMethod(String action)
    {
    	if (webView!=null) {			
    		try {
    			Method ms = WebView.class.getMethod(action);
    			ms.invoke(webView);
    		} catch (Exception e) {
    			Log.e("TAG", "Didn't work");
    			webView.loadData("", "text/html", "utf-8");
    		}
		}
    }
    @Override
    public void onDestroyView() {
    	if (webView!=null) {										
    		// Loading about:blank before pausing replaces the current page, so its media and
    		// scripts are not left running once the view is gone.
    		webView.loadUrl("about:blank");
    		invokeWebMethod("onPause");
		}        
    	super.onDestroyView();
    }
    
    /**
     * The three checks are independent and all run in order: remove this fragment, finish a
     * FullActivity, and return a WebViewActivity to its main screen. More than one of them can act
     * in a single call.
     */
    private void closePage() {
		try {
			List<Fragment> fragments = getFragmentManager().getFragments();
			// With one fragment or fewer it is not removed here; closing the last page is left to
			// the activity-specific checks below.
			if (fragments !=null && !fragments.isEmpty() && fragments.size()>1) {
				AppUtils.hideInputKeyboard(getActivity());
				getFragmentManager().beginTransaction().remove(this).commit();
			}
			Fragment fullFragment = getFragmentManager().findFragmentByTag(FullActivity.TAG);
			if (getActivity() instanceof FullActivity && fullFragment !=null && this == fullFragment) {
				getActivity().finish();
				onDestroyView();
			}
			Fragment webFragment = getFragmentManager().findFragmentByTag(WebViewActivity.TAG);
			if (getActivity() instanceof WebViewActivity && webFragment!=null && this==webFragment) {
				((WebViewActivity)getActivity()).toMain();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.musiclibrary_activity_webpage, container, false);
		try { 

			 progressBar = (ProgressBar)contextView. findViewById(R.id.webview_progress_normal);
			webView = (WebView)contextView. findViewById(R.id.wvweb);

			WebSettings setting = webView.getSettings();
			setting.setUseWideViewPort(true);	//设置与手机大小一致
			setting.setJavaScriptEnabled(true);

			try {
				// Appends " xjiTing" and, when the activity is available, "/" plus the package
				// versionName. If the version lookup fails, the tag is still applied without a
				// version.
				String ua = setting.getUserAgentString()+" xjiTing";
				try {
					if (getActivity()!=null) {
						PackageInfo pi=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
						ua=ua+"/"+pi.versionName;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setting.setUserAgentString(ua);
			} catch (Exception e) {
				e.printStackTrace();
			}
			webView.loadUrl(url); 
			webView.setOnKeyListener(keyListener);
			// 绑定一个JavascriptInterface   
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Registered under the name "demo" only on API 17 and above. clickOnAndroid posts to
			// handler because WebView runs interface methods on a background thread, and webView
			// must be touched on the UI thread.
			webView.addJavascriptInterface(new Object() {  
				@JavascriptInterface
				public void clickOnAndroid() {  
					handler.post(new Runnable() {  
						public void run() {  
							webView.loadUrl("javascript:wave()");  
						}  
					});  
				}  
			}, "demo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.setWebViewClient(new WebViewClient() {  
			// 载入的URL中有指定的应用程序时，覆盖这个方法能调用   
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  

				boolean b = false;
				try {
					// "xjiting:" links go straight to an ACTION_VIEW intent. "down:" links have
					// every "down:" replaced by "http:" and are then opened by an outside app
					// rather than in this view.
					if (url.startsWith("xjiting:")) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(it);
						b = true;
					}else if (url.startsWith("down:")) {
						String rUrl = url.replaceAll("down:", "http:");
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(rUrl));
						startActivity(it);
						b = true;
					}else {
						try {
							//加我们自己的头
							WebSettings setting = view.getSettings();
							String ua = setting.getUserAgentString();
							if(ua==null||!ua.contains("xjiTing")){
								ua=ua+" xjiTing";
								try {
									if (getActivity()!=null) {
										PackageInfo pi=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
										ua=ua+"/"+pi.versionName;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								setting.setUserAgentString(ua);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// When the only "/" is at index 0 or there is none, no file name is taken
						// and the URL is loaded in this view.
						if(url.lastIndexOf("/")<=0) {
							view.loadUrl(url);
							b=true;
						} else {
							// The extension is taken from the last path segment and cut at "?".
							// For "/song.mp3?x=1", start is 5 and end is 9, giving ".mp3", so the
							// file opens outside. With no dot, start stays 0 and the whole
							// segment, such as "/page", matches nothing.
							String str = url.substring(url.lastIndexOf("/"));
							if(str!=null && !str.equals("") && str.length()>0) {
								int start = 0;
								int end = 0;
								if(str.lastIndexOf(".")>0) {
									start = str.lastIndexOf(".");
								}
								end = str.length();
								if(str.indexOf("?")>0) {
									end = str.indexOf("?");
								}

								if(end>start) {
									str = str.substring(start, end);
									Log.d("url", "url="+str);
									if(str!=null && !str.equals("") && str.length()>=3) {
										if(str.toLowerCase().equals(".apk")
											||str.toLowerCase().equals(".txt")
											||str.toLowerCase().equals(".doc")
											||str.toLowerCase().equals(".ppt")
											||str.toLowerCase().equals(".xls")
											||str.toLowerCase().equals(".mp3")
											||str.toLowerCase().equals(".mp4")
											||str.toLowerCase().equals(".flac")
											) {
											Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(myIntent);
											return true;
										}
									}
								}
								// Returning false lets the WebView load the URL itself for any
								// segment that is not one of the listed file types.
								b=false;
							} else {
								view.loadUrl(url);
								b=true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while routing still loads the URL here, but returns false.
					view.loadUrl(url);  
					b=false;
				}

				return b; 
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Opens the refresh menu entry again; this is the only place isLoad becomes true.
				isLoad = true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						try {
							progressBar.setProgress(newProgress);
							// The bar is hidden at 100% and shown again only by the refresh menu
							// entry.
							if(newProgress==100) {
								progressBar.setVisibility(View.GONE);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onReceivedTitle(WebView view, String title) {
						try {
							super.onReceivedTitle(view, title);
							// The page's own title is used only when no "name" argument was given,
							// so a name passed by the caller is never replaced.
							if (TextUtils.isEmpty(Activity_WebViewPage.this.title)) {
								getTitleBar().setTitle(title);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});



		return contextView;
	}

	/**
	 * Only the ACTION_UP of the back key is handled. Going back in history consumes the event;
	 * otherwise backClick() runs and false is returned, so the event is not reported as consumed.
	 */
	View.OnKeyListener  keyListener = new View.OnKeyListener() {
		//			当返回键按下后，返回上一个页面，而不是退出程序。
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			try {					
				if ( keyCode == KeyEvent.KEYCODE_BACK ) {   
					if (event.getAction() == KeyEvent.ACTION_UP ) { //只处理ACTION_UP事件
						if(webView!=null && webView.canGoBack()){                      
							webView.goBack(); //goBack()表示返回WebView的上一页面                      	  
							return true;  
						}else  {                      	
							backClick();
						}
					}     
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;  
		}}; 
		
}
