/*
 * Shows a paged list of ring boxes, ten per request, and opens a box's screen on tap.
 * initScreenSize sends a top-list request for page pageIndex. networkCache may first append cached
 * boxes, and networkEnd then drops those cached rows, appends the fresh ones, advances the page,
 * and removes the loading footer once a page returns fewer than ten. The scroll listener asks for
 * the next page when scrolling stops with the footer as the last visible row and no request
 * running. parentPath starts at "300" and is replaced by each response's value, which is passed on
 * to the box screen.
 */
package com.telmerex.imusic.cr;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMusicboxTopList;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.xjiting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RingBoxListActivity extends ProgressBaseActivity {

	private ListAdapter adapter;
	private ListView listView;
	private View footerView;

	// 初始化数据列表
	private List<RingBox> boxes = new ArrayList<RingBox>();

	String parentPath = "300";

	// 是否正在加载数据
	private boolean loading = false;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("音乐盒");
	}

	/**
	 * 当Activity在创建时调用的方法.
	 * 
	 * @param savedInstanceState
	 *            为Activity储存的数据.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initiate screen size
		initScreenSize();

		// Initiate views
		initViews();

		// 内部测试时发送一条测试反馈
		if (PhoneUtil.getInstance(this).isInsideTest()) {
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			String datastr = df.format(new Date());
			String userStr = "user:" + DeviceUtil.getIMEI(this) + ","
					+ PhoneUtil.getInstance(this).getIMSI();
			String feedbackInfo = userStr + ",date=" + datastr;
			CmdSendAdvise request = new CmdSendAdvise();
			request.request.content = feedbackInfo;
			NetworkManager.getInstance().connector(this, request,
					new QuietHandler(this) {

						@Override
						protected void networkEnd(Object result) {
						}

						@Override
						protected void networkError(Object reqPkg,
								String resultCode, String resultDesc) {

						}
					});
		}

	}

	private String idPrefix = "63368041_33_";
	/**
	 * The next page to request; it advances only on a successful networkEnd, so an error leaves it
	 * unchanged.
	 */
	private int pageIndex = 1;
	// 最后一个可见项的索引
	private int lastVisibleIndex = 0;

	/**
	 * 初始化Activity的视图.
	 */
	private void initViews() {

		listView = new ListView(this);// 播放列表
		listView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.v6_bg_color));
		listView.setPadding(10, 10, 10, 10);
		listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.v6_bg_color)));// 分隔线
		listView.setDividerHeight(20);// 数据列表项分隔线
		listView.setFooterDividersEnabled(true);// 底部分隔线
		listView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
		// Listener for list scrolled event
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					// The footer sits one past the last box, e.g. with 10 boxes the footer is
					// index 10, and a stop with lastVisibleIndex 10 loads page two.
					int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
					int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == lastIndex) {
						Log.i("LOADMORE", "loading...");
						if (!loading) {
							loading = true;
							// 加载更多
							initScreenSize();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Includes the footer, so after the footer is removed this can never reach
				// adapter.getCount() and paging stops.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// 底部显示进度条
		footerView = getLayoutInflater().inflate(
				R.layout.song_comment_item_progress, null);
		// The footer only shows progress; it is disabled so tapping it does nothing.
		footerView.setOnClickListener(null);
		footerView.setEnabled(false);
		listView.addFooterView(footerView);

		adapter = new ListAdapter(boxes);
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	/**
	 * 请求音乐盒数据
	 */
	private void initScreenSize() {
		loading = true;
		CmdGetMusicboxTopList req = new CmdGetMusicboxTopList();
		// The page number and page size are joined into the id string, e.g. page 1 gives
		// "63368041_33_1_10".
		req.request.ids = idPrefix + pageIndex + "_10";
		req.request.parentPath = parentPath;
		NetworkManager.getInstance().connector(this, req,
				new QuietHandler(this) {
					// Per-request count of rows added from cache, so networkEnd knows how many
					// trailing rows to replace.
					private int cachedCount = 0;

					@Override
					protected void networkEnd(Object result) {
						loading = false;
						pageIndex++;
						if (result != null
								&& result instanceof CmdGetMusicboxTopList) {
							CmdGetMusicboxTopList resp = (CmdGetMusicboxTopList) result;

							// 设置pParentPath
							parentPath = resp.response.parentPath;

							if (resp.response.boxlist != null) {
								// Removes the cached rows just appended, e.g. 20 loaded plus 10
								// cached gives 30 rows, and clearing 20 to 30 leaves 20 before the
								// fresh page is added.
								boxes.subList(boxes.size() - cachedCount, boxes.size()).clear();
								cachedCount = 0;
								for (RingBox box : resp.response.boxlist) {
									boxes.add(box);
								}
								adapter.setData(boxes);
							}
							// An empty list after the first response shows a message instead of a
							// blank screen.
							if (boxes.size() == 0)
								showPregress("音乐盒列表数据为空", false);

							// A short or missing page means there is nothing more to load, so the
							// footer is removed and the scroll trigger can no longer fire.
							if (resp.response.boxlist == null
									|| resp.response.boxlist.size() < 10)
								listView.removeFooterView(footerView);
						}
					}

					@Override
					public void networkError(Object reqPkg, String resultCode,
							String resultDesc) {
						loading = false;
						closePregress();
						AppUtils.showToast(RingBoxListActivity.this, resultDesc);
						// The empty message appears only if nothing, cached or fresh, was shown;
						// any existing rows stay visible.
						if (adapter.getCount() <= 0) {
							showPregress("抱歉, 未获取到音乐盒数据", false);
						}
						listView.removeFooterView(footerView);
					}

					@Override
					public void networkCache(Object result) {
						if (result != null
								&& result instanceof CmdGetMusicboxTopList) {
							CmdGetMusicboxTopList resp = (CmdGetMusicboxTopList) result;
							if (resp.response.boxlist != null) {
								closePregress();
								// Cached rows are shown at once, and their count is recorded for
								// networkEnd to replace.
								cachedCount = resp.response.boxlist.size();
								for (RingBox box : resp.response.boxlist) {
									boxes.add(box);
								}
								adapter.setData(boxes);
							}
						}
					}

				});
	}

	/**
	 * 音乐盒列表的Adapter.
	 */
	class ListAdapter extends BaseAdapter {
		private List<RingBox> boxes;

		public ListAdapter(List<RingBox> datas) {
			this.boxes = datas;
		}

		public void setData(List<RingBox> datas) {
			this.boxes = datas;
			notifyDataSetChanged();
		}

		public int getCount() {
			return boxes == null ? 0 : boxes.size();
		}

		public RingBox getItem(int position) {
			// Only a null list is guarded; an out-of-range position throws from the list.
			return boxes == null ? null : boxes.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Item类.
		 */
		class ViewHolder {
			TextView title;
			TextView subtitle;
			SimpleDraweeView icon;
		}

		private ViewHolder buildViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.item_main_text);
			holder.subtitle = (TextView) v.findViewById(R.id.item_second_text);
			holder.icon = (SimpleDraweeView) v.findViewById(R.id.item_left_icon);
			v.setTag(holder);
			return holder;
		}

		/**
		 * 设置数据到视图上 该方法在定位可视范围内数据时经常被调用， 因此只更新组件的数据，而不要在该方法内创建组件
		 * 
		 * @param position
		 *            索引
		 * @param convertView
		 *            待用的view
		 * @param parent
		 *            ListView
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(RingBoxListActivity.this).inflate(
						R.layout.cr_ringbox_item, null);
				holder = buildViewHolder(view);

			} else {
				Object o = view.getTag();
				// An untagged recycled view has no holder to reuse, so a new row is inflated.
				if (o == null) {
					view = LayoutInflater.from(RingBoxListActivity.this)
							.inflate(R.layout.cr_ringbox_item, null);
					holder = buildViewHolder(view);
				} else {
					holder = (ViewHolder) o;
				}
			}
			// A null box leaves the recycled row's old text, image and click listener in place.
			final RingBox box = getItem(position);
			// ViewHolder赋值
			if (box != null) {
				// 设置图片
				if (!TextUtils.isEmpty(box.getDefaultSmallPic()))
					holder.icon.setImageURI(Uri.parse(box.getDefaultSmallPic()));
				holder.title.setText(box.resName);
				holder.subtitle.setText(box.resDesc);
				// 设置item监听器
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// parentPath is read when tapped, so the box screen gets the latest value
						// returned by the server.
						ActivityFunctionManager.showRingBox(
								RingBoxListActivity.this, box, parentPath);
					}
				});
			}
			return view;
		}
	}


}
