package com.telmerex.iting.musiclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.more.resComment.ResourcesComment;
import com.telmerex.imusic.controller.playlist.PlayListHead;
import com.telmerex.imusic.controller.playlist.PlaylistBuild;
import com.telmerex.imusic.controller.search.singer.SelectBatchSongsFragment;
import com.telmerex.imusic.controller.songForm.SongManager;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.imusic.view.NoTouchableListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.cmd.CmdGetSoundRadioSongs;
import com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong;
import com.telmerex.iting.musiclib.cmd.cmd_get_album_songs;
import com.telmerex.iting.musiclib.cmd.cmd_get_catalog_songs;
import com.telmerex.iting.musiclib.cmd.cmd_get_more_new_songs;
import com.telmerex.iting.musiclib.cmd.cmd_getgedan_detail;
import com.telmerex.iting.musiclib.cmd.cmd_getrecommendsongs;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.MVInfo;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.StikkyHeaderListView;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 构建一个数据列表视图。
 */
public class Activity_PlayList extends PlaylistBuild implements Handler.Callback {
	/**
	 * List with a sticky header; because the header occupies adapter position 0 of the ListView,
	 * item clicks subtract one before reading from the adapter.
	 */
	NoTouchableListView listView;
	/**
	 * Progress bar inside the load-more footer, assigned each time creatLoadMoreView inflates a
	 * footer.
	 */
	ProgressBar loadMoreProgress;
	TextView loadMoreText;// 加载更多文字显示
	/**
	 * Footer created once by UI_FIRST_ADD_LIST_FOOTER and then removed and re-added by the footer
	 * messages, refreshView and the empty-result branches; it is null before that message runs.
	 */
	private View footerView;
	
	/**
	 * Adapter built in setupAdapter around the same list object as songs, so songs appended in
	 * place show up after updateListData; where a branch assigns a new list to songs, the adapter
	 * keeps the list it was given unless setData is called, as the sound radio loader does.
	 */
	private MusicAdapter adapter;

	/**
	 * The UI_ and UPDATE_ codes sit beside the literal what codes 1, 2, 3, 4, 5, 7, 8 and 10
	 * posted by the loaders; all of them are read by the switch in handleMessage, so a new code
	 * must not reuse any of these numbers.
	 */
	protected static final int UI_ADD_LIST_FOOTER = 13;// 动态添加listview footer
	protected static final int UI_REMOVE_LIST_FOOTER = 14;// 动态移除listview footer
    protected static final int UPDATE_MUSIC_LIST = 12;// 在线歌曲更新
	protected static final int UI_FIRST_ADD_LIST_FOOTER = 15;//第一次加载listview时添加提示

	/**
	 * Set to the hosting activity in createView; several listeners cast it to BaseActivity, so the
	 * fragment is expected to live in one.
	 */
	Context context;
	/**
	 * Songs currently displayed, appended by each handler case; onDestroy clears it and sets it to
	 * null.
	 */
	List<MySong> songs = null;
	/**
	 * Play queue kept next to songs with one PlayModel per song added through addPlayModel,
	 * addRadioPlayModel or addRingPlayModel; playAllMusic marks entries by resID rather than by
	 * list position, so a song whose model could not be built does not shift which entry plays.
	 */
	List<PlayModel> playModels = null;
	/**
	 * Running count used for the song-count label in the ranking (5), catalog (8) and radio (11)
	 * paths; cases 2 and 7 reset it to zero on page 1.
	 */
	int songCount = 0;
	/**
	 * Read from the "resid" argument; it is both the request id and the suffix of the cache file
	 * name "itingcache_fav_playlist" plus resourceId.
	 */
	long resourceId = 0; // 资源ID
	/**
	 * One-based page index sent with each request; onBottom adds one before a load-more request
	 * and an empty result takes the increment back.
	 */
	int page = 1;
	/**
	 * Set when a page comes back empty; onBottom then stops requesting and, through noMoreToasted,
	 * shows its no-more toast just once. Only the radio order toggle clears it again.
	 */
	boolean noMore = false;
	/**
	 * True from loadData until the loader's callback runs; onBottom checks it so a second scroll
	 * to the bottom does not start a parallel request.
	 */
	boolean loading = false;
	boolean noMoreToasted = false;
	/**
	 * From the "fromMine" argument; in the album path it enables reading and writing the local
	 * cache file.
	 */
	boolean fromMine = false;
	/**
	 * Source selector; 4 is the default both here and when the argument is missing or 0.
	 */
	int listType = 4;
	/**
	 * Playlist shown in the header and used for favorites, comments and sharing; case 4 replaces
	 * it with the server's playlist and case 5 rebuilds it from the arguments.
	 */
	Guessyoulike playList = new  Guessyoulike();
    /**
     * Album used by the album path; GetAlbumData builds a new one from the arguments on each first
     * load.
     */
    Album album = new Album();
	/**
	 * Main-thread handler with this fragment as its callback; onDestroy sets it to null so late
	 * network callbacks, which check for null, post nothing.
	 */
	Handler handler = null;
	boolean fromSinger = false;
    /**
     * Set by a successful favorite or unfavorite in toggleFavorite; onDestroy then broadcasts the
     * new favorite count for playlists.
     */
    private boolean favChanged = false;
    /**
     * Starts from the "parentPath" argument and is replaced by the parentPath of each response, so
     * every following request and every new PlayModel carries the latest value.
     */
    private String parentPath = "";
    /**
     * Header dividers start off in createView and are switched on by the first PlayModel added, so
     * an empty list shows no divider under the header.
     */
    private boolean headerDividerEnabled = false;
    /**
     * Called by MusicPlayManager when the playing model changes; a new main-looper Handler is
     * created per call and an empty message posted so that updateListData and notifyDataSetChanged
     * run on the main thread whatever thread calls this listener.
     */
    MusicPlayManager.PlayModelChangeListener playModelListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (adapter != null) {
                        adapter.updateListData();
                    }

                    super.handleMessage(msg);
                }
            };
            handler.sendEmptyMessage(0);
        }
    };
	/**
	 * Songs accumulated through mergeSongs across pages; the batch-operation click builds its list
	 * from this, and the radio order toggle sets it back to null.
	 */
	ArrayList<MySong> songList;
	
	/**
	 * The layout fields below are handed over by the base class through the set and on callbacks
	 * further down.
	 */
	LinearLayout topInfoLayout;
	TextView songCountView;// 歌曲数量/播放数量
	TextView subTitleView;// 标签
	TextView descView3;// 歌单介绍，歌手介绍
	private ImageView playButton;
	private View descLayout;
	
	private View contentView;
	private PlayListHead headerView; 
	/**
	 * Period and order views are only made visible in sound radio mode by GetSoundRadioData.
	 */
	private TextView periodView;
	private TextView reverseView;
	/**
	 * Saved order flag for the current radio tag, read from the "mSoundRadio" preferences.
	 */
	private boolean reverse;
	
	/**
	 * Expects the clicked view's tag to be a MySong; a null tag reaches playAllMusic as null and
	 * starts the queue at its first entry.
	 */
	View.OnClickListener playAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MySong mySong = (MySong) v.getTag();
            playAllMusic(mySong);
		}
	};
	
	/**
	 * Kept from the first page of a playlist response and released in onDestroy.
	 */
	private cmd_getgedan_detail playListCmd = null;
	/**
	 * Kept from the first album page; toggleAlbumFavorite writes its response JSON to the cache
	 * file when the album is added to favorites.
	 */
	private cmd_get_album_songs albumCmd = null;

	/**
	 * Favorite count from the playlist response, adjusted by one on each successful toggle and
	 * broadcast from onDestroy.
	 */
	private int favCount = 0;


	@Override
	public void initTitleBar(TitleBar titleBar) {
        // Stores the type argument in listType; createView reads the same argument again and maps
        // 0 to 4.
        Bundle args = getArguments();
        listType = args.getInt("type", 0); // 跳转方式
        if (listType != 4 && listType != 5) {

        }
	}

    /**
     * 隐藏标题栏
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

	/**
	 * Null input is ignored; the first non-null list is adopted as songList itself and later lists
	 * are appended to it, e.g. pages of 20 and 15 songs leave songList holding 35 entries inside
	 * the first response's list object.
	 */
	void mergeSongs(ArrayList<MySong> list) {
        if (list != null) {
            if (this.songList != null) {
                this.songList.addAll(list);
            } else {
                this.songList = list;
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        songs = new ArrayList<MySong>();
        playModels = new ArrayList<PlayModel>();
        context = getActivity();
        handler = new Handler(this);
        Bundle args = getArguments();
        listType = args.getInt("type", 0); // 跳转方式

        resourceId = args.getLong("resid");
        parentPath = args.getString("parentPath");
        fromSinger = args.getBoolean("fromsinger");
        fromMine = args.getBoolean("fromMine", false);

        // A missing or zero type argument is treated as the playlist detail type.
        if (listType == 0) {
            listType = 4;
        }
        contentView = super.createView(inflater, container, savedInstanceState);
        listView = (NoTouchableListView) contentView.findViewById(R.id.listview);
        disableScrollMode(listView);

        // sticky header
        float headerTopY = getResources().getDimension(R.dimen.status_bar_height);
        int statusBarHeight = Build.VERSION.SDK_INT >= 19 ? AppUtils.getStatusBarHeight(context) : 0;
        int minHeaderHeight = (int) headerTopY*2 + statusBarHeight;
        // The header view with id header inside contentView follows the list scroll with
        // ParallaxStikkyAnimator and collapses no lower than minHeaderHeight; the border listener
        // drives paging.
        StikkyHeaderBuilder.stickTo(listView)
                .setHeader(R.id.header, contentView)
                .animator(new ParallaxStikkyAnimator())
                .minHeightHeader(minHeaderHeight)
                .build().setOnBorderListener(new StikkyHeaderListView.OnBorderListener() {
                    @Override
                    public void onTop() {
                        Log.d("onTop", "onTop is ok");
                    }

                    @Override
                    public void onBottom() {
                        // Loads the next page only when no request is running, the network is
                        // reachable and noMore is false; albums are skipped because they load in
                        // one request of 100, and fewer than 20 songs means the first page was
                        // already short. E.g. 40 songs on page 2 posts the footer message, sets
                        // page to 3 and calls loadData(true).
                        try {
                            if (!loading && NetworkUtil.isNetworkConnectivity(context)) {
                                if (!noMore) {
                                    // 专辑不分页加载
                                    if (listType != 3 && songs.size() >= 20) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(UI_ADD_LIST_FOOTER);
                                        }
                                        page += 1;
                                        loadData(true);
                                    }
                                } else {
                                    // With noMore set, the no-more toast appears on the first
                                    // bottom hit only; noMoreToasted stays true for the rest of
                                    // the screen's life.
                                    if (!noMoreToasted) {
                                        AppUtils.showToast(context, "没有更多了");
                                        noMoreToasted = true;
                                    }
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

        // Transparent selector so pressed rows draw no highlight; with an external skin the
        // divider takes the skin's line color.
        listView.setSelector(new ColorDrawable(0));
        if (SkinManager.getInstance().isExternalSkin()) {
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        }
        // Dividers are turned off here; addPlayModel and addRadioPlayModel switch header dividers
        // on once songs arrive.
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // Registered for the lifetime of the fragment and removed in onDestroy before handler is
        // set to null, so musicDataListener does not post to a null handler.
        MusicInfoManager.addMusicDataChangeListeners(musicDataListener);
        setupAdapter();
        // Defers adding the footer and the first loadData(false) by 100 ms, until after this
        // method has returned the view, where handleMessage runs them under the
        // UI_FIRST_ADD_LIST_FOOTER case.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(UI_FIRST_ADD_LIST_FOOTER, 100);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * 歌曲列表适配器
	 */
	public class MusicAdapter extends BaseAdapter {
		private List<MySong> items;
		private Activity activity;
		/**
		 * Snapshot taken in updateListData; getView compares each row's resId with its resID to
		 * show the playing indicator.
		 */
		private PlayModel currentPlayModel = null; // 当前歌曲
		
		public MusicAdapter(Activity activity, List<MySong> items) {
			this.activity = activity;
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null for an empty or null list and for any position outside 0..size-1, e.g.
			// position -1 from a header click, so callers must check for null.
			if (items == null || items.size() == 0
					|| position < 0 || position >= items.size()
					|| items == null || items.size() <= 0) {
				return null;
			}

			return items.get(position);
		}
		
		/**
		 * A null argument keeps the current list but still refreshes the playing model and
		 * redraws.
		 */
		public void setData(List<MySong> songs){
			if(songs != null){
				this.items = songs;
			}
			updateListData();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every redraw in this screen goes through here, so the playing indicator is recomputed
		 * from MusicPlayManager each time the list is notified.
		 */
		public void updateListData() {
			// 更新当前播放歌曲
			currentPlayModel = MusicPlayManager.getInstance(getActivity())
					.getPlayModel();
			notifyDataSetChanged();
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.music_item_playlist, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.txtsong);
				holder.imgmore = (ImageView) convertView
						.findViewById(R.id.imgmore);
				holder.txtsong = (TextView) convertView
						.findViewById(R.id.txtsong);
				holder.txtsinger = (TextView) convertView
						.findViewById(R.id.txtsinger);
				holder.txtorder = (TextView) convertView
						.findViewById(R.id.txtorder);
				holder.relcon = (RelativeLayout) convertView
						.findViewById(R.id.relcon);
				holder.playingIndicator = convertView.findViewById(R.id.local_playing_view);
				holder.mini_singer_img = (SimpleDraweeView) convertView
						.findViewById(R.id.singer_img);
				holder.playlist_item_hq_img = (ImageView) convertView.findViewById(R.id.playlist_item_hq_img);
				holder.playlist_item_mv_img = (ImageView) convertView.findViewById(R.id.playlist_item_mv_img);
				holder.playlist_item_down_icon = (ImageView) convertView.findViewById(R.id.local_down_icon);
				holder.txt_song_time = (TextView) convertView.findViewById(R.id.txt_song_time);
				holder.txt_play_count = (TextView) convertView.findViewById(R.id.txt_play_count);
				convertView.setTag(holder);
			}

			// Rows whose position has no item are returned as they are, keeping whatever the
			// recycled view last showed.
			final MySong item = (MySong) getItem(position);

			if (item != null) {
				// The row position is stored as the more button's tag so moreClickListener can
				// read the song back with getItem.
				holder.imgmore.setOnClickListener(moreClickListener);
				holder.imgmore.setTag(position);
				holder.titleView.setText(item.song_name);
				String name = item.singer_name;
				// Names longer than 16 characters are cut to the first 15 plus "...", e.g. a
				// 20-character singer name becomes 18 characters; a name of exactly 16 stays
				// whole.
				if (name.length() > 16) {
					name = name.substring(0, 15);
					name += "...";
				}
				holder.txtsinger.setText(name);

				// 民语歌曲推荐时显示歌手头像，其余类型设置序号
				if (listType == 2) {
					if (!TextUtils.isEmpty(item.singer_pic_url)) {
						holder.mini_singer_img.setVisibility(View.VISIBLE);
						holder.mini_singer_img.setImageURI(Uri.parse(item.singer_pic_url));
					}
				}else {
					// Ranking rows are numbered from 1 and the top three (positions 0 to 2) are
					// drawn in orange, the rest in gray.
					if (listType == 5) {
						holder.txtorder.setVisibility(View.VISIBLE);
						holder.txtorder.setText(String.valueOf(position + 1));
						if (position <= 2) {
							holder.txtorder.setTextColor(Color.rgb(255, 156,
									90));
						} else {
							holder.txtorder.setTextColor(Color.GRAY);
						}
					} else if (listType == 11) {
						try{
							holder.txt_song_time.setVisibility(View.GONE);
							holder.imgmore.setVisibility(View.GONE);

							// 电台模式：显示播放数量
							holder.txt_play_count.setVisibility(View.GONE);
							if (item.listen_count > 0) {
								holder.txt_play_count.setVisibility(View.VISIBLE);
								if (item.listen_count >= 10000) {
									int temp = item.listen_count/10000;
									holder.txt_play_count.setText(temp + "万次播放");
								}else {
									holder.txt_play_count.setText(item.listen_count + "次播放");
								}
							}else {
								holder.txt_play_count.setVisibility(View.GONE);
							}

							// 按保存的顺序/逆序状态显示序号
							SharedPreferences sp = context.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE);
							boolean isSoundRaidoReverse = sp.getBoolean("isSoundRaidoReverse" + tagId, false);
							if (isSoundRaidoReverse) {
								holder.txtorder.setVisibility(View.VISIBLE);
								holder.txtorder.setText(String.valueOf(position + 1));
								holder.txtorder.setTextColor(Color.GRAY);
							}else {
								if (!TextUtils.isEmpty(quantity)) {
									holder.txtorder.setVisibility(View.VISIBLE);
									holder.txtorder.setText(String.valueOf(Integer.parseInt(quantity) - position));
									holder.txtorder.setTextColor(Color.GRAY);
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
					holder.mini_singer_img.setVisibility(View.GONE);
				}


				//mv tag 是否显示
				if(item.mv_tag == 1) {
					holder.playlist_item_mv_img.setVisibility(View.VISIBLE);
				} else {
					holder.playlist_item_mv_img.setVisibility(View.GONE);
				}
				
				//hq surpass sq tag 是否显示
				if(item.surpass_tag == 1){
					holder.playlist_item_hq_img.setVisibility(View.VISIBLE);
					holder.playlist_item_hq_img.setImageResource(R.drawable.lossless_icon);
				}else if(item.sq_tag == 1) {
					holder.playlist_item_hq_img.setVisibility(View.VISIBLE);
					holder.playlist_item_hq_img.setImageResource(R.drawable.sq_icon);
				} else if(item.hq_tag == 1) {
					holder.playlist_item_hq_img.setVisibility(View.VISIBLE);
					holder.playlist_item_hq_img.setImageResource(R.drawable.hq_icon);
				} else {
					holder.playlist_item_hq_img.setVisibility(View.GONE);
				}
				
				//是否已下载 
				if (DownloadManager.getInstance().isDoenload(context,item.song_name, item.singer_name)) {
					holder.playlist_item_down_icon
							.setVisibility(View.VISIBLE);
				} else {
					holder.playlist_item_down_icon.setVisibility(View.GONE);
				}
				// INVISIBLE rather than GONE keeps the indicator's space so rows stay aligned
				// whether or not they are playing.
				if (currentPlayModel != null && currentPlayModel.resID == item.resId) {
					holder.playingIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.playingIndicator.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
		/**
		 * Reads the row's song through the position tag, builds a PlayModel for it and opens the
		 * song menu; the arrow icon flips up while the menu is open and back down in closeMenu.
		 */
		View.OnClickListener moreClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySong item = (MySong) getItem((Integer) v.getTag());
				if (item != null) {
					Umeng.addDownPull(context);
					PlayModel model = new PlayModel();
					model.resID = item.resId;
					model.parentId = item.parentId;
					model.type = item.resType;
					Flag flag = new Flag();
					flag.mvFlag = item.mv_tag;
					flag.hqFlag = item.hq_tag;
					flag.sqFlag = item.sq_tag;
					flag.surpassFlag = item.surpass_tag;
					// isRadioSong must hold an integer string when present; a null value counts as
					// flag 0.
					if (item.isRadioSong != null) {
						flag.soundRaidoFlag = Integer.parseInt(item.isRadioSong);
					} else {
						flag.soundRaidoFlag = 0;
					}
					// The flags travel as a JSON string produced by Flag.toJSON, the same shape
					// addPlayModel builds.
					model.flag = flag.toJSON(null).toString();
					model.musicName = item.song_name;
					model.songerName = item.singer_name;
					// The first entry of m_qqlist supplies the URL; an empty list gives an empty
					// string.
					model.musicUrl = item.m_qqlist.size() > 0 ? item.m_qqlist.get(0).url : "";
					model.musicType = 0;
					model.isPlaying = false;
					model.jsonRes = item.toJSON(null).toString();
					
					final ImageView imageView = (ImageView) v;
					imageView.setImageResource(R.drawable.icon_arrow_up_sign);
					// The menu needs the hosting activity as a BaseActivity; MenuConverter derives
					// the menu entries from the model built above.
					new MenuItemView((BaseActivity) context) {
						
						@Override
						protected MenuAttribute initAttribute() {
							return MenuConverter.getMenuAttribute(model);
						}
						
						@Override
						protected void closeMenu() {
							
							super.closeMenu();
							imageView.setImageResource(R.drawable.icon_arrow_down_sign);
						}
					}.showMenu(false, null);
				}
			}
		};
	}

	/**
	 * Holds the row views found once per inflated row so getView does not repeat findViewById.
	 */
	public static class ViewHolder {
		public ImageView imgmore;
		TextView titleView;
		public TextView txtsong;
		public TextView txtsinger;
		public TextView txtorder;
		public RelativeLayout relcon;
		View playingIndicator;
		public SimpleDraweeView mini_singer_img;//歌手头像
		public ImageView playlist_item_hq_img;//歌单列表里的歌曲品质标识
		public ImageView playlist_item_mv_img;//歌单列表里的MV标识
		public ImageView playlist_item_down_icon;//已下载标识
		public TextView txt_song_time, txt_play_count;
	}

	@Override
	protected void setDescAndLabelLayout(LinearLayout layout) {
		descLayout = layout;
	}

	@Override
	protected void onTopInfo(PlayListHead headerView) {
		this.headerView = headerView;
	}

	@Override
	protected void onDescView(TextView descView) {
		this.descView3 = descView;
	}

	/**
	 * Stores the count label and play button; the activity page type (10) keeps the button's space
	 * but makes it invisible.
	 */
	@Override
	protected void onPlayAndBactLayout(TextView songCountView,
			ImageView playButton) {
		this.songCountView = songCountView;
		this.playButton = playButton;

		// 活动页模式：隐藏播放按钮
		if (listType == 10) {
			playButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Expects an MVInfo as the view's tag; an item without MV URLs does nothing, otherwise the
	 * first URL and its type are passed to VideoPlayerActivity.
	 */
	View.OnClickListener mvClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MVInfo item = (MVInfo) v.getTag();
			if (item == null || item.mv_url_list == null || item.mv_url_list.size() == 0) {
				return;
			}
			Intent intent = new Intent(context, VideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("resId", item.resId);
			bundle.putString("mvName", item.title);
			bundle.putString("mvSinger", item.singer_name);
			bundle.putString("mvPath", item.mv_url_list.get(0).mv_url);
			bundle.putInt("type", item.mv_url_list.get(0).type);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Delegates the shared part to the two-argument overload, so the type 10 button rule applies
	 * here too, then keeps the radio header views.
	 */
	@Override
	protected void onPlayAndBactLayout(TextView songCountView,
			ImageView playButton, TextView subTitleView, TextView periodView,
			TextView reverseView) {
		onPlayAndBactLayout(songCountView, playButton);
		this.subTitleView = subTitleView;
		this.periodView = periodView;
		this.reverseView = reverseView;
	}
	
	/**
	 * An empty queue only shows a toast; otherwise the first model is marked for a null song, or,
	 * for a given song, every model's flag becomes true exactly where resID matches. E.g. resIDs
	 * 7, 8, 9 and song 8 give false, true, false, and the whole queue is handed to
	 * MusicPlayManager.
	 */
	public void playAllMusic(MySong mySong) {
		try {
            if (playModels != null && playModels.size() == 0){
                AppUtils.showToast(context, "没有可播放的歌曲");
            }else {
                if (playModels != null && playModels.size() > 0) {
                    // 标记跳转歌曲播放
                    if (mySong == null) {
                        // Only the first model is set here; flags left on other models from an
                        // earlier call stay as they were.
                        playModels.get(0).isPlaying = true; // 全部播放
                    } else {
                        for (int i = 0; i < playModels.size(); i++) {
                            PlayModel model = playModels.get(i);
                            model.isPlaying = model.resID == mySong.resId;
                        }
                    }
                }
                // The main player is recorded as the last used one before playback starts.
                AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
                MusicPlayManager.getInstance(getActivity()).play(playModels);
            }
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Daily recommendation results are appended one by one with a PlayModel each; an
                // empty page sets noMore, hands back the page increment and drops the footer.
                case 1: {// 今日推荐
                    cmd_getrecommendsongs cmd = (cmd_getrecommendsongs) msg.obj;
                    parentPath = cmd.response.parentPath;
                    ArrayList<MySong> mySongs = cmd.response.songs;
                    if (mySongs != null && mySongs.size() != 0) {
                        for (MySong mySong : mySongs) {
                            Activity_PlayList.this.songs.add(mySong);
                            addPlayModel(mySong);
                        }

                        mergeSongs(mySongs);
                        refreshView();
                    } else {
                        songs = new ArrayList<MySong>();
                        noMore = true;
                        // Taking the page back means a page 3 request that returns nothing leaves
                        // page at 2; noMore then keeps onBottom from asking again.
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);
                    }
                    break;
                }
                // Language songs: on page 1 the count and queue are reset before appending so a
                // reload does not duplicate queue entries.
                case 2: { // 最新歌曲
                    cmd_get_more_new_songs cmd = (cmd_get_more_new_songs) msg.obj;
                    parentPath = cmd.response.parentPath;
                    ArrayList<MySong> songList = cmd.response.songs;
                    if (songList != null && songList.size() != 0) {
                        if (page == 1) {
                            songCount = 0;
                            playModels.clear();
                        }
                        Activity_PlayList.this.songs.addAll(songList);
                        for (MySong mySong : songList) {
                            addPlayModel(mySong);
                        }

                        mergeSongs(songList);
                        refreshView();
                    } else {
                        noMore = true;
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);
                        refreshAdapter();
                    }
                    break;
                }
                // Album results replace the list: songs is cleared on every response because the
                // album is requested in a single page of 100.
                case 3: { // 专辑
                    cmd_get_album_songs cmd = (cmd_get_album_songs) msg.obj;
                    if (page == 1) {
                        albumCmd = cmd;
                    }
                    parentPath = cmd.response.parentPath;
                    if (songs != null) {
                        songs.clear();
                    }

                    // 收藏标记
                    if (album != null && FavoriteManager.getInstance(context).hasOnlineFavourite(album.resId)) {
                        album.isFavOnline = true;
                        headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                    }

                    ArrayList<MySong> songsList = cmd.response.songs;
                    if (songsList != null && songsList.size() > 0) {
                        if (songs == null) {
                            songs = new ArrayList<MySong>();
                        }

                        songs.addAll(songsList);
                        for (MySong mySong : songsList) {
                            addPlayModel(mySong);
                        }
                        mergeSongs(songsList);
                        refreshView();
                    } else {
                        songs = new ArrayList<MySong>();
                        noMore = true;
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);
                        refreshAdapter();
                    }
                    break;
                }
                // Playlist detail: the first part fills the header from the response playlist, the
                // second appends the page's songs.
                case 4: {// 歌单详情
                    cmd_getgedan_detail fav_cmd = (cmd_getgedan_detail) msg.obj;
                    parentPath = fav_cmd.response.parentPath;
                    playList = fav_cmd.response.Playlist;
                    if (playList != null) {
                        if (page == 1) {
                            this.playListCmd = fav_cmd;
                        }
                        favCount = playList.fav_count;
                        String picUrl = playList.pic_url;
                        // Only absolute http or https picture URLs are loaded into the header
                        // background.
                        if (picUrl != null && picUrl.startsWith("http")) {
                            setTopBackground(picUrl);
                        }

                        setTitle(playList.name);

                        PlayList playlist = new PlayList();
                        playlist.resId = playList.resId;
                        // The favorite check uses resourceId from the arguments, not the id in the
                        // response.
                        if (FavoriteManager.getInstance(context).hasOnlineFavourite(this.resourceId)){
                            playList.isFavOnline = true;
                            headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                        }

                        String username = fav_cmd.response.username;
                        // An empty user name is shown as 匿名.
                        if(TextUtils.isEmpty(username)) {
                            headerView.userName.setText("匿名");
                        } else {
                            headerView.userName.setText(username);
                        }
                        descView3.setText(playList.desc);
                        headerView.listenCount.setText(String.valueOf(playList.listen_count));
                        headerView.favCount.setText(String.valueOf(playList.fav_count));

                        String faceurl = fav_cmd.response.faceurl;
                        if(!TextUtils.isEmpty(faceurl)){
                            headerView.userPhoto.setImageURI(Uri.parse(faceurl));
                        }
                    }

                    ArrayList<MySong> mySongs = fav_cmd.response.songs;
                    if (mySongs != null && mySongs.size() > 0) {
                        if (songs == null) {
                            songs = new ArrayList<MySong>();
                        }

                        // When offline and songs already holds entries, page is advanced by one
                        // before appending.
                        if (!NetworkUtil.isNetworkConnectivity(context)) {
                            if (songs != null && songs.size() > 0) {
                                page++;
                            }
                        }

                        songs.addAll(mySongs);
                        for (MySong mySong : mySongs) {
                            addPlayModel(mySong);
                        }

                        mergeSongs(mySongs);
                        refreshView();
                    } else {
                        noMore = true;
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);

                        if (adapter != null) {
                            adapter.updateListData();
                        }
                    }
                    break;
                }
               // Ranking results are processed only while the adapter exists; playList is rebuilt
               // from the "pic" and "title" arguments with resource type 32 so favorites and
               // sharing have an object to work with.
               case 5: //歌曲排行榜
                    if (adapter != null) {
                        playList = new Guessyoulike();
                        playList.resId = resourceId;
                        playList.resType = 32;

                        playList.pic_url = getArguments().getString("pic");
                        playList.name = getArguments().getString("title");
                        cmd_GetMusicTopSong catalogCmd = (cmd_GetMusicTopSong) msg.obj;
                        parentPath = catalogCmd.response.parentPath;
                        List<MySong> songList = catalogCmd.response.songlist;
                        if (songList != null) {
                            // The response list is cast to ArrayList; another List type would
                            // throw and be caught by the outer try.
                            ArrayList<MySong> songList2 = (ArrayList<MySong>) songList;

                            // 收藏标记
                            if (songList2 != null && FavoriteManager.getInstance(context).hasOnlineFavourite(resourceId)){
                                playList.isFavOnline = true;
                                headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                            }

                            if (songList2 != null && songList2.size() > 0) {

                                if (!NetworkUtil.isNetworkConnectivity(context)) {
                                    if (songs != null && songs.size() > 0) {
                                        page++;
                                    }
                                }

                                // Ranking songs get resId from song_id and resource type 5 before
                                // entering songs and the queue, and each one adds to songCount.
                                for (MySong mySong : songList2) {
                                    mySong.resId = mySong.song_id;
                                    mySong.resType = 5;

                                    songs.add(mySong);
                                    addPlayModel(mySong);
                                    songCount++;
                                }

                                if (playModelListener != null) {
                                    MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelListener);
                                }
                                if (songCountView != null && getActivity() != null) {
                                    songCountView.setText(String.format(getActivity().getResources().getString(R.string.song_number), songCount));
                                }

                                mergeSongs(songList2);
                            } else {
                                songs = new ArrayList<MySong>();
                                noMore = true;
                                if (page > 1) {
                                    page--;
                                }
                                AppUtils.showToast(context, "没有更多了");
                            }

                            // The footer is removed and the list refreshed whether or not songs
                            // arrived.
                            listView.removeFooterView(footerView);
                            refreshAdapter();
                        }
                    }
                    break;
                // Home column songs: same handling as the language case, including the page 1
                // reset of the count and queue.
                case 7: {
                    // 栏目歌曲
                    cmd_get_catalog_songs mchcmd = (cmd_get_catalog_songs) msg.obj;
                    parentPath = mchcmd.response.parentPath;
                    ArrayList<MySong> mschsongs = mchcmd.response.songs;
                    if (mschsongs != null && mschsongs.size() != 0) {
                        if (page == 1) {
                            songCount = 0;
                            playModels.clear();
                        }
                        songs.addAll(mschsongs);
                        for (MySong song : mschsongs) {
                            addPlayModel(song);
                        }
                        mergeSongs(mschsongs);
                        refreshView();
                    } else {
                        noMore = true;
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);
                        refreshAdapter();
                    }
                    break;
                }
                // Catalog resources: only Ring entries become songs, converted to MySong with the
                // response's parentPath, and their queue entries come from addRingPlayModel.
                case 8: {
                    CmdGetCatalog catalogCmd = (CmdGetCatalog) msg.obj;
                    parentPath = catalogCmd.response.parentPath;
                    if (album != null && FavoriteManager.getInstance(context).hasOnlineFavourite(resourceId)){
                        album.isFavOnline = true;
                        headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                    }

                    List<ResBase> resList = catalogCmd.response.resList;
                    if(resList != null && resList.size() > 0) {
                        for (ResBase resBase : resList) {
                            if (resBase instanceof  Ring) {
                                Ring ring = (Ring)resBase;
                                MySong mySong = new  MySong();
                                mySong.song_id = (int) ring.resId;
                                mySong.song_name = ring.resName;
                                mySong.singer_name = ring.singer;
                                mySong.resId = ring.resId;
                                mySong.resType = ring.resType;
                                mySong.parentId = ring.parentId;
                                mySong.parentPath = parentPath;
                                if(ring.flag != null) {
                                    mySong.mv_tag = ring.flag.mvFlag;
                                    mySong.hq_tag = ring.flag.hqFlag;
                                    mySong.surpass_tag = ring.flag.surpassFlag;
                                    mySong.sq_tag = ring.flag.sqFlag;
                                }
                                songs.add(mySong);
                                addRingPlayModel(ring);
                            }
                            // songCount counts every resource in the page, Ring or not, e.g. 20
                            // resources with 18 rings add 20 to the count and 18 rows.
                            songCount += 1;
                        }
                        // refreshView writes adapter.getCount() to the label, and the lines below
                        // then overwrite it with songCount.
                        refreshView();

                        if (playModelListener != null) {
                            MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelListener);
                        }
                        if (songCountView != null && getActivity() != null) {
                            songCountView.setText(String.format(getActivity().getResources().getString(R.string.song_number), songCount));
                        }

                    } else {
                        songs = new ArrayList<MySong>();
                        noMore = true;
                        if (page > 1) {
                            page--;
                        }
                        AppUtils.showToast(context, "没有更多了");
                        listView.removeFooterView(footerView);
                        refreshAdapter();
                    }
                    break;
                }
                case 10:
                    refreshView();
                    break;
                // Music data changes refresh the list for every type except 8 and 6.
                case UPDATE_MUSIC_LIST:
                    if (8 != listType
                            && 6 != listType) {
                        refreshAdapter();
                    }
                    break;
                // Posted by onBottom before a load-more request so the footer shows while the page
                // loads.
                case UI_ADD_LIST_FOOTER: {
                    listView.addFooterView(footerView);
                    refreshAdapter();
                    break;
                }
                // Posted by the loaders' error callbacks so a failed request does not leave the
                // footer spinning.
                case UI_REMOVE_LIST_FOOTER: {
                    listView.removeFooterView(footerView);
                    refreshAdapter();
                    break;
                }
                // For playlists and rankings that are online favorites, the cached file is deleted
                // before the first load when the network is reachable; the network callback in
                // GetPlayListData or GetSongOrderData then writes it again from the response.
                case UI_FIRST_ADD_LIST_FOOTER:
                    if (4 == listType || 5 == listType){// 歌单或歌曲排行榜
                        if (NetworkUtil.isNetworkConnectivity(context)) {
                            if (FavoriteManager.getInstance(context).hasOnlineFavourite(resourceId)) {
                                FileManager.delFile("itingcache_fav_playlist" + resourceId);
                            }
                        }
                    }

                    // The footer is created here with its progress shown, attached, and the first
                    // load started as a non-load-more call so the loader also fills the header.
                    footerView = creatLoadMoreView(null, true);
                    listView.addFooterView(footerView);
                    refreshAdapter();
                    loadData(false);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

		return false;
	}

	/**
	 * Common refresh after new songs: drops the footer, redraws rows, for language songs loads a
	 * blurred header from the first song's singer picture, updates the count label and registers
	 * the playing-model listener.
	 */
	private void refreshView() {
        try {
            listView.removeFooterView(footerView);
            if (adapter != null) {
                adapter.updateListData();
            }

            // 动态设置顶部背景图片
            if (2 == listType && songs.size() > 0 && !TextUtils.isEmpty(songs.get(0).singer_pic_url)) {
                try {
                    // Once the drawee has its final image, the same URI is read back from the
                    // bitmap cache, blurred with radius 80 and set on topBackgroundImg; the data
                    // source and image reference are closed in finally so the cached bitmap is
                    // released even when the blur fails.
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            try {
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                if (imagePipeline == null) {
                                    return;
                                }

                                DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                            .fromUri(songs.get(0).singer_pic_url), context);
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }

                                    CloseableReference.closeSafely(imageReference);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

                    // Reusing the old controller lets topBg swap images without rebuilding its
                    // drawee hierarchy; the listener above runs after this URI finishes loading.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                            .setUri(Uri.parse(songs.get(0).singer_pic_url))
                            .setOldController(headerView.topBg.getController())
                            .build();
                    headerView.topBg.setController(controller);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (songCountView != null && getActivity() != null) {
                // The count comes from the adapter, which counts the list it was given in
                // setupAdapter or setData.
                songCountView.setText(String.format(getActivity().getResources().getString(R.string.song_number), adapter.getCount()));
            }

            MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelListener);
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	private void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.updateListData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the queue entry for a song: downloaded songs get musicType 1 and others 0, the URL
     * comes from MySong.getUrl, and parentPath is the current field. Any exception is printed and
     * no model is added, leaving songs and playModels with different lengths.
     */
    void addPlayModel(MySong mySong) {
		try {
            PlayModel model = new PlayModel();
            model.resID = mySong.resId;
            model.parentId = mySong.parentId;
            model.type = mySong.resType;
            Flag flag = new Flag();
            flag.mvFlag = mySong.mv_tag;
            flag.hqFlag = mySong.hq_tag;
            flag.sqFlag = mySong.sq_tag;
            flag.surpassFlag = mySong.surpass_tag;
            model.flag = flag.toJSON(null).toString();
            model.musicName = mySong.song_name;
            model.songerName = mySong.singer_name;
            model.parentPath = parentPath;
            model.musicType = DownloadManager.getInstance().isDoenload(context, mySong.song_name, mySong.singer_name) ? 1 : 0;
            model.musicUrl = mySong.getUrl(context);
            model.isPlaying = false;
            playModels.add(model);
            // The first model added turns on header dividers once; headerDividerEnabled keeps
            // later calls from repeating the change.
            if (!headerDividerEnabled) {
                headerDividerEnabled = true;
                listView.setHeaderDividersEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Radio queue entries always use resource type 81 and take the passed picture for singer,
	 * album and picture list; unlike addPlayModel, exceptions here reach the caller, which wraps
	 * the call in its own try.
	 */
	void addRadioPlayModel(MySong mySong, String singer_pic) {
		PlayModel model = new PlayModel();
		model.resID = mySong.resId;
		model.parentId = mySong.parentId;
		model.type = 81;
		Flag flag = new Flag();
		flag.mvFlag = mySong.mv_tag;
		flag.hqFlag = mySong.hq_tag;
		flag.sqFlag = mySong.sq_tag;
		flag.surpassFlag = mySong.surpass_tag;
		if (mySong.isRadioSong != null) {
			flag.soundRaidoFlag = Integer.parseInt(mySong.isRadioSong);
		} else {
			flag.soundRaidoFlag = 0;
		}
		model.flag = flag.toJSON(null).toString();
		model.musicName = mySong.song_name;
		model.songerName = mySong.singer_name;
		model.parentPath = parentPath;
		model.singerPic = singer_pic;
		model.albumPic = singer_pic;
		model.picInfos.add(singer_pic);
		model.musicType = DownloadManager.getInstance().isDoenload(context,mySong.song_name, mySong.singer_name) ? 1 : 0;
		model.musicUrl = mySong.getUrl(context);
        // For the radio type the first m_qqlist URL replaces the one from getUrl when the list has
        // entries.
        if (listType == 11) {// 电台歌曲播放链接取自qqlist
            if (mySong.m_qqlist != null && mySong.m_qqlist.size() > 0){
                model.musicUrl = mySong.m_qqlist.get(0).url;
            }
        }
		model.isPlaying = false;
		playModels.add(model);
		
		if (!headerDividerEnabled) {
			headerDividerEnabled = true;
			listView.setHeaderDividersEnabled(true);
		}
	}

	/**
	 * A Ring without a flag leaves the model's flag null. musicType is always 0
	 * and no URL is set.
	 */
	void addRingPlayModel(Ring mySong) {
        PlayModel model = new PlayModel();
        model.resID = mySong.resId;
        model.parentId = mySong.parentId;
        model.type = mySong.resType;
        if (mySong.flag != null) {
            model.flag = mySong.flag.toJSON(null).toString();
        }
        model.musicName = mySong.resName;
        model.songerName = mySong.singer;
        // Uses the parentPath that case 8 has just taken from the same response.
        model.parentPath = parentPath;
        model.musicType = 0;
        model.isPlaying = false;
        playModels.add(model);
    }

	void loadData(boolean loadmore) {
        // Marks a request as running before dispatch; each loader's success or error callback
        // clears it, and the cache paths clear it right after reading.
        loading = true;
        // Each branch records a source label in Umeng.source before loading; types 8 and 10 share
        // GetCatalogData, and 10 also empties the top info row.
        if (listType == 4) { // 歌单
            Umeng.source = "歌单页";
            GetPlayListData(loadmore);
        } else if (listType == 3) {
            // 专辑
            Umeng.source = "专辑页";
            GetAlbumData(loadmore);
        } else if (listType == 5) {
            // 歌曲排行榜
            Umeng.source = "歌曲排行榜";
            GetSongOrderData(loadmore);
        } else if (listType == 8) {
            if (descLayout != null) {
                descLayout.setVisibility(View.GONE);
            }
            GetCatalogData(loadmore);
        } else if (listType == 10) {// 活动页
            Umeng.source = "从活动页进入";
            if (descLayout != null) {
                descLayout.setVisibility(View.GONE);
            }
            topInfoLayout.removeAllViews();
            GetCatalogData(loadmore);
        } else if (listType == 1) {// "今日推荐"
            Umeng.source = "今日推荐";
            loadDailyRecommend();
        } else if (listType == 2) {
            Umeng.source = "民语歌曲推荐";
            loadLanguageSongs();
        } else if (listType == 7) {// 首页栏目
            Umeng.source = "首页栏目";
            loadCatalogSongs();
        } else if (listType == 11) {
            try {
                GetSoundRadioData(loadmore);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
	
    /**
     * Home column loader: header image from the "pic" argument, title from "title", today's date
     * in the top info row, then page requests of 20 for the catalog id; success is forwarded as
     * what 7.
     */
    private void loadCatalogSongs() {
        String picUrl = getArguments().getString("pic");
        if (!TextUtils.isEmpty(picUrl)) {
            try {
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        try {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            if (imagePipeline == null) {
                                return;
                            }

                            DataSource<CloseableReference<CloseableImage>> dataSource = null;
                            CloseableReference<CloseableImage> imageReference = null;
                            try {
                                dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                        .fromUri(picUrl), context);
                                imageReference = dataSource.getResult();
                                if (imageReference != null) {
                                    CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                    if (closeableBitmap != null) {
                                        Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (dataSource != null) {
                                    dataSource.close();
                                }

                                CloseableReference.closeSafely(imageReference);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                        .setUri(Uri.parse(picUrl))
                        .setOldController(headerView.topBg.getController())
                        .build();
                headerView.topBg.setController(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            setTitle(getArguments().getString("title"));
        }
        if (descLayout != null) {
            descLayout.setVisibility(View.GONE);
        }
        // The date shown is the device's current date in the 年月日 pattern, rebuilt on every call
        // including load-more calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        String currDate = dateFormat.format(new Date(System.currentTimeMillis()));
        // 显示日期
        topInfoLayout.removeAllViews();
        TextView first = new TextView(context);
        first.setPadding(10, 0, 0, 0);
        first.setText(currDate);
        first.setTextColor(getResources().getColor(R.color.white));
        topInfoLayout.addView(first);

        cmd_get_catalog_songs cmd = new cmd_get_catalog_songs();
        cmd.request.page = page;
        cmd.request.size = 20;
        cmd.request.catalogId = resourceId;
        cmd.request.parentPath = parentPath;

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(
                context) {

            @Override
            protected void networkEnd(Object returnObj) {
                loading = false;
                if (handler != null && returnObj != null) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = returnObj;
                    handler.sendMessage(msg);
                }
            }

            // Any error removes the footer, clears loading and shows the server message or a
            // default text.
            @Override
            public void networkError(Object request, String error, String msg) {
                if (handler != null) {
                    handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                }
                loading = false;
                AppUtils.showToast(context,msg == null ? "加载失败" : msg);
            }
        });
    }

    /**
     * Language song loader: fixed title, date row, then page requests of 20 through
     * cmd_get_more_new_songs; success is forwarded as what 2.
     */
    private void loadLanguageSongs() {
        setTitle("民语歌曲推荐");
        if (descLayout != null) {
            descLayout.setVisibility(View.GONE);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        String currDate = dateFormat.format(new Date(System.currentTimeMillis()));
        // 显示日期
        topInfoLayout.removeAllViews();
        TextView first = new TextView(context);
        first.setPadding(10, 0, 0, 0);
        first.setText(currDate);
        first.setTextColor(getResources().getColor(R.color.white));
        topInfoLayout.addView(first);

        cmd_get_more_new_songs cmd = new cmd_get_more_new_songs();
        cmd.request.page = page;
        cmd.request.size = 20;
        cmd.request.parentPath = parentPath;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object returnObj) {
                loading = false;
                if (handler != null && returnObj != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = returnObj;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void networkError(Object request, String error, String msg) {
                // Errors react only when the failed request is this loader's command type.
                if (request != null && request instanceof cmd_get_more_new_songs) {
                    if (handler != null) {
                        handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                    }
                    loading = false;
                    AppUtils.showToast(context, msg == null ? "加载失败" : msg);
                }
            }

            // Cached responses delivered by the network layer are ignored by this loader.
            @Override
            public void networkCache(Object cache) {
            }
        });
    }

	@Override
    protected void onCreateBodyLayout(LinearLayout bodyLayout) {
    }

	/**
	 * Adds or removes the playlist in the online favorites depending on playList.isFavOnline; on
	 * success the icon, flag and favCount change together, e.g. 12 becomes 13 after adding, and
	 * the count label is rewritten only while visible.
	 */
	void toggleFavorite() {
		try {
            if (playList != null) {
                if (!playList.isFavOnline) {// 点击添加歌单收藏
                    FavoriteManager.getInstance(context).favoriteOnline(playList, new ServiceResultHandler(Looper.getMainLooper()) {

                        @Override
                        public void onSuccessed(String code, String msg, Object obj) {
                            favChanged = true;
                            AppUtils.showToast(context, msg);
                            headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                            playList.isFavOnline = true;
                            favCount = (favCount + 1);
                            if (headerView.favCount != null && headerView.favCount.getVisibility() == View.VISIBLE) {
                                headerView.favCount.setText(String.valueOf(favCount));
                            }

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(String code, String msg, Object obj) {
                            AppUtils.showToast(context, msg);
                        }
                    });

                } else {// 点击取消收藏
                    FavoriteManager.getInstance(context).delOnlineFavourite(playList, new ServiceResultHandler(Looper.getMainLooper()) {
                        @Override
                        public void onSuccessed(String code, String msg, Object obj) {
                            favChanged = true;
                            AppUtils.showToast(context,msg);
                            playList.isFavOnline = false;
                            headerView.favImg.setImageResource(R.drawable.love_big_icon_white);
                            favCount = (favCount - 1);
                            if (headerView.favCount != null
                                    && headerView.favCount.getVisibility() == View.VISIBLE) {
                                headerView.favCount.setText(String
                                        .valueOf(favCount));
                            }
                            // Removing a favorite also deletes the local cache file, since offline
                            // reading of that file serves favorited lists.
                            try {
                                FileManager
                                        .delFile("itingcache_fav_playlist"
                                                + resourceId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String code, String msg, Object obj) {
                            AppUtils.showToast(context,msg);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Album variant: adding writes the first-page album response to the cache file, which needs
	 * albumCmd to be set by case 3; removing deletes the file. favChanged is not touched, so no
	 * broadcast follows.
	 */
	void toggleAlbumFavorite() {
        try {
            if (album != null) {

                if (!album.isFavOnline) {// 点击添加专辑收藏
                    FavoriteManager.getInstance(context).favoriteOnline(album, new ServiceResultHandler(Looper.getMainLooper()) {

                        @Override
                        public void onSuccessed(String code, String msg, Object obj) {
                            headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                            album.isFavOnline = true;
                            AppUtils.showToast(context,msg);
                            try {
                                FileManager
                                        .delFile("itingcache_fav_playlist"
                                                + resourceId);
                                // The old file is deleted before the new content is added so the
                                // file holds only the latest response.
                                FileManager.addFile("itingcache_fav_playlist"
                                                + resourceId,
                                        albumCmd.response.jsobject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String code, String msg, Object obj) {
                            AppUtils.showToast(context,msg);
                        }
                    });
                } else {// 点击取消专辑收藏
                    FavoriteManager.getInstance(context).delOnlineFavourite(album, new ServiceResultHandler(Looper.getMainLooper()) {

                        @Override
                        public void onSuccessed(String code, String msg, Object obj) {
                            album.isFavOnline = false;
                            headerView.favImg
                                    .setImageResource(R.drawable.love_big_icon);
                            AppUtils.showToast(context,msg);
                            try {
                                FileManager
                                        .delFile("itingcache_fav_playlist"
                                                + resourceId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String code, String msg, Object obj) {
                            AppUtils.showToast(context,msg);
                        }
                    });
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

    @Override
    protected boolean isShowMenuIcon() {
        // The menu icon is hidden for the radio, daily, activity, language and column types;
        // isShowFavIcon uses the same list.
        return listType != 11 && listType != 1
				&& listType != 10 && listType != 2
				&& listType != 7;
    }

	@Override
	protected boolean isShowFavIcon() {
		return listType != 11
				&& listType != 1
				&& listType != 10
				&& listType != 2
				&& listType != 7;
	}

	/**
	 * 加载更多布局
	 */
	@SuppressLint("InflateParams")
	public View creatLoadMoreView(String text, boolean isAddFooter) {
        // Inflates a new footer each call; the progress bar is hidden when isAddFooter is false
        // and shown otherwise, and the hint falls back to a default text that is then stored in
        // loadMoreHint.
        LinearLayout result = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.list_load_more_view, null);
        final View progressBarView = result.findViewById(R.id.list_load_more_progress);
        if(progressBarView != null) {
            loadMoreProgress = (ProgressBar)progressBarView;
            if (! isAddFooter && loadMoreProgress.getVisibility() == View.VISIBLE) {
                loadMoreProgress.setVisibility(View.GONE);
            } else if (loadMoreProgress.getVisibility() == View.GONE) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
        final View loadMoreTextView= result.findViewById(R.id.list_load_more_txt);
        if(loadMoreTextView != null) {
            loadMoreText = (TextView)loadMoreTextView;
            String hint = loadMoreHint != null ? loadMoreHint : "让音乐飞一会儿";
            loadMoreHint = loadMoreHint != null ? loadMoreHint : "让音乐飞一会儿";
            loadMoreText.setText(hint);
        }

        return result;
	}

	/**
	 * Null until the first footer is built; after that the same hint text is reused.
	 */
	String loadMoreHint = null;

	/**
	 * Looks up setOverScrollMode and the OVER_SCROLL_NEVER constant by reflection so the call
	 * compiles and runs on platforms that lack them; in that case the exception is printed and the
	 * view is left unchanged.
	 */
	public static void disableScrollMode(View v) {
		try {
			java.lang.reflect.Method setOverScrollMode = AbsListView.class.getMethod("setOverScrollMode", int.class);
			java.lang.reflect.Field f = v.getClass().getField("OVER_SCROLL_NEVER");
			int never = (Integer)f.get(v);
			setOverScrollMode.invoke(v, never);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setTopInfoLayout(LinearLayout topInfoLayout) {
		 this.topInfoLayout = topInfoLayout;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if(playModelListener != null){
				MusicPlayManager.getInstance(getActivity()).removePlayModelChangeListener(playModelListener);
			}
			if (musicDataListener != null) {
				MusicInfoManager.removeMusicDataChangeListeners(musicDataListener);
			}

			if (4 == listType && favChanged) {
				Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_REFRESH");
				// The count is clamped at zero, e.g. favCount -1 is sent as 0; the resource id is
				// narrowed to int.
				intent.putExtra("EXTRA_FAV_NUM", favCount < 0 ? 0 : favCount);
				intent.putExtra("EXTRA_RES_ID", (int) resourceId);
				context.sendBroadcast(intent);
			}
			if(handler != null){
				handler = null;
			}
			if(adapter != null){
				adapter = null;
			}
			if(songs != null){
				songs.clear();
				songs = null;
			}
			if (playListCmd != null) {
				playListCmd = null;
			}
			// Cached files for playlists and rankings that are not online favorites are deleted on
			// exit, so only favorited lists keep an offline copy.
			if (4 == listType && playList != null && !playList.isFavOnline) {
				FileManager.delFile("itingcache_fav_playlist" + resourceId);
			}

			if (5 == listType && playList != null && !playList.isFavOnline) {
				FileManager.delFile("itingcache_fav_playlist" + resourceId);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

    /**
     * Playlist loader: requests pages of 20 for the playlist id. When offline on the first load it
     * first tries the cache file through FileManager.getFileDataFromLocal, which is given the
     * handler and listType; a true result skips the network.
     */
    public void GetPlayListData(final boolean loadmore) {
        final cmd_getgedan_detail cmd = new cmd_getgedan_detail();
        cmd.request.resid = (int) resourceId;
        cmd.request.page = page;
        cmd.request.size = 20;
        cmd.request.parentPath = parentPath;
        boolean result = false;
        try {
            if (!NetworkUtil.isNetworkConnectivity(context) && !loadmore) { // 无网络本地缓存（歌单歌曲）
                result = FileManager.getFileDataFromLocal("itingcache_fav_playlist"
                        + resourceId, handler, listType);
                loading = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!result) {
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object returnObj) {
                    loading = false;
                    if (handler != null && returnObj != null) {
                        try {
                            ArrayList<MySong> mySongs = cmd.response.songs;
                            if (mySongs != null && mySongs.size() > 0) {
                                // 收藏的歌单缓存文件内容处理
                                if (!songs.containsAll(mySongs)) {
                                    FileManager.addFileToLocal("itingcache_fav_playlist" + resourceId, ((cmd_getgedan_detail) returnObj).response.jsobject.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The reply is forwarded as what 4 even when the cache write fails.
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = returnObj;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void networkError(Object request, String error, String msg) {
                    // Errors reset loading and remove the footer only for this loader's command
                    // type.
                    super.networkError(request, error, msg);
                    if (request != null && request instanceof cmd_getgedan_detail) {
                        loading = false;
                        if (handler != null) {
                            handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                        }

                        AppUtils.showToast(context, msg == null ? "加载失败" : msg);
                    }
                }
            });
        }
    }

    /**
     * Header background for playlists: a stored copy of the blurred image for this URL is used
     * first; otherwise the cached bitmap is blurred with radius 80, shown, and stored through
     * FileUtils.doBufferImage so the next visit skips the blur.
     */
    private void setTopBackground(String picUrl) {
        try {
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    try {
                        Bitmap bitmap = FileUtils.getSdCardImage(context, picUrl);
                        if (bitmap != null) {
                            headerView.topBackgroundImg.setImageBitmap(bitmap);
                            return;
                        }

                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        if (imagePipeline == null) {
                            return;
                        }

                        DataSource<CloseableReference<CloseableImage>> dataSource = null;
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                    .fromUri(picUrl), context);
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                if (closeableBitmap != null) {
                                    Bitmap bitmap_two = closeableBitmap.getUnderlyingBitmap();
                                    if (bitmap_two != null && !bitmap_two.isRecycled()) {
                                        Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap_two, 80);
                                        if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                            headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                            FileUtils.doBufferImage(context, picUrl, blurBitmap);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (dataSource != null) {
                                dataSource.close();
                            }
                            CloseableReference.closeSafely(imageReference);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                    .setUri(Uri.parse(picUrl))
                    .setOldController(headerView.topBg.getController())
                    .build();
            headerView.topBg.setController(controller);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Album loader: on the first load it rebuilds album from the arguments, hides the description
     * when empty, shows the publish time, sets the title and header image, then requests all songs
     * at once with size 100.
     */
    public void GetAlbumData(final boolean loadmore) {

        boolean result = false;
        if (!loadmore) {
            album = new Album(); // 重建实例
            album.resId = resourceId;
            album.resType = 44;
            album.resName = getArguments().getString("name");
            album.pic_url = getArguments().getString("picurl");
            album.resDesc = getArguments().getString("desc");
            if (TextUtils.isEmpty(album.resDesc) && descLayout != null) {
                descLayout.setVisibility(View.GONE);
            }

            album.publishTime = getArguments().getString("public_time");
            // 专辑 用来显示发行日期
            topInfoLayout.removeAllViews();
            TextView first = new TextView(context);
            first.setPadding(10, 0, 0, 0);
            first.setText(album.publishTime);
            topInfoLayout.addView(first);

            setTitle(album.resName);
            descView3.setText(album.resDesc);
            if(album.pic_url != null && album.pic_url.startsWith("http")){
                try {
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            try {
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                if (imagePipeline == null) {
                                    return;
                                }

                                DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                            .fromUri(album.pic_url), context);
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }

                                    CloseableReference.closeSafely(imageReference);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                            .setUri(Uri.parse(album.pic_url))
                            .setOldController(headerView.topBg.getController())
                            .build();
                    headerView.topBg.setController(controller);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }

        final cmd_get_album_songs cmd = new cmd_get_album_songs();
        // The request id is read from the "resid" argument again with a default of 0, the same key
        // that filled resourceId.
        cmd.request.resid = getArguments().getLong("resid", 0);
        cmd.request.page = page;
        cmd.request.size = 100;// 一次性加载所有，不分页
        cmd.request.parentPath = parentPath;

        // Offline album favorites are read from the cache file and parsed into the command's
        // response, then posted as what 3 as if they came from the network; if parsing fails,
        // result stays false and the network is tried.
        if (!NetworkUtil.isNetworkConnectivity(context) && fromMine) {
            // 显示收藏列表本地缓存(读取itingcache_fav_playlist文件)
            String fileContent = FileManager.getFileData("itingcache_fav_playlist" + resourceId);
            if (!TextUtils.isEmpty(fileContent)) {
                if (!loadmore) {
                    try {
                        JSONObject jsonObject = new JSONObject(fileContent);
                        if (jsonObject != null) {
                            cmd.response.fromJSON(jsonObject);
                            if (handler != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = cmd;
                                handler.sendMessage(msg);
                            }
                            result = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!result) {
            NetworkManager.getInstance().connector(context, cmd,new QuietHandler(context) {

                @Override
                protected void networkEnd(Object returnObj) {
                    if (handler != null && returnObj != null) {
                        // 如果是收藏来的专辑，存入itingcache_fav_playlist文件
                        if (fromMine) {
                            try {
                                String fileContent = FileManager.getFileData("itingcache_fav_playlist" + resourceId);
                                if (fileContent != null && !TextUtils.isEmpty(fileContent)) {
                                    FileManager.delFile("itingcache_fav_playlist" + resourceId);
                                    FileManager.addFile("itingcache_fav_playlist" + resourceId, ((cmd_get_album_songs)returnObj).response.jsobject.toString());
                                } else {
                                    FileManager.addFile("itingcache_fav_playlist" + resourceId, ((cmd_get_album_songs)returnObj).response.jsobject.toString());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = returnObj;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void networkError(Object request, String error, String msg) {
                    super.networkError(request, error, msg);
                    if (request != null
                            && request instanceof cmd_get_album_songs) {
                        if (handler != null) {
                            handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                        }

                        AppUtils.showToast(context,msg == null ? "加载失败" : msg);
                    }
                }
            });
        }
    }

    /**
     * Ranking loader: on the first load it fills the header image, hides the description, shows
     * today's date and sets the title; it then reads the cache file when offline, otherwise asks
     * SongManager for pages of 20.
     */
    public void GetSongOrderData(final boolean loadmore) {
        boolean result = false;
        if (!loadmore) {
            String coverUrl = getArguments().getString("pic");
            String title = getArguments().getString("title");
            if(coverUrl != null && coverUrl.startsWith("http")){
                try {
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            try {
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                if (imagePipeline == null) {
                                    return;
                                }

                                DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                            .fromUri(coverUrl), context);
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }
                                    CloseableReference.closeSafely(imageReference);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                            .setUri(Uri.parse(coverUrl))
                            .setOldController(headerView.topBg.getController())
                            .build();
                    headerView.topBg.setController(controller);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (descLayout != null) {
                descLayout.setVisibility(View.GONE);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
            String currDate = dateFormat.format(new Date(System.currentTimeMillis()));

            // 显示日期
            topInfoLayout.removeAllViews();
            TextView first = new TextView(context);
            first.setPadding(10, 0, 0, 0);
            first.setText(currDate);
            first.setTextColor(getResources().getColor(R.color.white));
            topInfoLayout.addView(first);
            setTitle(title);
        }

        try {
            if (!NetworkUtil.isNetworkConnectivity(context) && !loadmore) {
                result = FileManager.getFileDataFromLocal("itingcache_fav_playlist"
                        + resourceId, handler,
                        listType);
                loading = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!result) {
            SongManager.getInstance().getSongRankingListDetail(context, parentPath, (int) resourceId, page, 20, false, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                        loading = false;
                        // SongManager replies with what 0 for data and -1 for failure; data is
                        // cached when new and forwarded to handleMessage as what 5.
                        if (msg.what == 0) {
                            cmd_GetMusicTopSong catalogCmd = (cmd_GetMusicTopSong) msg.obj;
                            parentPath = catalogCmd.response.parentPath;
                            List<MySong> songList = catalogCmd.response.songlist;
                            if (songList == null) {
                                return;
                            }

                            ArrayList<MySong> songList1 = (ArrayList<MySong>) songList;
                            if (songList1 != null) {
                                try {
                                    if (songList1.size() > 0) {
                                        // 收藏的歌单缓存文件内容处理
                                        if (!songs.containsAll(songList1)) {
                                            FileManager.addFileToLocal("itingcache_fav_playlist" + resourceId, catalogCmd.response.jsobject.toString());
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            if (handler != null) {
                                Message msg2 = new Message();
                                msg2.what = 5;
                                msg2.obj = msg.obj;
                                handler.sendMessage(msg2);
                            }
                        } else if (msg.what == -1) {
                            if (handler != null) {
                                handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                            }
                            AppUtils.showToast(context, "加载失败");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    // "活动"歌单 sound Radio
	private String tagId = "";
	private String tagName = "";
	private String picUrl = "";
	private String sortOrder = "desc";
	private String quantity = ""; // 期数
	/**
	 * Sound radio loader: the first load reads the tag arguments and sets up the radio header
	 * (tags, episode count, order button); every call reads the saved order, requests 20 songs in
	 * that order and appends the reply directly in the callback instead of through handleMessage.
	 */
	public void GetSoundRadioData(boolean loadmore) {

        if (!loadmore) {
            tagId = getArguments().getString("tagid");
            tagName = getArguments().getString("tagname");
            String tagtype = getArguments().getString("tagtype");
            quantity = getArguments().getString("quantity");
            String tagnote = getArguments().getString("tagnote");
            picUrl = getArguments().getString("pic");
            String listencount = getArguments().getString("listencount");

            setTitle(tagName);
            headerView.listenCount.setText(listencount);
            descView3.setText(tagnote);
            if(picUrl != null && picUrl.startsWith("http")){
                try {
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            try {
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                if (imagePipeline == null) {
                                    return;
                                }

                                DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                            .fromUri(picUrl), context);
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }

                                    CloseableReference.closeSafely(imageReference);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                            .setUri(Uri.parse(picUrl))
                            .setOldController(headerView.topBg.getController())
                            .build();
                    headerView.topBg.setController(controller);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            // 电台歌单
            headerView.userPhoto.setVisibility(View.INVISIBLE);
            headerView.userName.setVisibility(View.GONE);
            headerView.tagTitle.setVisibility(View.VISIBLE);// 显示标签
            subTitleView.setVisibility(View.GONE);

            songCountView.setVisibility(View.INVISIBLE);
            periodView.setVisibility(View.VISIBLE);
            reverseView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);

            // Tags and the episode count line are shown only when their arguments are non-empty.
            if (!TextUtils.isEmpty(tagtype)) {
                headerView.tagTitle.setTags(tagtype);
            }
            if (!TextUtils.isEmpty(quantity)) {
                periodView.setText("共" + quantity + "期");
            }

            // The order button reflects the saved flag for this tag: reversed shows the 顺序 label
            // with the up icon, otherwise 逆序 with the down icon.
            SharedPreferences sp = context.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE);
            reverse = sp.getBoolean("isSoundRaidoReverse" + tagId, false);
            if (reverse) {
                reverseView.setText("顺序");
                Drawable drawable1 = SkinManager.getInstance().getDrawable(R.drawable.playlist_reverse_up);
                reverseView.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
            } else {
                reverseView.setText("逆序");
                Drawable drawable2 = SkinManager.getInstance().getDrawable(R.drawable.playlist_reverse_down);
                reverseView.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
            }
        }

        // Read again on every call, so after the toggle in onClickListener the following pages use
        // the new order; a reversed flag requests "asc", otherwise "desc".
        SharedPreferences sp = context.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE);
        reverse = sp.getBoolean("isSoundRaidoReverse" + tagId, false);
        if (reverse) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        SongManager.getInstance().getSoundRadioDetail(context, parentPath,
                tagId, tagName, sortOrder, page, 20, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            loading = false;
                            if (msg.what == 0) {
                                if (adapter != null) {
                                    CmdGetSoundRadioSongs cmd = (CmdGetSoundRadioSongs) msg.obj;
                                    parentPath = cmd.response.parentPath;
                                    List<MySong> mSongs = cmd.response.songs;
                                    if (mSongs != null) {
                                        ArrayList<MySong> songList = (ArrayList<MySong>) mSongs;

                                        // 收藏标记
                                        if (songList != null && FavoriteManager.getInstance(context).hasOnlineFavourite(resourceId)){
                                            playList.isFavOnline = true;
                                            headerView.favImg.setImageResource(R.drawable.icon_zf_gedan_fav2);
                                        }

                                        if (songList != null && songList.size() > 0) {
                                            for (MySong mySong : songList) {
                                                // Radio songs take resId from song_id and resource
                                                // type 81, the same type used for their queue
                                                // entries.
                                                mySong.resId = mySong.song_id;
                                                mySong.resType = 81;

                                                songs.add(mySong);
                                                try {
                                                    addRadioPlayModel(mySong, picUrl);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                songCount++;
                                            }
                                            if(playModelListener != null) {
                                                MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelListener);
                                            }
                                            mergeSongs(songList);
                                        } else {
                                            songs = new ArrayList<MySong>();
                                            noMore = true;
                                            if (page > 1) {
                                                page--;
                                            }
                                            AppUtils.showToast(context, "没有更多了");
                                        }

                                        // The adapter is pointed at songs only when it holds
                                        // entries, so an empty reply leaves the previous rows on
                                        // screen.
                                        if (adapter != null && songs != null && songs.size() > 0) {
                                            adapter.setData(songs);
                                            adapter.updateListData();
                                        }
                                        listView.removeFooterView(footerView);
                                        refreshAdapter();
                                    }
                                }

                            } else if (msg.what == 1) {
                                loading = false;
                            }

                            super.handleMessage(msg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Catalog loader for types 8 and 10: the first load sets the title from "name", the
     * description from album.resDesc and the header image from "picurl"; each call requests 20
     * resources of the "restype" type and forwards success as what 8.
     */
    public void GetCatalogData(final boolean loadmore) {

        String name = getArguments().getString("name");
        String pic = getArguments().getString("picurl");
        int resType = getArguments().getInt("restype");
        if (!loadmore) { // 跳转初始化界面
            setTitle(name);
            descView3.setText(album.resDesc);
            if(pic != null && pic.startsWith("http")){
                try {
                    final String picUrl= pic;
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            try {
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                if (imagePipeline == null) {
                                    return;
                                }

                                DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                            .fromUri(picUrl), context);
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }

                                    CloseableReference.closeSafely(imageReference);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                            .setUri(Uri.parse(picUrl))
                            .setOldController(headerView.topBg.getController())
                            .build();
                    headerView.topBg.setController(controller);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }

        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = resourceId;
        cmd.request.resType = resType;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = page;
        cmd.request.parentPath = parentPath;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(
                context) {
            @Override
            protected void networkEnd(Object returnObj) {
                loading = false;
                if (handler != null && returnObj != null) {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = returnObj;
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void networkError(Object request, String error,
                                        String message) {
                super.networkError(request, error, message);
                if (request != null && request instanceof CmdGetCatalog) {
                    loading = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                    }
                    AppUtils.showToast(context, message == null ? "加载失败" : message);
                }
            }
        });
    }

    /**
     * Daily recommendation loader: title, optional description from "desc", header image from
     * "pic", today's date, then page requests of 20; success is forwarded as what 1.
     */
    void loadDailyRecommend() {
		setTitle("今日推荐歌单");
        String picUrl = getArguments().getString("pic");
        String desc = getArguments().getString("desc");
        if (descView3 != null && !TextUtils.isEmpty(desc)) {
            descView3.setText(desc);
        }

        if(!TextUtils.isEmpty(picUrl)){
            try {
                final String picurl = picUrl;
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        try {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            if (imagePipeline == null) {
                                return;
                            }

                            DataSource<CloseableReference<CloseableImage>> dataSource = null;
                            CloseableReference<CloseableImage> imageReference = null;
                            try {
                                dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest
                                        .fromUri(picurl), context);
                                imageReference = dataSource.getResult();
                                if (imageReference != null) {
                                    CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                    if (closeableBitmap != null) {
                                        Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                headerView.topBackgroundImg.setImageBitmap(blurBitmap);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (dataSource != null) {
                                    dataSource.close();
                                }

                                CloseableReference.closeSafely(imageReference);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                        .setUri(Uri.parse(picUrl))
                        .setOldController(headerView.topBg.getController())
                        .build();
                headerView.topBg.setController(controller);
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        if (descLayout != null) {
            descLayout.setVisibility(View.GONE);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        String currDate = dateFormat.format(new Date(System.currentTimeMillis()));
        // 显示日期
        topInfoLayout.removeAllViews();
        TextView first = new TextView(context);
        first.setPadding(10, 0, 0, 0);
        first.setText(currDate);
        first.setTextColor(getResources().getColor(R.color.white));
        topInfoLayout.addView(first);

        cmd_getrecommendsongs cmd = new cmd_getrecommendsongs();
        cmd.request.page = page;
        cmd.request.size = 20;
        cmd.request.parentPath = parentPath;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object returnObj) {
                loading = false;
                if (handler != null && returnObj != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = returnObj;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void networkError(Object request, String error, String msg) {
                // The footer and loading flag are reset for any error, but the toast appears only
                // for this loader's command type.
                loading = false;
                if (handler != null) {
                    handler.sendEmptyMessage(UI_REMOVE_LIST_FOOTER);
                }
                if (request == null || !(request instanceof cmd_getrecommendsongs)) {
                    return;
                }
                AppUtils.showToast(context,msg == null ? "加载失败" : msg);
            }
        });
    }

    /**
     * Ids come from the base class header: 21 opens playlist info, 22 toggles favorites, 25 plays
     * all, 26 opens batch selection and 27 flips the radio order.
     */
    @Override
    protected void onClickListener(View view, int id) {
        try {
            switch (id) {
                case 21: // 歌单信息
                    if (listType == 4 && playList != null) {
                        BaseFragment fragment = new Activity_GedanInfo();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("playlist", playList);
                        fragment.setArguments(bundle);
                        ((BaseActivity) context).addFragment(fragment);
                    }
                    break;
                case 22: // 收藏
                    // Playlists and rankings share toggleFavorite on playList; albums use
                    // toggleAlbumFavorite; other types ignore the click.
                    if (listType == 4 || listType == 5) {
                        if (playList != null) {
                            MobclickAgent.onEvent(context, "activity_list_collect", playList.name);
                            toggleFavorite();
                        }
                    } else if (listType == 3 && album != null) {
                        MobclickAgent.onEvent(context, "activity_list_collect", album.resName);
                        toggleAlbumFavorite();
                    }
                    break;
                case 25: // 全部播放
                    // Play mode 0 is set before playing all from the first song.
                    MusicPlayManager.getInstance(getActivity()).setPlayMode(0);
                    playAllMusic(null);
                    break;
                case 26: // 批量操作
                    // Each merged song becomes a Ring with parent id 0 and resource type 5, or 81
                    // for radio songs, carrying the same flags the queue uses; the batch fragment
                    // is added into this fragment's own container id.
                    if (songList != null && songList.size() != 0) {
                        List<Object> list = new ArrayList<Object>();
                        for (MySong s : songList) {
                            Ring ring = new Ring();
                            ring.resId = s.song_id;
                            ring.resName = s.song_name;
                            ring.resType = 5;
                            ring.singer = s.singer_name;
                            ring.singerId = (long) s.singer_id;
                            ring.parentId = 0L;
                            Flag flag = new Flag();
                            flag.mvFlag = s.mv_tag;
                            flag.hqFlag = s.hq_tag;
                            flag.sqFlag = s.sq_tag;
                            flag.surpassFlag = s.surpass_tag;
                            if (s.isRadioSong != null) {
                                flag.soundRaidoFlag = Integer.parseInt(s.isRadioSong);
                            } else {
                                flag.soundRaidoFlag = 0;
                            }
                            if (listType == 11) {// 电台歌曲的资源类型
                                ring.resType = 81;
                            }
                            ring.flag = flag;
                            list.add(ring);
                        }
                        SelectBatchSongsFragment selectBatchSongsFragment = new SelectBatchSongsFragment();
                        selectBatchSongsFragment.setDatas(list);
                        getFragmentManager().beginTransaction()
                                .add(getId(), selectBatchSongsFragment).commit();
                    }
                    break;
                case 27: // 顺序/逆序
                    if (listType == 11) {
                        // The label text is the toggle state: the button flips between 逆序 and 顺序
                        // and saves the matching flag for this tag, which the adapter and
                        // GetSoundRadioData read back.
                        if (reverseView.getText().equals("逆序")) {
                            reverseView.setText("顺序");
                            SharedPreferences.Editor editor = context.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isSoundRaidoReverse" + tagId, true);
                            editor.commit();
                            Drawable drawable = context.getResources().getDrawable(R.drawable.playlist_reverse_up);
                            reverseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        } else if (reverseView.getText().equals("顺序")) {
                            reverseView.setText("逆序");
                            SharedPreferences.Editor editor = context.getSharedPreferences("mSoundRadio", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isSoundRaidoReverse" + tagId, false);
                            editor.commit();
                            Drawable drawable = context.getResources().getDrawable(R.drawable.playlist_reverse_down);
                            reverseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                        // Resets paging completely (songs, queue, merged list, page 1, noMore,
                        // loading) and reloads with loadmore true, so GetSoundRadioData skips the
                        // header setup but picks up the new sort order.
                        if (songs != null) {
                            songs.clear();
                            playModels.clear();
                            songList = null;
                            page = 1;
                            noMore = false;
                            loading = false;
                            if (adapter != null) {
                                adapter.updateListData();
                            }
                            listView.removeFooterView(footerView);
                            footerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            listView.addFooterView(footerView);
                            loadData(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a two-entry popup: comments use the album for type 3 and playList otherwise; sharing
     * passes kind 1 for rankings and albums and 3 for other types, always with playList's name.
     */
    @Override
    protected void setMoreButton(ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            private DialogManager.PopupDialog popupDialog;
            private int offsetY;

            @Override
            public void onClick(View v) {
                popupDialog = DialogManager.getPopuDialog((BaseActivity) getActivity(),
                        new String[]{"评论", "分享"}, new DialogManager.IPopuClickListener() {
                            @Override
                            public boolean click(int position, View view) {
                                boolean handled = true;
                                if (position == 0) {
                                    if (listType == 3) {
                                        ResourcesComment.show(context, resourceId, album.resType, album.resName, "");
                                    } else {
                                        ResourcesComment.show(context, resourceId, playList.resType, playList.name, "");
                                    }
                                } else if (position == 1) {
                                    if (playList != null) {
                                        MobclickAgent.onEvent(context, "activity_list_share", playList.name);
                                        if (listType != 5 && listType != 3) {
                                            ShareManager.showShareAlbumDialog(context, resourceId, 3,
                                                    playList.name, playList.name);
                                        } else {
                                            ShareManager.showShareAlbumDialog(context, resourceId, 1,
                                                    playList.name, playList.name);
                                        }
                                    }
                                } else {
                                    handled = false;
                                }
                                return handled;
                            }
                        });
                // The vertical offset is the status bar dimension, computed on the first click and
                // reused for later clicks on the same listener.
                if (offsetY == 0) {
                    offsetY = (int) getResources().getDimension(R.dimen.status_bar_height);
                }
                popupDialog.setCanceledOnTouchOutside(true);
                popupDialog.show(53, 0, offsetY); // Gravity.TOP | Gravity.RIGHT
            }
        });
    }

    /**
     * The adapter gets the songs list itself, not a copy, so handler cases that append to songs
     * only need updateListData to show new rows.
     */
    private void setupAdapter() {
        adapter = new MusicAdapter(getActivity(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表有头部，位置需减一
                MySong item = (MySong) adapter.getItem(position - 1);
                if (item != null) {
                    playAllMusic(item);
                    if (adapter != null) {
                        adapter.updateListData();
                    }
                }
            }
        });
    }

    /**
     * Gives the header a vertical parallax by moving the header_gedan_layout view inside it as the
     * list scrolls.
     */
    private class ParallaxStikkyAnimator extends HeaderStikkyAnimator {

        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View headerGedanParent = getHeader().findViewById(R.id.header_gedan_layout);
            return  AnimatorBuilder.create().applyVerticalParallax(headerGedanParent);
        }
    }

    /**
     * Posts UPDATE_MUSIC_LIST to the main handler; onDestroy removes this listener before setting
     * handler to null.
     */
    private MusicInfoManager.MusicDataChangeListener musicDataListener = new MusicInfoManager.MusicDataChangeListener() {
        @Override
        public void musicDataChange() {
            handler.sendEmptyMessage(UPDATE_MUSIC_LIST);
        }
	};

}
