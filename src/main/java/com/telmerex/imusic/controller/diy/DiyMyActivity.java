/*
 * Lists DIY works from the server and previews one at a time with a MediaPlayer. The list is
 * reloaded in every onResume through CmdCrDiyGetMydiys. A row tap plays that product, or stops it
 * if it is the one playing. play and stop share mediaPlayer, playingProduct and audio focus. play
 * always stops first and marks the product as loading, and the prepared listener turns that into
 * playing. stop releases the player, abandons focus and clears the flags, and the adapter draws
 * the spinner and the play or stop icon from those flags. A preview also ends on pause, destroy,
 * completion, error, loss of focus and the main screen's stopAllMedia or finishAllMedia calls.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的DIY作品：列出作品并试听，自己的作品可进入管理（删除、改名）。从发现页点作者头像进入时
 * （IS_OTHER_USER）列出该作者的作品。
 */
public class DiyMyActivity extends ProgressActivity implements DIYMainActivity.MediaControllCallBack {
	/**
	 * When null, the request sends "0" and the manage screen is opened without a user id.
	 */
	private String userId;
	private boolean isOtherUser;
	private ListView listView;
	private TextView noDataText;
	private TextView userNameText;
	private TextView countText;
	private MyDiyAdapter adapter;
	private List<DiyProduct> diyList = new ArrayList<DiyProduct>();
	private MediaPlayer mediaPlayer;
	/**
	 * Compared by identity in the row click; loadData stops playback before swapping in new
	 * objects, so it is null whenever the list is replaced.
	 */
	private DiyProduct playingProduct;
	private AudioManager mAm;

	/**
	 * Any loss of focus stops the preview.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
				stop();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_my_activity);
		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		userId = getIntent().getStringExtra(ManagerPersonDiyActivity.EXTRA_USERID);
		isOtherUser = getIntent().getBooleanExtra("IS_OTHER_USER", false);
		listView = (ListView) findViewById(R.id.listview_my_diy);
		noDataText = (TextView) findViewById(R.id.layout_nodata);
		userNameText = (TextView) findViewById(R.id.username);
		countText = (TextView) findViewById(R.id.play_times);
		adapter = new MyDiyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < diyList.size()) {
					DiyProduct product = diyList.get(position);
					// Tapping the playing row stops it; tapping any other row switches the preview
					// to that product.
					if (product == playingProduct) {
						stop();
					} else {
						play(product);
					}
				}
			}
		});
		if (isOtherUser) {
			// Another author's page opens on its own, so it carries its own title bar.
			View titleLayout = findViewById(R.id.title_ll);
			titleLayout.setVisibility(View.VISIBLE);
			if (DIYMainActivity.mTheme == 0) {
				titleLayout.setBackgroundResource(R.color.iting_v2_red_bg);
				findViewById(R.id.imageview_diy_titlebar_back).setBackgroundResource(R.drawable.tilte_menu_drawable);
			}
			String userName = getIntent().getStringExtra("USER_NAME");
			((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("DIY作品");
			userNameText.setText(userName);
			if (getIntent().getBooleanExtra("IS_OPEN_CR_DIY", false)) {
				findViewById(R.id.diy_vip).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			// Inside the DIY main screen its tab switches stop this page's preview.
			DIYMainActivity.miniImpl = this;
			// The manage button appears only on the user's own page, and the preview stops before
			// the manager opens.
			View manage = findViewById(R.id.btn_manage);
			manage.setVisibility(View.VISIBLE);
			manage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stop();
					Intent intent = new Intent(DiyMyActivity.this, ManagerPersonDiyActivity.class);
					if (userId != null) {
						intent.putExtra(ManagerPersonDiyActivity.EXTRA_USERID, userId);
					}
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so renames and deletions made in the manager show at once.
		loadData();
	}

	private void loadData() {
		CmdCrDiyGetMydiys cmd = new CmdCrDiyGetMydiys();
		// pageNum and maxRows are both sent as 0.
		cmd.request.userId = userId != null ? userId : "0";
		cmd.request.pageNum = 0;
		cmd.request.maxRows = 0;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmd) {
				if (cmd instanceof CmdCrDiyGetMydiys) {
					CmdCrDiyGetMydiys mydiys = (CmdCrDiyGetMydiys) cmd;
					// Playback stops before the list is replaced, so playingProduct never refers
					// to an entry that has left the list.
					stop();
					diyList.clear();
					if (mydiys.response.list != null) {
						diyList.addAll(mydiys.response.list);
					}
					// For another author the name taken from the intent is kept; on the user's own
					// page it comes from the reply.
					if (!isOtherUser) {
						userNameText.setText(mydiys.response.userName);
					}
					countText.setText("共" + diyList.size() + "首作品");
					// Reset on every success, because an earlier failed load replaces this text
					// with the error message.
					noDataText.setText("还没有DIY作品");
					noDataText.setVisibility(diyList.isEmpty() ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void networkError(Object cmd, String status, String errorDesc) {
				// On failure the old list stays shown; the no-data text changes, but its
				// visibility does not.
				noDataText.setText("数据加载失败！");
				AppUtils.showToast(DiyMyActivity.this, "数据加载失败！");
			}
		});
	}

	private void play(final DiyProduct product) {
		// Stopping first releases any earlier player and resets the old product's flags, so at
		// most one preview exists.
		stop();
		playingProduct = product;
		// isLoading makes the row show the spinner until onPrepared turns it into the playing
		// state.
		product.isLoading = true;
		adapter.notifyDataSetChanged();
		// Focus is requested for music playback, and afChangeListener ends the preview when focus
		// goes away.
		mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(product.diyUrl);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					product.isLoading = false;
					product.isPlaying = true;
					adapter.notifyDataSetChanged();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AppUtils.showToast(DiyMyActivity.this, "播放失败");
					stop();
					return true;
				}
			});
			// Preparation runs asynchronously; the listeners are called on the main thread, where
			// this player was created.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			return;
		}
		// 统计听铃次数
		if (product.diyId != null && product.diyId != 0) {
			DIYManager.getInstance().listenDiy(this, product.diyId);
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			// Errors from reset or release are swallowed, so the player reference and the product
			// flags below are still cleared.
			try {
				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
			// Focus is abandoned only when a player existed, which matches the request made in
			// play.
			mAm.abandonAudioFocus(afChangeListener);
		}
		if (playingProduct != null) {
			playingProduct.isLoading = false;
			playingProduct.isPlaying = false;
			playingProduct = null;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen always ends the preview.
		stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stop();
		// Cleared only if it still points at this instance, so a registration made by a newer
		// instance survives.
		if (DIYMainActivity.miniImpl == this) {
			DIYMainActivity.miniImpl = null;
		}
		super.onDestroy();
	}

	@Override
	public void stopAllMedia() {
		stop();
	}

	@Override
	public void finishAllMedia() {
		stop();
	}

	/**
	 * Each row shows the spinner while its product is loading and otherwise the play or stop icon,
	 * coloured by theme.
	 */
	class MyDiyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return diyList.size();
		}

		@Override
		public Object getItem(int position) {
			return diyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DiyMyActivity.this).inflate(R.layout.diy_my_list_item, parent, false);
			}
			DiyProduct product = diyList.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.songName);
			if (product.diyName != null) {
				name.setText(product.diyName.replace(".mp3", "").replaceFirst("^DIY-", ""));
			}
			((TextView) convertView.findViewById(R.id.time)).setText(product.date);
			((TextView) convertView.findViewById(R.id.play_times)).setText("播放:" + product.listens);
			ImageView playImage = (ImageView) convertView.findViewById(R.id.diy_play);
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			progressBar.setVisibility(product.isLoading ? View.VISIBLE : View.GONE);
			playImage.setVisibility(product.isLoading ? View.GONE : View.VISIBLE);
			if (DIYMainActivity.mTheme == 0) {
				playImage.setImageResource(product.isPlaying ? R.drawable.diy_stop_red : R.drawable.diy_play_red);
			} else {
				playImage.setImageResource(product.isPlaying ? R.drawable.diy_stop_green : R.drawable.diy_play_green);
			}
			return convertView;
		}
	}
}
