/*
 * Lists every H5 special activity the server returns and opens a tapped one, either in an outside
 * browser or in the app's own web page. createView builds the list and starts loadActives at once.
 * The network reply fills the shared actives list, which both ActiveAdapter and the click listener
 * read. A tap goes through checkNetworkAndOpen, which may first ask to turn off the Wi-Fi-only
 * switch, and then openActive picks how the page is shown.
 */
package com.telmerex.imusic.controller.lottery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.Activity_WebViewPage;
import com.telmerex.iting.musiclib.Ctrl_RecommendActs;
import com.telmerex.iting.musiclib.cmd.cmd_getgatemodule;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.H5SpecialActive;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐活动：全部H5专题活动的列表，点开在应用内网页或外部浏览器中打开
 */
public class H5SpecialActiveListFragment extends BaseFragment {
	/**
	 * The home page shows the first three activities; this list asks for up to this many.
	 */
	private static final int MAX_ACTIVES = 50;
	/**
	 * Set from getActivity() in createView, and every later call here uses it, so nothing may run
	 * before the view is created.
	 */
	private Context context;
	private TextView loadingText;
	/**
	 * Filled only by loadActives. ActiveAdapter reads it by position, so each change happens in
	 * the network callback and is followed by notifyDataSetChanged.
	 */
	private List<H5SpecialActive> actives = new ArrayList<H5SpecialActive>();
	private ActiveAdapter adapter;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("音乐活动");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.h5_special_active_list_fragment, container, false);
		loadingText = (TextView) view.findViewById(R.id.h5_active_loading);
		ListView listView = (ListView) view.findViewById(R.id.h5_active_listview);
		adapter = new ActiveAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores a position past the data, so a tap never reads outside the list.
				if (position < actives.size()) {
					checkNetworkAndOpen(actives.get(position));
				}
			}
		});
		loadActives();
		return view;
	}

	private void loadActives() {
		final cmd_getgatemodule cmd = new cmd_getgatemodule();
		// The ids string names the special activities with the count appended, giving
		// "h5specialactive_50" while MAX_ACTIVES is 50.
		cmd.request.ids = "h5specialactive_" + MAX_ACTIVES;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				// The getActivity() check drops a reply that arrives after the fragment has left
				// its activity.
				if (result instanceof cmd_getgatemodule && getActivity() != null) {
					// The list is replaced rather than added to, so a repeated load never shows an
					// activity twice. A null reply list leaves it empty.
					actives.clear();
					if (cmd.response.h5specialactive != null) {
						actives.addAll(cmd.response.h5specialactive);
					}
					// The loading label becomes the empty-state text and stays visible only when
					// no activity came back.
					loadingText.setText("暂无活动");
					loadingText.setVisibility(actives.isEmpty() ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void networkError(Object result, String msgCode, String errorDesc) {
				if (getActivity() != null) {
					// Only the text changes; the label keeps whatever visibility it had.
					loadingText.setText("数据加载失败！");
				}
			}
		});
	}

	/**
	 * As on the home page: with the Wi-Fi-only switch on and no Wi-Fi, the user must agree to turn
	 * the switch off first.
	 */
	private void checkNetworkAndOpen(final H5SpecialActive active) {
		// An activity without an address opens nothing and shows no message.
		if (TextUtils.isEmpty(active.url)) {
			return;
		}
		final SettingManager mgr = SettingManager.getInstance();
		if (mgr.getNetworkCheck(context) && !NetworkUtil.isWifiConnectivity(context)) {
			String message = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
			// On devices whose manufacturer string matches this check, the prompt says WLAN
			// instead of WiFi.
			if (Build.MANUFACTURER.contains("samsung")) {
				message = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
			}
			DialogManager.showAlertDialog(context, "网络连接提醒", message, true, "确定",
					new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View v) {
							// Confirming turns the setting off for good before opening, so later
							// taps skip the prompt. Cancelling has no listener and opens nothing.
							mgr.setNetworkCheck(context, false);
							openActive(active);
							return true;
						}
					}, "取消", null);
		} else {
			openActive(active);
		}
	}

	/**
	 * isWeb "1" opens the address in an outside browser; anything else opens it in the app's web
	 * page, with a share link when the activity has a picture, name and remark.
	 */
	private void openActive(H5SpecialActive active) {
		// Only the exact string "1" means the outside browser; null or any other value falls
		// through to the in-app page.
		if ("1".equals(active.isWeb)) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(active.url)));
		} else if (context instanceof IMusicMainActivity) {
			BaseFragment fragment = new Activity_WebViewPage();
			Bundle bundle = new Bundle();
			bundle.putString("url", active.url);
			bundle.putString("name", active.name);
			if (!TextUtils.isEmpty(active.pic_url) && !TextUtils.isEmpty(active.name)
					&& !TextUtils.isEmpty(active.nameremark)) {
				String query = "title=" + active.name + "&picUrl=" + active.pic_url + "&content=" + active.nameremark;
				bundle.putString("shareNote", active.url + (active.url.contains("?") ? "&" : "?") + query);
			}
			fragment.setArguments(bundle);
			((IMusicMainActivity) context).addFragment(fragment);
		}
	}

	class ActiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actives.size();
		}

		@Override
		public Object getItem(int position) {
			return actives.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			H5SpecialActive active = actives.get(position);
			// Pinned activities keep the plain style, the others the grey one, as on the home page.
			Ctrl_RecommendActs view = new Ctrl_RecommendActs(context, active.isTop == 0);
			view.InitData(active);
			return view;
		}
	}
}
