/*
 * Shows a paged list of free ring tones fetched over the network, with playback through the shared
 * CRPlayer singleton. onViewCreated binds the views, fixes the category and requests page one;
 * fetchSongs sends a CmdGetMyRing and its handler appends each page to items. The list's scroll
 * listener asks for the next page when a trailing String placeholder row comes into reach, and the
 * loading flag keeps requests from overlapping. Each row reads CRPlayer state when it is drawn,
 * and a row click starts playback of that song.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMyRing;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.newSong;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费铃音
 */
public class RingFreeFragment extends BaseFragment{
	LinearLayout containerLayout;
	private Context context;
	private ListView listView;
	private ListAdapter adapter;
	private ProgressBar progressBar;
	private TextView progressText;
	private View progressView;
	private View tipImage;
	private View rootView;
	/** 加载旋转动画 */
	private Animation loadingAnimation;

	/**
	 * Song entries, then one empty String at the end while more pages may exist; the adapter draws
	 * that String as a progress row, and the scroll listener uses it as its trigger.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Replaced by switchCategory before the first request, so this initial value is never sent.
	 */
	private String categoryId="63550948";
	/**
	 * Next page to request, starting at 1; it only advances after a response that has songs.
	 */
	private int page = 1;
	/**
	 * Set before each request and cleared in networkEnd and networkError, so the scroll listener
	 * cannot start a second request while one is running.
	 */
	private boolean loading = false;
	int defaultPage = 1;
	/**
	 * networkEnd overwrites this with the response's parentPath, and the next request appends
	 * categoryId to that value.
	 */
	String parentPath = "300_cr-free_";
	int refreshIcon = R.drawable.refresh_ring; 
	int pauseIcon = R.drawable.ic_cr_pause;
	int playIcon = R.drawable.ic_cr_play;

	/**
	 * Hides the list and shows the status panel: progress=true shows the spinner and hides the tip
	 * image, false does the reverse. Exceptions are swallowed, e.g. when the views are not bound
	 * yet.
	 */
	public void showPregress(String text, boolean progress) {
		try {
			listView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			tipImage.setVisibility(progress ? View.GONE : View.VISIBLE);
			progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
			progressText.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inverse of showPregress: brings the list back and hides the status panel.
	 */
	public void closePregress() {
		try {
			listView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {

	}
	/**
	 * Inflates without a parent and keeps the activity as the context used by the adapter and the
	 * network calls.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.cr_ring_common, null);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			initViews10();
			// Runs before loadingAnimation is created; the animation is first needed only when a
			// row is clicked.
			switchCategory();
			//资源的旋转动画
			loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnimation.setInterpolator(lin);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void switchCategory() {
		try {
			categoryId = "63550949";
			loadNextPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initViews10() {
		try {
			progressView = rootView.findViewById(R.id.base_progress);
			if (progressView != null) {
				progressView.setOnClickListener(null);
			}
			progressText = (TextView) rootView.findViewById(R.id.base_progress_txt);
			progressBar = (ProgressBar) rootView.findViewById(R.id.base_progressbar);
			tipImage = rootView.findViewById(R.id.base_tipimg);
			listView = (ListView) rootView.findViewById(R.id.linlist);
			containerLayout = (LinearLayout)rootView.findViewById(R.id.lincontainer);

			adapter = new ListAdapter(items);
			listView.setFooterDividersEnabled(true);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when exactly one item lies below the visible range and that item is
					// the placeholder String. With 20 songs plus the placeholder (21 items),
					// first=10 and visible=10 give 20 == 20, so page 2 is loaded.
					if (firstVisibleItem + visibleItemCount == totalItemCount - 1 && !loading && adapter.getItem(totalItemCount - 1) instanceof String) {
						loadNextPage();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws songs as ring-tone rows and the String placeholder as a progress row; every row's icon
	 * reflects CRPlayer's current state.
	 */
	class ListAdapter extends BaseAdapter {
		private List<Object> data;
		private long lastItemId = 0;

		public ListAdapter(List<Object> data) {
			this.data = data;
		}

		public void setData(List<Object> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		/**
		 * Returns null when no list is set; otherwise an out-of-range position throws from the
		 * list.
		 */
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		private ViewHolder createHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.mainText = (TextView) view.findViewById(R.id.item_main_text);
			holder.secondText = (TextView) view.findViewById(R.id.item_second_text);
			holder.listenCountText = (TextView) view.findViewById(R.id.item_listencount);
			holder.arrowIcon = (ImageView) view.findViewById(R.id.item_right_icon);
			holder.ringProgress = (CircleProgress) view.findViewById(R.id.roundBar4);
			view.setTag(holder);
			return holder;
		}

		class ViewHolder {
			TextView mainText;
			TextView secondText;
			TextView listenCountText;
			CircleProgress ringProgress;
			ImageView arrowIcon;
		}

		/**
		 * Placeholder rows are freshly inflated and carry no ViewHolder tag, so a recycled view
		 * without a tag is inflated again instead of being cast.
		 */
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Object item = getItem(position);
			if (item instanceof String) {
				view = View.inflate(context, R.layout.song_comment_item_progress, null);
			} else {
				ViewHolder holder;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
					holder = createHolder(view);
				} else {
					Object tag = view.getTag();
					if (tag == null) {
						view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
						holder = createHolder(view);
					} else {
						holder = (ViewHolder) tag;
					}
				}
				final newSong song = (newSong) item;
				holder.mainText.setText(song.resName);
				holder.secondText.setText(song.singer_name);
				holder.listenCountText.setText(song.listen_countstr);
				holder.ringProgress.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));
				// Only the row whose resId matches the player shows progress: pause icon while
				// playing, play icon once stopped, and the refresh icon while the player is
				// neither playing nor stopped.
				if (song.resId == CRPlayer.getInstance().getResId()) {
					holder.ringProgress.setMainProgress(CRPlayer.getInstance().getProcess());
					if(CRPlayer.getInstance().GetPlayStatus())//播放状态
					{
						holder.ringProgress.setBackgroundResource(pauseIcon);
						holder.ringProgress.clearAnimation();
					}else{
						if(CRPlayer.getInstance().isStop)
							holder.ringProgress.setBackgroundResource(playIcon);
						else
							holder.ringProgress.setBackgroundResource(refreshIcon);
					}

				} else {
					// Recycled rows must be reset, or they would keep another song's progress and
					// spinning icon.
					holder.ringProgress.setMainProgress(0);
					holder.ringProgress.setBackgroundResource(R.drawable.ic_cr_play);
					holder.ringProgress.clearAnimation();
				}
				final ViewHolder clickHolder = holder;
				holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops playback before opening the menu; the arrow points up while the
						// menu is open and closeMenu turns it back down.
						CRPlayer.getInstance().release();
						clickHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_up_sign);
						new MenuItemView(context,rootView){
							@Override
							protected MenuAttribute initAttribute() {
								MenuAttribute item = new MenuAttribute();
								item.resId = song.resId;
								item.resType = 4;
								item.musicType = 0;
								item.musicName = song.resName;
								item.songerName = song.singer_name;
								item.type = 1;
								item.parentPath = parentPath;
								return item;
							}
							protected void closeMenu() {
								super.closeMenu();
								clickHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_down_sign);
							}
						}.showMenu(false, null);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						// A song without a listen URL only produces a warning toast, and nothing
						// is played.
						if (TextUtils.isEmpty(song.m_zlListenURL.url)) {
							AppUtils.showToastWarn(context, "铃音地址不正确");
						} else {
							ColorRing cr = new ColorRing();
							cr.resId = song.resId;
							cr.singer = song.singer_name;
							cr.resName = song.resName;
							cr.parentId = song.parentId;
							CircleProgress ringProgress = clickHolder.ringProgress;
							// Shows the rotating refresh icon until CRPlayer reports a new state;
							// the adapter is passed so the player can work with the list.
							ringProgress.setBackgroundResource(refreshIcon);
							if (ringProgress != null){
								ringProgress.startAnimation(loadingAnimation);
							}
							CRPlayer.getInstance().playColorRing(context, adapter, song.resId, song.m_zlListenURL.url);

						}
					}
				});
			}
			return view;
		}
	}
	/**
	 * Raises the loading flag before the request so scroll events during the call do not start
	 * another one.
	 */
	private void loadNextPage() {
		loading = true;
		fetchSongs();

	}

	/**
	 * Returns items right away, before any response arrives; the list is filled later in the
	 * handler.
	 */
	private List<Object> fetchSongs() {

		if (page == 1) {
			showPregress("正在加载中, 请稍等...", true);
		}
		CmdGetMyRing cmd = new CmdGetMyRing();
		// Example: category 63550949, page 2 gives "63550949_4_2_20".
		cmd.request.ids =  categoryId+"_4_"+page+"_20";
		cmd.request.parentPath = parentPath+categoryId;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object netJob) {
				try {
					closePregress();
					// Drops the old trailing placeholder before appending, so only one placeholder
					// stays at the end.
					if (items.size() > 0) {
						items.remove(items.size() - 1);
					}
					CmdGetMyRing m = (CmdGetMyRing) netJob;
					parentPath = m.response.parentPath;
					if(m.response.songs != null && m.response.songs.size() > 0)
					{
						// New songs plus a new placeholder; page moves to the next number only
						// here.
						items.addAll(m.response.songs);
						items.add(new String());
						page++;
					}
					else
					{
						// An empty later page leaves no placeholder at the end, so the scroll
						// listener stops requesting more.
						if (page == 1) {
							showPregress("未获取到数据", false);
						}
					}
					adapter.setData(items);
					loading = false;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void networkError(Object netJob, String errorCode, String errorMessage) {
				try {
					// Only the first page shows the "no data" panel; later pages just show the
					// error toast.
					if (page == 1) {
						closePregress();
						if (adapter.getCount() <= 0) {
							showPregress("未获取到数据", false);
						}
					}
					AppUtils.showToast(context, errorMessage);
					loading = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void networkCache(Object netJob) {
				try {
					if (netJob != null && netJob instanceof CmdGetMyRing) {
						CmdGetMyRing iData = (CmdGetMyRing) netJob;
						// Cached first-page songs are shown in a separate list with no
						// placeholder; networkEnd later replaces it with items. The loading flag
						// is not changed here.
						if (iData.response.songs != null && iData.response.songs.size() > 0 && page == 1) {
							closePregress();
							List<Object> data = new ArrayList<>();
							data.addAll(iData.response.songs);
							adapter.setData(data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return items;
	}
}
