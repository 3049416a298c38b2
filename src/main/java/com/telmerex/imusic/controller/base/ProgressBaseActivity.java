/*
 * Wraps every subclass layout in a shared frame that holds a loading overlay and a content area.
 * onCreate installs progress_base through the parent's setContentView and then looks up the
 * overlay and content views. After that, the overridden setContentView methods put subclass
 * layouts into the content area, so subclasses must call them after super.onCreate. The class also
 * offers a 500 ms click guard, dp-to-pixel conversion and the screen size in pixels.
 */
package com.telmerex.imusic.controller.base;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

/**
 * @advanced 带有loadingView的浮层
 */
public abstract class ProgressBaseActivity extends BaseActivity {
    protected int screenWidth;
    protected int screenHeight;

    private View progressView;
    private TextView progressText;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private View tipImageView;

    // 防止快速点击
    private long lastClickTime = 0;

    /**
     * Example: a click at 1000 ms passes and stores 1000; one at 1300 ms is rejected (300 < 500)
     * without moving the stamp; one at 1600 ms passes again.
     */
    protected boolean checkClickAble() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return false;
        } else {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent's version because the override below only adds into contentLayout,
        // which is still null here, so it would drop the frame layout.
        super.setContentView(R.layout.progress_base);
        initViews();
        initScreenSize();

        if (getTitleBar() != null) {
            getTitleBar().setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
                @Override
                public void onBackIconClick() {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initViews() {
        progressView = findViewById(R.id.base_progress);
        if (progressView != null) {
            // Even with a null listener, this marks the overlay clickable, so while it is shown it
            // takes touches that would reach the views beneath.
            progressView.setOnClickListener(null);
        }
        progressText = (TextView) findViewById(R.id.base_progress_txt);
        progressBar = (ProgressBar) findViewById(R.id.base_progressbar);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        tipImageView = findViewById(R.id.base_tipimg);
    }

    // 显示加载进度
    public void showPregress(String txt, boolean showProgress) {
        try {
            progressView.setVisibility(View.VISIBLE);
            // When showProgress is true, the spinner shows and the tip image hides; when it is
            // false, the tip image shows instead. Exceptions, such as views missing from the
            // layout, are printed and ignored.
            tipImageView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            progressText.setText(txt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 影藏加载进度
    public void closePregress() {
        progressView.setVisibility(View.GONE);
    }

    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // base_activity goes to the parent unchanged. Any other layout is inflated into the
        // content area of the shared frame, and it is dropped if contentLayout was not found.
        if (R.layout.base_activity != layoutResID) {
            if (contentLayout != null) {
                LayoutInflater mInflater = LayoutInflater.from(this);
                View contentView = mInflater.inflate(layoutResID, null);
                contentLayout.addView(contentView);
                contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else
            super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if (contentLayout != null) {
            contentLayout.addView(view);
            // Set after addView, which gives the view default parameters when it had none, so
            // getLayoutParams is not null here.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    // 获取转换成像素的值
    public int diptopx(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (value * density + 0.5f);
    }

    // 当前手机的屏幕大小
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Read once in onCreate; the values are pixels of the default display.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

}
