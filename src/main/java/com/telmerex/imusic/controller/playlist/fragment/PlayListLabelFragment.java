/*
 * Loads the playlist tag groups from the network on the first onStart of each instance and builds
 * the screen in labelLayout. Each group gets a heading TextView and a four-column grid of labels.
 * Tapping a label selects or unselects it; the selected TextViews sit in a static list shared by
 * every adapter and instance, capped at five. On onStop the selected texts are joined with "、" and
 * passed to the OnBackListener. The list is cleared in onDestroyView.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.MyGridView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.playlist.CmdGetPlaylistTagList;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单标签选择
 */
public class PlayListLabelFragment extends BaseFragment {

	private Context context;
	private View rootView;
	private LinearLayout labelLayout;
	/**
	 * Static, so all grids of every instance share one selection; it holds the TextView objects
	 * themselves, and a label is matched by view identity, not by its text.
	 */
	private static List<TextView> labelViews = new ArrayList<TextView>();
	/**
	 * Makes requestTags run only on the first onStart, so coming back to the fragment does not
	 * re-request or rebuild the grids and lose the selection.
	 */
	boolean loaded;
	private OnBackListener backListener;
	
	public interface OnBackListener{
		
		public void back(String val);
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("标签");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = getActivity();
		rootView = inflater.inflate(R.layout.playlist_label, null);// 歌单

		labelLayout = (LinearLayout) rootView.findViewById(R.id.playlist_label_layout);
		return rootView;
	}
	
	public void setOnBackListener(OnBackListener b){
		this.backListener = b;
	}
	
	@Override
	public void onStart() {
		if (!loaded) {
			loaded = true;
			requestTags();
		}
		super.onStart();
	}
	
	private void requestTags(){
		final CmdGetPlaylistTagList cmd = new CmdGetPlaylistTagList();
		// QuietHandler gets the same command object back in networkEnd, which is why it is cast to
		// CmdGetPlaylistTagList to read its response.
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

			@Override
			protected void networkEnd(Object cmdObj) {
				CmdGetPlaylistTagList cmds = (CmdGetPlaylistTagList) cmdObj;
				showTags(cmds);
			}

			@Override
			protected void networkError(Object cmdObj, String errorCode, String errorMsg) {
				super.networkError(cmdObj, errorCode, errorMsg);
				AppUtils.showToastWarn(context, errorMsg != null ? errorMsg : "服务错误");
			}
		});
	}
	
	private void showTags(CmdGetPlaylistTagList cmds){
		// Clears old content before building. If the tag list is empty, the layout stays empty.
		labelLayout.removeAllViews();
		Drawable drawable = context.getResources().getDrawable(R.drawable.gree_item);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set here.
		// One drawable instance is shared by every heading.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		List<CmdGetPlaylistTagList.Tag> tags = cmds.response.tags;
		if (tags == null || tags.size() == 0) 
			return;
		for (CmdGetPlaylistTagList.Tag tag : tags) {
			TextView textView = new TextView(context);
			// The view is added before its margins are set because getLayoutParams is only filled
			// in, as LinearLayout.LayoutParams, once the view has a LinearLayout parent.
			labelLayout.addView(textView);
			textView.setText(tag.typeName);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 8);
			((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = ViewUtil.dip2px(context, 15);
			textView.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setCompoundDrawablePadding(ViewUtil.dip2px(context, 5));
			
			MyGridView gv = new MyGridView(context);
			labelLayout.addView(gv);
			gv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams) gv.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 8);
			((LinearLayout.LayoutParams) gv.getLayoutParams()).leftMargin = ViewUtil.dip2px(context, 15);
			((LinearLayout.LayoutParams) gv.getLayoutParams()).rightMargin = ViewUtil.dip2px(context, 15);
			gv.setNumColumns(4); 
			gv.setGravity(Gravity.CENTER);
			gv.setHorizontalSpacing(ViewUtil.dip2px(context, 1));
			gv.setVerticalSpacing(ViewUtil.dip2px(context, 1));
			
			Mydapter adapter = new Mydapter();
			gv.setAdapter(adapter);
			// The adapter keeps a reference to tag.labelList rather than a copy.
			adapter.setData(tag.labelList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() {
		// With "流行" and "摇滚" selected this builds "流行、摇滚、", and the trailing "、" is then cut off.
		StringBuffer sbuf = new StringBuffer();
		for (TextView tv : labelViews) {
			if (!TextUtils.isEmpty(tv.getText())) {
				sbuf.append(tv.getText()+"、");
			}
		}
		
		String val = sbuf.toString();
		// An empty selection gives "" and the listener is not called.
		if (val.length() > 1) {// 去除结尾标点符号
			val = val.substring(0, val.length()-1);
			if (backListener != null) {
				backListener.back(val);
			}
		}
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		// The static list would otherwise keep this layout's views alive and count them toward the
		// next instance's limit of five.
		labelViews.clear();
		super.onDestroyView();
	}
	
	public class Mydapter extends BaseAdapter {

		List<String> datas = new ArrayList<String>();

		public void setData(List<String> datas) {
			// Expects a non-null list, since getCount calls size on it.
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			TextView newView = null;
			// On reuse, the tag holds the same TextView as convertView.
			if (converView == null) {
				newView = new TextView(context);
				converView = newView;
				newView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				newView.setGravity(Gravity.CENTER);
				newView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.gray_df));
				newView.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				// The item is 40dp high and matches the grid column width.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(context, 40)));
				newView.setLayoutParams(params);
				converView.setTag(newView);
			}else {
				newView = (TextView) converView.getTag();
			}

			newView.setText(datas.get(position));
			final TextView clicked = newView;
			// The listener is replaced on every bind so the click acts on the view as it is bound
			// now.
			newView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onCheckBoxClick(position, clicked);
				}
			});

			return converView;
		}

		protected void onCheckBoxClick(Integer position, TextView checkBox) {
			if (labelViews.contains(checkBox)) {
				checkBox.setBackgroundColor(SkinManager.getInstance().getColor(R.color.gray_df));
				checkBox.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				labelViews.remove(checkBox);
			} else {
				// A size above 4 means five are already selected, so a sixth is refused with a
				// toast.
				if (labelViews.size() > 4) {
					AppUtils.showToastWarn(context, "最多只能选择5个");
					return;
				}
				checkBox.setBackgroundResource(R.drawable.dlg_btn_bg_normal);
				checkBox.setTextColor(Color.WHITE);//当标签选中,字体颜色为白色
				labelViews.add(checkBox);
			}
		}

	}
	
}
