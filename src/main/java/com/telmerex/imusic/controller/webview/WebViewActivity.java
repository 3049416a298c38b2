/*
 * Shows a single web page inside the app, with the address, title and loading flag passed in as
 * Intent extras. onCreate reads the extras, builds the layout and then calls initViews, which
 * starts the load and wires up the page callbacks. The WebView client shows the progress view
 * while a page loads and hides it when the page finishes. Downloads are handed to another app
 * through a view intent. The back key steps back through the page history before it closes the
 * activity.
 */
package com.telmerex.imusic.controller.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class WebViewActivity extends ProgressBaseActivity {

    /**
     * Intent extra keys that callers use to pass the page address, the title bar text and the
     * loading flag.
     */
    public static final String WEB_VIEW_URL_EXTRA = "web_view_url_extra";
    public static final String WEB_VIEW_TITLE_EXTRA = "web_view_title_extra";
    public static final String WEB_VIEW_ISLOADING_EXTRA = "web_view_show_loading_extra";

    private WebView webView;
    private View progressView3;

    private String url;
    private String title;

    /**
     * Shows the title taken from the Intent; it is null when the caller passed no title extra.
     */
    @Override
    public void initTitleBar(TitleBar tbb) {
        tbb.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields already hold them when the base
        // class does its own creation work.
        String isLoading = getIntent().getStringExtra(WEB_VIEW_ISLOADING_EXTRA);
        // Only the value "isloading", compared without regard to case, turns the flag on; a
        // missing or different value leaves isLoadingShow as it was.
        if(isLoading!=null && isLoading.equalsIgnoreCase("isloading")){
            isLoadingShow = true;
        }
        url = getIntent().getStringExtra(WEB_VIEW_URL_EXTRA);
        title = getIntent().getStringExtra(WEB_VIEW_TITLE_EXTRA);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_fragment_layout);

        webView = (WebView)findViewById(R.id.web_view);
        progressView3 = findViewById(R.id.web_view_progress);

        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(){
        try {
            webView.loadUrl(url);
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);//可用JS
            webSettings.setBuiltInZoomControls(false);//不显示缩放按钮
            webSettings.setSupportZoom(false);//不支持缩放
            webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存：
            webSettings.setUseWideViewPort(true);//适应分辨率

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("", "WebViewFragment........." + url);
                    // Returning false lets this WebView load the link itself rather than handing
                    // it to another app.
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressView3.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e("", "WebViewFragment........." + "errorCode:" + errorCode + failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE hides the progress view but keeps its space in the layout, so the
                    // page does not shift when loading ends.
                    progressView3.setVisibility(View.INVISIBLE);
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    Log.i("WebViewFragment", ">>>onDownloadStart>>"+" url: "+url);
                    // The download address is opened with a view intent, so another app on the
                    // device handles the file.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, Back moves to the previous page and the key is consumed.
        // Only on the first page does Back reach the default handling and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键 时的操作
            webView.goBack(); //后退
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
