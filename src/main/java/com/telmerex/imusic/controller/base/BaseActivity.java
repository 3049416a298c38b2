/*
 * Wraps every subclass screen in a shared shell: an optional title bar above a content container.
 * onCreate inflates the shell, tints the status bar according to Android version, builds the title
 * bar when the subclass asks for one, records screen size and registers local receivers, which
 * onDestroy unregisters. The setContentView overloads and the fragment methods all target the
 * content container, so they rely on onCreate having run first. Pause and resume report to
 * analytics unless isLoadingShow is set, and onStop may start the desktop lyrics service when the
 * app goes to the background.
 */
package com.telmerex.imusic.controller.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telmerex.analytics.ClientAgent;
import com.telmerex.globalLibrary.util.BrightnessUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.skinmanager.base.BaseFragmentActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.QASUtil;
import com.telmerex.imusic.utils.SystemBarTintManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Subclasses supply isShowTitleBar and initTitleBar(TitleBar); every fragment call from
 * IFragmentControllable targets the content_ll container.
 */
public abstract class BaseActivity extends BaseFragmentActivity implements IFragmentControllable{

	private final static String TAG = "BaseActivity";

	/**
	 * Holds the title view plus a one-pixel divider, and is shown or hidden as a whole by
	 * showTitleBar and hideTitleBar.
	 */
	private LinearLayout titleContainer;
	/**
	 * Null until onCreate inflates base_activity, which is why each setContentView overload checks
	 * it before use.
	 */
	private LinearLayout contentContainer;

	/**
	 * Stays null when isShowTitleBar returned false and initTitleBar() was never called.
	 */
	private TitleBar titleBar;

	private View rootView;
	/**
	 * 是否正在显示loading界面
	 */
	public boolean isLoadingShow=false;

	public View getMenuView() {
		return rootView;
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title has to happen before any content is set, so it comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(null!=ImusicApplication.getInstence())
			ImusicApplication.getInstence().initFresco();
		// This id takes the base_activity branch of the override below, so it goes to the window
		// itself; contentContainer does not exist yet.
		setContentView(R.layout.base_activity);
		rootView = findViewById(R.id.base_activity_layout);

		titleContainer = (LinearLayout) findViewById(R.id.title_ll);
		contentContainer = (LinearLayout) findViewById(R.id.content_ll);

		// API 19 and 20 have no setStatusBarColor, so the bar is made translucent and a tint view
		// paints the colour behind it.
		if(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {//19,20版本设置
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.statusbar_bg);//通知栏所需颜色
		}else if (Build.VERSION.SDK_INT >= 21) {//5.0及以上（有些特殊机型的处理方式并不与5.0系统一样）
			try {
				// This one model takes the KitKat-style tint path even on API 21 and above.
				if("TCL P316L".equals(android.os.Build.MODEL)){
					setTranslucentStatus(true);
					SystemBarTintManager tintManager = new SystemBarTintManager(this);
					tintManager.setStatusBarTintEnabled(true);
					tintManager.setStatusBarTintResource(R.color.statusbar_bg);//通知栏所需颜色
				} else {
					Window window = getWindow();
					// Translucency must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
					// setStatusBarColor to take effect; the layout flags let content extend under
					// the bar.
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_bg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isShowTitleBar()) {
			titleContainer.setVisibility(View.VISIBLE);

			titleBar = new TitleBarImpl(this);
			// The subclass configures the bar before its view is attached. The back icon hides the
			// keyboard before finishing so it does not stay open.
			initTitleBar(titleBar);
			titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
				@Override
				public void onBackIconClick() {
					hideInputKeyboard();
					finish();
				}
			});
			View titleView = titleBar.getView();
			if (titleView != null) {
				titleContainer.addView(titleView);
				titleContainer.addView(addLine(this));
				ViewGroup.LayoutParams lp = titleView.getLayoutParams();
				// addView gives the view default layout params when it had none, so lp is not null
				// here; widening it stretches the bar across the container.
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				Log.d(TAG, "titleview is null when add it...");
			}
		}else{
			titleContainer.setVisibility(View.GONE);
		}

		// Width and height are measured only here, once per creation.
		getScreenWH();

		// In-process broadcasts only: no other app can reach these receivers.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("FINISH_ALL_ACTIVITY_ACTION_ITING"));
		// updateFlagReceiver is registered for two actions and tells them apart by the intent
		// action.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateFlagReceiver, new IntentFilter(ACTION_UPDATE_WIN_FLAG));
		LocalBroadcastManager.getInstance(this).registerReceiver(updateFlagReceiver, new IntentFilter("com.telmerex.iting.show_when_locked"));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		try {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
		} catch (Exception e) {
			e.printStackTrace();
		}  catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the shell layout goes to the window. Any other id is inflated into
		// contentContainer, so a subclass calling setContentView(R.layout.x) after super.onCreate
		// gets its layout under the title bar.
		if (R.layout.base_activity == layoutResID) {
			super.setContentView(layoutResID);
		}else{
			if (null != contentContainer) {
				try{
					LayoutInflater inflater = LayoutInflater.from(this);
					// Inflating with a null parent gives a view without params; addView then
					// assigns defaults, which are widened to fill the container.
					View view = inflater.inflate(layoutResID, null);
					contentContainer.addView(view);
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}catch (OutOfMemoryError o){
					o.printStackTrace();
					this.finish();
				}catch (Exception o){
					o.printStackTrace();
					this.finish();
				}

			}
		}
	}

	@Override
	public void setContentView(View view) {
		if (null != contentContainer) {
			// Unlike the id overload, this one clears existing children first and paints the
			// container white.
			contentContainer.setBackgroundColor(Color.WHITE);
			contentContainer.removeAllViews();
			contentContainer.addView(view);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (null != contentContainer) {
			// Appends without clearing, then applies the caller's params.
			contentContainer.addView(view);
			view.setLayoutParams(params);
		}
	}

	public void showTitleBar() {
		if (null != titleContainer) {
			titleContainer.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleBar() {
		if (null != titleContainer) {
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否显示标题栏
	 * @return 显示返回true,否则返回false
	 */
	public abstract boolean isShowTitleBar();

	/**
	 * 初始化标题栏
	 */
	public abstract void initTitleBar(TitleBar t);
	

	/**
	 * Divider line: the inflated layout is forced to full width and one pixel high.
	 */
	private View addLine(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.split_h_df, null, true);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering a receiver once removes it from every filter it was registered with.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(updateFlagReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// The loading check below matches the one in onResume, so each analytics resume is paired
		// with a pause.
		super.onPause();
		//判断是否显示loading界面
		if(!isLoadingShow) {
			try {
				ClientAgent.onPause(this);
				QASUtil.onPausePage(this.getLocalClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否显示loading界面
		if(!isLoadingShow) {
			ClientAgent.onResume(this);
			QASUtil.onResumePage();
			MobclickAgent.onResume(this);

			// Brightness is applied again on each resume.
			BrightnessUtil.initBrightness(this);
		}
	}

	@Override
	public FragmentManager getFragmentMgr() {
		return getSupportFragmentManager();
	}

	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			// replace removes every fragment currently in content_ll, including ones added by
			// addFragment; commitAllowingStateLoss lets it run after state is saved, but the
			// change is not kept if the activity is restored.
			trans.replace(R.id.content_ll, fragment);
			trans.commitAllowingStateLoss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void addFragment(Fragment fragment) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			// add places the fragment on top of the existing children of content_ll.
			trans.add(R.id.content_ll, fragment);
			trans.commitAllowingStateLoss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void removeFragment(Fragment fragment) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove(fragment);
			// commit throws IllegalStateException after state is saved; the catch then leaves the
			// fragment in place.
			trans.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	void hideInputKeyboard() {
		try {
			// peekDecorView returns null instead of creating a decor view, and the token is null
			// until the view is attached, so both are checked first.
			View v = getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the title bar on demand for screens whose isShowTitleBar returned false; it shows the
	 * container and calls the subclass initTitleBar, but adds no divider.
	 */
	public void initTitleBar(){
		try {
			titleContainer.setVisibility(View.VISIBLE);

			titleBar = new TitleBarImpl(this);
			initTitleBar(titleBar);
			titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
				@Override
				public void onBackIconClick() {
					hideInputKeyboard();
					finish();
				}
			});
			View titleView = titleBar.getView();
			if (titleView != null) {
				titleContainer.addView(titleView);
				ViewGroup.LayoutParams lp = titleView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				Log.d(TAG, "titleview is null when add it...");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Screen size in pixels, filled by getScreenWH during onCreate.
	 */
	public int width, height;

	@Override
	protected void onStart() {
		// Cleared before super.onStart so code running during start already sees the app in the
		// foreground.
		AppUtils.isAppAtBackground=false;
		super.onStart();
	}
	@Override
	protected void onStop() {
		try{
			// Recomputed on every stop. The desktop lyrics service starts only when the whole app,
			// not just this screen, is in the background and the user setting is on.
			AppUtils.isAppAtBackground= AppUtils.isApplicationAtBackground(getApplicationContext());
			//显示桌面歌词
			if(AppUtils.isAppAtBackground && SettingManager.getInstance().getDesktopLrcOpenCheck(this))
				startService(new Intent(this, DeskLrcService.class));
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}

	private void getScreenWH() {

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width = metrics.widthPixels;// 屏幕宽
		height = metrics.heightPixels;// 屏幕高
	}

	/**
	 * 更新主界面Flag
	 */
	public static String ACTION_UPDATE_WIN_FLAG = "com.telmerex.iting.updateflag";


	/**
	 * 退出Activity
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every live screen built on this class finishes when FINISH_ALL_ACTIVITY_ACTION_ITING
			// is sent through LocalBroadcastManager.
			BaseActivity.this.finish();
		};
	};

    private BroadcastReceiver updateFlagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The update action both dismisses the keyguard and shows over the lock screen, while
            // show_when_locked only shows over it. Neither flag is cleared in this class.
            if (intent.getAction().equals(ACTION_UPDATE_WIN_FLAG)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            } else if (intent.getAction().equals("com.telmerex.iting.show_when_locked")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            }
        }
    };
}
