/*
 * Adapter that renders a list whose elements may be MusicInfo, PlayModel or Ring objects, or a
 * single progress row while data is loading. setLoading swaps in a one-element placeholder list
 * and sets the loading flag. setData replaces the list and clears the flag, and both call
 * notifyDataSetChanged so getView runs again. getView marks each row against the track held by
 * MusicPlayManager, chooses the quality, MV, local and downloaded icons from the element's fields,
 * and wires the row's more icon to itemClickListener. A tap on that icon goes through showMenu to
 * the registered OnMenuListener, which gets a Handler it can send OnMenuListener.CLOSE to so the
 * arrow flips back.
 */
package com.telmerex.imusic.controller.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 歌曲列表适配器
 */
public class MusicListAdapter extends BaseAdapter {
	
	private Context context;

	/**
	 * getView sorts elements by instanceof, so one list may mix MusicInfo, PlayModel and Ring
	 * entries.
	 */
	private List<Object> items = new ArrayList<Object>();
	
	/**
	 * While true, getView ignores the contents of items and returns a progress row for every
	 * position.
	 */
	private boolean loading = false;
	
	public MusicListAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * The single Integer element only makes getCount return 1, so exactly one progress row is
	 * shown; its value is never read.
	 */
	public void setLoading(){
		items = new ArrayList<Object>();
		items.add(1);
		
		loading = true;
		notifyDataSetChanged();
	}
	

	/**
	 * Only sets the flag and does not call notifyDataSetChanged, so the change shows the next time
	 * the list asks for views.
	 */
	public void isShowLoading(boolean isShow){
		loading = isShow;
	}
	
	/**
	 * The given list is stored by reference, so later changes to it show after the next refresh; a
	 * null list gives a count of 0.
	 */
	public void setData(List list){
		try {
			items = list;
			loading = false;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Loading mode always inflates a fresh progress row. Otherwise a recycled view is reused only
	 * when its tag is a ViewHolder. A view tagged -110 came from loading mode, holds no item
	 * widgets, and is replaced by a newly inflated item row.
	 */
	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {

		if(loading){
			view = LayoutInflater.from(context).inflate(R.layout.song_comment_item_progress, null);
			// 设置标志标签，表明当前复用的view是加载的view
			view.setTag(-110);
		}else {
			ViewHolder holder;
			// 判断是否显示的载入画面
			boolean isLoadingView = false;
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof Integer) {
					int tagN = (Integer) tag;
					if (tagN == -110) {
						isLoadingView = true;
					}
				}
			}

			Object object = items.get(arg0);
			// bindViewHolder looks up the child widgets once per inflated row; reused rows take
			// them back from the tag.
			if (view == null || isLoadingView) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.local_music_item, null);
				bindViewHolder(object, view, holder);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			// 检查当前播放歌曲
			PlayModel playInfo = MusicPlayManager.getInstance(context)
					.getPlayModel();
			// For MusicInfo the playing mark compares the current PlayModel's musicUrl with the
			// item's path. INVISIBLE rather than GONE keeps the row layout the same width either
			// way.
			if (object instanceof MusicInfo) { // 列表歌曲
				MusicInfo info = (MusicInfo) object;
				if (playInfo != null && playInfo.musicUrl != null
						&& playInfo.musicUrl.equals(info.path)) {
					holder.playingView.setVisibility(View.VISIBLE);
				} else {
					holder.playingView.setVisibility(View.INVISIBLE);
				}
				// 检查列表是否云存储
				if (info.resID < 1) { // 本地列表
					// A resID below 1 is treated as local. Otherwise DownloadManager.isDoenload,
					// keyed on name and artist, chooses between the downloaded icon and the local
					// icon.
					holder.localIcon.setVisibility(View.VISIBLE);
					holder.downIcon.setVisibility(View.GONE);
				} else {
					if (DownloadManager.getInstance().isDoenload(context, info.musicName, info.artist)) {
						holder.localIcon.setVisibility(View.GONE);
						holder.downIcon.setVisibility(View.VISIBLE);
					}else{
						holder.localIcon.setVisibility(View.VISIBLE);
						holder.downIcon.setVisibility(View.GONE);
					}
					
				}
				
				holder.songName.setText(info.musicName);
				holder.singerName.setText(info.artist);
				// 是否标记音质
				if (info.bit >= 640) {
					// bit is checked from the highest threshold down: 640 or more gives
					// lossless_icon, 320 up to 640 gives sq_icon, above 190 up to 320 gives
					// hq_icon, and 190 or less hides the icon. For example, bit 320 shows sq_icon
					// and bit 190 shows nothing.
					holder.hqIcon.setVisibility(View.VISIBLE);
					holder.hqIcon
							.setImageResource(R.drawable.lossless_icon);
				} else if (info.bit >= 320) {
					holder.hqIcon.setVisibility(View.VISIBLE);
					holder.hqIcon
							.setImageResource(R.drawable.sq_icon);
				} else if (info.bit > 190) {
					holder.hqIcon.setVisibility(View.VISIBLE);
					holder.hqIcon
							.setImageResource(R.drawable.hq_icon);
				} else {
					holder.hqIcon.setVisibility(View.GONE);
				}
			} else if (object instanceof PlayModel) { // 列表歌曲
				PlayModel model = (PlayModel) object;
				// Here a match depends on PlayModel.equals against the current play model, not on
				// comparing URLs.
				if (model.equals(playInfo)) {
					holder.playingView.setVisibility(View.VISIBLE);
				} else {
					holder.playingView.setVisibility(View.INVISIBLE);
				}
				Flag flag = null;
				// model.flag is a JSON string. If it is null or empty, flag stays null, and the
				// else branch below hides both the quality and MV icons.
				if (!TextUtils.isEmpty(model.flag)) {
					try {
						// The Flag is created before parsing, so after a JSONException it stays
						// non-null and the icon checks below still run on whatever fields it
						// holds.
						flag = new Flag();
						JSONObject obj = new JSONObject(model.flag);
						flag.fromJSON(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 是否标记音质
				if (flag != null) {
					// Flags are checked in the order surpassFlag, sqFlag, hqFlag, and the first
					// equal to 1 picks the icon. An item with both sqFlag and hqFlag set therefore
					// shows sq_icon.
					if (flag.surpassFlag == 1) { // 是否是无损音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon
								.setImageResource(R.drawable.lossless_icon);
					} else if (flag.sqFlag == 1) { // sq音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon.setImageResource(R.drawable.sq_icon);
					} else if (flag.hqFlag == 1) { // 高品质音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon.setImageResource(R.drawable.hq_icon);
					} else { // 隐藏图标
						holder.hqIcon.setVisibility(View.GONE);
					}
					// 检查MV
					if (flag.mvFlag == 1) {
						holder.mvIcon.setVisibility(View.VISIBLE);

					} else {
						holder.mvIcon.setVisibility(View.GONE);
					}
				} else {
					holder.hqIcon.setVisibility(View.GONE);
					holder.mvIcon.setVisibility(View.GONE);
				}
				holder.songName.setText(model.musicName);
				holder.singerName.setText(model.songerName);
				// 检查列表是否云存储
				if (model.resID < 1) { // 本地列表
					// For PlayModel rows with resID of 1 or more, the local icon is always hidden,
					// and the download icon shows only when isDoenload reports the name and
					// singer.
					holder.localIcon.setVisibility(View.VISIBLE);
					holder.downIcon.setVisibility(View.GONE);
				} else {
					holder.localIcon.setVisibility(View.GONE);
					if (DownloadManager.getInstance().isDoenload(context, model.musicName, model.songerName)) {
						holder.downIcon.setVisibility(View.VISIBLE);
					}else{
						holder.downIcon.setVisibility(View.GONE);
					}
				}
			} else if (object instanceof Ring) {
				Ring ring = (Ring) object;
				// The resID > 0 check keeps a play model with resID 0 from matching a ring whose
				// resId is also 0.
				if (playInfo != null && playInfo.resID > 0 && playInfo.resID == ring.resId) {
					holder.playingView.setVisibility(View.VISIBLE);
				}else {
					holder.playingView.setVisibility(View.INVISIBLE);
				}

				// Ring carries an already parsed Flag, so no JSON parsing happens here. Quality
				// and MV icons follow the same order as in the PlayModel branch.
				Flag flag = ring.flag;

				holder.songName.setText(ring.resName);
				holder.singerName.setText(ring.singer);

				if (DownloadManager.getInstance().isDoenload(context,
						ring.resName, ring.singer)) {
					holder.downIcon.setVisibility(View.VISIBLE);
				} else {
					holder.downIcon.setVisibility(View.GONE);
				}
				if (flag != null) {
					if (flag.surpassFlag == 1) { // 是否是无损音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon
								.setImageResource(R.drawable.lossless_icon);
					} else if (flag.sqFlag == 1) { // sq音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon.setImageResource(R.drawable.sq_icon);
					} else if (flag.hqFlag == 1) { // 高品质音乐
						holder.hqIcon.setVisibility(View.VISIBLE);
						holder.hqIcon.setImageResource(R.drawable.hq_icon);
					} else { // 隐藏图标
						holder.hqIcon.setVisibility(View.GONE);
					}
					// 检查MV
					if (flag.mvFlag == 1) {
						holder.mvIcon.setVisibility(View.VISIBLE);

					} else {
						holder.mvIcon.setVisibility(View.GONE);
					}
				} else {
					holder.hqIcon.setVisibility(View.GONE);
					holder.mvIcon.setVisibility(View.GONE);
				}
			}
			// The listener instance is shared by every row, so the stored position, plus the
			// holder set as the more icon's tag, is how itemClickListener finds the tapped
			// element.
			holder.position = arg0;
			holder.moreIcon.setTag(holder);
			holder.moreIcon.setOnClickListener(itemClickListener);
		}
		
		return view;
	}
	
	/**
	 * Set through setOnMenuListener. While it is null, tapping the more icon turns the arrow up
	 * and nothing else happens.
	 */
	private OnMenuListener menuListener;
	/** 列表各种点击视图事件处理 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatch is by the clicked view's id; in getView only the more icon is given this
			// listener.
			switch (v.getId()) {
			case R.id.local_fav_icon: // 喜欢
				Object fv = v.getTag();
				if (fv == null) {
					Log.e("LocalMusicAdapter",
							"favorite OnClickListener v.getTag is ERROR!");
					return;
				}
				break;
			case R.id.local_more_icon: // 查看弹出菜单
				Object o = v.getTag();
				if (o == null) {
					Log.e("LocalMusicAdapter",
							"showMenu OnClickListener v.getTag is ERROR!");
					return;
				}
				// The tag is the ViewHolder set in getView, so the cast holds for more icons of
				// item rows.
				ViewHolder holder = (ViewHolder) o;
				showMenu(holder);
				break;
			default:
				break;
			}
		}
	};

	public static interface OnMenuListener {
		/**
		 * Message.what value sent to the Handler passed to show, telling the adapter that the menu
		 * has closed.
		 */
		int CLOSE = 101;

		void show(Object info, Handler handler);
	}
	
	/**
	 * Cached child widgets of one item row, stored as the row's tag; getView rewrites position on
	 * every call so it follows view recycling.
	 */
	class ViewHolder {
		int position;
		ImageView favIcon; // 喜欢
		TextView songName;
		TextView singerName;
		ImageView mvIcon;
		LinearLayout musicLayout;
		ImageView hqIcon;
		ImageView localIcon;
		ImageView downIcon;
		ImageView moreIcon;
		View playingView;
	}
	
	private void showMenu(final ViewHolder holder) {
		// position was captured when the row was last bound, and setData or setLoading may have
		// replaced items since then. An out-of-range index is therefore ignored instead of
		// throwing.
		if (holder.position < 0 || holder.position >= items.size()) {
			return;
		}
		Object obj = items.get(holder.position);
		holder.moreIcon.setImageResource(R.drawable.icon_arrow_up_sign);
		if (menuListener != null) {
			// new Handler() binds to the calling thread's Looper, here the UI thread handling the
			// click, so handleMessage can change the icon directly.
			menuListener.show(obj, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int flag = msg.what;
					switch (flag) {
					case OnMenuListener.CLOSE:
						// Only CLOSE restores the down arrow; other what values are ignored.
						holder.moreIcon.setImageResource(R.drawable.icon_arrow_down_sign);
						break;
					default:
						break;
					}
				}
				
			});
		}
	}
	
	/** 控件获取 */
	void bindViewHolder(Object object, View view, ViewHolder holder) {
		holder.favIcon = (ImageView) view.findViewById(R.id.local_fav_icon);
		holder.songName = (TextView) view.findViewById(R.id.local_song);
		holder.singerName = (TextView) view.findViewById(R.id.local_singer);
		holder.musicLayout = (LinearLayout) view
				.findViewById(R.id.local_music_layout);
		holder.playingView = view.findViewById(R.id.local_playing_view);
		holder.moreIcon = (ImageView) view.findViewById(R.id.local_more_icon);
		holder.mvIcon = (ImageView) view.findViewById(R.id.local_song_mv);
		holder.hqIcon = (ImageView) view.findViewById(R.id.local_hq_icon);
		holder.localIcon = (ImageView) view.findViewById(R.id.local_local_icon);
		holder.downIcon = (ImageView) view.findViewById(R.id.local_down_icon);
	}

	public void setOnMenuListener(OnMenuListener listener){
		menuListener = listener;
	}
}
