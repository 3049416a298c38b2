/*
 * Runs the DIY creation screen: three radio buttons sit over a pager of three fragments (record,
 * ring edit, write), and a TabHost of placeholder activities is kept on the same index. onCreate
 * sets DIY user status from stored user info, builds the pager, opens on the middle page and
 * empties the recording directory. Radio taps and page selection both clear all buttons through
 * initRadio and then highlight one, using red drawables when DIYMainActivity.mTheme is 0 and green
 * ones otherwise. The back key and back image ask before leaving when the current page holds work,
 * read from static fields of the fragment classes. onDestroy empties the background music
 * directory.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.telmerex.imusic.controller.diy.record.RecordMainActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.record.WriteMainActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.controller.diy.utils.UnScrollViewPager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DIYMakeMainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	
	/**
	 * Read from the "theme" intent extra, -1 when absent; 3 turns the radio text white, while
	 * drawable colours follow DIYMainActivity.mTheme instead.
	 */
	public static int mTheme =-1;
	
	ImageView imageview_diy_back;
	
	List<View> listViews;
	
	private RingEditActivity ringEditFragment;
	
	private RecordMainActivity recordFragment;
	private WriteMainActivity writeFragemnt;
	
	/**
	 * List order fixes the pager index: 0 record, 1 ring edit, 2 write; the radio buttons and tab
	 * indices use the same numbering.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	Context context = null;
	/**
	 * Backs the TabHost's intent-based tabs; onCreate and onDestroy forward lifecycle to it
	 * through dispatchCreate and dispatchDestroy.
	 */
	LocalActivityManager manager=null;
	TabHost tabHost = null;
	private UnScrollViewPager pager = null;
	
	/**
	 * Taken from the "ResId" intent extra (-1 when absent) and handed to the ring edit fragment
	 * before the adapter is set.
	 */
	private int resId;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		/** 绑定布局资源文件id */
		setContentView(R.layout.diy_make_main_activity);
		mTheme = getIntent().getIntExtra("theme",-1);
		System.out.println("~~~~~~~~mTheme~~~"+mTheme);
		
		// The first two branches make the same call, so DIYUserToOpen runs whenever mobile has at
		// least 11 characters or the user is logged in; for example, mobile null and not logged in
		// leaves isDiyUser false whatever loginAccountId is.
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
		long loginAccountId = 0;
		String mobile = "";
		int mobileSource = -1;
		if(userInfo != null){
			loginAccountId = userInfo.loginAccountId;
			mobile = userInfo.mobile;
			mobileSource = userInfo.mobileSource;
			if (loginAccountId > 0 && mobileSource == 0 && mobile !=null && mobile.length() >= 11) 
			{
				CrDIYCutManager.DIYUserToOpen(this, "0", false, false, "", null);
			}else if((mobile != null && mobile.length() >= 11) || UserInfoManager.getInstance().isLogin()){
				CrDIYCutManager.DIYUserToOpen(this, "0", false, false, "", null);
			}else if(loginAccountId > 0 && mobileSource != 0){
				CrDIYCutManager.isDiyUser = false;
			}else{
				CrDIYCutManager.isDiyUser = false;
			}
		}else {
			CrDIYCutManager.isDiyUser = false;
		}
		
		resId =  getIntent().getIntExtra("ResId", -1);
		
		context = this;
		
		imageview_diy_back = (ImageView)findViewById(R.id.imageview_diy_back);
		pager = (UnScrollViewPager)findViewById(R.id.viewpager);
		// Page changes come from setCurrentItem calls made by the radio handlers.
		pager.setScrollable(false);
		
		listViews = new ArrayList<View>();
		manager = new LocalActivityManager(this,true);
		manager.dispatchCreate(savedInstanceState);
		tabHost =(TabHost) findViewById(R.id.tabhost);
		tabHost.setup(manager);
		
		// Every tab shares this one intent; the tab host only tracks the index, while the visible
		// content comes from the pager.
		Intent intent = new Intent(context,EmptyActivity.class);
		
		radio1 = (RadioButton) findViewById(R.id.radio_button1);
		radio1.setOnCheckedChangeListener(this);
		radio2 = (RadioButton) findViewById(R.id.radio_button2);
		radio2.setOnCheckedChangeListener(this);
		radio3 = (RadioButton) findViewById(R.id.radio_button3);
		radio3.setOnCheckedChangeListener(this);
		
		if (mTheme==3) {
			radio1.setTextColor(Color.parseColor("#ffffff"));
			radio2.setTextColor(Color.parseColor("#ffffff"));
			radio3.setTextColor(Color.parseColor("#ffffff"));
		}
		
		tabHost.addTab(tabHost.newTabSpec("A").setIndicator("A").setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("B").setIndicator("B").setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("C").setIndicator("C").setContent(intent));

		
		recordFragment = new RecordMainActivity();
		fragments.add(recordFragment);
		
		ringEditFragment = new RingEditActivity();
		ringEditFragment.setData(resId);
		fragments.add(ringEditFragment);
		
		writeFragemnt = new WriteMainActivity();
		fragments.add(writeFragemnt);
		
		pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),fragments));
		
		// Keeps the radio buttons and tab host in step with the page; any index other than 0 or 1
		// is treated as the write page. The static pagerSelected flags are set before initData
		// runs, and exceptions are printed and swallowed.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				try {
					if (index == 0) {
						initRadio();
						RecordMainActivity.pagerSelected = true;
						tabHost.setCurrentTab(0);
						if(DIYMainActivity.mTheme == 0){
							radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_red);
						}else{
							radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_green);
						}
						
						
						radio1.setChecked(true);
						recordFragment.initData();
						
					} else if (index == 1) {
						initRadio();
						tabHost.setCurrentTab(1);
						if(DIYMainActivity.mTheme == 0){
							radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
						}else{
							radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
						}
						radio2.setChecked(true);
						
					} else {
						initRadio();
						WriteMainActivity.pagerSelected = true;
						tabHost.setCurrentTab(2);
						if(DIYMainActivity.mTheme == 0){
							radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_red);
						}else{
							radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_green);
						}
						radio3.setChecked(true);
						writeFragemnt.initData();
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Opens on the ring edit page; the lines below set the tab, highlight and close-icon
		// colour for it directly.
		pager.setCurrentItem(1);
		tabHost.setCurrentTab(1);
		if(DIYMainActivity.mTheme == 0){
			radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
			imageview_diy_back.setImageResource(R.drawable.diy_make_close_selector_red);
		}else{
			radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
			imageview_diy_back.setImageResource(R.drawable.diy_make_close_selector_green);
		}
		radio2.setChecked(true);
		// Asks before closing when the record page has a non-empty playUrl, the write page has
		// non-blank trimmed text, or the ring edit page has mFile pointing to an existing regular
		// file; otherwise it finishes at once.
		imageview_diy_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radio1.isChecked() && RecordMainActivity.playUrl != null && !RecordMainActivity.playUrl.equals("")) {
					showExitTips();
				} else if (radio3.isChecked() && WriteMainActivity.edittext_saidDesc != null && !WriteMainActivity.edittext_saidDesc.getText().toString().trim().equals("")) {
					showExitTips();
				} else if (radio2.isChecked()&& RingEditActivity.mFile != null && !RingEditActivity.mFile.equals("") && RingEditActivity.mFile.isFile()) {
					showExitTips();
				} else {
					finish();
				}
			}
		});
		// Recording leftovers are cleared on each create, before the activity registers itself
		// with DIYManager.
		clearDir();
		DIYManager.getInstance().addActivity(this);
		
	}

	/**
	 * The exit button finishes this activity; the cancel listener does nothing but return true.
	 */
	private void showExitTips(){
		DialogManager.showAlertDialog(context, "提示", "您正在制作DIY作品，确定退出?", "退出",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View commit) {
						DIYMakeMainActivity.this.finish();
						return true;
					}
				}, "取消", new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View commit) {
						return true;
					}
				});
	}
	
	/**
	 * Back is always consumed (returns true), whether it opens the dialog or finishes; the ring
	 * edit check here needs only a non-null mFile. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了back键
			if (radio1.isChecked() && RecordMainActivity.playUrl != null && !RecordMainActivity.playUrl.equals("")) {
				showExitTips();
			} else if (radio3.isChecked() && WriteMainActivity.edittext_saidDesc != null && !WriteMainActivity.edittext_saidDesc.getText().toString().trim().equals("")) {
				showExitTips();
			} else if (radio2.isChecked() && RingEditActivity.mFile != null && !RingEditActivity.mFile.equals("")) {
				showExitTips();
			} else {
				finish();
			}

		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Acts only when a button turns on; the unchecks made by initRadio arrive with isChecked false
	 * and fall through. Moving to record or write calls that fragment's initData and pauses the
	 * ring edit fragment; moving to record or ring edit hides the keyboard opened from the write
	 * page's text field. Each tab logs a page_tab_diy_do event with its label.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		
		try {
			if (isChecked){
				int id = button.getId();
				if (id == R.id.radio_button1) {
					initRadio();
					RecordMainActivity.pagerSelected = true;
					tabHost.setCurrentTabByTag("tab1");
					if(DIYMainActivity.mTheme == 0){
					radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_red);
					}else{
						radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_green);
					}
					
					radio1.setChecked(true);
					// ViewPager calls onPageSelected when the item actually changes, so the page
					// listener repeats the reset and highlight.
					pager.setCurrentItem(0);
					recordFragment.initData();
					if(WriteMainActivity.edittext_saidDesc != null)
					{
					InputMethodManager imm = (InputMethodManager)WriteMainActivity.edittext_saidDesc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(WriteMainActivity.edittext_saidDesc.getWindowToken(), 0);
					}
					if(ringEditFragment!=null)
					ringEditFragment.handlePause();  
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "录一段");		
				} else if (id == R.id.radio_button2) {
					initRadio();
					tabHost.setCurrentTabByTag("tab2");
					if(DIYMainActivity.mTheme == 0){
					radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
					}else{
				    radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
					}
					radio2.setChecked(true);
					pager.setCurrentItem(1);
					if(WriteMainActivity.edittext_saidDesc != null)
					{
					InputMethodManager imm = (InputMethodManager)WriteMainActivity.edittext_saidDesc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(WriteMainActivity.edittext_saidDesc.getWindowToken(), 0);
					}
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "小剪刀");
				} else if (id == R.id.radio_button3) {
					initRadio();
					WriteMainActivity.pagerSelected = true;
					tabHost.setCurrentTabByTag("tab3");
					if(DIYMainActivity.mTheme == 0){
					radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_red);
					}else{
					radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_green);
					}
					radio3.setChecked(true);
					pager.setCurrentItem(2);
					writeFragemnt.initData();
					if(ringEditFragment!=null)
					ringEditFragment.handlePause();
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "写一段");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serves the shared fragments list by position, so getCount follows its size (3 here).
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> frags;
		List<String> fragTitles;
		
		public MyFragmentAdapter(FragmentManager fm,List<Fragment> frags) {
			super(fm);
			this.frags = frags;
		}

	
		/**
		 * Exceptions from the superclass are printed instead of propagating.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			try {
				super.setPrimaryItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public Fragment getItem(int position) {
			return this.frags.get(position);
		}

		@Override
		public int getCount() {
			return this.frags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.fragTitles.get(position);
		}
	}
	
	/**
	 * Resets all three buttons to unselected drawables and unchecks them; every caller
	 * re-highlights and re-checks one button afterwards.
	 */
	private void initRadio(){
		radio1.setBackgroundResource(R.drawable.diy_clip_left_nor);
		radio2.setBackgroundResource(R.drawable.diy_clip_middle_nor);
		radio3.setBackgroundResource(R.drawable.diy_clip_right_nor);
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing tells the manager whether the embedded activities should be finished too.
		manager.dispatchDestroy(isFinishing());
		// Deletes only regular files directly inside the background music directory, leaving
		// subdirectories; a missing or empty directory is skipped.
		File file = new File(Settings.getBgMusicPath(context));
		if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files != null && files.length != 0 ){
				for (File f : files) {
					if(f.isFile()){
						f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Same pattern as onDestroy but for the recording directory: top-level regular files only,
	 * nothing when the path is not a directory.
	 */
	private void clearDir(){
		File file = new File(Settings.getRecordingPath(this));
		if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files != null && files.length != 0 ){
				for (File f : files) {
					if(f.isFile()){
						f.delete();
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets or clears only the translucent status bit: on ORs it into flags, off ANDs with its
	 * complement, and all other flags stay as they were.
	 */
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
}
