/*
 * Binds recommended MV entries to list rows; each row shows a cover sized from the screen width, a
 * name and a play count. Tapping a row whose MV has at least one URL logs an event and calls
 * playMv. playMv plays at once unless the network-check setting is on and the device is not on
 * Wi-Fi. In that case a dialog asks to turn the setting off, and confirming clears it and plays.
 * playVideo always uses the first mvurlist entry, sends its details to VideoPlayerActivity in a
 * Bundle, and then pauses music playback.
 */
package com.telmerex.iting.musiclib;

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
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.iting.musiclib.model.MvUrlList;
import com.telmerex.iting.musiclib.model.Recommendmv;
import com.telmerex.net.imusic.element.PlayList;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Adapter_RecommendMv extends BaseAdapter {
	private Context context;
	List<Recommendmv> mvList;

	//参考值
	List<PlayList> playLists=new ArrayList<PlayList>();
	String parentPath="";

	public Adapter_RecommendMv(Context context, List<Recommendmv> mvList,String parentPath){
		this.context=context;
		this.mvList=mvList;
		this.parentPath=parentPath;
	}

	@Override
	public int getCount() {
		// mvList must not be null; unlike the album adapter, there is no guard here.
		return mvList.size();
	}

	@Override
	public Object getItem(int position) {
		return mvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Recommendmv msg = mvList.get(position);
		// Row views are reused, but the child views are looked up on every call because no holder
		// is stored.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.musiclibrary_ctrl_recommendmv, null);
		}

			SimpleDraweeView picView = ((SimpleDraweeView) convertView.findViewById(R.id.imglogo));
			TextView desc=(TextView)convertView.findViewById(R.id.txt_desc);
			TextView playCount = (TextView) convertView.findViewById(R.id.mv_play_count);

			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.lincon);
			layout.setTag(msg);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//执行播放mv
					Recommendmv item = (Recommendmv) v.getTag();
					// Rows with no MV URL ignore taps. This check is what makes the get(0) in
					// playVideo safe on this path.
					if(item != null && item.mvurlist != null && item.mvurlist.size() != 0){
						MobclickAgent.onEvent(context,"page_mv_re",position+"_"+item.name);
						playMv(item);
					}
				}
			});

			// 使Ｈｅａｄｅｒ自适应屏幕
			ViewGroup.LayoutParams linearParams = picView.getLayoutParams();
			// For a screen width of 1080, height is 540. The cover becomes 540/3*2-25 = 335 high
			// and 540-15 = 525 wide; integer division happens before the multiply.
			int height = context.getResources().getDisplayMetrics().widthPixels/2;
			linearParams.height =  height/3*2-25;
			linearParams.width = height-15; 
			picView.setLayoutParams(linearParams);


			String picUrl = msg.pic_url;
			if (!TextUtils.isEmpty(picUrl)) {
				picView.setImageURI(Uri.parse(picUrl));
			} else {
				// Clears the image when there is no URL, so a reused row does not keep showing the
				// previous cover.
				picView.setImageURI((Uri) null);
			}
			desc.setText(msg.name);
			playCount.setText(String.valueOf(msg.listen_count));
		return convertView;
	}

	void playMv(Recommendmv mv){
		SettingManager settingManager = SettingManager.getInstance();
		boolean isNetworkCheck = settingManager.getNetworkCheck(context);
		// With the check off, the video plays on any network; with it on, only Wi-Fi skips the
		// prompt.
		if(!isNetworkCheck){
			playVideo(mv);
		}else{
			if(NetworkUtil.isWifiConnectivity(context)){
				playVideo(mv);
			}else{
				showMobileNetworkDialog(settingManager,mv);
			}
		}
	}

	/**
	 * 显示网络链接提示
	 */
	private void showMobileNetworkDialog(final SettingManager settingManager,final Recommendmv mv) {
		String content = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
		// The wording changes from WiFi to WLAN only when the manufacturer string contains
		// lowercase "samsung".
		if (Build.MANUFACTURER.contains("samsung")) {
			content = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
		}
		DialogManager.showAlertDialog(context, "网络连接提醒", content, true,"确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View v) {
						// Confirming turns the check off for good, so later taps play without
						// asking; cancel has no listener and does nothing more.
						settingManager.setNetworkCheck(context,false);
						playVideo(mv);
						return true;
					}
				}, "取消", null);
	}

	private void playVideo(Recommendmv mv){
		// The static source label is set before the event is logged. A tap from a row logs
		// "page_mv_re" twice, once in the click handler and once here.
		Umeng.source = "音乐库MV";
		MobclickAgent.onEvent(context, "page_mv_re", mv.name);
		// Only the first URL entry is used. A null first entry means nothing starts and music is
		// not paused.
		MvUrlList mvUrlList = mv.mvurlist.get(0);
		if(mvUrlList != null){
			Intent intent = new Intent(context,VideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mvName", mv.name);
			bundle.putString("mvSinger", mv.singer_name);
			bundle.putLong("resId", mv.resId);
			bundle.putLong("parentId", mv.parentId);
			bundle.putString("parentPath", parentPath);
			bundle.putString("mvPath", mvUrlList.mv_url);
			bundle.putInt("type", mvUrlList.type);
			intent.putExtras(bundle);
			context.startActivity(intent);
			// Music is paused only after the video activity has been started.
			MusicPlayManager.getInstance(context).pause();
		}

	}
}
