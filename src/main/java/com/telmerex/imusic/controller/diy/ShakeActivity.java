/*
 * Picks a random recommended song when the phone is shaken or the image is tapped, and offers to
 * open it in the cutting tool. The accelerometer listener is registered in onResume and removed in
 * onPause, so shakes count only while the screen is in front. shake sets isLoading and has
 * loadRing ask for a random page. The Handler reply clears isLoading and shows the song or a
 * toast. It also keeps the song in shakenRing, which the cut button reads.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

/**
 * 摇一摇：摇动手机（或点图标）从个性化彩铃推荐列表中随机取一首，可直接进入彩铃小剪刀
 */
public class ShakeActivity extends ProgressActivity implements SensorEventListener {
	/**
	 * Acceleration, in m/s², above which a reading on any axis counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 15f;
	/**
	 * Recommended songs are picked at random from this many pages of one song each.
	 */
	private static final int PICK_RANGE = 10;
	private SensorManager sensorManager;
	private View resultLayout;
	private TextView nameText;
	private TextView singerText;
	private TextView tipsText;
	private Ring shakenRing;
	private boolean isLoading = false;
	private Random random = new Random();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_shake_activity);
		// The theme comes from the intent's "theme" extra and falls back to
		// DIYMainActivity.mTheme. 0 gives a red title bar and red image; any other value changes
		// only the image, to green.
		int theme = getIntent().getIntExtra("theme", DIYMainActivity.mTheme);
		((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("摇一摇");
		ImageView shakeImage = (ImageView) findViewById(R.id.iv_shake);
		if (theme == 0) {
			findViewById(R.id.title_ll).setBackgroundResource(R.color.iting_v2_red_bg);
			findViewById(R.id.imageview_diy_titlebar_back).setBackgroundResource(R.drawable.tilte_menu_drawable);
			shakeImage.setImageResource(R.drawable.ic_shake_red);
		} else {
			shakeImage.setImageResource(R.drawable.ic_shake_green);
		}
		resultLayout = findViewById(R.id.shake_result_ll);
		nameText = (TextView) findViewById(R.id.textview_diy_name);
		singerText = (TextView) findViewById(R.id.textview_diy_singer);
		tipsText = (TextView) findViewById(R.id.shake_tips);
		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shakeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shake();
			}
		});
		findViewById(R.id.btn_shake_cut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shakenRing != null) {
					MobclickAgent.onEvent(ShakeActivity.this, "activity_diy_shake_cut", shakenRing.resName);
					CrDIYCutManager.jumpToDIY(ShakeActivity.this, shakenRing.resId);
				}
			}
		});
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A device without an accelerometer gets no listener, and tapping the image still works.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// The z check adds gravity because a phone lying flat already reads about 9.8 on z. That
		// axis must pass 15 + 9.80665, about 24.8, while x and y need only 15. Every reading over
		// the line calls shake, and isLoading turns a burst of readings into one request.
		if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
				|| Math.abs(values[2]) > SHAKE_THRESHOLD + SensorManager.GRAVITY_EARTH) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Shakes while a pick is loading are ignored.
	 */
	private void shake() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		tipsText.setText("正在为您挑选歌曲…");
		// nextInt(10) gives 0 to 9, so the page is 1 to 10.
		loadRing(random.nextInt(PICK_RANGE) + 1);
	}

	/**
	 * Asks for one song on the given page. An empty page falls back to page 1 once, for lists
	 * shorter than PICK_RANGE.
	 */
	private void loadRing(final int page) {
		DIYManager.getInstance().getDIYCuttingList(this, page, 1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a what of 0 carries a list. On any other value, list stays null and the
				// failure toast follows.
				List<Ring> list = msg.what == 0 ? (List<Ring>) msg.obj : null;
				// Example: page 7 comes back empty, so page 1 is asked for. Page 1 never falls
				// back again, which ends the retry. isLoading stays set across the retry.
				if (msg.what == 0 && (list == null || list.isEmpty()) && page != 1) {
					loadRing(1);
					return;
				}
				// Cleared only here, after the final answer, so a new shake is accepted only from
				// this point.
				isLoading = false;
				tipsText.setText("摇一摇手机，随机推荐一首歌曲来做彩铃");
				if (list != null && !list.isEmpty()) {
					shakenRing = list.get(0);
					nameText.setText(shakenRing.resName);
					singerText.setText(shakenRing.singer);
					resultLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 0) {
					AppUtils.showToast(ShakeActivity.this, "没有摇到歌曲，再摇一次吧");
				} else {
					AppUtils.showToast(ShakeActivity.this, "数据加载失败！");
				}
			}
		});
	}
}
