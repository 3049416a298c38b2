/*
 * Shows a paged, scrollable list of ring tones fetched over the network. The request is made
 * either for the id passed in the launching intent or, when that id is 0, for a fixed request id.
 * onCreate reads the intent, starts the first load, builds a ListView backed by the inner adapter,
 * and loads a rotation animation used as a loading indicator. Each page response is appended to
 * the shared items list, followed by a String placeholder row when more pages may follow;
 * scrolling near that placeholder requests the next page, guarded by isLoading. Rows play through
 * the CRPlayer singleton and open a menu from their arrow icon, and leaving the screen releases
 * the player before finishing.
 */
package com.telmerex.imusic.cr;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMyRing;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.newSong;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class RingListActivity extends ProgressBaseActivity {
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("热门彩铃");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The back icon and the back key both go through initViews, so the player is released on
		// either exit path.
		getTitleBar().setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				initViews();
			}
		});

		// Reads the intent extras and issues the first page request; it uses the title bar, so it
		// runs after super.onCreate.
		initScreenSize();
		initListView();
		
		// One rotation animation is shared by all rows; the LinearInterpolator keeps the spin at a
		// constant speed.
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);
	}

	@Override
	public void onBackPressed() {
		initViews();
	}
	
	/**
	 * Releases the shared player before finishing so playback does not outlive the list.
	 */
	void initViews() {
		CRPlayer.getInstance().release();
		finish();
	}

	private void initScreenSize() {
		Intent params = getIntent();
		String title = params.getStringExtra("title");
		// An absent or empty "title" extra keeps the title set in initTitleBar.
		if (title != null && title.length() > 0) getTitleBar().setTitle(title);
		// A missing "id" extra defaults to 0, which makes loadData choose loadUserRings.
		sourceId = params.getIntExtra("id", 0);
		loadData();
	}

	private ListAdapter adapter;
	/**
	 * Holds song elements in server order, optionally ending with one String placeholder that
	 * stands for a footer row meaning another page may follow.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private int sourceId = 0;
	/**
	 * 1-based page number sent in each request, advanced only after a non-empty page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Set in loadData and cleared by networkEnd or networkError, so the scroll listener cannot
	 * start overlapping requests.
	 */
	private boolean isLoading = false;
	private void initListView() {
		adapter = new ListAdapter(items);
		ListView listView = new ListView(this);
		ColorDrawable divider = new ColorDrawable(SkinManager.getInstance()
				.getColor(R.color.home_line_color));
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(true);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);

		setContentView(listView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				try {
					// 判断滚动到底部
					if (firstVisibleItem + visibleItemCount == totalItemCount - 1 && !isLoading) {
						// Only a trailing String placeholder means another page is expected;
						// without it the end of the data has been reached and nothing loads.
						if (items.get(totalItemCount - 1) instanceof String) {
							loadData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadData() {
		try {
			isLoading = true;
			// sourceId 0 uses the fixed-id request; any other value requests that source.
			if (sourceId == 0) {
				loadUserRings();
			} else
				loadRingsById();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent with loadRingsById requests and replaced by the value each response returns; the row
	 * menu also reads it.
	 */
	String parentPath = "300";
	private List<Object> loadRingsById() {
		if (pageIndex == 1)
			showPregress("正在加载中，请稍等...", true);
		CmdGetMyRing cmdGetMyRing = new CmdGetMyRing();
		// The ids string is the source id, "_4_", the page and "_20"; e.g. source 12, page 3 gives
		// "12_4_3_20". The same 20 is the threshold checked below.
		cmdGetMyRing.request.ids = sourceId + "_4_" + pageIndex + "_20";
		cmdGetMyRing.request.parentPath = parentPath;
		NetworkManager.getInstance().connector(this, cmdGetMyRing,
				new QuietHandler(this) {
					@Override
					protected void networkEnd(Object rsp) {
						closePregress();
						// Removes the trailing entry, the placeholder added with the previous
						// page, so it does not end up in the middle of the list.
						if (items.size() > 0)
							items.remove(items.size() - 1);
						CmdGetMyRing ringRsp = (CmdGetMyRing) rsp;
						parentPath = ringRsp.response.parentPath;
						if (ringRsp.response.songs != null && ringRsp.response.songs.size() > 0) {
							items.addAll(ringRsp.response.songs);
							// A page of 20 or more songs gets a new placeholder so scrolling can
							// fetch more; a shorter page ends paging, since the scroll listener
							// needs the placeholder.
							if (ringRsp.response.songs.size() >= 20)
								items.add(new String());
							pageIndex++;
						} else if (pageIndex == 1) {
							showPregress("未获取到数据!", false);
						}
						// Passing items again mainly triggers notifyDataSetChanged, and it also
						// swaps back from any cached list shown earlier.
						adapter.setData(items);
						isLoading = false;
					}

					@Override
					public void networkError(Object rsp, String errCode, String errMsg) {
						// Only first-page failures touch the progress message. Later failures keep
						// the existing rows and placeholder and leave pageIndex unchanged, so the
						// next scroll retries the same page.
						if (pageIndex == 1) {
							closePregress();
							if (adapter.getCount() <= 0) showPregress("未获取到数据!", false);
						}
						AppUtils.showToast(context, errMsg);
						isLoading = false;
					}

					@Override
					public void networkCache(Object rsp) {
						if (rsp != null && rsp instanceof CmdGetMyRing) {
							CmdGetMyRing ringRsp = (CmdGetMyRing) rsp;
							if (ringRsp.response.songs != null && ringRsp.response.songs.size() > 0) {
								if (pageIndex == 1) {
									closePregress();
									List<Object> listData = new ArrayList<Object>();
									listData.addAll(ringRsp.response.songs);
									adapter.setData(listData);
								}
							}
						}
					}
				});
		return items;
	}

	private List<Object> loadUserRings() {
		if (pageIndex == 1)
			showPregress("正在加载中，请稍等...", true);
		CmdGetMyRing cmdGetMyRing = new CmdGetMyRing();
		// Same request shape as loadRingsById, but with a fixed id in place of sourceId and
		// without sending parentPath.
		cmdGetMyRing.request.ids = "63368043" + "_4_" + pageIndex + "_20";

		NetworkManager.getInstance().connector(this, cmdGetMyRing,
				new QuietHandler(this) {
					@Override
					protected void networkEnd(Object rsp) {
						closePregress();
						if (items.size() > 0)
							items.remove(items.size() - 1);
						CmdGetMyRing ringRsp = (CmdGetMyRing) rsp;
						if (ringRsp.response.songs != null && ringRsp.response.songs.size() > 0) {
							items.addAll(ringRsp.response.songs);
							// Unlike loadRingsById, every non-empty page gets a placeholder, so
							// paging continues until a page comes back empty.
							items.add(new String());
							pageIndex++;
						} else if (pageIndex == 1) {
							showPregress("未获取到数据!", false);
						}
						adapter.setData(items);
						isLoading = false;
					}

					@Override
					public void networkError(Object rsp, String errCode, String errMsg) {
						if (pageIndex == 1) {
							closePregress();
							if (adapter.getCount() <= 0) showPregress("未获取到数据!", false);
						}
						AppUtils.showToast(context, errMsg);
						isLoading = false;
					}

					@Override
					public void networkCache(Object rsp) {
						if (rsp != null && rsp instanceof CmdGetMyRing) {
							CmdGetMyRing ringRsp = (CmdGetMyRing) rsp;
							if (ringRsp.response.songs != null && ringRsp.response.songs.size() > 0) {
								if (pageIndex == 1) {
									closePregress();
									List<Object> listData = new ArrayList<Object>();
									listData.addAll(ringRsp.response.songs);
									adapter.setData(listData);
								}
							}
						}
					}
				});
		return items;
	}

	Animation loadingAnimation;
	/**
	 * Adapter over a mix of song rows and the String footer placeholder; setData replaces the list
	 * reference it reads from.
	 */
	class ListAdapter extends BaseAdapter {
		private List<Object> data;
		private long lastId = 0;
		
		public ListAdapter(List<Object> data) {
			this.data = data;
		}
		
		public void setData(List<Object> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		class ViewHolder {
			public TextView nameText;// 歌曲名称
			public TextView subtitleText;// 歌手
			public ImageView arrowIcon;// 右侧箭头
			public TextView listenCountText;// 收听量
			public CircleProgress progressView;
		}
		
		private ViewHolder createViewHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.item_main_text);
			holder.subtitleText = (TextView) view.findViewById(R.id.item_second_text);
			holder.arrowIcon = (ImageView) view.findViewById(R.id.item_right_icon);
			holder.listenCountText = (TextView) view.findViewById(R.id.item_listencount);
			holder.progressView = (CircleProgress)view.findViewById(R.id.roundBar4);
			view.setTag(holder);
			return holder;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object obj = getItem(position);
			View view = convertView;
			ViewHolder holder = null;
			// Placeholder rows are inflated fresh with the progress footer layout and get no
			// holder. When that untagged view is later recycled for a song row, the null-tag
			// branch below inflates a new song row.
			if (obj instanceof String) {
				view = View.inflate(RingListActivity.this.getContext(), R.layout.song_comment_item_progress, null);
			} else {
				if (view == null) {
					view = LayoutInflater.from(RingListActivity.this).inflate(R.layout.cr_index_item,
							null);
					holder = createViewHolder(view);
				} else {
					Object tempTag = view.getTag();
					if (tempTag == null) {
						view = LayoutInflater.from(RingListActivity.this).inflate(R.layout.cr_index_item,
								null);
						holder = createViewHolder(view);
					} else {
						holder = (ViewHolder) tempTag;
					}
				}
				// Any item that is not a String is taken to be a newSong.
				final newSong ringItem = (newSong) obj;
				holder.nameText.setText(ringItem.resName);
				holder.subtitleText.setText(ringItem.singer_name);
				holder.listenCountText.setText(ringItem.listen_countstr);
				holder.arrowIcon.setImageResource(R.drawable.icon_arrow_down_sign);
				holder.progressView.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));
				// Only the row whose song_id matches the player's current resource shows live
				// state: its progress, plus a pause icon while playing, the play icon once
				// stopped, and otherwise the refresh icon. Every other row is reset to zero
				// progress, the play icon and no animation, since a recycled view may still show
				// another row's state.
				if(ringItem.song_id.intValue() == CRPlayer.getInstance().getResId()){
					holder.progressView.setMainProgress(CRPlayer.getInstance().getProcess());
					if(CRPlayer.getInstance().GetPlayStatus()){
						holder.progressView.setBackgroundResource(pauseIconRes);
						holder.progressView.clearAnimation();
					}else{
						if(CRPlayer.isStop){
							holder.progressView.setBackgroundResource(playIconRes);
						}else{
							holder.progressView.setBackgroundResource(refreshIconRes);
						}
					}
				}else{
					holder.progressView.setMainProgress(0);
					holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);
					holder.progressView.clearAnimation();
				}

				final ViewHolder viewHolder = holder;
				// The arrow releases the player, flips up, and opens a menu built from this row's
				// song; closeMenu flips it back down.
				holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CRPlayer.getInstance().release();
						viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_up_sign);
						
						MenuItemView menu = new MenuItemView(RingListActivity.this) {
							
							@Override
							protected MenuAttribute initAttribute() {
								Song song = new Song();
								// resId is cast to int for the Song built for the menu.
								song.song_id = (int) ringItem.resId;
								song.song_name = ringItem.resName;
								song.singer_id = ringItem.singer_id;
								song.singer_name = ringItem.singer_name;
								
								MenuAttribute attr = MenuConverter.getMenuAttribute(song);
								attr.type = 1;
								attr.parentPath = RingListActivity.this.parentPath;
								return attr;
							}
							
							@Override
							protected void closeMenu() {
								super.closeMenu();
								viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_down_sign);
							}
						};
						
						menu.showMenu(false, null);
					}
				});

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row without a listen URL only shows a warning. Otherwise it switches
						// to the spinning refresh icon and hands the adapter, resource id and URL
						// to the player.
						if (TextUtils.isEmpty(ringItem.m_zlListenURL.url)) {
							AppUtils.showToastWarn(RingListActivity.this, "铃音地址不正确");
						} else {
							ImageView progressView = viewHolder.progressView;
							progressView.setBackgroundResource(refreshIconRes);
							if (progressView != null)
							progressView.startAnimation(loadingAnimation);
							
							ColorRing ring = new ColorRing();
							ring.resId = ringItem.resId;
							ring.singer = ringItem.singer_name;
							ring.resName = ringItem.resName;
							ring.parentId = 0;
							CRPlayer.getInstance().playColorRing(RingListActivity.this, adapter,ring.resId, ringItem.m_zlListenURL.url);
						}
					}
				});
			}
			return view;
		}
	}
	
	/**
	 * Background icons getView picks for the loading, playing and stopped states of the current
	 * row.
	 */
	int refreshIconRes = R.drawable.refresh_ring;
	int pauseIconRes = R.drawable.ic_cr_pause;
	int playIconRes = R.drawable.ic_cr_play;
}
