/*
 * Lists the given items as checkable rows under a select-all box and sends the checked ones for
 * online favourite deletion. setDatas and setType must be called before the view is created,
 * because createView builds the rows once from datas. Each row keeps its item as its view tag, and
 * getCheckedItems reads the items back from there. Delete results arrive on resultHandler on the
 * main looper and are shown as toasts.
 */
package com.telmerex.imusic.multiscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.globalLibrary.gwidget.IconTextView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量管理页面：勾选条目后批量删除收藏
 */
public class BatchMultiScreenFragment extends
		MultiScreenBaseFragment implements View.OnClickListener,
		IconCheckBox.CheckedChangedListener {
	private Context activity = null;
	private View contentView;
	private LinearLayout listContainer;
	private IconCheckBox allCheckBox;
	/**
	 * Passed to the delete request, and it picks the empty-selection prompt: 6 uses MV wording.
	 */
	private int type;
	/**
	 * Read only by addItemViews, so replacing the list after the view exists does not rebuild the
	 * rows.
	 */
	private List<MultiScreenResBase> datas;

	public void setDatas(List<MultiScreenResBase> mdatas) {
		datas = mdatas;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("批量管理");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the result handler can show toasts after the fragment has closed itself.
		activity = getActivity();

		contentView = inflater.inflate(
				R.layout.multiscreen_my_playlist_item, container, false);
		// Any failure while finding views or building rows is printed, and the partly built view
		// is still returned.
		try {

			listContainer = (LinearLayout) contentView
					.findViewById(R.id.selectbatch_list_container);
			allCheckBox = (IconCheckBox) contentView
					.findViewById(R.id.selectbatch_all_checkbox);
			// The select-all box gets both listeners: a tap toggles it in onClick, and its state
			// change fans out to the rows in checkedChanged.
			allCheckBox.setOnCheckedChangedListener(this);
			allCheckBox.setOnClickListener(this);
			contentView.findViewById(R.id.selectbatch_all_checkbox_layout).setOnClickListener(this);
			contentView.findViewById(R.id.bottom_del).setOnClickListener(this);
			// Rows can only be added after listContainer has been found.
			addItemViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentView;
	}

	private void addItemViews() {
		if (datas == null)
			return;

		for (Object obj : datas) {
			if (obj instanceof MultiScreenResBase) {
				MultiScreenResBase module = (MultiScreenResBase) obj;
				View childView = createItemView(module);
				listContainer.addView(childView);
			}
		}
	}

	@Override
	public void checkedChanged(IconCheckBox view, boolean isCheck) {
		// A select-all change pushes its state onto every row; these programmatic syncs pass
		// false, while a direct tap on the select-all box passes true.
		if (view.getId() == R.id.selectbatch_all_checkbox) {
			if (listContainer != null) {
				View childView;
				IconCheckBox childCheckBox;
				int count = listContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					childView = listContainer.getChildAt(i);
					childCheckBox = (IconCheckBox) childView.findViewById(R.id.selectbatch_checkbox);
					childCheckBox.setChecking(isCheck, false);
				}
			}
		} else if (view.getId() == R.id.selectbatch_checkbox) {
			if (listContainer != null) {
				int selectCount = 0;
				View childView;
				IconCheckBox childCheckBox;
				int count = listContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					childView = listContainer.getChildAt(i);
					childCheckBox = (IconCheckBox) childView.findViewById(R.id.selectbatch_checkbox);
					if (childCheckBox.isChecked()) {
						selectCount += 1;
					}
				}
				if (allCheckBox != null) {
					if (selectCount == count) {
						allCheckBox.setChecking(true, false);
					} else {
						allCheckBox.setChecking(false, false);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap on a row layout or on the select-all surround toggles the matching box; the delete
		// button is handled below.
		switch (id) {
		case R.id.selectbatch_item_layout:
			IconCheckBox checkBox = (IconCheckBox) v
					.findViewById(R.id.selectbatch_checkbox);
			checkBox.setChecking(!checkBox.isChecked());
			break;
		case R.id.selectbatch_all_checkbox_layout:
			allCheckBox.setChecking(allCheckBox.isChecked() ? false : true);
			break;
		case R.id.selectbatch_all_checkbox:
			IconCheckBox commonCheckBox = (IconCheckBox) v;
			commonCheckBox.setChecking(!commonCheckBox.isChecked(), true);
			break;
		case R.id.bottom_del:
			// Deleting needs a network connection; without one only a toast is shown and nothing
			// is sent.
			if (NetworkUtil.isNetworkConnectivity(getActivity())) {
				List<MultiScreenResBase> list = getCheckedItems();
				if (list != null && list.size() > 0) {
					// The request runs with resultHandler, and the fragment closes at once without
					// waiting; the outcome appears later as a toast.
					MultiSreenFavoriteManager.getInstance(getActivity()).delfavoriteOnline(type, list, resultHandler);
					this.backClick();
				} else if (type == 6){
					AppUtils.showToast(getActivity(), "请选择要删除的MV");
				} else {
					AppUtils.showToast(getActivity(), "请选择要删除的音乐");
				}
			} else {
				AppUtils.showToast(getActivity(), "无可用网络连接");
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("InflateParams")
	private View createItemView(MultiScreenResBase item) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_singer_detail_selectbatch_item, null);
		view.findViewById(R.id.selectbatch_item_layout).setOnClickListener(this);
		IconTextView txtCount = (IconTextView) view
				.findViewById(R.id.song_fav_count);
		TextView txtName = (TextView) view.findViewById(R.id.song_name);
		TextView txtSinger = (TextView) view.findViewById(R.id.song_singer);
		IconCheckBox checkBox = (IconCheckBox) view
				.findViewById(R.id.selectbatch_checkbox);
		// Row checkbox changes reach checkedChanged so the select-all box can follow them.
		checkBox.setOnCheckedChangedListener(this);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View new_v) {
				IconCheckBox tmp_box = (IconCheckBox) new_v;
				tmp_box.setChecking(!tmp_box.isChecked());
			}
		});
		txtCount.setVisibility(View.GONE);
		txtName.setText(item.resName);
		txtSinger.setText(item.singer);
		view.setTag(item);
		return view;
	}


	@Override
	protected void backClick() {
		super.backClick();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Returns checked items in display order; the list is never null and is empty when no
	 * container exists.
	 */
	private List<MultiScreenResBase> getCheckedItems() {
		List<MultiScreenResBase> list = new ArrayList<MultiScreenResBase>();
		if (listContainer == null)
			return list;
		View childView;
		IconCheckBox childCheckBox;
		int count = listContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			childView = listContainer.getChildAt(i);
			childCheckBox = (IconCheckBox) childView
					.findViewById(R.id.selectbatch_checkbox);
			if (childCheckBox.isChecked()) {
				list.add((MultiScreenResBase) childView.getTag());
			}
		}

		System.out.println("model:"+list.size());
		return list;
	}

	/**
	 * Success and error both toast the message from the service; onStart does nothing.
	 */
	ServiceResultHandler resultHandler = new ServiceResultHandler(
			Looper.getMainLooper()) {

		@Override
		public void onSuccessed(String code, String message, Object obj) {
			try {
				AppUtils.showToast(activity, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onError(String code, String message, Object obj) {
			try {
				AppUtils.showToast(activity, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
