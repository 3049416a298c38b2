/*
 * Lets the user pick downloaded songs from a checkbox list and then delete them, add them to a
 * playlist, or play them. The choice is held as positions into downloadInfos. The inner adapter,
 * the select-all toggle and the bottom-bar actions all read and write those same positions.
 * createView builds the list and shows the action bar in a PopupWindow outside the fragment's view
 * tree, and onDestroyView dismisses it. Playing or confirming a delete removes the fragment
 * afterwards.
 */
package com.telmerex.imusic.controller.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.playlist.fragment.Add2PlayListManager;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadEditFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	private MyAdapter adapter;
	
	private ListView listView;
	private View rootView;
	private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

	private LinearLayout editAllLayout;
	private IconCheckBox editAllIcon;
	
	/**
	 * Holds boxed Integers, so remove(position) in onCheckBoxClick removes by value, not by index.
	 * The entries are list positions, so they only stay meaningful while downloadInfos is
	 * unchanged.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * While true, every row draws as checked whatever selectedPositions holds; any single row
	 * click clears it.
	 */
	private boolean allSelected = false;//enter the edit mode, if first press the select all ,will set true

	/**
	 * Lives outside the fragment's view tree, so it stays visible until onDestroyView dismisses
	 * it.
	 */
	private PopupWindow bottomPopup;
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar bar) {
		bar.setTitle("批量编辑歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.local_music_edit, null);
		// Any failure while building the views or popup is printed, and the root view is still
		// returned.
		try{
			initViews2();
			
			View view = inflater.inflate(R.layout.edit_bottom, null);
			initBottomBar(view);
			// Skips the popup when the activity is gone or finishing, since a PopupWindow needs a
			// live window to attach to.
			if(getActivity() == null || getActivity().isFinishing() || getActivity().isRestricted()){
				return rootView;
			}			
			// Created non-focusable, so key and touch focus stay with the list underneath.
			bottomPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			bottomPopup.showAsDropDown(rootView.getRootView());
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
	
	private void initBottomBar(View bottomView) {
		bottomView.findViewById(R.id.bottom_del).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_add).setOnClickListener(this);
		TextView tv = (TextView) bottomView.findViewById(R.id.bottom_other);
		tv.setText("播放");
		tv.setOnClickListener(this);
	}

	private void initViews2(){

		editAllLayout = (LinearLayout) rootView.findViewById(R.id.local_edit_all_layout);
		editAllIcon = (IconCheckBox) rootView.findViewById(R.id.music_edit_all_icon);

		editAllLayout.setOnClickListener(this);
		editAllIcon.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.local_edit_listview);
		// The adapter reads this fragment's downloadInfos and selectedPositions directly rather
		// than holding its own copy.
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);		
	}
	
	/**
	 * May be called before createView; the adapter is then null, and the new list is picked up
	 * once the adapter is built.
	 */
	public void setData(List<DownloadInfo> downloadInfos) {
		this.downloadInfos = downloadInfos;
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_del:// 删除
			// The empty-selection case is handled inside confirmDelete; add and play check it here
			// instead.
			confirmDelete(getSelectedInfos());
			break;
		case R.id.bottom_add:// 添加到列表
			if (selectedPositions.size() < 1) {
				AppUtils.showToastWarn(context,
						"请选择要添加的歌曲");
				return;
			}
			Add2PlayListManager.instance(context).addOnline2Playlist(
					getSelectedResources());
			break;
		case R.id.bottom_other:// 播放
			if (selectedPositions.size() < 1) {
				AppUtils.showToastWarn(context,
						"请选择要播放的歌曲");
				return;
			}
			MusicPlayManager.getInstance(getActivity()).play(
					toPlayModels(getSelectedInfos()));
			//退出当前编辑界面
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:
			toggleSelectAll();
			break;
		}
	}
	
	/**
	 * click to edit and select all 
	 */
	private void toggleSelectAll() {
		Integer position;
		// Clearing first means unchecking leaves nothing selected, and checking fills every index;
		// for 3 songs the selection becomes [0, 1, 2].
		selectedPositions.clear();

		if (editAllIcon.isChecked()) {
			editAllIcon.setChecking(false);
			allSelected = false;
		} else {
			editAllIcon.setChecking(true);
			allSelected = true;
			for (position = 0; position < downloadInfos.size(); position++) {
				selectedPositions.add(position);
			}
		}

		adapter.notifyDataSetChanged();
	}

	private List<PlayModel> toPlayModels(List<DownloadInfo> downloadInfos2) {
		List<PlayModel> playModels = new ArrayList<PlayModel>();
		for (DownloadInfo info : downloadInfos2) {
			PlayModel m = new PlayModel();
			m.musicName = info.musicName;
			m.songerName = info.artist;
			// The saved path is passed as the music URL, so playback uses the downloaded copy.
			m.musicUrl = info.savePath;
			m.musicType = 1;
			m.resID = info.resID;
			m.type = info.resType;
			playModels.add(m);
		}
		return playModels;
	}

	private void confirmDelete(final List<DownloadInfo> selectedInfos) {
		if(selectedInfos == null || selectedInfos.size() < 1){
			AppUtils.showToastWarn(context,"请选择要删除的歌曲");
			return;
		}
			
		View content = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
		CheckBox checkBox = (CheckBox) content.findViewById(R.id.remove_musicinfo_dialog_checkbox);
		checkBox.setVisibility(View.GONE);
		TextView cont = (TextView) content.findViewById(R.id.remove_musicinfo_dialog_content);
		cont.setText("确定需要删除选中的歌曲？");
		TextView checkBoxDesc = (TextView) content.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
		checkBoxDesc.setVisibility(View.GONE);
		DialogManager.showDialog(context, "提示", content,
				"确定",  new DialogManager.IClickListener(){
			public boolean click(Dialog dialog, View v) {
				List<DownloadInfo> temp = new ArrayList<DownloadInfo>();
				temp.addAll(selectedInfos);
				for (int i = 0; i < selectedInfos.size(); i++) {
					DownloadInfo info = selectedInfos.get(i);
					// Each selected entry is deleted through DownloadManager before being taken
					// out of the shared list.
					DownloadManager.getInstance().delDownloadInfo(context, info);
				}
				// removeAll matches entries by equals, so it removes the same objects that
				// getSelectedInfos collected.
				downloadInfos.removeAll(selectedInfos);
				if (DownloadEditFragment.this != null) {
					AppUtils.showToastOK(context, "歌曲删除成功");
					//退出当前编辑界面
					getFragmentManager().beginTransaction().remove(DownloadEditFragment.this).commit();
				}
				return true;
			}
		}, "取消", null, null);
	}

	/**
	 * Entries come out in the order they were selected, not list order; selecting 2 and then 0
	 * yields [info2, info0].
	 */
	private List<DownloadInfo> getSelectedInfos() {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		for (Integer i : selectedPositions) {
			infos.add(downloadInfos.get(i));
		}
		return infos;
	}

	private List<ResBase> getSelectedResources() {
		List<ResBase> resBases = new ArrayList<ResBase>();
		for (Integer i : selectedPositions) {
			DownloadInfo info = downloadInfos.get(i);
			ResBase b = new ResBase();
			b.parentId = info.parentId;
			b.resId = info.resID;
			b.resType = info.resType;
			resBases.add(b);
		}
		return resBases;
	}
	
	@Override
	public void onDestroyView() {
		if(bottomPopup != null && bottomPopup.isShowing()){
			// Dismissing here is needed because the popup is not a child of rootView and would
			// outlive the fragment.
			bottomPopup.dismiss();
			bottomPopup = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Inner class so it can share the fragment's list, selection and select-all icon.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return downloadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DownloadInfo downloadInfo = downloadInfos.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_edit_item, null);
				vh = new ViewHolder();
				initViewHolder(convertView, vh);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.songView.setText(downloadInfo.musicName);
			vh.singerView.setText(downloadInfo.artist);
			// Boxed once so that contains and remove compare by value.
			final Integer pos = position;
			if (allSelected) {
				vh.checkBox.setChecking(true);
			} else {
				if (selectedPositions.contains(pos)) {
					vh.checkBox.setChecked(true);
				} else {
					vh.checkBox.setChecked(false);
				}
			}
			final ViewHolder currentHolder = vh;
			// Listeners are attached again on every bind so they capture this row's current
			// position and holder; a tap on the box or anywhere on the row toggles the same
			// selection.
			vh.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckBoxClick(position, currentHolder.checkBox);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCheckBoxClick(position, currentHolder.checkBox);
				}
			});
			return convertView;
		}
		
		protected void onCheckBoxClick(Integer position,
				IconCheckBox checkBox) {
			// The Integer parameter makes these calls use remove(Object), removing the matching
			// position rather than the element at that index.
			if (selectedPositions.contains(position)) {
				checkBox.setChecked(false);
				selectedPositions.remove(position);
			} else {
				checkBox.setChecked(true);
				selectedPositions.add(position);
			}
			// Any single toggle ends the select-all state, so rows then draw from
			// selectedPositions.
			allSelected = false;
			// The select-all icon is checked only when the selection is non-empty and covers every
			// row. With 3 songs, selecting the third gives 3 == 3 and checks it; with 0 songs, the
			// empty selection unchecks it.
			if(selectedPositions.size() ==0?false:selectedPositions.size() == downloadInfos.size()){
				editAllIcon.setChecked(true);
			}else{
				editAllIcon.setChecking(false);
			}
		}

		class ViewHolder {
			IconCheckBox checkBox;
			LinearLayout layout;
			TextView songView;
			TextView singerView;
		}

		private void initViewHolder(View contentView, ViewHolder vh) {
			vh.checkBox = (IconCheckBox) contentView
					.findViewById(R.id.music_edit_icon);
			vh.layout = (LinearLayout) contentView
					.findViewById(R.id.music_edit_layout);
			vh.songView = (TextView) contentView
					.findViewById(R.id.music_edit_song);
			// Clears any icons on the song title so that only the text shows.
			vh.songView.setCompoundDrawables(null, null, null, null);
			vh.singerView = (TextView) contentView
					.findViewById(R.id.music_edit_singer);
		}

	}
}
