/*
 * Shows the signed-in user's selectable music tags as titled sections of four-column grids, lets
 * the user pick up to five, then saves them to the server. onStart triggers loadUserTags once per
 * view lifetime. Its reply goes to showTags, which buckets tags by tag_type and calls
 * addTagSection for each non-empty bucket, each section backed by its own Mydapter. Taps in any
 * grid update the static selectedViews/selectedTags lists, which the title-bar save action joins
 * with "※" and sends through saveTags; onDestroyView clears that shared state. A successful save
 * notifies the OnSaveListener and leaves the screen.
 */
package com.telmerex.imusic.controller.login;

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
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.MyGridView;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetUserMarkTags;
import com.telmerex.net.imusic.CmdGetUserMemberTags;
import com.telmerex.net.imusic.element.Tags;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class UserMusicTagSelect extends BaseFragment {
	
	/**
	 * Static, so shared by every instance of this fragment; holds the tapped TextViews, kept
	 * parallel to selectedTags and cleared in onDestroyView.
	 */
	private static List<TextView> selectedViews = new ArrayList<TextView>();//选中的Views集合
	/**
	 * tag_id values in tap order; joinSelectedTags reads this list to build the saved value.
	 */
	private static List<String> selectedTags = new ArrayList<String>();//选中的Tags标签列表
	
	private Context 	 context;
	private View 		 rootView;
	private LinearLayout tagContainer;
	/**
	 * Guards onStart so the tag list is fetched only once per created view; reset in onDestroyView
	 * so a recreated view fetches again.
	 */
	boolean tagsLoaded;
	private OnSaveListener saveListener;
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("音乐喜好");
		titleBar.addIcon("保存", new MenuItem.OnMenuItemClickListener() {
			public void onMenuItemClick(MenuItem item) {
				// An empty join means no tag is selected, so nothing is sent and a prompt is shown
				// instead.
				final String userTags=joinSelectedTags();
				if(!TextUtils.isEmpty(userTags)){
					saveTags(userTags);
				}else{
					AppUtils.showToast(context,"请选择标签");
				}
			}
		});
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context 	  = getActivity();
		rootView 	  = inflater.inflate(R.layout.login_user_music_tag, null);
		tagContainer  = (LinearLayout) rootView.findViewById(R.id.user_label_layout);
		return rootView;
	}
	
	public void setOnSaveListener(OnSaveListener listener){
		saveListener = listener;
	}
	
	@Override
	public void onStart() {
		// onStart runs on every return to the foreground; without this flag each return would
		// issue a new request and rebuild the grids.
		if(!tagsLoaded){
		  tagsLoaded = true;
		  loadUserTags();
		}
		super.onStart();
	}
	
	/************************************* 数据事件 **********************************/
	
	/**
     * 加载数据
     */    
    private void loadUserTags(){
        CmdGetUserMemberTags cmd=new CmdGetUserMemberTags();
	    NetworkManager.getInstance().connector(context,cmd, new QuietHandler(context){
			@Override
			protected void networkEnd(Object returnObj) {
				// A tag_type that is not a number makes Integer.parseInt in showTags throw; the
				// catch keeps that exception from escaping the network callback.
				try {
					if (returnObj instanceof CmdGetUserMemberTags) {
						CmdGetUserMemberTags tags = (CmdGetUserMemberTags) returnObj;
						showTags(tags);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void networkError(Object cmd, String target, String errorDetail) {
				// Falls back to a generic failure text when the server gives no detail.
				AppUtils.showToastWarn(context,errorDetail==null?"获取数据失败":errorDetail);
				super.networkError(cmd, target, errorDetail);
			}
		});
    }
    
    /**
     * 显示Tags
     */    
    @SuppressWarnings("deprecation")
    private void showTags(CmdGetUserMemberTags list) {
		List<Tags> tags = list.response.tags;
		if (tags == null || tags.size() == 0)
			return;

		List<Tags> styles = new ArrayList<Tags>();//音乐类型
		List<Tags> themes = new ArrayList<Tags>();//主题
		List<Tags> language = new ArrayList<Tags>();//语种
		List<Tags> Others = new ArrayList<Tags>();//其他标签

		for (Tags tag : tags) {
			// Types 1, 2 and 3 map to style, theme and language; any other numeric value lands in
			// the "other" bucket.
			switch (Integer.parseInt(tag.tag_type)) {
			case 1:
				styles.add(tag);
				break;
			case 2:
				themes.add(tag);
				break;
			case 3:
				language.add(tag);
				break;
			default:
				Others.add(tag);
			}
		}
		// Clears earlier sections so a second reply does not duplicate them.
		tagContainer.removeAllViews();
		
		// Sections are added in the fixed order style, theme, language, other, and an empty bucket
		// gets no heading or grid.
		if (styles.size() > 0) {
			addTagSection(styles, "音乐类型");
		}
		if (themes.size() > 0) {
			addTagSection(themes, "主题");
		}
		if (language.size() > 0) {
			addTagSection(language, "语种");
		}
		if (Others.size() > 0) {
			addTagSection(Others, "其他");
		}
	}
    
    /**
     * 添加一组Tag（标题及标签网格）
     * @param list
     * @param grTitle
     */    
    @SuppressWarnings("deprecation")
	private void addTagSection(List<Tags> list, String grTitle){
    	TextView grT = new TextView(context);
		Drawable d = context.getResources().getDrawable(R.drawable.search_singer_left_line_red);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to its minimum size.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		// The title is added before its layout params are cast: addView gives the child default
		// LinearLayout params, and the margin lines below rely on those params existing.
		tagContainer.addView(grT);
		grT.setText(grTitle);
		grT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		((LinearLayout.LayoutParams) grT.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 8);
		((LinearLayout.LayoutParams) grT.getLayoutParams()).leftMargin = ViewUtil.dip2px(context, 15);
		grT.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
		grT.setCompoundDrawables(d, null, null, null);
		grT.setCompoundDrawablePadding(ViewUtil.dip2px(context, 5));
		MyGridView gv_myLabel = new MyGridView(context);
		// Same ordering as the heading: the grid must be in the container before its LinearLayout
		// params are read.
		tagContainer.addView(gv_myLabel);
		gv_myLabel.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
		((LinearLayout.LayoutParams) gv_myLabel.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 8);
		((LinearLayout.LayoutParams) gv_myLabel.getLayoutParams()).leftMargin = ViewUtil.dip2px(context, 15);
		((LinearLayout.LayoutParams) gv_myLabel.getLayoutParams()).rightMargin = ViewUtil.dip2px(context, 15);
		gv_myLabel.setNumColumns(4);
		gv_myLabel.setGravity(Gravity.CENTER);
		gv_myLabel.setHorizontalSpacing(ViewUtil.dip2px(context, 1));
		gv_myLabel.setVerticalSpacing(ViewUtil.dip2px(context, 1));
		// Each section owns its adapter and list, so the grids are independent while sharing the
		// static selection lists.
		Mydapter ad3 = new Mydapter();
		gv_myLabel.setAdapter(ad3);
		ad3.setData(list);
		ad3.notifyDataSetChanged();
    }
    
    /**
	 * 保存用户标签
	 * @param tagsValue 以"※"分隔的标签
	 */
	private void saveTags(final String tagsValue){
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// Only a user with a positive loginAccountId can save; otherwise the call returns without
		// any message.
		if(userInfo!=null&&userInfo.loginAccountId>0){
			CmdGetUserMarkTags cmdGetUserTags = new CmdGetUserMarkTags();
			cmdGetUserTags.request.memberId = userInfo.memberId;
			cmdGetUserTags.request.tags     = tagsValue;
		
			// The returned key is what closeDialog needs in both callbacks.
			final String progressDialog= DialogManager.showProgressDialog(context, "请稍后...", null);
			NetworkManager.getInstance().connector(context,cmdGetUserTags, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object returnObj) {
					DialogManager.closeDialog(progressDialog);
					if (returnObj instanceof CmdGetUserMarkTags) {
						CmdGetUserMarkTags updateTags = (CmdGetUserMarkTags)returnObj;
						// Only response code 0 counts as success; any other code just closes the
						// dialog and stays on the screen.
						if(updateTags!=null&&updateTags.response.code==0){
							if(saveListener!=null){
								saveListener.save(tagsValue);
							}
							// The listener is called before leaving, so the caller receives the
							// new value, e.g. "12※34", while this fragment is still attached.
							backClick();
						}
					}
					
				}
				@Override
				protected void networkError(Object cmd, String target, String errorDetail) {
					DialogManager.closeDialog(progressDialog);
					AppUtils.showToast(context,errorDetail==null?"保存失败":errorDetail);
				}
			});
		}
	}
	
	/**
	 * 用户选中Tags，以"※"分隔拼接返回，最多为5个
	 *
	 */
	private String joinSelectedTags(){
		StringBuffer sbTags = new StringBuffer();
		if(selectedTags!=null&&selectedTags.size()>0){
			for (String tag : selectedTags) {
				if(tag!=null){
					sbTags.append(tag + "※");
				}
			}
		}
		String result = sbTags.toString();
		// Each tag is followed by a separator, so the last character is dropped: ids "12" and "34"
		// give "12※34※", then "12※34".
		return result.length()>1?result.substring(0,result.length() - 1):result;// 去掉最后的分隔符
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroyView() {
    	// Because the lists are static, clearing here stops selections and view references from
    	// carrying into the next instance.
    	selectedViews.clear();
    	selectedTags.clear();
    	tagsLoaded = false;
    	super.onDestroyView();
    }
	/************************************* 数据事件 **********************************/		

	public class Mydapter extends BaseAdapter {
	    /**
	     * Replaced by setData; starts empty so getCount returns 0 before data arrives.
	     */
	    List<Tags> tags = new ArrayList<Tags>();
	    public void setData(List<Tags> tempTags){
	    	tags = tempTags;
	    }
		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int arg0) {
			return tags.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			TextView label;
			if (arg1 == null) {
				label = new TextView(context);
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				label.setGravity(Gravity.CENTER);
				label.setBackgroundColor(SkinManager.getInstance().getColor(R.color.gray_df));
				label.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				label.setLayoutParams(new AbsListView.LayoutParams(new ViewGroup.LayoutParams(
		    			ViewGroup.LayoutParams.FILL_PARENT, 
		    			ViewUtil.dip2px(context, 40))));
				// The view stores itself as its tag, so a recycled convertView is read back as the
				// same TextView.
				label.setTag(label);
				arg1 = label;
			} else {
				label = (TextView) arg1.getTag();
			}
			label.setText(tags.get(position).tag_name);
			final TextView lab = label;
            // The listener is set on every bind, so a recycled label always reports the tag at its
            // current position.
            lab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	onCheckBoxClick(tags.get(position).tag_id,lab);// 改变选中状态
                }
            });

			return arg1;
		}
		
		/**
		 * Toggles one label: a selected label reverts to the grey look and its id is removed; an
		 * unselected one is highlighted and added unless five are already selected.
		 */
		protected void onCheckBoxClick(String id,TextView lb) {
			// 如果已经选中，则改为非选中
			if (selectedViews.contains(lb)){
				lb.setBackgroundColor(SkinManager.getInstance().getColor(R.color.gray_df));
				lb.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				selectedViews.remove(lb);
				selectedTags.remove(id);
			}
			else{
				// size() > 4 means five labels are already held, so a sixth tap is refused with a
				// warning.
				if(selectedViews.size()>4){
					AppUtils.showToastWarn(context, "最多只能选择5个");
				}else{
					lb.setBackgroundResource(R.drawable.dlg_btn_bg_normal);
					lb.setTextColor(Color.WHITE);
					selectedViews.add(lb);
					selectedTags.add(id);
				}
			}
		}
	}
	
	/**
	 * Receives the joined "※"-separated tag ids after a save succeeds.
	 */
	public interface OnSaveListener{
		void save(String newTags);
	}
}
