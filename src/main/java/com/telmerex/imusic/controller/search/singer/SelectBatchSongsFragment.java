/*
 * Shows a checklist of songs for batch actions, with a bottom popup offering add-to-playlist,
 * download and play. setDatas must be called before the view is created, because createView builds
 * one row per Ring in that list and skips other entries. The row checkboxes hold the only
 * selection state: the gathering methods walk the rows in listContainer, read each row's checkbox,
 * and take the Ring from the row's tag. checkedChanged keeps the select-all box and the row boxes
 * consistent. A successful play or download removes this fragment, and onDestroyView then
 * dismisses the popup.
 */
package com.telmerex.imusic.controller.search.singer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.globalLibrary.gwidget.IconTextView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsDownloadQualityActivity;
import com.telmerex.imusic.controller.playlist.fragment.Add2PlayListManager;
import com.telmerex.imusic.controller.vip.VipMainActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectBatchSongsFragment extends BaseFragment implements View.OnClickListener, IconCheckBox.CheckedChangedListener {
	private View rootView;
	private LinearLayout listContainer;
	private IconCheckBox allCheckBox;
	private PopupWindow bottomPopup = null;
	/**
	 * Read only in createView (rows) and bindBottomButtons (button visibility); a null list gives
	 * an empty screen.
	 */
	private List<Object> datas;
	
	public void setDatas(List<Object> datas) {
		this.datas = datas;
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("批量选择歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_singer_detail_selectbatch, container, false);
		try {
			listContainer = (LinearLayout) rootView.findViewById(R.id.selectbatch_list_container);
			allCheckBox = (IconCheckBox) rootView.findViewById(R.id.selectbatch_all_checkbox);
			// The select-all box is registered both as a change source for checkedChanged and as a
			// click source for onClick.
			allCheckBox.setOnCheckedChangedListener(this);
			allCheckBox.setOnClickListener(this);
			rootView.findViewById(R.id.selectbatch_all_checkbox_layout).setOnClickListener(this);
			addSongViews();
			// Inflated with no parent, and the PopupWindow supplies its size. It is not focusable,
			// so it does not take focus from the list beneath.
			View bottomView = inflater.inflate(R.layout.edit_bottom, null);
			bindBottomButtons(bottomView);
			bottomPopup = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			bottomPopup.showAsDropDown(rootView.getRootView());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	private void bindBottomButtons(View view) {
		TextView addButton = (TextView) view.findViewById(R.id.bottom_add);
		// bottom_del acts as download and bottom_other as play; the cases in onClick follow these
		// ids.
		TextView downloadButton = (TextView) view.findViewById(R.id.bottom_del);
		TextView playButton  = (TextView) view.findViewById(R.id.bottom_other);
		addButton.setText("添加到");
		downloadButton.setText("下载");
		playButton.setText("播放");

		addButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		try {
			// Only the first entry decides: if it is a Ring whose soundRaidoFlag is 1, add and
			// download are hidden, leaving play. A non-Ring first entry throws ClassCastException,
			// which is caught, and all buttons stay visible.
			if (datas != null && datas.size() > 0) {
				Ring ring = (Ring)datas.get(0);
				if (ring.flag.soundRaidoFlag == 1) {
					addButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addSongViews() {
		if (datas == null)
			return;
		for (Object object : datas) {
			// Non-Ring entries are skipped, so row positions need not match positions in datas.
			if (object instanceof Ring) {
				Ring song = (Ring)object;
				View songView = createSongView(song);
				listContainer.addView(songView);
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private View createSongView(Ring song) {
		View songView = LayoutInflater.from(getActivity()).inflate(R.layout.search_singer_detail_selectbatch_item, null);
		// onClick finds this row's checkbox by searching inside the clicked layout, so the
		// checkbox must sit within selectbatch_item_layout.
		songView.findViewById(R.id.selectbatch_item_layout).setOnClickListener(this);
		IconTextView faviorIndex = (IconTextView) songView.findViewById(R.id.song_fav_count);
		TextView songName = (TextView) songView.findViewById(R.id.song_name);
		TextView singer = (TextView) songView.findViewById(R.id.song_singer);
		IconCheckBox checkBox = (IconCheckBox) songView.findViewById(R.id.selectbatch_checkbox);
		checkBox.setOnCheckedChangedListener(this);
		// Tapping the box itself toggles it; the select-all state is then recomputed in
		// checkedChanged.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IconCheckBox checkBox = (IconCheckBox) v;
				boolean checking = checkBox.isChecked();
				checkBox.setChecking(!checking);
			}
		});
		faviorIndex.setText(String.valueOf(song.faviorCount));
		songName.setText(song.resName);
		singer.setText(song.singer);
		// The Ring in the tag is what getCheckedResources, getCheckedPlayModels and
		// getCheckedDownloadInfos read back.
		songView.setTag(song);
		return songView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectbatch_item_layout: {
			IconCheckBox checkBox = (IconCheckBox)v.findViewById(R.id.selectbatch_checkbox);
			boolean checking = checkBox.isChecked();
			checkBox.setChecking(!checking);
			break;
		}
		// This toggles only the select-all box; pushing the new state to every row happens in
		// checkedChanged.
		case R.id.selectbatch_all_checkbox: {
			MobclickAgent.onEvent(getActivity(), "activity_list_batch_all");
			IconCheckBox checkBox = (IconCheckBox)v;
			boolean checking = checkBox.isChecked();
			checkBox.setChecking(!checking, true);
			break;
		}
		case R.id.selectbatch_all_checkbox_layout:
			MobclickAgent.onEvent(getActivity(), "activity_list_batch_all");
			boolean checked = !allCheckBox.isChecked();
			allCheckBox.setChecking(checked);
		break;
		case R.id.bottom_add:
			// 收集ResBase，兼容OnlineSaveDownFragment
			MobclickAgent.onEvent(getActivity(), "activity_list_batch_add");
			// Each Ring is stored as a ResBase, so Ring is a ResBase subtype. An empty selection
			// shows a toast and sends nothing.
			List<ResBase> resBaseList =  getCheckedResources();
			if(resBaseList.size() == 0)
				AppUtils.showToast(getActivity(), "请选择要添加的歌曲");
			else{
				Add2PlayListManager.instance(getActivity()).addOnline2Playlist(resBaseList);
			}
			break;
		case R.id.bottom_del:
			MobclickAgent.onEvent(getActivity(), "activity_list_batch_download");
			// Checks run in order: activity present, any network, then the Wi-Fi-only setting
			// against current Wi-Fi; only when all pass does downloadChecked run.
			if (getActivity() == null)
				break;
			if (getActivity() != null
					&& !NetworkUtil.isNetworkConnectivity(getActivity())) {
				AppUtils.showToast(getActivity(), "无可用网络连接");
			} else if (SettingManager.getInstance().getNetworkCheck(
					getActivity())
					&& !NetworkUtil.isWifiConnectivity(getActivity())) {
				// A case-sensitive match on the manufacturer string picks the other wording of the
				// same warning.
				if (Build.MANUFACTURER.contains("samsung")) {
					AppUtils.showToast(getActivity(), "仅限WLAN联网");
				} else {
					AppUtils.showToast(getActivity(), "仅限WIFI联网");
				}
			} else {
				downloadChecked();
			}
			break;
		case R.id.bottom_other:
			MobclickAgent.onEvent(getActivity(), "activity_list_batch_later");
			List<PlayModel> checkedArray = getCheckedPlayModels();
			if (checkedArray.size() > 0) {
				// The checked songs play first, and then this fragment is removed.
				MusicPlayManager.getInstance(getActivity()).play(checkedArray);
				getFragmentManager().beginTransaction()
						.remove(SelectBatchSongsFragment.this).commit();
			} else
				AppUtils.showToast(getActivity(), "请选择要播放的歌曲");
			break;
		}
	}

	/**
	 * All three gathering methods walk the rows in display order, so their output follows the
	 * on-screen order. They rely on every child of listContainer being a song row that has a
	 * checkbox and a Ring tag.
	 */
	private List<ResBase> getCheckedResources(){
		List<ResBase> checkedArray = new ArrayList<ResBase>();
		
		if (listContainer == null) 
			return checkedArray;
		
		int songCount = listContainer.getChildCount();
		for (int i = 0; i < songCount; i ++) {
			View songView = listContainer.getChildAt(i);
			IconCheckBox checkBox = (IconCheckBox)songView.findViewById(R.id.selectbatch_checkbox);
			if (checkBox.isChecked()) {
				checkedArray.add((Ring)songView.getTag());
			}
		}
		return  checkedArray;
	}
	
	private List<PlayModel> getCheckedPlayModels() {
		List<PlayModel> checkedArray = new ArrayList<PlayModel>();
		
		if (listContainer == null) 
			return checkedArray;
		
		int songCount = listContainer.getChildCount();
		for (int i = 0; i < songCount; i ++) {
			View songView = listContainer.getChildAt(i);
			IconCheckBox checkBox = (IconCheckBox)songView.findViewById(R.id.selectbatch_checkbox);
			if (checkBox.isChecked()) {
				PlayModel playModel = DataConverter.RingToPlayModule((Ring)songView.getTag(), 0, false);
				checkedArray.add(playModel);
			}
		}
		return  checkedArray;
	}
	
	private List<DownloadInfo> getCheckedDownloadInfos() {
		List<DownloadInfo> checkedArray = new ArrayList<DownloadInfo>();
		
		if (listContainer == null) 
			return checkedArray;
		
		int songCount = listContainer.getChildCount();
		for (int i = 0; i < songCount; i ++) {
			View songView = listContainer.getChildAt(i);
			IconCheckBox checkBox = (IconCheckBox)songView.findViewById(R.id.selectbatch_checkbox);
			if (checkBox.isChecked()) {
				DownloadInfo downloadInfo = DataConverter.ringToDownLoadInfo((Ring)songView.getTag());
				checkedArray.add(downloadInfo);
			}
		}
		return  checkedArray;
	}
	
	private void downloadChecked() {
		// 批量下载
		List<DownloadInfo> downloadInfos = getCheckedDownloadInfos();
		int size = downloadInfos.size();
		if (size == 0) {
			AppUtils.showToast(getActivity(), "请选择要下载的歌曲");
		} else {
			int downloadSoundQuality = SettingManager.getInstance().getDownloadSoundQuality(getActivity());
			int vipType = UserInfoManager.getInstance().getVipType();
			int memberType = UserInfoManager.getInstance().getMemberType();
			// Quality value 2 needs vipType == 1 or a nonzero memberType. Otherwise a dialog
			// offers the VIP page or the download quality settings, nothing is queued, and this
			// fragment stays.
			if (downloadSoundQuality == 2) {
				if (vipType != 1 && memberType == 0) {
					DialogManager.showAlertDialog(getActivity(),
							"下载提示", "您还不是爱听VIP用户，是否开通爱听VIP", "开通VIP",
							new DialogManager.IClickListener() {
								@Override
								public boolean click(Dialog dialog, View v) {
									VipMainActivity.startVipActivity(getActivity(), "Other");
									return true;
								}
							}, "重新设置", new DialogManager.IClickListener() {
								@Override
								public boolean click(Dialog dialog, View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											SysSettingsDownloadQualityActivity.class);
									startActivity(intent);
									return true;
								}
							});
				} else {
					// Every item gets the chosen quality in bit before the whole list is handed to
					// downloadAll.
					for (int i = 0; i < size; i ++)
						// 下载音质
						downloadInfos.get(i).bit = downloadSoundQuality;
					DownloadManager.getInstance().downloadAll(getActivity(), downloadInfos);
					getFragmentManager().beginTransaction()
							.remove(SelectBatchSongsFragment.this).commit();
					AppUtils.showToast(getActivity(), "歌曲下载已开始");
				}
			} else {
				// Other quality values skip the membership check and download at once.
				for (int i = 0; i < size; i ++)
					// 下载音质
					downloadInfos.get(i).bit = downloadSoundQuality;
				DownloadManager.getInstance().downloadAll(getActivity(), downloadInfos);
				getFragmentManager().beginTransaction()
						.remove(SelectBatchSongsFragment.this).commit();
				AppUtils.showToast(getActivity(), "歌曲下载已开始");
			}
		}
	}

	@Override
	public void checkedChanged(IconCheckBox checkBox, boolean checked) {
		// A select-all change is copied to every row's box.
		if (checkBox.getId() == R.id.selectbatch_all_checkbox) {
			// 所有选中或取消选中
			if (listContainer != null) {
				int count = listContainer.getChildCount();
				for (int i = 0; i < count; i ++)
					((IconCheckBox)listContainer.getChildAt(i).findViewById(R.id.selectbatch_checkbox)).setChecking(checked, false);
			}
		}
		else if (checkBox.getId() == R.id.selectbatch_checkbox) {
			// A row change recounts all rows, and select-all is checked only when every row is
			// checked: with 5 rows and 4 checked it is cleared. With no rows, 0 == 0, so it would
			// be checked.
			if (listContainer != null) {
				int count = listContainer.getChildCount();
				int checkedCount = 0;
				for (int i = 0; i < count; i ++) {
					if (((IconCheckBox)listContainer.getChildAt(i).findViewById(R.id.selectbatch_checkbox)).isChecked())
						checkedCount ++;
				}
				if (allCheckBox != null) {
					if (checkedCount == count)
						allCheckBox.setChecking(true, false);
					else
						allCheckBox.setChecking(false, false);
				}
			}
		}
	}
	
	@Override
	protected void backClick() {
		super.backClick();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup is shown in the window, not inside this fragment's view, so it is dismissed
		// here; clearing the field makes a second call a no-op.
		if (bottomPopup != null && bottomPopup.isShowing()) {
			bottomPopup.dismiss();
			bottomPopup = null;
		}
	}
}
