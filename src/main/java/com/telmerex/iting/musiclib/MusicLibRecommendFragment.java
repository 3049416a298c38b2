/*
 * Builds the music-library recommendation page from one module request and keeps it in step with a
 * disk cache. onCreateView binds the views and calls loadRecommendData, which reads the cached
 * JSON text "itingcache" and draws any parsable cache at once through applyAllData, then sends a
 * cmd_getgatemodule request for all modules. A successful reply overwrites the cache and goes to
 * applyChangedData, which compares old and new JSON so that some sections are redrawn only when
 * they changed; a failure falls back to the cache or a retry view. Most show methods hide their
 * section when given an empty list, and later clicks open other fragments or start playback
 * through MusicPlayManager.
 */
package com.telmerex.iting.musiclib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.lottery.H5SpecialActiveListFragment;
import com.telmerex.imusic.controller.mv.MVListFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.multiscreen.Ctrl_MultiScreen;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.iting.musiclib.cmd.cmd_getgatemodule;
import com.telmerex.iting.musiclib.cmd.cmd_getguessyoulike_gedan;
import com.telmerex.iting.musiclib.model.Banner;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.iting.musiclib.model.Recommendmv;
import com.telmerex.iting.musiclib.model.ScreenProjection;
import com.telmerex.iting.musiclib.model.TodayRecommend;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.H5SpecialActive;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicLibRecommendFragment extends Fragment {
	private RelativeLayout bannerLayout;
	private LinearLayout h5TopActivitiesLayout;
	private RelativeLayout activitiesHeadLayout;
	private LinearLayout activitiesLayout;
	private LinearLayout todayRecommendLayout;
	private RelativeLayout guessLikeHeadLayout;
	private GridView guessLikeGrid;
	private RelativeLayout newSongsHeadLayout;
	private LinearLayout newSongsLayout;
	private RelativeLayout albumHeadLayout;
	private RelativeLayout mvHeadLayout;
	private RelativeLayout progressLayout;
	private RelativeLayout refreshLayout;
	private GridView mvGrid;
	TextView activeNameText;
	TextView moreActivitiesText;
	TextView moreNewMusicText;
	TextView moreAlbumText;
	TextView moreMvText;
	TextView changeText;
	TextView guessLikeSplit;
	TextView newSongsSplit;
	TextView albumSplit;
	TextView mvSplit;
	TextView todayRecommendSplit;
	ImageView moreActivitiesImage;
	ImageView changeImage;
	ImageView moreNewMusicImage;
	ImageView moreAlbumImage;
	ImageView moreMvImage;
	/**
	 * Rows built by the latest showNewSongs call, in list order; playModelChangeListener walks
	 * them to move the playing marker, and the field stays null until new songs have been drawn
	 * once.
	 */
	List<Ctrl_NewMusics> newMusicViews;

	private List<Banner> banners;
	Adapter_Ablum albumAdapter;
	GridView albumGrid;

	/**
	 * Page of guess-you-like playlists last asked for by the change button; it starts at 1, rises
	 * before each request and steps back when a request fails or returns no list.
	 */
	int pageIndex = 1;
	Context context;

	/**
	 * Cache text read at the start of loadRecommendData; the network callbacks treat it as the
	 * previous state and set it to null once they are done with it.
	 */
	String cachedJson = null;
	/**
	 * Prefix for the source paths passed on to detail pages; section paths such as "200_banner"
	 * and "200_recommendmv" start with the same value.
	 */
	String parentPath = "200";
	/**
	 * Source path stamped on every PlayModel built from the new-song list and passed to each
	 * Ctrl_NewMusics row.
	 */
	String newSongParentPath = "200_newsong";

	/**
	 * Inflates the layout, binds every section view, wires all "more" and "change" controls to
	 * moreClickListener and starts the first load; any exception during setup prints the trace,
	 * exits the app through AppUtils when still attached, and returns null instead of a view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			context = getActivity();
			View rootView = inflater.inflate(R.layout.musiclibrary_ctrl_fragment, container, false);
			guessLikeSplit = (TextView) rootView.findViewById(R.id.split_guesslike);
			newSongsSplit = (TextView) rootView.findViewById(R.id.split_newsongs);
			albumSplit = (TextView) rootView.findViewById(R.id.split_ablum);
			mvSplit = (TextView) rootView.findViewById(R.id.split_mv);
			bannerLayout = (RelativeLayout) rootView.findViewById(R.id.linad);
			h5TopActivitiesLayout = (LinearLayout) rootView.findViewById(R.id.linh5topactives);
			activitiesHeadLayout = (RelativeLayout) rootView.findViewById(R.id.rel_head_activities);
			activitiesLayout = (LinearLayout) rootView.findViewById(R.id.linactivitie);
			moreActivitiesText = (TextView) rootView.findViewById(R.id.txtmoreactivities);
			moreActivitiesImage = (ImageView) rootView.findViewById(R.id.imgmoreactivities);
			newSongsLayout = (LinearLayout) rootView.findViewById(R.id.linnewmusics);
			mvGrid = (GridView) rootView.findViewById(R.id.grvmv);
			guessLikeHeadLayout = (RelativeLayout) rootView.findViewById(R.id.relguesslikhead);
			guessLikeGrid = (GridView) rootView.findViewById(R.id.grvguesslike);
			newSongsHeadLayout = (RelativeLayout) rootView.findViewById(R.id.relnewsonghead);
			refreshLayout = (RelativeLayout) rootView.findViewById(R.id.linRefresh);
			progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
			// The page starts in the loading state, which applyAllData, applyChangedData or the
			// error paths later clear.
			progressLayout.setVisibility(View.VISIBLE);
			todayRecommendLayout = (LinearLayout) rootView.findViewById(R.id.lintoday);
			albumHeadLayout = (RelativeLayout) rootView.findViewById(R.id.rel_head_ablum);
			mvHeadLayout = (RelativeLayout) rootView.findViewById(R.id.rel_head_mv);
			activeNameText = (TextView) rootView.findViewById(R.id.txtactname);
			changeText = (TextView) rootView.findViewById(R.id.txtchange);
			moreNewMusicText = (TextView) rootView.findViewById(R.id.txtmorenewmusic);
			moreNewMusicImage = (ImageView) rootView.findViewById(R.id.imgmorenewmusic);
			moreAlbumText = (TextView) rootView.findViewById(R.id.txtmoralbum);
			moreAlbumImage = (ImageView) rootView.findViewById(R.id.imgmorealbum);
			moreMvText = (TextView) rootView.findViewById(R.id.txtmoremv);
			moreMvImage = (ImageView) rootView.findViewById(R.id.imgmoremv);
			
			moreActivitiesText.setOnClickListener(moreClickListener);
			moreActivitiesImage.setOnClickListener(moreClickListener);
			changeImage = (ImageView) rootView.findViewById(R.id.imgchange);
			changeText.setOnClickListener(moreClickListener);
			moreMvText.setOnClickListener(moreClickListener);
			moreMvImage.setOnClickListener(moreClickListener);
			changeImage.setOnClickListener(moreClickListener);
			moreNewMusicText.setOnClickListener(moreClickListener);
			moreNewMusicImage.setOnClickListener(moreClickListener);
			albumGrid = (GridView) rootView.findViewById(R.id.gridview_albums);
			moreAlbumText.setOnClickListener(moreClickListener);
			moreAlbumImage.setOnClickListener(moreClickListener);
			// The banner takes focus here while the guess-like grid is made unfocusable below, so
			// initial focus lands on the banner rather than on the grid.
			bannerLayout.setFocusable(true);
			bannerLayout.setFocusableInTouchMode(true);
			bannerLayout.requestFocus();
			// From here on every play-model change reported by the player reaches
			// playModelChangeListener.
			MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);
			guessLikeGrid.setFocusable(false);
			guessLikeGrid.setFocusableInTouchMode(false);
			// Must run after all views are bound, because a cached page may be drawn synchronously
			// inside this call.
			loadRecommendData();
			return rootView;
		} catch (Exception e) {
			e.printStackTrace();
			if (getActivity() != null) {
				AppUtils.exitApp(getActivity());
			}
			return null;
		}
	}

	private String headerTag = "";

	/**
	 * Keeps the playing marker visible only on the new-song row whose song_id equals the resID of
	 * the model now playing; for example, with rows for ids 7, 8 and 9 and resID 8, only the
	 * middle marker shows and the other two are set invisible.
	 */
	MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			if (newMusicViews != null) {
				for (int i = 0; i < newMusicViews.size(); i++) {
					Ctrl_NewMusics ctrl_NewMusics = newMusicViews.get(i);
					if (playModel.resID == ctrl_NewMusics.song.song_id) {
						ctrl_NewMusics.local_playing_view.setVisibility(View.VISIBLE);
					} else {
						ctrl_NewMusics.local_playing_view.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadRecommendData() {
		// Resets to the loading state; this method is also what the retry view on the network
		// error path calls.
		progressLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		cachedJson = FileManager.getFileData("itingcache");
		// With no cache and no network the retry view replaces the spinner at once, yet the
		// request below is still sent; this retry click skips the cache and goes straight to the
		// network.
		if (TextUtils.isEmpty(cachedJson)) {
			if (NetworkUtil.isNetworkConnectivity(context) == false) {
				progressLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				refreshLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRecommendFromNetwork(null);
					}
				});
			}
		}
		// Passes the cache text, possibly empty, so loadRecommendFromNetwork can draw it before
		// the request returns.
		loadRecommendFromNetwork(cachedJson);
	}

	/**
	 * Draws localJsonData only when it is non-empty and parses as JSON; unparsable cache text is
	 * just logged and the request below still goes out.
	 */
	private void loadRecommendFromNetwork(String localJsonData) {
		final cmd_getgatemodule cmd = new cmd_getgatemodule();// 推荐生成方案网络请求
		JSONObject cachedObject = null;
		if (localJsonData != null && !localJsonData.equals("")) {
			try {
				cachedObject = new JSONObject(localJsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cachedObject != null) {
				// Fills the same cmd response object the network callbacks later use, so the
				// cached page is visible while waiting.
				cmd.response.fromJSON(cachedObject);
				applyAllData(cmd);
			}
		}
		// The ids are a comma-separated list of name_number entries such as "banner_5" and
		// "newsong_10"; each entry names one module of the reply.
		cmd.request.ids = "h5specialactive_" + 3 + "," + "banner_" + 5 + "," + "catalog_" + 4 + "," + "operationzone_"
				+ 2 + "," + "guessyoulike_" + 6 + "," + "newsong_" + 10 + "," + "selectedalbum_" + 3 + ","
				+ "recommendmv_" + 2 + "," + "recommend_" + 1 + "," + "privatefm_" + 1;
		cmd.request.parentPath = parentPath;
		try {
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(final Object resault) {
					// The previous cache is parsed before the file is replaced, because
					// applyChangedData needs both the old and the new version.
					JSONObject lastObjcet = null;
					if (cachedJson != null && !cachedJson.equals("")) {
						try {
							lastObjcet = new JSONObject(cachedJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The file is deleted, rewritten from the reply and read back, so
					// nowJsonObject reflects exactly what was stored.
					FileManager.delFile("itingcache");
					FileManager.addFile("itingcache", cmd.response.jsobject.toString());// 保存缓存到本地
					cachedJson = FileManager.getFileData("itingcache");
					JSONObject nowJsonObject = null;
					if (cachedJson != null && !cachedJson.equals("")) {
						try {
							nowJsonObject = new JSONObject(cachedJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// With no earlier cache lastObjcet stays null, and applyChangedData then draws
					// every section.
					applyChangedData(lastObjcet, nowJsonObject, cmd);
					// Cleared so the error branch of a later request finds no cache unless
					// loadRecommendData reads it again.
					cachedJson = null;
				}

				@Override
				public void networkError(final Object resault, String msgCode, String errorDesc) {
					// Without a reply, falls back to the cache that was on disk when the load
					// started; with no cache and nothing drawn yet, the retry view is shown.
					if (cachedJson != null && !cachedJson.equals("")) {
						JSONObject cachedObject = null;
						try {
							cachedObject = new JSONObject(cachedJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (cachedObject != null) {
							cmd.response.fromJSON(cachedObject);
							applyAllData(cmd);
						}
						cachedJson = null;
					} else if (progressLayout.getVisibility() == View.VISIBLE) {
						progressLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						refreshLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadRecommendData();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			// A failure to start the request only hides the spinner; the refresh view keeps
			// whatever state it had.
			Log.d("neterror", e.getMessage());
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 如果和以前的数据不是一样的，才更新相应的数据。
	 */
	private void applyChangedData(JSONObject cachedObject, JSONObject newObjcet, cmd_getgatemodule cmd) {
		// Banner, guess-like, album and MV sections are redrawn only when their old JSON text is
		// empty or differs from the new text, while H5 activities, today's recommendation and new
		// songs are redrawn every time. With either object null everything goes through
		// applyAllData instead; any exception stops the remaining steps and leaves the spinner as
		// it was.
		try {
			if (cachedObject != null && newObjcet != null) {
				String oldBanner = JSONUtil.getJSONObject(cachedObject, "banner").toString();
				Log.d("tag", "SetInitiData old" + oldBanner);
				String newBanner = JSONUtil.getJSONObject(newObjcet, "banner").toString();
				Log.d("tag", "SetInitiData New," + newBanner);
				// Example: an old banner object {"a":1} against a new {"a":2} gives different
				// strings, so showBanners runs; identical strings leave the existing banner view
				// in place.
				if (oldBanner == null || oldBanner.equals("") || (newBanner != null && !oldBanner.equals(newBanner))) {
					if (cmd.response.banners != null) {
						showBanners(cmd.response.banners);
					}
				}
				if (cmd.response.h5specialactive != null) {
					showH5Activities(cmd.response.h5specialactive);
				}
				showTodayRecommend(cmd.response.todayRecommend, cmd.response.privateFM, cmd.response.screenProjection);// 今日推荐
				String old = JSONUtil.getJSONObject(cachedObject, "guessyoulike").toString();
				Log.d("tag", "SetInitiData old" + old);
				String now = JSONUtil.getJSONObject(newObjcet, "guessyoulike").toString();
				Log.d("tag", "SetInitiData New," + now);
				if (old == null || old.equals("") || (now != null && !old.equals(now))) {
					if (cmd.response.guessyoulikes != null) {
						showGuessLike(cmd.response.guessyoulikes);// 猜你喜欢.
					}
				}
				if (cmd.response.newsongs != null) {
					showNewSongs(cmd.response.newsongs);
				}
				String old2 = JSONUtil.getJSONObject(cachedObject, "selectedAlbum").toString();
				Log.d("tag", "SetInitiData old" + old2);
				String now2 = JSONUtil.getJSONObject(newObjcet, "selectedAlbum").toString();
				Log.d("tag", "SetInitiData New," + now2);
				if (old2 == null || old2.equals("") || (now2 != null && !old2.equals(now2))) {
					if (cmd.response.ablums != null) {
						showAlbums(cmd.response.ablums);
					}
				}
				String old3 = JSONUtil.getJSONObject(cachedObject, "recommendMv").toString();
				Log.d("tag", "SetInitiData old" + old3);
				String now3 = JSONUtil.getJSONObject(newObjcet, "recommendMv").toString();
				Log.d("tag", "SetInitiData New," + now3);
				if (old3 == null || old3.equals("") || (now3 != null && !old3.equals(now3))) {
					if (cmd.response.recommendmvs != null) {
						showRecommendMv(cmd.response.recommendmvs, "200_recommendmv");
					}
				}
				// Reached only when every comparison ran without throwing; this is where the
				// loading state ends on the changed-data path.
				progressLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
			} else {
				applyAllData(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws every section from cmd.response without comparing and then ends the loading state; a
	 * section whose list is null keeps its previous views, except today's recommendation, which
	 * hides itself when all of its parts are empty.
	 */
	private void applyAllData(cmd_getgatemodule cmd) {
		if (cmd.response.banners != null) {
			showBanners(cmd.response.banners);
		}
		showTodayRecommend(cmd.response.todayRecommend, cmd.response.privateFM, cmd.response.screenProjection);
		if (cmd.response.guessyoulikes != null) {
			showGuessLike(cmd.response.guessyoulikes);
		}
		if (cmd.response.newsongs != null) {
			showNewSongs(cmd.response.newsongs);
		}
		if (cmd.response.h5specialactive != null) {
			showH5Activities(cmd.response.h5specialactive);
		}
		if (cmd.response.ablums != null) {
			showAlbums(cmd.response.ablums);
		}
		if (cmd.response.recommendmvs != null) {
			showRecommendMv(cmd.response.recommendmvs, "200_recommendmv");
		}
		progressLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
	}

	/**
	 * Binds a fresh adapter carrying the given path and shows the MV header and grid, or hides
	 * both for a null or empty list.
	 */
	private void showRecommendMv(List<Recommendmv> recommendmvs, String parentPath) {
		if (recommendmvs != null && recommendmvs.size() != 0) {
			Adapter_RecommendMv mvAdapter = new Adapter_RecommendMv(context, recommendmvs, parentPath);
			mvGrid.setAdapter(mvAdapter);
			mvHeadLayout.setVisibility(View.VISIBLE);
			mvGrid.setVisibility(View.VISIBLE);
		} else {
			mvHeadLayout.setVisibility(View.GONE);
			mvGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the list from scratch as a divider followed by each row and another divider, so n
	 * songs give 2n+1 children, for example 7 for three songs.
	 */
	private void showNewSongs(List<MySong> newsongs) {
		if (newsongs != null && newsongs.size() != 0) {
			// Sets the shared Umeng source label before any row is created.
			Umeng.source = "新歌速递";
			newSongsHeadLayout.setVisibility(View.VISIBLE);
			newSongsLayout.setVisibility(View.VISIBLE);
			newSongsLayout.removeAllViews();
			newSongsLayout.addView(createSplitView(context));
			// Replaced on every rebuild so the play listener only ever walks the rows now on
			// screen.
			newMusicViews = new ArrayList<Ctrl_NewMusics>();
			for (int i = 0; i < newsongs.size(); i++) {
				Ctrl_NewMusics ctrl_NewMusics = new Ctrl_NewMusics(context);
				ctrl_NewMusics.SetData(newsongs.get(i), i, false, 2, newSongParentPath);
				ctrl_NewMusics.setOnClickListener(itemClickListener);
				// Each row carries the whole song list as its tag, so the click handler can
				// rebuild the full queue from any row.
				ctrl_NewMusics.setTag(newsongs);
				newMusicViews.add(ctrl_NewMusics);
				newSongsLayout.addView(ctrl_NewMusics);
				newSongsLayout.addView(createSplitView(context));
			}
		} else {
			newSongsHeadLayout.setVisibility(View.GONE);
			newSongsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Recovers the song list from the clicked row's tag, starts the whole list at that row's
	 * index, and then records the main player as the last one used.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Ctrl_NewMusics ctrl_news = (Ctrl_NewMusics) v;
			Umeng.addOnLine(context);
			if (ctrl_news != null) {
				@SuppressWarnings("unchecked")
				List<MySong> songs = (List<MySong>) v.getTag();
				playAllMusic(ctrl_news.m_currentindex, songs);
				AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
			}
		}
	};

	/**
	 * Creates a full-width divider one pixel high from split_h_df, sized for use inside a
	 * LinearLayout.
	 */
	private View createSplitView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.split_h_df, null, true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Converts each MySong into a PlayModel with its ids, its quality flags serialized as JSON
	 * text, names, URL and newSongParentPath, marks the model at index as playing and hands the
	 * whole list to MusicPlayManager.playAll; index must fall inside songs.
	 */
	public void playAllMusic(int index, List<MySong> songs) {
		final List<PlayModel> playList = new ArrayList<PlayModel>();
		for (MySong mySong : songs) {
			PlayModel pm = new PlayModel();
			pm.resID = mySong.resId;
			pm.parentId = mySong.parentId;
			pm.type = mySong.resType;
			Flag flag = new Flag();
			flag.mvFlag = mySong.mv_tag;
			flag.hqFlag = mySong.hq_tag;
			flag.sqFlag = mySong.sq_tag;
			flag.surpassFlag = mySong.surpass_tag;
			pm.flag = flag.toJSON(null).toString();
			pm.musicName = mySong.song_name;
			pm.songerName = mySong.singer_name;
			pm.musicUrl = mySong.getUrl(context);
			pm.parentPath = newSongParentPath;
			pm.musicType = 0;
			pm.isPlaying = false;
			playList.add(pm);
		}
		// Example: three songs and index 1 give three models with only the second one flagged
		// isPlaying; an empty list only shows a toast.
		if (playList.size() == 0) {
			Toast.makeText(context, "没有可播放的歌曲!", 500).show();
		} else {
			PlayModel pm = playList.get(index);
			pm.isPlaying = true;
			MusicPlayManager.getInstance(context).playAll(playList, true);
		}
	}

	/**
	 * Replaces the banner area with one Ctrl_Myad carrying all banners under "200_banner" and
	 * keeps the list in banners; a null or empty list hides the area and leaves the stored list
	 * unchanged.
	 */
	void showBanners(List<Banner> banners) {
		if (banners != null && banners.size() > 0) {
			bannerLayout.setVisibility(View.VISIBLE);
			bannerLayout.removeAllViews();
			Ctrl_Myad ad_1 = new Ctrl_Myad(context, banners, "200_banner");
			bannerLayout.addView(ad_1);
			this.banners = banners;
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示热门活动
	 * @param active
	 */
	 void showH5Activities(List<H5SpecialActive> active) {
		// Items with isTop 1 go to the top strip and all others to the normal list, with a divider
		// before every normal item but the first, so normal items A, B, C become A, divider, B,
		// divider, C. The top strip is hidden only when every item has isTop 0, and the normal
		// list with its header only when no item has isTop 0; a null or empty list hides all
		// three.
		try {
			LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lpp.setMargins(0, 0, 0, 20);
			if (active != null && active.size() > 0) {
				h5TopActivitiesLayout.setVisibility(View.VISIBLE);
				h5TopActivitiesLayout.removeAllViews();
				activitiesHeadLayout.setVisibility(View.VISIBLE);
				activitiesLayout.setVisibility(View.VISIBLE);
				activitiesLayout.removeAllViews();
				int index = 0;
				boolean hasTop = false;
				boolean hasNormal = false;
				for (final H5SpecialActive ac : active) {
					Ctrl_RecommendActs acts;
					// isTop 0 builds the control with the two-argument constructor; any other
					// value uses the one-argument form.
					if (ac.isTop == 0) {
						acts = new Ctrl_RecommendActs(context, true);
						hasNormal = true;

					} else {
						acts = new Ctrl_RecommendActs(context);
						hasTop = true;
					}
					acts.InitData(ac);
					acts.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Items without a URL ignore clicks.
							if (!TextUtils.isEmpty(ac.url)) {
								final SettingManager mgr = SettingManager.getInstance();
								// With the Wi-Fi-only setting on and no Wi-Fi connection, a dialog
								// asks first; confirming turns the setting off and then opens the
								// activity, and cancelling does nothing.
								if (mgr.getNetworkCheck(context)) {
									if (NetworkUtil.isWifiConnectivity(context)) {
										openActivity(ac);
									} else {
										String message = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
										// Devices whose manufacturer string contains "samsung" get
										// the same message with WLAN wording.
										if (Build.MANUFACTURER.contains("samsung")) {
											message = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
										}
										DialogManager.showAlertDialog(context, "网络连接提醒", message, true, "确定",
												new DialogManager.IClickListener() {
													@Override
													public boolean click(Dialog dialog, View v) {
														mgr.setNetworkCheck(context, false);
														openActivity(ac);
														return true;
													}
												}, "取消", null);
									}
								} else {
									openActivity(ac);
								}
							}
						}
					});
					if (ac.isTop == 1) {
						h5TopActivitiesLayout.addView(acts);
					} else {
						// index counts only normal items, so top items never add a divider to the
						// normal list.
						if (index > 0) {
							activitiesLayout.addView(createSplitView(context));
						}
						activitiesLayout.addView(acts);
						index++;
					}
				}
				if (!hasTop) {
					h5TopActivitiesLayout.setVisibility(View.GONE);
				}
				if (!hasNormal) {
					activitiesLayout.setVisibility(View.GONE);
					activitiesHeadLayout.setVisibility(View.GONE);
				}
			} else {
				activitiesLayout.setVisibility(View.GONE);
				h5TopActivitiesLayout.setVisibility(View.GONE);
				activitiesHeadLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An isWeb of "1" hands the URL to the system with an ACTION_VIEW intent; any other value
	 * opens Activity_WebViewPage inside the main activity with url and name arguments. Exceptions,
	 * such as no app able to handle the intent, are only logged.
	 */
	private void openActivity(final H5SpecialActive activity) {
		if (activity != null && !TextUtils.isEmpty(activity.url)) {
			try {
				if (activity.isWeb != null && "1".equals(activity.isWeb)) {// 是否是H5打开,0走imusic程序内页/1走H5页
					if (!TextUtils.isEmpty(activity.url)) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.url));
						context.startActivity(intent);
					}
				} else {
					BaseFragment fragment = new Activity_WebViewPage();
					Bundle bundle = new Bundle();
					bundle.putString("url", activity.url);
					bundle.putString("name", activity.name);
					if (!TextUtils.isEmpty(activity.url)) {
						// A share link is added as shareNote only when picture, name and remark
						// are all present; its parameters follow "&" when the URL already has a
						// query and "?" otherwise, so "page?id=1" becomes
						// "page?id=1&title=...&picUrl=...&content=...".
						if (!TextUtils.isEmpty(activity.pic_url) && !TextUtils.isEmpty(activity.name)
								&& !TextUtils.isEmpty(activity.nameremark)) {
							String shareUrl = activity.url.contains("?")
									? (activity.url + "&title=" + activity.name + "&picUrl=" + activity.pic_url
											+ "&content=" + activity.nameremark)
									: (activity.url + "?title=" + activity.name + "&picUrl=" + activity.pic_url
											+ "&content=" + activity.nameremark);
							bundle.putString("shareNote", shareUrl);
						}
					}
					fragment.setArguments(bundle);
					((IMusicMainActivity) context).addFragment(fragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the personalised section as a title row, one Ctrl_TodayRecommend per recommended
	 * item, one Ctrl_PrivateFM per private FM item, and a multi-screen control when
	 * screenProjection has a title; the section is hidden only when all three inputs are empty.
	 */
	void showTodayRecommend(TodayRecommend todayRecommend, TodayRecommend privateFM,
			ScreenProjection screenProjection) {
		try {
			LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lpp.setMargins(0, 0, 0, 20);
			if ((todayRecommend == null || todayRecommend.data == null || todayRecommend.data.size() <= 0)
					&& (privateFM == null || privateFM.data == null || privateFM.data.size() <= 0)
					&& (screenProjection == null || TextUtils.isEmpty(screenProjection.title))) {
				todayRecommendLayout.setVisibility(View.GONE);
				return;
			}
			todayRecommendLayout.setVisibility(View.VISIBLE);
			todayRecommendLayout.removeAllViews();
			// 栏目标题
			View dfView = LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_head, null);
			todayRecommendSplit = (TextView) dfView.findViewById(R.id.split_act);
			TextView actNametextView = ((TextView) dfView.findViewById(R.id.txtactname));
			try {
				// Falls back to a fixed title when the resource lookup throws, as getResources
				// does once the fragment is detached.
				actNametextView.setText(getResources().getString(R.string.music_lib_today_recommend));
			} catch (Exception e) {
				e.printStackTrace();
				actNametextView.setText("个性化推荐");
			}
			todayRecommendLayout.addView(dfView);

			// Each loop has its own try, so a null todayRecommend or privateFM, which makes its
			// loop throw, skips only that block and the remaining parts are still added.
			try {
				for (final Guessyoulike item : todayRecommend.data) {
					// 推荐的节目.
					Ctrl_TodayRecommend ctrl_TodayRecommend = new Ctrl_TodayRecommend(context);
					ctrl_TodayRecommend.InitData(item, todayRecommend);
					ctrl_TodayRecommend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Recommendation clicks are logged with a fixed "-1_" prefix, whereas
							// guess-like clicks use their grid position.
							MobclickAgent.onEvent(context, "page_recommendation_re", "-1_" + item.name);
							CommonData.RunToPlayListForRec(context, item.resId, item.pic_url, item.desc, "200_recommend");
						}
					});
					todayRecommendLayout.addView(ctrl_TodayRecommend);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Private FM rows get no click listener here.
				for (final Guessyoulike item : privateFM.data) {
					// 私人FM
					Ctrl_PrivateFM ctrl_FM = new Ctrl_PrivateFM(context);
					ctrl_FM.InitData(item, privateFM);
					todayRecommendLayout.addView(ctrl_FM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 多屏互动
			if (screenProjection != null && !TextUtils.isEmpty(screenProjection.title)) {
				Ctrl_MultiScreen ctrl_multiScreen = new Ctrl_MultiScreen(context);
				ctrl_multiScreen.initData(screenProjection);
				todayRecommendLayout.addView(ctrl_multiScreen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds a new adapter and an item listener that indexes into the same list it was given, so
	 * position 2 opens the third playlist; only a host that is an IMusicMainActivity can open it,
	 * others get a warning toast. A null or empty list hides the header and the grid.
	 */
	private void showGuessLike(final List<Guessyoulike> guessyoulikes) {
		if (guessyoulikes != null && guessyoulikes.size() > 0) {
			guessLikeHeadLayout.setVisibility(View.VISIBLE);
			guessLikeGrid.setVisibility(View.VISIBLE);
			GuessLikeAdapter guessLikeAdapter = new GuessLikeAdapter(context, guessyoulikes);
			guessLikeGrid.setAdapter(guessLikeAdapter);
			guessLikeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					final Guessyoulike item = guessyoulikes.get(position);
					MobclickAgent.onEvent(context, "page_recommendation_re", position + "_" + item.name);
					long resId = item.resId;
					try {
						if (context instanceof IMusicMainActivity)
							CommonData.RunToPlayList(context, resId, "200_guessyoulike", 4);
						else
							AppUtils.showToastWarn(context, "抱歉，无法跳转！");
					} catch (Exception e) {
						Log.d("tag", e.getMessage());
					}
				}
			});
		} else {
			guessLikeHeadLayout.setVisibility(View.GONE);
			guessLikeGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * 专辑
	 * 
	 * @param albums
	 */
	private void showAlbums(List<Album> albums) {
		// Always shows the header and grid and binds a new adapter over albums under
		// "200_selectedalbum"; both callers pass only non-null lists.
		albumHeadLayout.setVisibility(View.VISIBLE);
		albumGrid.setVisibility(View.VISIBLE);
		albumAdapter = new Adapter_Ablum(context, albums, "200_selectedalbum");
		albumGrid.setAdapter(albumAdapter);
	}

	/**
	 * Routes the "more" and "change" controls by view id; the "more" pairs open list fragments in
	 * the host activity, passing parentPath to the MV, new-song and album lists.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txtmoremv:
			case R.id.imgmoremv: {
				MobclickAgent.onEvent(context, "page_mv_more");
				MVListFragment fragment = new MVListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("parentPath", parentPath);
				fragment.setArguments(bundle);
				((IMusicMainActivity) context).addFragment(fragment);
			}
				break;
			case R.id.txtchange:
			// Change asks for the next page of six guess-like playlists while the icon spins;
			// success replaces the grid, a null list is drawn as empty, which hides the section,
			// and steps pageIndex back, as an error does. Example: at page 1 a tap requests page
			// 2, and if it fails pageIndex returns to 1 so the next tap asks for page 2 again.
			case R.id.imgchange: {
				MobclickAgent.onEvent(context, "page_recommendation_change");
				pageIndex++;
				MyAnimation.StartAnimation(changeImage, context);
				final cmd_getguessyoulike_gedan guessRequest = new cmd_getguessyoulike_gedan();
				guessRequest.request.page = pageIndex;
				guessRequest.request.size = 6;
				try {
					NetworkManager.getInstance().connector(context, guessRequest, new QuietHandler(context) {
						@Override
						protected void networkEnd(final Object resault) {
							MyAnimation.StopAnimation(changeImage);
							List<Guessyoulike> list = guessRequest.response.guess_Playlist;
							if (list == null) {
								list = new ArrayList<Guessyoulike>();
								if (pageIndex > 1) {
									pageIndex--;
								}
							}
							showGuessLike(list);
						}

						@Override
						public void networkError(final Object resault, String msgCode, String errorDesc) {
							MyAnimation.StopAnimation(changeImage);
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					});
				} catch (Exception e) {
					Log.d("neterror", e.getMessage());
				}
			}
				break;
			case R.id.txtmorenewmusic:
			case R.id.imgmorenewmusic: {
				// This branch checks that the host is an IMusicMainActivity before opening the
				// new-song list; other hosts get a warning toast.
				if (context instanceof IMusicMainActivity) {
					MobclickAgent.onEvent(context, "page_new_more");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("parentPath", parentPath);
					BaseFragment fragment = new Activity_PlayList();
					fragment.setArguments(bundle);
					((IMusicMainActivity) context).addFragment(fragment);
				} else {
					AppUtils.showToastWarn(context, "抱歉，无法跳转！");
				}
			}
				break;
			case R.id.txtmoralbum:
			case R.id.imgmorealbum: {
				MobclickAgent.onEvent(context, "page_featured_more");
				Album_Fragment fragment = new Album_Fragment();
				Bundle bundle = new Bundle();
				bundle.putString("parentPath", parentPath);
				fragment.setArguments(bundle);
				((IMusicMainActivity) context).addFragment(fragment);
			}
				break;
			case R.id.imgmoreactivities:
			case R.id.txtmoreactivities: {
				H5SpecialActiveListFragment fragment = new H5SpecialActiveListFragment();
				((IMusicMainActivity) context).addFragment(fragment);
			}
				break;
			}
		}
	};

	/**
	 * Opens the album stored in the clicked view's tag, which must be an Album, when the host is
	 * an IMusicMainActivity; other hosts get a warning toast.
	 */
	View.OnClickListener albumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (context instanceof IMusicMainActivity) {
				Album album = (Album) view.getTag();
				CommonData.RunToPlayListForAlbum(context, album);
			} else {
				AppUtils.showToastWarn(context, "抱歉，无法跳转！");
			}
		}
	};

}
