/*
 * Shows a playlist category picker. getCategory fetches tags with CmdGetShareTags, and both the
 * cached and the fresh result fill the shared categories list, build categoryTypes in first-seen
 * order and mark the selected tag. Each result then posts MSG_UPDATE_UI, so renderCategories
 * rebuilds tagContainer through the handler. Each type becomes a section of rows of up to four
 * clickable tags, with a header for every type but "分类". Tapping a tag whose name differs from
 * tagName broadcasts it and closes the page with the top_to_bottom_anim exit animation.
 */
package com.telmerex.imusic.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetShareTags;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.telmerex.net.imusic.element.PlaylistCategory;
import com.fenberen.xjiting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MusicCategoryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Full tag list from the latest result; the click listeners clear and set isSelect on these
	 * same objects, and each new result replaces the list.
	 */
	private List<PlaylistCategory> categories;
	private LinearLayout tagContainer, categoryLayout;
	private Context context;
	/**
	 * Only used to detect the first occurrence of each type while building categoryTypes; key and
	 * value are both the type.
	 */
	private HashMap<String, String> distinctTypes;
	/**
	 * Distinct types in the order they first appear in categories; renderCategories emits one
	 * section per entry.
	 */
	private List<String> categoryTypes;
	/**
	 * Name of the chosen tag, read from the "tagName" extra; null or empty means the first tag is
	 * preselected. A click that picks a different name updates it.
	 */
	protected String tagName;
	protected static final int MSG_UPDATE_UI = 1;

	/**
	 * Built in onCreate on the main thread, so renderCategories runs there even when posted from
	 * network callbacks.
	 */
	private Handler handler;

	@Override
	public boolean isShowTitleBar() {
		return false;
	}
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("分类");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiclist_category);
		// Must be set before getCategory, whose callbacks compare each tag name against it.
		tagName = getIntent().getStringExtra("tagName");
		this.context = this;
		// Order matters: handler must exist before getCategory can post a result, and initViews
		// must set tagContainer before any render.
		initHandler();
		initViews();
		getCategory();
		// Only in inside-test mode, sends "user:" plus the IMEI and IMSI values and the current
		// time through CmdSendAdvise. Both callbacks are empty, so the outcome does not affect the
		// page.
		if (PhoneUtil.getInstance(context).isInsideTest()) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String date = sDateFormat.format(new Date());
			String users = "user:";
			users += DeviceUtil.getIMEI(MusicCategoryActivity.this);
			users += "," + PhoneUtil.getInstance(MusicCategoryActivity.this).getIMSI();
			String content = users + ",date=" + date;
			CmdSendAdvise cmd = new CmdSendAdvise();
			cmd.request.content = content;
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

				@Override
				protected void networkEnd(Object result) {
				}

				@Override
				protected void networkError(Object result, String code, String msg) {
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		View mTitleBarLayout = findViewById(R.id.title_bar_ll) ;
		tagContainer = (LinearLayout) findViewById(R.id.ll_container);

		categoryLayout = (LinearLayout) findViewById(R.id.musiclist_catagory_layout);
		if (Build.VERSION.SDK_INT >= 19) {
			categoryLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
		}
		TextView textView = (TextView) findViewById(R.id.title_textView);
		// The title text also works as a close button, handled in onClick.
		textView.setOnClickListener(this);

		mTitleBarLayout.setBackgroundColor(SkinManager.getInstance().getColor(R.color.iting_v2_title_bar_color));
		textView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_UPDATE_UI:
						renderCategories();
						break;
				}
			}
		};
	}

	/**
	 * Rebuilds the whole tag area from categories and categoryTypes. Both must be non-null, which
	 * getCategory ensures before it posts MSG_UPDATE_UI.
	 */
	private void renderCategories() {

		// Clearing first lets a later render, such as network after cache, replace the earlier one
		// instead of appending to it.
		tagContainer.removeAllViews();

		for (int i = 0; i < categoryTypes.size(); i++) {
			String type = categoryTypes.get(i);
			List<PlaylistCategory> categories = new ArrayList<PlaylistCategory>();
			// Collects this type's tags in their original order; the local list shadows the field,
			// so this.categories is the full list.
			for (int j = 0; j < this.categories.size(); j++) {
				PlaylistCategory category = this.categories.get(j);
				if (category.type.equals(type))
					categories.add(category);
			}

			// Tags of type "分类" get no header; every other type gets a horizontal header of a red
			// marker image and the type name.
			if (!"分类".equals(type)) {
				LinearLayout category_item_ll = new LinearLayout(context);
				category_item_ll.setOrientation(LinearLayout.HORIZONTAL);
				tagContainer.addView(category_item_ll);
				// The header row is one twentieth of height tall.
				category_item_ll.getLayoutParams().height = height / 20;
				ImageView image = new ImageView(context);
				category_item_ll.addView(image);
				category_item_ll.setGravity(Gravity.CENTER_VERTICAL);
				if (context != null) {
					image.setBackgroundResource(R.drawable.search_singer_left_line_red);
				}
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				para.gravity = Gravity.CENTER;
				image.setLayoutParams(para);
				TextView tv = new TextView(context);
				category_item_ll.addView(tv);
				category_item_ll.setGravity(Gravity.CENTER_VERTICAL);
				tv.setText(type);
				tv.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
				lp.gravity = Gravity.CENTER;
				lp.leftMargin = 2;
				tv.setLayoutParams(lp);
			}
			int listSize = categories.size();
			// Each inflated row holds up to four category items
			for (int posLayout = 0; posLayout < listSize / 4 + 1; posLayout++) {
				// The loop runs listSize / 4 + 1 times, and this check skips the extra pass when
				// the size is a multiple of four. For 8 tags rows 0 and 1 are built and pass 2
				// fails because 8 < 8 is false; for 5 tags row 1 holds only index 4.
				if (posLayout * 4 < listSize) {
					final View view = LayoutInflater.from(this).inflate(
							R.layout.playlist_category_item, null);
					tagContainer.addView(view);

					final View view1 = view.findViewById(R.id.category_item1);
					// Only the first row gets special backgrounds: tag_bg for slot one,
					// tag_bg_first for slots two to four.
					if (posLayout == 0) {
						view1.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tag_bg));
					}
					view1.setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) view.findViewById(R.id.text1);
					ImageView image1 = (ImageView) view.findViewById(R.id.image1);
					if (categories.get(posLayout * 4).isSelect)
						image1.setVisibility(View.VISIBLE);
					tv1.setText(categories.get(posLayout * 4).name);
					view1.setTag(categories.get(posLayout * 4));
					// The slot's tag object is stored as the view tag and read back here.
					// Selecting clears every isSelect and marks this one, but the selection images
					// are not redrawn. Clicking the already chosen name leaves the page open and
					// sends nothing.
					view1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlaylistCategory category = (PlaylistCategory) v.getTag();
							for (PlaylistCategory item : MusicCategoryActivity.this.categories) {
								item.isSelect = false;
							}
							category.isSelect = true;
							if (!category.name.equals(tagName)) {
								tagName = category.name;
								Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
								// The broadcast carries the tag name under "EXTRA_TAGID", and the
								// page closes right after it is sent.
								intent.putExtra("EXTRA_TAGID", category.name);
								context.sendBroadcast(intent);
								exitPage();
							}
						}
					});

					// Slots two to four are filled only while their index is below listSize. The
					// checks are nested, so an empty slot two also leaves slots three and four
					// unfilled.
					if (posLayout * 4 + 1 < listSize) {
						final View view2 = view.findViewById(R.id.category_item2);
						view2.setVisibility(View.VISIBLE);
						if (posLayout == 0) {
							view2.setBackgroundDrawable(SkinManager.getInstance()
									.getDrawable(R.drawable.tag_bg_first));
						}
						TextView tv2 = (TextView) view.findViewById(R.id.text2);
						ImageView image2 = (ImageView) view.findViewById(R.id.image2);
						if (categories.get(posLayout * 4 + 1).isSelect)
							image2.setVisibility(View.VISIBLE);
						tv2.setText(categories.get(posLayout * 4 + 1).name);
						view2.setTag(categories.get(posLayout * 4 + 1));
						view2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PlaylistCategory category = (PlaylistCategory) v.getTag();
								for (PlaylistCategory item : MusicCategoryActivity.this.categories) {
									item.isSelect = false;
								}
								category.isSelect = true;
								if (!category.name.equals(tagName)) {
									tagName = category.name;
									Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
									intent.putExtra("EXTRA_TAGID", category.name);
									context.sendBroadcast(intent);
									exitPage();
								}
							}
						});

						if (posLayout * 4 + 2 < listSize) {
							final View view3 = view.findViewById(R.id.category_item3);
							view3.setVisibility(View.VISIBLE);
							if (posLayout == 0) {
								view3.setBackgroundDrawable(SkinManager.getInstance()
										.getDrawable(R.drawable.tag_bg_first));
							}
							TextView tv3 = (TextView) view.findViewById(R.id.text3);
							ImageView image3 = (ImageView) view.findViewById(R.id.image3);
							if (categories.get(posLayout * 4 + 2).isSelect)
								image3.setVisibility(View.VISIBLE);
							tv3.setText(categories.get(posLayout * 4 + 2).name);
							view3.setTag(categories.get(posLayout * 4 + 2));
							view3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PlaylistCategory category = (PlaylistCategory) v.getTag();
									for (PlaylistCategory item : MusicCategoryActivity.this.categories) {
										item.isSelect = false;
									}
									category.isSelect = true;
									if (!category.name.equals(tagName)) {
										tagName = category.name;
										Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
										intent.putExtra("EXTRA_TAGID", category.name);
										context.sendBroadcast(intent);
										exitPage();
									}
								}
							});

							if (posLayout * 4 + 3 < listSize) {
								final View view4 = view.findViewById(R.id.category_item4);
								view4.setVisibility(View.VISIBLE);
								if (posLayout == 0) {
									view4.setBackgroundDrawable(SkinManager
											.getInstance().getDrawable(R.drawable.tag_bg_first));
								}
								TextView tv4 = (TextView) view.findViewById(R.id.text4);
								ImageView image4 = (ImageView) view.findViewById(R.id.image4);
								if (categories.get(posLayout * 4 + 3).isSelect)
									image4.setVisibility(View.VISIBLE);
								tv4.setText(categories.get(posLayout * 4 + 3).name);
								view4.setTag(categories.get(posLayout * 4 + 3));
								view4.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PlaylistCategory category = (PlaylistCategory) v.getTag();
										for (PlaylistCategory item : MusicCategoryActivity.this.categories) {
											item.isSelect = false;
										}
										category.isSelect = true;
										if (!category.name.equals(tagName)) {
											tagName = category.name;
											Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
											intent.putExtra("EXTRA_TAGID", category.name);
											context.sendBroadcast(intent);
											exitPage();
										}
									}
								});
							} else {
								// Unfilled slots are set to GONE only for type "分类"; for other
								// types their visibility stays as inflated.
								if ("分类".equals(type)) {
									final View view4 = view
											.findViewById(R.id.category_item4);
									view4.setVisibility(View.GONE);
								}
							}

						} else {
							if ("分类".equals(type)) {
								final View view3 = view
										.findViewById(R.id.category_item3);
								view3.setVisibility(View.GONE);
								final View view4 = view
										.findViewById(R.id.category_item4);
								view4.setVisibility(View.GONE);
							}
						}

					} else {
						if ("分类".equals(type)) {
							final View view2 = view.findViewById(R.id.category_item2);
							view2.setVisibility(View.GONE);
							final View view3 = view.findViewById(R.id.category_item3);
							view3.setVisibility(View.GONE);
							final View view4 = view.findViewById(R.id.category_item4);
							view4.setVisibility(View.GONE);
						}
					}

				}
			}

		}
		// Appends an empty spacer, 40 pixels high, after the last section.
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40);
		view.setLayoutParams(params);

		tagContainer.addView(view);

	}

	/**
	 * 获取歌曲分类
	 */
	public void getCategory() {
		// QuietHandler may deliver a cached result to networkCache and a fresh one to networkEnd.
		// Both parse the same way and each posts a full re-render.
		final CmdGetShareTags cmd = new CmdGetShareTags();
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {

				if (result instanceof CmdGetShareTags) {
					CmdGetShareTags ret = (CmdGetShareTags) result;
					categories = ret.response.data;
					// A null or empty list leaves the current rendering as it is and posts
					// nothing.
					if (categories != null && categories.size() > 0) {
						distinctTypes = new HashMap<String, String>();
						categoryTypes = new ArrayList<String>();
						int mapSize = 0;// 计算map的size大小，用于标记
						for (int i = 0; i < categories.size(); i++) {
							distinctTypes.put(categories.get(i).type,
									categories.get(i).type);
							// A type is new exactly when put grows the map. Types A, B, A, C give
							// sizes 1, 2, 2, 3, so categoryTypes becomes A, B, C.
							if (distinctTypes.size() != mapSize) {// 判断map的size大小是否变化，变化是，将分类添加到集合
								categoryTypes.add(categories.get(i).type);
								mapSize = mapSize + 1;
							}

							// With no tagName only the first tag is selected. Otherwise every tag
							// whose name equals tagName is selected, so duplicate names are all
							// marked and a name with no match selects none.
							if (TextUtils.isEmpty(tagName) && i == 0) {
								categories.get(i).isSelect = true;
							} else if (!TextUtils.isEmpty(tagName)
									&& tagName.equals(categories.get(i).name)) {
								categories.get(i).isSelect = true;
							} else {
								categories.get(i).isSelect = false;
							}
						}
						handler.sendEmptyMessage(MSG_UPDATE_UI);
					}
				}

			}

			@Override
			protected void networkError(Object result, String code, String msg) {
				// Falls back to "加载失败" when no message is given.
				AppUtils.showToast(context, msg == null ? "加载失败" : msg);
			}

			@Override
			protected void networkCache(Object result) {
				// A null cache result means nothing is stored yet, so the page waits for
				// networkEnd.
				if (result == null) {
					return;
				}
				if (result instanceof CmdGetShareTags) {
					CmdGetShareTags ret = (CmdGetShareTags) result;
					// Same parsing as networkEnd; the later of the two results decides categories
					// and the final rendering.
					categories = ret.response.data;
					if (categories != null && categories.size() > 0) {
						distinctTypes = new HashMap<String, String>();
						categoryTypes = new ArrayList<String>();
						int mapSize = 0;// 计算map的size大小，用于标记
						for (int i = 0; i < categories.size(); i++) {
							distinctTypes.put(categories.get(i).type,
									categories.get(i).type);
							if (distinctTypes.size() != mapSize) {// 判断map的size大小是否变化，变化是，将分类添加到集合
								categoryTypes.add(categories.get(i).type);
								mapSize = mapSize + 1;
							}

							if (TextUtils.isEmpty(tagName) && i == 0) {
								categories.get(i).isSelect = true;
							} else if (!TextUtils.isEmpty(tagName)
									&& tagName.equals(categories.get(i).name)) {
								categories.get(i).isSelect = true;
							} else {
								categories.get(i).isSelect = false;
							}
						}
						handler.sendEmptyMessage(MSG_UPDATE_UI);
					}
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the page with the same animation as the title button, then the
		// superclass still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_textView:
				exitPage();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Finishes first, then replaces the transition: no enter animation, and top_to_bottom_anim for
	 * the leaving page.
	 */
	private void exitPage() {
		finish();
		overridePendingTransition(0, R.anim.top_to_bottom_anim);
	}
	
}
