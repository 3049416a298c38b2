/*
 * Batch-edit screen for one playlist's songs, where rows can be selected and then added to another
 * playlist, deleted or played. setData turns the songs into selectable rows, and onCreateListView
 * hands whatever allClasses holds at that moment to a SelectAdapter. Row taps and the select-all
 * box keep selectedClasses in step with allClasses. Each bottom-button action starts from
 * getSelectedRings, which shows a toast and returns null when nothing is selected. Delete rebuilds
 * the playlist's children from the unselected rows and sends the update through PlayListManager;
 * on success it prunes the rows, reloads the target fragment and removes this fragment.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.selectitem.SelectAdapter;
import com.telmerex.imusic.selectitem.SelectClass;
import com.telmerex.imusic.selectitem.SelectConverter;
import com.telmerex.imusic.selectitem.SelectItemBuild;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的歌单 - 批量操作Fragment
 */
public class MyPlaylistInfoBatchFragment extends SelectItemBuild {

	/**
	 * Set from getActivity() in createView; every toast, dialog and manager call uses it, so those
	 * need the fragment's view to have been created.
	 */
	private Context context;
	private SelectAdapter adapter;

	/**
	 * One row per song, in the order setData received them; selectedClasses holds the rows
	 * currently ticked, in the order they were ticked.
	 */
	private List<SelectClass> allClasses = new ArrayList<SelectClass>();
	private List<SelectClass> selectedClasses = new ArrayList<SelectClass>();
	/**
	 * Null until setData gets non-null songs; add and delete both read it, add for its resId and
	 * delete to overwrite its childrens.
	 */
	private PlayList playList;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("批量编辑歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		return super.createView(inflater, container, savedInstanceState);
	}

	/**
	 * 接收传递的歌曲数据
	 */
	public void setData(PlayList playList, List<Ring> data) {
		// A null song list leaves the previous rows and playlist in place.
		if(data != null) {
			this.allClasses = toSelectClasses(data);
			this.playList = playList;
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private List<SelectClass> toSelectClasses(List<Ring> rings) {
		List<SelectClass> selectClasses = new ArrayList<SelectClass>();
		for(Ring ring : rings) {
			selectClasses.add(SelectConverter.ring2SelectClass(ring));
		}
		return selectClasses;
	}

	@Override
	protected void onCreateListView(ListView listView) {
		adapter = new SelectAdapter(context);
		listView.setAdapter(adapter);

		// 给Adapter配置数据
		adapter.setData(allClasses);
		adapter.setOnClickListener(itemClickListener);
	}

	@Override
	protected void onCreateBottomBtn(TextView btnLeft, TextView btnMiddle, TextView btnRight) {
		// 修改页面按钮文字
		btnLeft.setText("添加到");
		btnMiddle.setText("删除");
		btnRight.setText("播放");
	}

	@Override
	protected void onClickListener(View v, int id) {
		// The base class handles the click first; the numeric ids below are the ones it reports
		// for the select-all box and the three bottom buttons.
		super.onClickListener(v, id);
		switch (id) {
		//全选按钮
		case 121:
			if(v instanceof IconCheckBox) {//判断类型
				IconCheckBox icon = ((IconCheckBox)v);
				toggleSelectAll(icon);
			}else{
				Log.e("BaseFragment", "selectAll icon type ERROR, view type: " + v);
			}
			break;
			//添加到
		case 122:
			addToPlaylist();
			break;
			//删除
		case 123:
			deleteSelected();
			break;
			//播放
		case 124:
			playAllMusic();
			break;
		}
	}

	/**
	 * 添加到...
	 */
	private void addToPlaylist()
	{
		// Type 2 picks the "add" wording should the selection turn out empty.
		List<Ring> selectRings = getSelectedRings(2);
		if(selectRings != null){
			ArrayList<ResBase> list = new ArrayList<ResBase>();
			list.addAll(selectRings);
			if(list != null){
				Add2PlayListManager.instance(context).addOnline2Playlist(playList.resId, list);
			}
		}
	}

	/**
	 * 全选/取消全选
	 */
	private void toggleSelectAll(final IconCheckBox icon) {
		// 先清空选择列表
		selectedClasses.clear();

		// isChecked reports the state before this click, so a checked box means the user is
		// clearing the selection; the list was cleared above so that select-all copies allClasses
		// without doubling entries.
		if(icon.isChecked()) { // 取消全选
			icon.setChecking(false);
			adapter.setSelectAll(false);
		}else{// 全选
			icon.setChecking(true);
			adapter.setSelectAll(true);
			selectedClasses.addAll(allClasses);
		}
	}

	private SelectAdapter.OnClickListener itemClickListener = new SelectAdapter.OnClickListener() {
		@Override
		public void onItemSelect(int position, boolean isSelect) {
			// A position past the end of allClasses is logged and ignored instead of throwing.
			if(allClasses.size() > position) {
				SelectClass selectClass = allClasses.get(position);
				if(isSelect) {
					// This flag, not membership in selectedClasses, is what getUnselectedResBases
					// reads to decide which songs stay in the playlist.
					selectClass.isSelect = isSelect;	// 设置到Class对象
					selectedClasses.add(selectClass);
				}else{// 删除选择项
					if(selectedClasses.contains(selectClass)) {
						selectedClasses.remove(selectClass);
					}
				}

				// 判断是否全选了
				if(selectedClasses.size() != 0 && selectedClasses.size() == allClasses.size()) {
					// With three rows, ticking the third brings the count to 3 and checks the box;
					// unticking any one drops it to 2 and the else branch unchecks it.
					allIcon.setChecking(true);	// 全中
				}else{// 取消全选
					if(allIcon.isChecked()) {
						allIcon.setChecking(false);	// 取消全选
					}
				}
			}else{
				Log.e("BaseFragment", "get List location data ERROR. position:"+position+", data.size():"+allClasses.size());
			}
		}
	};

	/**
	 * 根据内容转换
	 * @param selectType 类型：1 删除，2 添加，3 播放
	 */
	private List<Ring> getSelectedRings(int selectType) {
		List<Ring> rings = null;

		// An empty selection ends here with a toast and a null result, and every caller skips its
		// action on null.
		if(selectedClasses.size() < 1){
			AppUtils.showToast(context, "没有内容");
		}else{
			rings = new ArrayList<Ring>();
			for(SelectClass sClass : selectedClasses) {
				Ring ring = SelectConverter.selectClass2Ring(sClass);
				rings.add(ring);
			}

			// 选择的列表内容为空
			if(rings.size() < 1) {
				// The type argument only chooses the warning text; any type other than 1, 2 or 3
				// keeps the generic wording.
				String text = "请选择要操作的歌曲";
				if(selectType == 1) {
					text = "请选择要删除的歌曲";
				}else if(selectType == 2) {
					text = "请选择要添加的歌曲";
				}else if(selectType == 3) {
					text = "请选择要播放的歌曲";
				}
				AppUtils.showToastWarn(context, text);
				rings = null;
			}
		}

		return rings;
	}

	/**
	 * 播放所有歌曲
	 */
	public void playAllMusic() {
		// The same type-2 lookup as adding; null means nothing was selected and nothing happens.
		List<Ring> selectRings = getSelectedRings(2);
		if (selectRings != null) {
			//点击播放 直接消失
			getFragmentManager().beginTransaction().remove(this).commit();
			// Each selected Ring is converted with arguments 0 and false, and the fragment has
			// already been removed before playback is requested.
			List<PlayModel> playlist = new ArrayList<PlayModel>();
			for (Ring ring : selectRings) {
				PlayModel model = DataConverter.RingToPlayModule(ring, 0, false);
				playlist.add(model);
			}
			if(playlist.size() == 0){
				AppUtils.showToast(context, "没有可播放的歌曲!");
				return;
			}
			// Marking the first model as playing makes playback start from the first selected
			// song.
			playlist.get(0).isPlaying = true;
			MusicPlayManager.getInstance(context).playAll(playlist,false);
		}
	}

	/**
	 * 删除歌曲
	 */
	private void deleteSelected() {
		// Type 1 gives the "delete" wording; the confirm dialog only appears when something is
		// selected.
		List<Ring> rings = getSelectedRings(1);
		if(rings != null) {
			// 显示确认弹出框
			DialogManager.showAlertDialog(context, "提示",
					"确定需要删除选中的歌曲？", "确定",
					new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dialog, View v) {
							//1、构建新的ArrayList<ResBase>
							List<ResBase> luastList = getUnselectedResBases();

							//2、赋值给old playlist的childrens，然后修改歌单
							playList.childrens = luastList;
							//3、调用Api，进行歌单更新
							PlayListManager.getInstacne(context).issueMyPlayList(playList,false,new PlayListManager.PlayListHandler(Looper.getMainLooper()) {
								// The handler is built on the main looper, so these callbacks can
								// touch views and show toasts.
								@Override
								public void onSuccessed(Object arg0, String arg1) {
									// Any exception here, including a target fragment that is not
									// a MyPlayListInfoFragment, is caught and printed, so later
									// steps may be skipped silently.
									try {
										AppUtils.showToastOK(context, "删除成功");
										if(allClasses != null && selectedClasses != null){
											allClasses.removeAll(selectedClasses);
										}
										if(adapter != null){
											adapter.notifyDataSetChanged();
										}
										((MyPlayListInfoFragment) getTargetFragment()).initListData();
										if(MyPlaylistInfoBatchFragment.this != null){
											getFragmentManager().beginTransaction().remove(MyPlaylistInfoBatchFragment.this).commit();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Object arg0, String arg1) {
									// The second callback argument is shown directly as the toast
									// text, both here and on cancel.
									AppUtils.showToast(context, arg1);
								}

								@Override
								public void onCanceled(Object arg0, String arg1) {
									AppUtils.showToast(context, arg1);
								}
							});
							return true;
						}
					},"取消",null);
		}
	}

	/**
	 * 获取未被选择的歌曲集合
	 */
	private List<ResBase> getUnselectedResBases(){
		// Returns null with a toast when either list is empty; otherwise each row whose isSelect
		// flag is false is converted with type argument 4, keeping the original order.
		List<ResBase> resBases = null;
		if(allClasses.size() < 1 || selectedClasses.size() < 1){
			AppUtils.showToast(context, "没有内容");
		} else {
			resBases = new ArrayList<ResBase>();
			for(SelectClass sClass : allClasses) {
				if(!sClass.isSelect){
					resBases.add(SelectConverter.selectClass2ResBase(sClass,4));
				}
			}
		}
		return resBases;
	}
}
