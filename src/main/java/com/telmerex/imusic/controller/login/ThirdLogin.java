/*
 * Shows a login or logout web page in a WebView and watches the URLs it navigates to. The address
 * comes from the "url" intent extra and the optional title from "title". A URL containing
 * "ssoLoginRes" marks the user as logged in: it sets several "imusic" preference flags and uploads
 * the ticket taken from the URL through UdbAndUac. A URL containing "sso_Logout" clears the
 * WebView and leaves the screen. onDestroy takes the WebView out of its container and clears its
 * cache, history and all cookies.
 */
package com.telmerex.imusic.controller.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.imusic.utils.UdbAndUac;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.lang.reflect.Field;

/**
 * 第三方登录网页
 *
 */

public class ThirdLogin extends BaseActivity {
  /** 浏览器里面显示的 */
  private WebView webView;
  /** 窗口的容器布局 */
  private LinearLayout container;
  /** 进度显示 */
  private View progressView,progressView2;
  /** 是否显示网页标题，当连接中没有标题的时候，使用网页标题 */
  private boolean showPageTitle = false;
  boolean loggedIn = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.myself_webview);
    initWebView();
  }

  private void initWebView() {
	  String url = getIntent().getStringExtra("url");
    progressView = findViewById(R.id.member_webview_progress);
    // setOnClickListener makes a view clickable even with a null listener, so these overlays
    // absorb touches instead of passing them to the page below.
    progressView.setOnClickListener(null);
    progressView2 = findViewById(R.id.member_webview_progress2);
    progressView2.setOnClickListener(null);
    // The WebView is created in code and added to the container so that onDestroy can detach it
    // and drop the reference.
    webView = new WebView(this);
    container = (LinearLayout) this.findViewById(R.id.member_webview_layout);
    container.addView(webView);
    webView.loadUrl(url);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	  Log.i("", "thirdlogin........."+url);
        // Each navigation is checked for the login or logout markers first. Only URLs that
        // handleLoginUrl did not consume are loaded.
        if (!handleLoginUrl(view, url)) {
          view.loadUrl(url);
        }
        return false;
      }

      /**
       * 显示进度条
       */
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	  Log.e("", "thirdlogin........."+"errorCode:"+errorCode+failingUrl);
      }

      /**
       * 隐藏进度条
       */
      @Override
      public void onPageFinished(WebView view, String url) {
        progressView.setVisibility(View.INVISIBLE);
      }
    });
    // The page's own title is shown only when no "title" extra was given. initTitleBar sets that
    // choice through showPageTitle.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        if (showPageTitle) {
          getTitleBar().setTitle(title);
        }
        super.onReceivedTitle(view, title);
      }
    });
    webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				Log.i("ThirdLogin", ">>>onDownloadStart>> url: "+url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
  }
  

/**
 * Returns true when the URL was one of the two markers and has been handled here. The login marker
 * is checked first, so a URL containing both is treated as a login.
 */
private boolean handleLoginUrl(WebView view, String urlLogin) {
	boolean rtn = false ;
	if (urlLogin.contains("ssoLoginRes")) {
      progressView2.setVisibility(View.VISIBLE);
      loggedIn =true;
      SharedPreferencesUtil.setConfig(this, "imusic", "isUacToken", true);
      // authType 2 additionally sets the "isTianyiLogin" flag. Other values leave it untouched.
      if (UdbAndUac.authType == 2) {
  		SharedPreferencesUtil.setConfig(this, "imusic", "isTianyiLogin", true);
  	}
      UdbAndUac.uploadUserInfo(this, 2, UdbAndUac.uacGetTicket(urlLogin), "", "");

      SharedPreferencesUtil.setConfig(ThirdLogin.this, "imusic", "isThirdLogin", true);
      rtn = true;
    } else if (urlLogin.contains("sso_Logout")) {
      webView.clearHistory();
      webView.clearCache(true);
      AppUtils.showToast(ThirdLogin.this, "成功退出!");
      ThirdLogin.this.onBackPressed();
      rtn = true;
    }
    return rtn;
}
  
  /**
   * A non-empty "title" extra fixes the title. Otherwise showPageTitle is enabled so that page
   * titles fill it in as they arrive.
   */
  @Override
  public void initTitleBar(TitleBar titleBar) {
    String title = getIntent().getStringExtra("title");
    if (!TextUtils.isEmpty(title)) {
      showPageTitle = false;
      titleBar.setTitle(title);
    } else {
      showPageTitle = true;
    }
  }

  @Override
  public boolean isShowTitleBar() {
    // The title bar is shown unless the caller passes "showTitleBar" as false.
    return getIntent().getBooleanExtra("showTitleBar",true);
  }

  @Override
  public void onDestroy() {
    /* 释放WebView及其缓存、Cookie */
    try {
      // The view is removed from its parent before being cleared, so it is no longer attached when
      // its state is wiped. Any exception during cleanup is printed and does not stop
      // super.onDestroy.
      if (container != null) {
        container.removeAllViews();
        container = null;
      }
      if (webView != null) {
        webView.clearCache(true);
        webView.clearDisappearingChildren();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.clearView();
        webView.removeAllViews();
        webView.removeAllViewsInLayout();
        webView.destroyDrawingCache();
        webView = null;
      }
      // All cookies are cleared, not only this page's, so a later visit starts with no WebView
      // session.
      CookieSyncManager.createInstance(this).resetSync();
      CookieManager.getInstance().removeAllCookie();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
    System.gc();
  }

  /**
   * Walks private WebView fields by reflection: mWebViewCore, then mBrowserFrame, then the static
   * sConfigCallback. If that object exists, its mWindowManager is replaced with the given one. A
   * missing field or any other failure is silently ignored.
   */
  public void setConfigCallback(WindowManager windowManager) {
    try {
      Field field = WebView.class.getDeclaredField("mWebViewCore");
      field = field.getType().getDeclaredField("mBrowserFrame");
      field = field.getType().getDeclaredField("sConfigCallback");
      field.setAccessible(true);
      Object configCallback = field.get(null);
      if (null == configCallback) return;

      field = field.getType().getDeclaredField("mWindowManager");
      field.setAccessible(true);
      field.set(configCallback, windowManager);
    } catch (Exception e) {
    }
  }
}
