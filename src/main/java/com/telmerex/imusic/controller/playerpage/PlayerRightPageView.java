/*
 * Shows details for the currently playing song: singer and album name with picture, plus up to
 * five related playlists fetched from the network. Tapping one of these opens its detail page
 * full-screen. Every update reads the current PlayModel from MusicPlayManager rather than using
 * the PlayModelChange argument. A main-looper Handler debounces song changes: singer and album
 * info refresh two seconds after the last change, and the playlist fetch runs one second after it.
 * Models without a positive resID show the no-album notice instead, and onDestroy drops pending
 * work and the context.
 */
package com.telmerex.imusic.controller.playerpage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.controller.search.singer.SingerDetailFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMusicListBySongId;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.MusicPlayList;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.List;

public class PlayerRightPageView extends FrameLayout implements View.OnClickListener,PlayerPageBase {
	private View singerLayout;
	private View albumLayout;
	private View infoLayout;
	private View noAlbumView;
	private TextView singerNameView;
	private TextView albumNameView;
	private SimpleDraweeView singerImage;
	private SimpleDraweeView albumImage;
	private ListView gedanListView;
	private GedanAdapter gedanAdapter;
	private List<MusicPlayList> musicPlayLists;
	private Context context;
	private Handler handler;
	/**
	 * The order matters: views must be found before listeners are bound, and the handler must
	 * exist before updateContent and scheduleGedanLoad use it.
	 */
	public PlayerRightPageView(Context context) {
		super(context);
		this.context = context;
		inflate(this.context, R.layout.player_page_right, this);
		findViews();
		bindClickListeners();
		initHandler();
		updateContent();
		scheduleGedanLoad();
	}
	
	private void initHandler() {
		// The main Looper makes the posted updates and the playlist runnable run on the UI thread,
		// whatever thread builds the view.
		handler=new Handler(Looper.getMainLooper()){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 2 refreshes the singer block and 3 the album block. Message 1
				// reschedules the playlist fetch and then falls through to default, which does
				// nothing.
				case 2:
					updateSingerInfo();
					break;
				case 3:
					updateAlbumInfo();
					break;
				case 1:
					scheduleGedanLoad();
				default:
					break;
				}
			}
		};
	}
	private void findViews(){
		singerLayout = findViewById(R.id.player_page_left_singer_ll);
		albumLayout = findViewById(R.id.player_page_left_album_ll);
		infoLayout=findViewById(R.id.player_page_left_ll);
		noAlbumView=findViewById(R.id.player_page_left_no_album_notification);
		gedanListView = (ListView) findViewById(R.id.player_gedan_listView);
		singerNameView = (TextView) findViewById(R.id.player_page_left_singername);
		albumNameView=(TextView) findViewById(R.id.player_page_left_albumname);
		singerImage=(SimpleDraweeView) findViewById(R.id.player_page_left_singer_img);
		albumImage=(SimpleDraweeView) findViewById(R.id.player_page_left_album_img);
	}
	
	private void bindClickListeners(){
		singerLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
	}
	
	private void scheduleGedanLoad(){
		// Removing before posting keeps at most one pending load, and each call restarts the
		// one-second wait.
		handler.removeCallbacks(loadGedanRunnable);
		handler.postDelayed(loadGedanRunnable, 1000);
	}
	/**
	 * 更新界面内容
	 */
	private void updateContent(){
		PlayModel pm=MusicPlayManager.getInstance(context).getPlayModel();
		// A missing model or a resID of 0 or less shows the no-album notice instead of singer and
		// album details.
		if(pm==null||pm.resID<=0){
			showNoAlbumState();
		}else{
			updateSingerInfo();
			updateAlbumInfo();
			showAlbumState();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			PlayModel playModel=MusicPlayManager.getInstance(context).getPlayModel();
			// For both targets, a missing model or a sound-radio model ignores the tap.
			// Connectivity is checked before a page opens, and any exception is printed and
			// swallowed.
			switch (v.getId()) {
				case R.id.player_page_left_singer_ll:{
					if(playModel==null||playModel.isSoundRaido()){
						return;
					}
					if(!NetworkUtil.isNetworkConnectivity(context)){
						AppUtils.showToast(this.context, "请检查网络连接");
					}else{
						showSingerDetail(playModel);
					}
				}break;
				case R.id.player_page_left_album_ll:{
					if(playModel == null || playModel.isSoundRaido()){
						return;
					}
					// An albumId of 0 cannot be looked up, so only a toast is shown.
					if(playModel.albumId==0){
						AppUtils.showToast(this.context, "无法查看该专辑信息");
					}else{
						if(!NetworkUtil.isNetworkConnectivity(context)){
							AppUtils.showToast(this.context, "请检查网络连接");
						}else{
							showAlbumDetail(playModel);
						}
					}
				}break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示专辑详情
	 * @param playModel
	 */
	private void showAlbumDetail(PlayModel playModel) {
		if (playModel.hasAdvertise() || playModel == null || (playModel.album == null&&playModel.albumId<1)) 
		{ 
			AppUtils.showToast(this.context, "无法查看该专辑信息");
		}else{
			// Builds an Album from the play model's album fields; resType 44 is passed as it
			// stands, and CommonData picks the fragment.
			Album album=new Album();
			album.resId=playModel.albumId;
			album.resName=playModel.album;
			album.pic_url=playModel.albumPic;
			album.resType = 44;
			BaseFragment fragment = CommonData.getAlbumFragment(album);
			FullActivity.startFullActivity(context, fragment, true);
		}
	}
	/**
	 * 显示歌手详情
	 * @param playModel
	 */
	private void showSingerDetail(PlayModel playModel) {
		// A lookup needs at least a singer name or a positive singerId.
		if (playModel == null || playModel.hasAdvertise() || (playModel.songerName == null&&playModel.singerId<1)) 
		{
			AppUtils.showToast(this.context, "无法查看该歌手信息");
		} else {				
			SingerDetailFragment singerDetailFragment = new SingerDetailFragment(context);
			Bundle bundle = new Bundle();
			// The id is always put, even when below 1, so a name-only lookup still carries it. The
			// name is added only when non-null.
			bundle.putLong("singer_id_extra", playModel.singerId);
			if(playModel.songerName!=null){
				bundle.putString("singer_name_extra", playModel.songerName);
			}
			singerDetailFragment.setArguments(bundle);
			FullActivity.startFullActivity(context, singerDetailFragment, true);
		}	
	}
	/**
	 * 跳转到歌单列表页
	 * @param musicPlayList
	 */
	public void gotoMusicList(MusicPlayList musicPlayList) {
		// Only a playlist with a positive resid opens; 4 is passed to CommonData.getPlayList as it
		// stands.
		if (musicPlayList == null || musicPlayList.resid <= 0) {
			AppUtils.showToast(this.context, "未获取到相关歌单信息");
			return;
		}
		BaseFragment fragment = CommonData.getPlayList(context, musicPlayList.resid,
				4 );
		FullActivity.startFullActivity(context, fragment, true);
	}

	/**
	 * 相关歌单适配器
	 */
	class GedanAdapter extends BaseAdapter{
		private List<MusicPlayList> items;
		
		public void setData(List<MusicPlayList> items) {
			this.items = items;
		}

		public GedanAdapter(List<MusicPlayList> items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		/**
		 * Returns the position itself, not the MusicPlayList.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.player_gedan_list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.player_gedan_name_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			MusicPlayList playList=items.get(position);
			// Each playlist must have a non-null name, since trim is called on it directly.
			String name = playList.name.trim();
			holder.nameView.setText(name);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The item is read again at click time, so after a data swap the tap opens
						// whatever now sits at that position. An out-of-range index is printed and
						// ignored.
						MusicPlayList playList=items.get(position);
						gotoMusicList(playList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

	}
	
	/**
	 * 视图持有者
	 */
	class ViewHolder {
		TextView nameView;
	}


	@Override
	public void onResume() {
	
	}

	@Override
	public void onDestroy() {
		// Passing null drops both pending info updates and the playlist runnable, so none of them
		// runs after context is cleared.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		if(singerImage!=null){
			singerImage=null;
		}
		if(albumImage!=null){
			albumImage=null;
		}
		// With context null, later updates or clicks on this view would have no context, so it
		// must not be used after onDestroy.
		context=null;
	}

	@Override
	public void onPause() {
	
	}

	@Override
	public void PlayModelChange(PlayModel playModel) {
		// Each change restarts the two-second timers for messages 2 and 3. Example: three song
		// changes within one second give a single singer and album update two seconds after the
		// last one, and one playlist fetch one second after it.
		if(handler!=null&&playModel!=null&&playModel.resID>0){
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 2000);
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 2000);
			scheduleGedanLoad();
			// The info block is shown at once, while its text and pictures change only when the
			// delayed messages run.
			showAlbumState();
		}else{
			//没有相关信息
			showNoAlbumState();
		}
	}
	/**
	 * 显示无专辑情况
	 */
	private void showNoAlbumState(){
		noAlbumView.setVisibility(View.VISIBLE);;
		infoLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示有专辑情况
	 */
	private void showAlbumState(){
		infoLayout.setVisibility(View.VISIBLE);;
		noAlbumView.setVisibility(View.GONE);
	}
	/**
	 * 更新歌手信息
	 */
	private void updateSingerInfo() {
		PlayModel playModel=MusicPlayManager.getInstance(context).getPlayModel();
		if(playModel!=null){
			String singerName="未知";
			if(!TextUtils.isEmpty(playModel.songerName)){
				singerName=playModel.songerName;
			}
			singerNameView.setText("歌手："+singerName);
			if(playModel.picInfos!=null&&playModel.picInfos.size()>0){
				String picUrl=playModel.picInfos.get(0);
				String realUrl=null;
				if(TextUtils.isEmpty(picUrl)){
					singerImage.setImageResource(R.drawable.player_right_singer_image);
				}else{
					if(picUrl.startsWith("http:")||picUrl.startsWith("https:")){
						realUrl=picUrl;
					}else{
						realUrl="file://"+picUrl;
					}
					singerImage.setImageURI(Uri.parse(realUrl));
				}
			}else{
				singerImage.setImageResource(R.drawable.player_right_singer_image);
			}
			
		}
	}

	/**
	 *  更新专辑信息
	 */
	private void updateAlbumInfo() {
		try {
			PlayModel playModel=MusicPlayManager.getInstance(context).getPlayModel();
			if(playModel!=null){
				String albumName="未知";
				if(playModel.album!=null&&!TextUtils.isEmpty(playModel.album)){
					albumName=playModel.album;
				}
				albumNameView.setText("专辑："+albumName);
				if(!TextUtils.isEmpty(playModel.albumPic)){
					albumImage.setImageURI(Uri.parse(playModel.albumPic));
				}else{
					albumImage.setImageResource(R.drawable.default_image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Runnable loadGedanRunnable=new Runnable() {
		@Override
		public void run() {
			// The current model is read when the runnable fires, not when it was scheduled, so
			// only the latest song's playlists are requested.
			PlayModel playModel=MusicPlayManager.getInstance(context).getPlayModel();
			if(playModel ==null||
					playModel.resID <=0){
				return;
			}
			CmdGetMusicListBySongId cgmls=new CmdGetMusicListBySongId();
			// The request asks for page 0 with five entries, keyed by resID narrowed to int.
			cgmls.request.resid = (int) playModel.resID;
			cgmls.request.page = 0;
			int size = 5;
			cgmls.request.size = size;
			NetworkManager.getInstance().connector(context, cgmls, new QuietHandler(context){
				@Override
				protected void networkEnd(Object returnObj) {
					CmdGetMusicListBySongId cmd=(CmdGetMusicListBySongId) returnObj;
					List<MusicPlayList> list=cmd.response.musicPlayListList;
					// A null or empty result leaves the previous playlists on screen. The adapter
					// is created on the first non-empty result and reused after that.
					if(list!=null&&list.size()>0){
						musicPlayLists = list;
						if (gedanAdapter == null) {
							gedanAdapter = new GedanAdapter(musicPlayLists);
							gedanListView.setAdapter(gedanAdapter);
						} else {
							gedanAdapter.setData(musicPlayLists);
							gedanAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	};
	
}
