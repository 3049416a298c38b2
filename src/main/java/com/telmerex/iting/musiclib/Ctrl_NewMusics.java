/*
 * A list row that shows one MySong: the constructor inflates music_item and wires the more arrow,
 * and SetData or SetOrderData fill the texts and badges from a song and keep it in the song field.
 * The favourite and more listeners and gotoSinger all read that stored song, so a row does nothing
 * until a setter has run with a non-null song. The more menu and the singer page cast the Context
 * to BaseActivity, so the row must be created with one.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.search.singer.SingerDetailFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.Flag;
import com.fenberen.xjiting.R;

/**
 * 新歌导航
 * 
 * */
public class Ctrl_NewMusics extends FrameLayout {
	
	Context context;
	public boolean favstatus=false;
	public  boolean fromsinger=false;
	public int m_currentindex=0;
	public MySong song;                        
	public ImageView imgmore;
	
	/**
	 * Toggles the online favourite of the current song: isFavOnline picks between adding and
	 * removing, and the result's notice or error message is shown as a toast through a handler
	 * bound to the main looper. Before the call the song object itself is changed to resType 5 and
	 * parentId 0, so those values stay on it and are what the more menu copies afterwards.
	 */
	View.OnClickListener favoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (song != null) {
				long id = song.resId;
				song.resType = 5;
				song.parentId = 0;
				
				if (!song.isFavOnline) {
					FavoriteManager.getInstance(context).favoriteOnline(song, new ServiceResultHandler(Looper.getMainLooper()) {
						@Override
						public void onStart() {
							
						}
						@Override
						public void onError(String apiName, String errorMessage, Object data) {
							AppUtils.showToast(context, errorMessage);
						}
						@Override
						public void onSuccessed(String apiName, String notice, Object data) {
							AppUtils.showToast(context, notice);
						}
					});
				} else {
					FavoriteManager.getInstance(context).delOnlineFavourite(song, new ServiceResultHandler(Looper.getMainLooper()) {
						@Override
						public void onStart() { 
						}
						@Override
						public void onError(String apiName, String errorMessage, Object data) {
							 AppUtils.showToast(context, errorMessage);
						}
						@Override
						public void onSuccessed(String apiName, String notice, Object data) {
							 AppUtils.showToast(context, notice);
						}
					});
				}
			}
		}
	};
	
	/**
	 * Set by SetData and copied into the menu attribute in moreClickListener; it stays empty for
	 * rows filled only by SetOrderData.
	 */
	String parentPath="";
	
	/**
	 * Builds a PlayModel from the current song, opens a MenuItemView for it and turns the arrow
	 * up; the menu's closeMenu turns it back down, so the icon follows whether the menu is open.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			if(song == null){
				return; 
			}  
			Umeng.addDownPull(context);
			
			final PlayModel playModel = new PlayModel() ; 
			playModel.resID = song.resId ;
			playModel.parentId = song.parentId ;
			playModel.type = song.resType ;
			
			// Only the MV and HQ tags go into the flag JSON; the sq and surpass tags shown on the
			// row are not carried into the menu model.
			Flag flag=new Flag();
			flag.mvFlag=song.mv_tag; 
			flag.hqFlag=song.hq_tag;
			
			playModel.flag = flag.toJSON(null).toString() ; 
			playModel.musicName = song.song_name ;
			playModel.songerName = song.singer_name ;
			
			// The first entry of m_qqlist supplies the URL; an empty list gives an empty string
			// rather than an index error.
			playModel.musicUrl = (song.m_qqlist.size()>0) ? song.m_qqlist.get(0).url : "";
			playModel.musicType = 0 ;
			playModel.isPlaying = false ;
			playModel.jsonRes = song.toJSON(null).toString() ; 
			
			imgmore.setImageResource(R.drawable.icon_arrow_up_sign);

			MenuItemView menuView = new MenuItemView((BaseActivity) context) {
				// 初始化数据
				@Override
				protected MenuAttribute initAttribute() { 
					MenuAttribute attribute =  MenuConverter.getMenuAttribute(playModel);
					// Read when the menu is built, so it uses whatever path SetData stored last.
					attribute.parentPath = Ctrl_NewMusics.this.parentPath;
					return attribute;
				} 
				
				@Override
				protected void closeMenu() {
					super.closeMenu();
					imgmore.setImageResource(R.drawable.icon_arrow_down_sign);
				}
			};
			menuView.showMenu(false,null); 
		}
	};
	TextView orderText;
	public View local_playing_view;
	SimpleDraweeView singerImage;
	ImageView hqImage;
	ImageView mvImage;
	TextView songNameText;
	TextView singerNameText;
	RelativeLayout contentLayout; 
	private ImageView downloadIcon;
	
	public Ctrl_NewMusics(Context context) {
		super(context);  
		this.context=context; 
		LayoutInflater.from(context).inflate(R.layout.music_item, this, true);
		imgmore = (ImageView) this.findViewById(R.id.imgmore);
		imgmore.setOnClickListener(moreClickListener);
		songNameText= (TextView) this.findViewById(R.id.txtsong);
		singerNameText= (TextView) this.findViewById(R.id.txtsinger);
		orderText= (TextView) this.findViewById(R.id.txtorder);
		contentLayout= (RelativeLayout) this.findViewById(R.id.relcon);  
		local_playing_view = this.findViewById(R.id.local_playing_view);
		singerImage= (SimpleDraweeView) this.findViewById(R.id.singer_img);
		hqImage = (ImageView) this.findViewById(R.id.playlist_item_hq_img);
		mvImage = (ImageView) this.findViewById(R.id.playlist_item_mv_img); 
		downloadIcon = (ImageView)findViewById(R.id.local_down_icon); 
	}
	 
	/**
	 * Adds a SingerDetailFragment over R.id.content_fragment with the singer name and id in its
	 * arguments. It does nothing without a song; the null check does not cover the cast, so a
	 * Context that is not a BaseActivity throws instead.
	 */
	public void gotoSinger(){
		if (this.song != null) { 
			BaseActivity baseActivity = (BaseActivity) this.getContext();
			if (null != baseActivity) {  
		        SingerDetailFragment edf = new SingerDetailFragment(baseActivity); 
		        Bundle bundle = new Bundle(); 
		        bundle.putString("singer_name_extra", this.song.singer_name); 
		        bundle.putLong("singer_id_extra", song.singer_id);
		        edf.setArguments(bundle); 
		        baseActivity.getFragmentMgr().beginTransaction().add(R.id.content_fragment, edf).commit();
			} 
		} 
	}
	
	/**
	 * Starts a CRBT purchase for the given model. When the model has a positive resID but no flag,
	 * a CmdGetRing request with resType 2 is sent, and on return the response flag is stored as
	 * JSON and the method calls itself with the updated model. The purchase goes to ServiceManager
	 * only when allowCRBTListen accepts the model; otherwise a not-supported toast is shown.
	 */
	public void purchaseCRBT(final PlayModel currentMusicInfo) {
		Context context = this.getContext();
        if(currentMusicInfo ==null){
            AppUtils.showToast(context, "暂无歌曲，去在线音乐找找") ;
            return; 
        }
        // Repeated taps are dropped when EventHelper.isRubbish rejects this click under the
        // Player_CRBT_click key.
        if(EventHelper.isRubbish(context, "Player_CRBT_click", 1000L)){
            return;
        }
        if (currentMusicInfo != null && currentMusicInfo.flag == null && currentMusicInfo.resID>0) {
        	CmdGetRing command = new CmdGetRing();
        	command.request.resId = currentMusicInfo.resID;
        	command.request.resType = 2;
        	NetworkManager.getInstance().connector(context, command, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object cmd) {
					CmdGetRing command=(CmdGetRing)cmd;
					if (command.response.flag != null) {
						currentMusicInfo.flag = command.response.flag.toJSON(null).toString() ;
					}
					purchaseCRBT(currentMusicInfo);
				}

				@Override
				protected void networkError(Object cmd, String errorType, String errorDesc) {
					super.networkError(cmd, errorType, errorDesc);
					AppUtils.showToast(context, "该资源不支持彩铃订购！");
				}
			});
        }
        if(currentMusicInfo!=null && currentMusicInfo.allowCRBTListen()){ 
            ServiceManager.getInstance().purchaseCRBTLocal(context, currentMusicInfo.resID, currentMusicInfo.parentId, currentMusicInfo.parentPath, true, false, 0, null,  "Player") ;
        } else {
        	AppUtils.showToast(context, "该资源不支持彩铃订购！");
        } 
    }
	
	/**
	 * Binds a song for normal list use: stores the song, index, singer flag and parentPath, then
	 * fills texts and badges. With orderlevel 2 the singer picture is shown and loaded from
	 * singer_pic_url when that is non-empty; any other level hides it. A null song only updates
	 * the stored fields.
	 */
	public void SetData(MySong m,int m_currentindex,boolean fromsinger,int orderlevel,String parentPath) {
		this.song = m; 
		this.fromsinger = fromsinger;
		this.m_currentindex = m_currentindex;
		this.parentPath = parentPath; 
		if (song != null) {
			String name = song.song_name;
			String singername;
			singername = song.singer_name; 
			// Names over 16 characters are cut to 15 plus an ellipsis: a 20-character name shows
			// its first 15 characters followed by "...".
			if (singername.length() > 16) {
				singername = singername.substring(0, 15) + "...";
			}
			songNameText.setText(name);
			singerNameText.setText(singername); 
			if(orderlevel==2)
			{
				if(TextUtils.isEmpty(song.singer_pic_url))
				{
					singerImage.setVisibility(View.VISIBLE);
				}else
				{
					singerImage.setVisibility(View.VISIBLE);
					singerImage.setImageURI(Uri.parse(song.singer_pic_url));
				}
			}
			else
			{
				singerImage.setVisibility(View.GONE); 
			}
			
			if(song.mv_tag==1)
				mvImage.setVisibility(View.VISIBLE);
			// Only one quality badge is shown, in the order surpass, sq, hq; a song with both
			// sq_tag and hq_tag at 1 shows the sq icon.
			if (song.surpass_tag==1){
				hqImage.setImageResource(R.drawable.lossless_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else if (song.sq_tag==1){
				hqImage.setImageResource(R.drawable.sq_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else if (song.hq_tag==1){
				hqImage.setImageResource(R.drawable.hq_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else {
				hqImage.setVisibility(View.GONE);
			}
			// The downloaded mark is looked up by song name and singer name, not by resource id.
			if (DownloadManager.getInstance().isDoenload(context, song.song_name, song.singer_name)){
				downloadIcon.setVisibility(View.VISIBLE);
			}else {
				downloadIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Ranked variant of SetData: it always shows the rank text, hides the singer picture, and
	 * leaves fromsinger and parentPath unchanged.
	 */
	public void SetOrderData(MySong m,int m_currentindex) {
		this.song = m; 
		this.m_currentindex=m_currentindex;
		orderText.setVisibility(View.VISIBLE); 
		if (song != null) {
			String name = song.song_name;
			String singername;
			singername = song.singer_name; 
			if (singername.length() > 16) {
				singername = singername.substring(0, 15) + "...";
			}
			songNameText.setText(name);
			singerNameText.setText(singername); 
			singerImage.setVisibility(View.GONE);
			if(song.mv_tag==1)
				mvImage.setVisibility(View.VISIBLE);
			if (song.surpass_tag==1){
				hqImage.setImageResource(R.drawable.lossless_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else if (song.sq_tag==1){
				hqImage.setImageResource(R.drawable.sq_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else if (song.hq_tag==1){
				hqImage.setImageResource(R.drawable.hq_icon);
				hqImage.setVisibility(View.VISIBLE);
			} else {
				hqImage.setVisibility(View.GONE);
			}
			if (DownloadManager.getInstance().isDoenload(context, song.song_name, song.singer_name)){
				downloadIcon.setVisibility(View.VISIBLE);
			}else {
				downloadIcon.setVisibility(View.GONE);
			}
			// The rank is the zero-based index plus one, and indexes 0 to 2 get an orange colour:
			// index 2 shows "3" in orange, index 3 shows "4" in gray.
			orderText.setText(m_currentindex+1+"");
			if(m_currentindex<=2)
			   orderText.setTextColor(Color.rgb(255, 156, 90));
			else
			   orderText.setTextColor(Color.GRAY);
		}
	}
	
}
