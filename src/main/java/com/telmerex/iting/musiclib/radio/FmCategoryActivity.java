/*
 * Lists provinces in a grid of three per row, marks the one whose code equals tagName, and sends a
 * newly chosen province to GrobalRadioView.catalogHandler before closing. onCreate reads tagName
 * from the intent (default -1), creates the handler and views, then requests the province list. On
 * success the callback puts a built-in 全国 entry with code -1 at the head of the list and posts
 * MSG_UPDATE_UI, so populateGrid runs on the handler's thread. Because both the default tagName
 * and that entry's code are -1, an intent without the extra marks 全国 as selected and makes a click
 * on it do nothing. Every close path goes through closeActivity.
 */
package com.telmerex.iting.musiclib.radio;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FmCategoryActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout container;
	private LinearLayout categoryLayout;
	private Context context;
	private List<Province> provinces;
	private Handler handler;
	protected static final int MSG_UPDATE_UI = 1;
	/**
	 * Code of the currently selected province; compared against each province's code to place the
	 * check mark and to ignore clicks on it.
	 */
	protected long tagName;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("省份");
	}

	@Override
	public boolean isShowTitleBar() {
		// The title is set by initViews on the layout's own title views rather than through
		// initTitleBar.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiclist_category);
		tagName = getIntent().getLongExtra("tagName", -1);
		context = this;
		initHandler();
		initViews();
		getCategory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		View layout = findViewById(R.id.title_bar_ll);
		container = (LinearLayout) findViewById(R.id.ll_container);
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setOnClickListener(this);
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("省份");
		layout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.iting_v2_title_bar_color));
		title.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
		categoryLayout =  (LinearLayout) findViewById(R.id.musiclist_catagory_layout);
		// On API 19 and above, pads the category layout's top by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			categoryLayout.setPadding(0, AppUtils.getStatusBarHeight(this),0,0);
		}
	}

	private void initHandler() {
		// Created in onCreate, so it is bound to the main thread's looper and populateGrid runs
		// there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_UPDATE_UI:
						populateGrid();
						break;
				}
			}
		};

	}

	/**
	 * Runs only after onSuccess has filled provinces. Row count is pSize / 3 plus one extra pass
	 * for a partial row: with 35 provinces rows is 11, and pass i = 11 builds a row holding items
	 * 33 and 34. With 33, that extra pass fails 33 < 33 and adds nothing.
	 */
	private void populateGrid() {
		// Clears the rows from any earlier update so a repeated MSG_UPDATE_UI does not duplicate
		// them.
		container.removeAllViews();
		int pSize = provinces.size();
		int rows = pSize / 3;
		for (int i = 0; i < rows + 1; i++) {
			if(i * 3 < pSize){
				View layout = LayoutInflater.from(this).inflate(R.layout.radio_category_item, null);
				container.addView(layout);
				View firstView = layout.findViewById(R.id.category_item1);
				// Only the first row gets special backgrounds; in later rows only the first cell's
				// background is set, and the other cells keep the layout's own.
				if(i == 0){
					firstView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tag_bg));
				}else{
					firstView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tag_bg_second1));
				}
				// Each cell is made visible only when a province fills it, so the unused cells of
				// a short last row keep the layout's default visibility.
				firstView.setVisibility(View.VISIBLE);
				TextView text = (TextView) layout.findViewById(R.id.text1);
				ImageView image = (ImageView) layout.findViewById(R.id.image1);
				if (provinces.get(i*3).getProvinceCode() == tagName) {
					image.setVisibility(View.VISIBLE);
				}
				text.setText(provinces.get(i * 3).getProvinceName());
				// The province is stored as the tag so the click listener reads it back from the
				// clicked view.
				firstView.setTag(provinces.get(i * 3));
				firstView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Province tagOfFm = (Province) v.getTag();
						// A click on the already selected province is ignored and does not close
						// the screen.
						if (tagOfFm.getProvinceCode() != tagName) {
							if(GrobalRadioView.catalogHandler != null){
								// Message what is 0 and its obj is a two-item list: province code
								// first, then province name.
								List<Object> urls = new ArrayList<Object>();
								urls.add(tagOfFm.getProvinceCode());
								urls.add(tagOfFm.getProvinceName());
								GrobalRadioView.catalogHandler.obtainMessage(0, urls).sendToTarget();
							}
							// Closes even when catalogHandler is null and nothing was sent.
							closeActivity();
						}
					}
				});
				// Second and third cells follow the same steps as the first, each guarded by its
				// index being below pSize.
				if (i * 3 + 1 < pSize) {
					// 本行至少2个标签时
					View secondView = layout.findViewById(R.id.category_item2);
					secondView.setVisibility(View.VISIBLE);
					if(i == 0){
						secondView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tag_bg_first));
					}
					text = (TextView) layout.findViewById(R.id.text2);
					image = (ImageView) layout.findViewById(R.id.image2);
					if (provinces.get(i * 3 + 1).getProvinceCode() == tagName) {
						image.setVisibility(View.VISIBLE);
					}
					text.setText(provinces.get(i * 3 + 1).getProvinceName());
					secondView.setTag(provinces.get(i * 3 + 1));
					secondView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Province tagOfFm = (Province) v.getTag();
							if (tagOfFm.getProvinceCode() != tagName) {
								if(GrobalRadioView.catalogHandler != null){
									List<Object> urls = new ArrayList<Object>();
									urls.add(tagOfFm.getProvinceCode());
									urls.add(tagOfFm.getProvinceName());
									GrobalRadioView.catalogHandler
											.obtainMessage(0, urls).sendToTarget();
								}
								closeActivity();
							}
						}
					});
					if (i * 3 + 2 < pSize) {
						// 本行3个标签时
						View thirdView = layout.findViewById(R.id.category_item3);
						thirdView.setVisibility(View.VISIBLE);
						if(i == 0){
							thirdView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tag_bg_first));
						}
						text = (TextView) layout.findViewById(R.id.text3);
						image = (ImageView) layout.findViewById(R.id.image3);
						if (provinces.get(i * 3 + 2).getProvinceCode() == tagName) {
							image.setVisibility(View.VISIBLE);
						}
						text.setText(provinces.get(i * 3 + 2).getProvinceName());
						thirdView.setTag(provinces.get(i * 3 + 2));
						thirdView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Province tagOfFm = (Province) v.getTag();
								if (tagOfFm.getProvinceCode() != tagName) {
									if(GrobalRadioView.catalogHandler != null){
										List<Object> urls = new ArrayList<Object>();
										urls.add(tagOfFm.getProvinceCode());
										urls.add(tagOfFm.getProvinceName());
										GrobalRadioView.catalogHandler.obtainMessage(0, urls).sendToTarget();
									}
									closeActivity();
								}
							}
						});
					}
				}
			}
		}
		// 底部留出间隔，方便滑动到底部
		LinearLayout l = new LinearLayout(context);
		// A 40-pixel empty view at the bottom leaves space below the last row.
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40));
		container.addView(l);
	}

	public void getCategory(){
		//获取省份列表
		CommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {

			@Override
			public void onSuccess(ProvinceList object) {
				// A null response or null list is ignored and the grid stays empty.
				if (object != null && object.getProvinceList() != null) {
					Province province = new Province();
					province.setProvinceCode(-1);
					province.setProvinceId(-1);
					province.setProvinceName("全国");
					// Builds a new list each time, with the 全国 entry at index 0 and the server's
					// provinces after it.
					provinces = new ArrayList<>();
					provinces.add(province);
					provinces.addAll(object.getProvinceList());
					// The callback does not touch views itself; posting here moves the UI work
					// onto the handler's thread.
					handler.sendEmptyMessage(MSG_UPDATE_UI);
				}
			}

			// Errors are ignored, leaving the container empty.
			@Override
			public void onError(int code, String message) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up so the exit uses closeActivity's animation before super runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_textView:
			closeActivity();
			break;
		}
	}

	private void closeActivity() {
		finish();
		// No enter animation for the returning screen; this activity leaves with the top_to_bottom
		// animation.
		overridePendingTransition(0, R.anim.top_to_bottom_anim);
	}
}
