/*
 * Shows the prize-activity screen. onCreate inflates the layout, wires the click handlers and
 * builds a Handler, then asks LotteryGetDataManager for the activity list and passes that handler
 * as the callback. Message 0 carries a CmdGetActiveList: its advertise list drives the banner area
 * and its active list fills the ListView. Message 1 carries warning text that is shown as a toast.
 * The banner is a single static image for one advertisement, an auto-scrolling ViewFlow for
 * several, and hidden otherwise. Clicks open LotteryDetailActivity with the item's id as "resId",
 * or a browser for list rows whose entry is 1.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.lottery.view.CircleFlowIndicator;
import com.telmerex.imusic.controller.lottery.view.ViewFlow;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.CmdGetActiveList;
import com.telmerex.net.imusic.element.Active;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动模块主界面
 */
public class LotteryMainActivity extends ProgressBaseActivity implements
		AdapterView.OnItemClickListener {
	private Context context;
	private ViewFlow flowView;
	private CircleFlowIndicator flowIndicator;
	private ListView listView;

	private LotteryFlowViewAdapter flowAdapter;
	private LotteryMainListViewAdapter listAdapter;
	private List<Active> advertiseList;
	private List<Active> activeList;
	private Handler handler;
	private SimpleDraweeView adsImage;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("有奖活动");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_main);
		// Kept so the anonymous listeners and the handler can reach the activity, because inside
		// them "this" means the inner class.
		context = this;
		// initViews creates the adapters and views that the handler fills later. The handler must
		// exist before loadData, which hands it to the data manager.
		initViews();
		initScreenSize();
		loadData();
	}

	private void initViews() {
		flowAdapter = new LotteryFlowViewAdapter(this);
		flowAdapter.setOnItemClickListener(this);
		advertiseList = new ArrayList<Active>();
		activeList = new ArrayList<Active>();
		// This image is used only when exactly one advertisement arrives; the handler then stores
		// that Active in the view's tag.
		adsImage = (SimpleDraweeView) findViewById(R.id.ads_img);
		adsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the Active that the handler attached when it made this image visible.
				Active data = (Active) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("resId", data.id);
				intent.setClass(context, LotteryDetailActivity.class);
				startActivity(intent);
			}
		});
		flowView = (ViewFlow) findViewById(R.id.viewflow);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		listView = (ListView) findViewById(R.id.listview);
		listAdapter = new LotteryMainListViewAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("123", "--------------------" + position);
				if (activeList == null || activeList.isEmpty())
					return;
				// The row position is used directly as an index into activeList, the same list the
				// list adapter renders, so the two line up one to one.
				Active data = activeList.get(position);
				long resId = data.id;
				int entry = data.entry;// 入口参数 0:活动详情页 1:外部链接
				Log.i("123", "--------------------" + resId);
				// Entry 0 opens the detail page and 1 opens href through ACTION_VIEW; any other
				// value does nothing.
				if (entry == 0) {// 跳转到活动详情页
					Intent intent = new Intent();
					intent.putExtra("resId", resId);
					intent.setClass(context, LotteryDetailActivity.class);
					startActivity(intent);
				} else if (entry == 1) {// 跳转到外部链接
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(data.href));
					startActivity(intent);
				}

			}
		});
	}

	private void initScreenSize() {
		// The no-argument Handler binds to the calling thread's Looper. Because this runs from
		// onCreate, handleMessage runs on the UI thread and may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog opened in loadData is closed for every reply, whether it
				// succeeds or fails.
				closePregress();
				switch (msg.what) {
				case 0:
					CmdGetActiveList data = (CmdGetActiveList) msg.obj;
					// Both lists are replaced by the server's lists and may be null. The branches
					// below test advertiseList for null, and the list adapter counts a null list
					// as zero rows.
					advertiseList = data.response.advertiseList;
					activeList = data.response.activeList;
					flowAdapter.setData(advertiseList);
					listAdapter.setData(activeList);

					View frameLayout = findViewById(R.id.framelayout);
					// With one advertisement, the flow container is hidden and the single image is
					// shown. With two or more, the ViewFlow and its indicator are used. With none
					// or null, both are hidden.
					if (advertiseList != null && advertiseList.size() == 1) {
						frameLayout.setVisibility(View.GONE);
						adsImage.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(advertiseList.get(0).icon))
							adsImage.setImageURI(Uri.parse(advertiseList
									.get(0).icon));
						adsImage.setTag(advertiseList.get(0));
					} else if (advertiseList != null && advertiseList.size() > 1) {
						frameLayout.setVisibility(View.VISIBLE);
						adsImage.setVisibility(View.GONE);
						flowView.setFlowIndicator(flowIndicator);
						flowView.setAdapter(flowAdapter);
						// The side buffer is set to the number of advertisements, for example 3
						// for three banners.
						flowView.setmSideBuffer(advertiseList.size());
						flowView.setTimeSpan(1000L);
						flowView.setSelection(0);
						flowView.stopAutoFlowTimer();
						flowView.startAutoFlowTimer();
						flowIndicator.setVisibility(View.GONE);
						flowIndicator.setVisibility(View.VISIBLE);
					} else {
						frameLayout.setVisibility(View.GONE);
						adsImage.setVisibility(View.GONE);
					}

					// The adapter is attached only after setData, so the list first draws with the
					// loaded rows.
					listView.setAdapter(listAdapter);

					break;
				case 1:
					if (msg.obj != null)
						AppUtils.showToastWarn(context, msg.obj.toString());
					break;
				default:
					break;
				}
			}

		};
	}

	private void loadData() {
		showPregress("数据加载中，请稍等...", true);
		// The result arrives asynchronously as a message to handler, and the progress dialog stays
		// up until then.
		LotteryGetDataManager.getIntance().getActiveList(this, 0L, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.i("123", "............................." + position);
		if (advertiseList == null || advertiseList.isEmpty()) {
			return;
		}
		// The modulo maps flow positions back into range; with 3 advertisements, position 7
		// becomes index 1.
		long resId = advertiseList.get(position % advertiseList.size()).id;
		Log.i("123", "--------------------" + resId);
		Intent intent = new Intent();
		intent.putExtra("resId", resId);
		intent.setClass(context, LotteryDetailActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// Stops the banner timer while the screen is not in the foreground.
		flowView.stopAutoFlowTimer();
		super.onPause();
	}

}
