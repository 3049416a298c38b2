/*
 * First-run guide: a ViewPager shows one generated, coloured text page per PAGE_TEXTS entry, and
 * the start button appears only on the last page. Tapping it opens IMusicMainActivity with the
 * launch intent's action and jsonObject extra copied over, then finishes the guide.
 */
package com.telmerex.imusic.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenberen.xjiting.R;

/**
 * 第一次启动时的引导页：滑过各页后在最后一页点“立即体验”进入主界面，
 * 并把启动时的action和jsonObject交给主界面。
 */
public class GuideActivity extends Activity {
	private static final String[] PAGE_TEXTS = {"海量正版音乐\n在线畅听", "彩铃、振铃\n一键设置", "下载、歌单、电台\n随身畅享"};
	/**
	 * Paired with PAGE_TEXTS by index, so it needs at least as many entries or instantiateItem
	 * fails.
	 */
	private static final int[] PAGE_COLORS = {0xFFE5383B, 0xFF2DA862, 0xFF3A7BD5};

	private View startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);

		startButton = findViewById(R.id.guide_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchMain();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setText(PAGE_TEXTS[position]);
				page.setTextColor(0xFFFFFFFF);
				page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(PAGE_COLORS[position]);
				// Each page is added to the container and returned as its own key, which
				// isViewFromObject compares by identity.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only a page selection changes the button, so before the first swipe its
				// visibility is whatever the layout sets.
				startButton.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void launchMain() {
		Intent intent = new Intent(this, IMusicMainActivity.class);
		// Copying the action and the jsonObject extra lets the main screen still receive what the
		// app was launched with; a missing extra passes null.
		intent.setAction(getIntent().getAction());
		intent.putExtra("jsonObject", getIntent().getStringExtra("jsonObject"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
}
