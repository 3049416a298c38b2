/*
 * Shows the player's current play queue as a list, marks the song now playing, and starts playback
 * of a tapped row. All refreshes go through handler message 1, which the constructor, onResume,
 * PlayModelChange and the ACTION_ADD_TO_NEXT_PLAY broadcast receiver each post. The handler copies
 * the manager's play list into the adapter and switches between the list and the empty view. On
 * the first refresh after construction or onResume it also scrolls toward the playing song. The
 * receiver is registered in the constructor and is only unregistered by onDestroy.
 */
package com.telmerex.imusic.controller.playerpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器左侧的播放列表视图
 */
public class PlayerLeftPageView extends FrameLayout implements View.OnClickListener,PlayerPageBase {
	private ListView playListView;
	private TextView emptyView;
	private List<PlayModel> playList;
	private Context context;
	private MusicPlayManager playManager;
	/**
	 * Reset by onResume and set after the first scroll, so later refreshes caused by song changes
	 * or queue additions do not pull the list back to the playing row.
	 */
	private boolean selectionDone = false;//控制首次打开播放器时播放列表选中当前播放歌曲
	private PlayListViewAdapter adapter;
	private Handler handler;
	public static final String ACTION_ADD_TO_NEXT_PLAY = "action_add_to_next_play";
	public PlayerLeftPageView(Context context) {
		super(context);
		this.context = context;
		playManager = MusicPlayManager.getInstance(this.context);
		inflate(this.context, R.layout.player_page_left, this);
		this.emptyView = (TextView) findViewById(R.id.player_playlist_empty_textview);
		initListView();
		// Bound to the Looper of the thread running the constructor; what == 1 is the only message
		// it acts on, and it covers both the refresh and the one-time scroll.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1){
					refreshPlayList();
					if(!selectionDone){
						selectPlayingMusic();
						selectionDone=true;
					}
				}
			};
		};
		// Queued rather than called directly, so the first fill runs on a later pass of the
		// looper.
		handler.sendEmptyMessage(1);
		try {
			// A failed registration is only printed; the list then refreshes only on resume or
			// play-model changes.
			this.context.registerReceiver(playChangeReceiver,new IntentFilter(ACTION_ADD_TO_NEXT_PLAY));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initListView() {
		playListView = (ListView) findViewById(R.id.player_playlist_listview);
	}
	/**
	 * 刷新播放列表
	 */
	private void refreshPlayList() {
		// The rows are copied into a new list, so the adapter holds a snapshot; later changes to
		// the manager's list show only after the next message 1. A null list becomes an empty
		// copy.
		List<PlayModel> currentPlayList = playManager.getPlayList();
		List<PlayModel> currentPlayList2 = new ArrayList<PlayModel>();
		if (currentPlayList != null) {
			int count = currentPlayList.size();
			for (int i = 0; i < count; i++) {
				currentPlayList2.add(currentPlayList.get(i));
			}
		}
		// The adapter is created on the first refresh and reused after that, with only its data
		// swapped.
		if (adapter == null) {
			adapter = new PlayListViewAdapter(context, currentPlayList2);
			playListView.setAdapter(adapter);
		} else {
			adapter.setData(currentPlayList2);
		}
		this.playList = currentPlayList2;
		adapter.notifyDataSetChanged();
		// An empty queue hides the ListView and shows the empty-list text instead.
		if (this.playList == null || this.playList.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.playListView.setVisibility(View.GONE);
		} else {
			this.emptyView.setVisibility(View.GONE);
			this.playListView.setVisibility(View.VISIBLE);
		}
	}

	private class PlayListViewAdapter extends BaseAdapter {

		private Context context;
		private List<PlayModel> items;

		public PlayListViewAdapter(Context context, List<PlayModel> items) {
			super();
			this.context = context;
			this.items = items;
		}

		public void setData(List<PlayModel> data) {
			this.items = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.player_playlist_item, null, false);
				holder = new ViewHolder();
				holder.songNameView = (TextView) convertView
						.findViewById(R.id.songname_textview);
				holder.singerNameView = (TextView) convertView
						.findViewById(R.id.singername_textview);
				holder.playingLabelView = convertView
						.findViewById(R.id.playing_label_imageview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Blank song or singer names fall back to the placeholder label below.
			final PlayModel playModel = items.get(position);
			String songName = playModel.musicName;
			String singerName = playModel.songerName;
			if (TextUtils.isEmpty(songName)) {
				songName = "未知";
			}
			if (TextUtils.isEmpty(singerName)) {
				singerName = "未知";
			}
			
			holder.songNameView.setText(songName);
			holder.singerNameView.setText(singerName);

			if (playManager == null) {
				playManager = MusicPlayManager.getInstance(PlayerLeftPageView.this.context);
			}
			// Only the row whose model equals the manager's current model shows the playing label.
			// INVISIBLE keeps the label's space, so titles line up across rows.
			PlayModel tmp = playManager.getPlayModel();
			if (playModel.equals(tmp)) {
				holder.playingLabelView.setVisibility(View.VISIBLE);
			} else {
				holder.playingLabelView.setVisibility(View.INVISIBLE);
			}
			// A fresh listener is set on each bind because convertView is recycled; it captures
			// the position of this bind.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The size check skips clicks on positions the current items no longer cover.
					// play(position) indexes the manager's queue, which has the same order as this
					// snapshot at refresh time.
					if (playManager != null && items != null&&items.size()>position) {
						try {
							if (playManager != null) {
								playManager.play(position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		private TextView songNameView;
		private TextView singerNameView;
		private View playingLabelView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		// Lets the next refresh scroll to the playing song again.
		selectionDone=false;
		if(handler!=null){
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDestroy() {
		if(context!=null&&playChangeReceiver!=null){
			try {
				context.unregisterReceiver(playChangeReceiver);
				// Nulling the receiver makes a second onDestroy skip unregistering.
				playChangeReceiver=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
	
	}
	/*
	 * 选中正在播放的音乐
	 */
	public void selectPlayingMusic() {
		try {
			if (playListView != null && playList != null) {
				// Stays 0 when the playing song is not in the list, so the list then goes to the
				// top.
				int index = 0;
				for (int i = 0; i < playList.size(); i++) {
					PlayModel playModel = playList.get(i);
					if (playModel.equals(playManager.getPlayModel())) {
						index = i;
						break;
					}
				}

				// Before layout there are no child views, so 10 visible rows are assumed.
				int childCount = playListView.getChildCount();
				if (childCount == 0) {
					childCount = 10;
				}
				int startPostion;
				// The selection is moved a few rows above the playing song so it sits near the
				// middle. Example: with 10 rows the offset is 10/2-2 = 3, so playing index 7
				// selects row 4; with 9 rows it is 9/2-1 = 3. Negative results are clamped to 0.
				if (childCount % 2 == 0) {
					startPostion = childCount / 2 - 2;
				} else {
					startPostion = childCount / 2 - 1;
				}
				int actualIndex = index - startPostion;
				if (actualIndex < 0) {
					actualIndex = 0;
				}
				playListView.setSelection(actualIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void PlayModelChange(PlayModel playModel) {
		if(handler!=null){
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Reacts only to ACTION_ADD_TO_NEXT_PLAY and posts the same refresh message as the other
	 * triggers.
	 */
	BroadcastReceiver playChangeReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null
					&& ACTION_ADD_TO_NEXT_PLAY.equals(intent
							.getAction())){
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
			}
		}
	};
}
