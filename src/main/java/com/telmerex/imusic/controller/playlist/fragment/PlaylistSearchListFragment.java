/*
 * Shows the songs of one resource as a selectable list and adds the chosen ones to a playlist.
 * createView reads the arguments and posts message 11, and the handler then calls loadSongsByType.
 * That method checks the network and picks a loader, which shows a progress footer, sends one
 * network request and passes the reply to setListData or fills the list itself. The shared
 * classList backs the adapter, and item taps write isSelect back into it. The confirm button (id
 * 123) collects the selected items and sends them in one batch to playlistId, and on success it
 * notifies the target fragment and removes itself.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.controller.songForm.SongManager;
import com.telmerex.imusic.selectitem.SelectAdapter;
import com.telmerex.imusic.selectitem.SelectClass;
import com.telmerex.imusic.selectitem.SelectConverter;
import com.telmerex.imusic.selectitem.SelectItemBuild;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong;
import com.telmerex.iting.musiclib.cmd.cmd_get_album_songs;
import com.telmerex.iting.musiclib.cmd.cmd_getgedan_detail;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.playlist.CmdGetPlaylistSong;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection screen on top of SelectItemBuild: the base class supplies the list, title bar and
 * bottom buttons, and this class fills them through the overridden hooks.
 */
public class PlaylistSearchListFragment extends SelectItemBuild {
    private final String tag = "PlaylistSearchListFragment";

    //fragment
    private Context activityContext;
    private ListView listView;
    private View footerView;

    //adapter
    private SelectAdapter adapter;

    //data
    private List<SelectClass> classList = new ArrayList<SelectClass>();
    /**
     * All three default to 0 until loadArguments runs; a resType of 0 matches no case in
     * loadSongsByType, so nothing is loaded.
     */
    private long resId = 0;
    private long playlistId = 0;
    private int resType = 0;

    //type
    public static final int TYPE_PLAYLIST = 1; //歌单
    public static final int TYPE_MYPLAYLIST = 2; //我的歌单
    public static final int TYPE_ALBUM = 3; //专辑
    public static final int TYPE_ONLINE_FAV = 4; //在线收藏
    public static final int TYPE_CATALOG_COLUMN = 5; //指定目录的专栏

    //data
    public static final String RES_ID = "res_id";
    public static final String RES_TYPE = "res_type";
    public static final String PLAYLIST_ID = "playlist_id";

    @Override public boolean isShowTitleBar() {
        return true;
    }

    @Override public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitle("歌曲列表");
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for toasts, inflation and network calls in callbacks that run after this method
        // returns.
        activityContext = getActivity();
        loadArguments();
        return super.createView(inflater, container, savedInstanceState);
    }

    /**
     * Requires getArguments to be set, since the bundle is read without a null check.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        resId = bundle.getLong(RES_ID);
        resType = bundle.getInt(RES_TYPE);
        playlistId = bundle.getLong(PLAYLIST_ID);
        // Posting the message instead of calling the loader here defers loading until createView
        // has returned. By then super.createView has had its chance to call onCreateListView, and
        // the loaders need the listView, footerView and adapter that method sets.
        handler.sendEmptyMessage(11); //11 按类型加载歌曲
    }

    @Override protected void onCreateListView(ListView listView) {
        this.listView = listView;
        adapter = new SelectAdapter(activityContext);
        // The progress row that each loader attaches while its request runs and detaches in its
        // callbacks.
        footerView = LayoutInflater.from(activityContext).inflate(R.layout.song_comment_item_progress, null);
        // On older Android versions a ListView footer can only be added before setAdapter, because
        // that call wraps the adapter for headers and footers. Adding and then removing it here
        // lets the loaders add and remove the footer later.
        listView.addFooterView(footerView);
        this.listView.setAdapter(adapter);
        this.listView.removeFooterView(footerView);
        adapter.setOnClickListener(itemSelectListener);
    }

    /**
     * Created when the fragment is constructed, so it uses that thread's looper. It also receives
     * results from FavoriteManager.getAllOnlineFavList.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    loadSongsByType(resType, resId);
                    break;
                // A message with what 123 must carry a List of ResBase; it is converted through
                // the TYPE_ALBUM branch of setListData.
                case 123:
                    List<ResBase> list = (List<ResBase>) msg.obj;
                    setListData(list, TYPE_ALBUM);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 处理并布局 歌曲排行列表
     */
    private void handleSongRanking(cmd_GetMusicTopSong cmd) {
        if (cmd != null) {
            // songlist is cast to a list of MySong, matching the TYPE_ONLINE_FAV branch of
            // setListData.
            ArrayList<MySong> songs = (ArrayList<MySong>) cmd.response.songlist;
            setListData(songs, TYPE_ONLINE_FAV);
        }
    }

    /**
     * 根据资源类型加载歌曲
     */
    private void loadSongsByType(int type, long id) {
        try {
            boolean isNetworkConnected = NetworkUtil.isNetworkConnectivity(activityContext);
            // Without a network, only a warning is shown and classList keeps whatever it held.
            if (isNetworkConnected == false) {
                AppUtils.showToastWarn(activityContext, "当前无网络连接");
                return;
            }
            switch (type) {
                case TYPE_PLAYLIST: //歌单列表
                    loadGedanSongs(id);
                    break;
                case TYPE_MYPLAYLIST: //我的歌单
                    loadPlaylistSongs(id);
                    break;
                case TYPE_ALBUM: //专辑
                    loadAlbumSongs(id);
                    break;
                case TYPE_ONLINE_FAV: //在线收藏
                    loadFavoriteSongs();
                    break;
                case TYPE_CATALOG_COLUMN: //指定栏目-排行榜
                    loadRankingSongs();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * classList is cleared before anything else, so a null or empty result, or a type with no
     * branch, leaves the adapter showing an empty list. The type decides the element class the
     * list is cast to, for example MySong for TYPE_PLAYLIST and Ring for TYPE_MYPLAYLIST. Any
     * exception is caught and printed.
     */
    private void setListData(List<?> list, int type) {
        try {
            classList.clear();
            if (list == null || list.size() < 1) {
                adapter.setData(classList);
                return;
            }
            List<SelectClass> list1 = new ArrayList<SelectClass>();
            if (type == TYPE_PLAYLIST || type == TYPE_ONLINE_FAV) { //歌单collection
                for (MySong us : (List<MySong>) list) {
                    list1.add(SelectConverter.mySong2SelectClass(us));
                }

            } else if (type == TYPE_MYPLAYLIST) { //我的歌单
                for (Ring ring : (List<Ring>) list) {
                    list1.add(SelectConverter.ring2SelectClass(ring));
                }

            } else if (type == TYPE_ALBUM) {
                for (ResBase ring : (List<ResBase>) list) {
                    list1.add(SelectConverter.resBase2selectClass(ring));
                }
            }
            if (list1.size() > 0) {
                classList.addAll(list1);
            }
            adapter.setData(classList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取在线收藏的歌曲
     */
    private void loadFavoriteSongs() {
        FavoriteManager favoManager = FavoriteManager.getInstance(activityContext);
        // The result is delivered to the fragment's handler, not to a callback here.
        favoManager.getAllOnlineFavList(handler); //获取收藏的在线歌曲
    }

    /**
     * 获取排行榜的歌曲
     */
    private void loadRankingSongs() {
        // Each loader shows the progress footer first and removes it in every callback path.
        listView.addFooterView(footerView);
        // resId is narrowed to int for this call. The request asks for page 1 with a size of 100,
        // and the false flag is passed as given.
        SongManager.getInstance().getSongRankingListDetail(activityContext, null, (int) resId, 1, 100, false, new Handler() {
            public void handleMessage(Message msg) {
                listView.removeFooterView(footerView);
                // A failed request or a null result leaves the existing list unchanged.
                if (msg.what == 0 && msg.obj != null) {
                    cmd_GetMusicTopSong cmd = (cmd_GetMusicTopSong) msg.obj;
                    handleSongRanking(cmd);
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 获取歌单的歌曲
     */
    private void loadGedanSongs(long id) {
        listView.addFooterView(footerView);
        final cmd_getgedan_detail detail = new cmd_getgedan_detail();

        detail.request.resid = id;
        detail.request.page = 1;
        detail.request.size = 100;
        // QuietHandler calls networkEnd on success, where the reply is read from the same detail
        // object that was sent.
        NetworkManager.getInstance().connector(activityContext, detail, new QuietHandler(activityContext) {
            @Override protected void networkEnd(Object obj) {
                ArrayList<MySong> list = detail.response.songs;
                listView.removeFooterView(footerView);
                setListData(list, TYPE_PLAYLIST);
            }

            // On failure, the footer is removed and the adapter is set again with the current
            // classList, so earlier results stay visible. A toast shows the server message, or a
            // fixed fallback when that message is null.
            @Override protected void networkError(Object taskObj, String exceptionString, String message) {
                super.networkError(taskObj, exceptionString, message);
                listView.removeFooterView(footerView);
                adapter.setData(classList);
                AppUtils.showToastWarn(context, message == null ? "服务错误" : message);
            }
        });
    }

    /**
     * 获取"我的歌单"的歌曲
     */
    private void loadPlaylistSongs(long id) {
        listView.addFooterView(footerView);
        final CmdGetPlaylistSong cmd = new CmdGetPlaylistSong();
        cmd.request.resId = id;
        // A single request is made. No later pages are ever fetched, so the list holds only what
        // this first reply returns.
        cmd.request.pageNum = 0;
        NetworkManager.getInstance().connector(activityContext, cmd, new QuietHandler(activityContext) {
            @Override protected void networkEnd(Object doInBackground) {
                // Only a CmdGetPlaylistSong result is used; for any other object the footer stays
                // attached and the list is unchanged.
                if (doInBackground instanceof CmdGetPlaylistSong) {
                    CmdGetPlaylistSong cmd = (CmdGetPlaylistSong) doInBackground;
                    List<Ring> list = cmd.response.result;
                    listView.removeFooterView(footerView);
                    setListData(list, TYPE_MYPLAYLIST);
                }
            }

            @Override protected void networkError(Object taskObj, String exceptionString, String message) {
                super.networkError(taskObj, exceptionString, message);
                listView.removeFooterView(footerView);
                adapter.setData(classList);
                AppUtils.showToastWarn(context, message == null ? "服务错误" : message);
            }
        });
    }

    private void loadAlbumSongs(long id) {
        listView.addFooterView(footerView);
        final cmd_get_album_songs cmd = new cmd_get_album_songs();
        cmd.request.resid = id;
        cmd.request.page = 1;
        cmd.request.size = 100;
        NetworkManager.getInstance().connector(activityContext, cmd, new QuietHandler(activityContext) {
            @Override protected void networkEnd(Object obj) {
                // Builds the list inline with the same steps as the MySong branch of setListData:
                // clear, convert each song, then hand classList to the adapter.
                ArrayList<MySong> list = cmd.response.songs;
                classList.clear();
                List<SelectClass> list1 = new ArrayList<SelectClass>();
                if (list != null && list.size() > 0) {
                    for (MySong song : list) {
                        list1.add(SelectConverter.mySong2SelectClass(song));
                    }
                }
                listView.removeFooterView(footerView);
                if (list1.size() > 0) {
                    classList.addAll(list1);
                }
                adapter.setData(classList);
            }

            @Override protected void networkError(Object taskObj, String exceptionString, String message) {
                super.networkError(taskObj, exceptionString, message);
                listView.removeFooterView(footerView);
                adapter.setData(classList);
                AppUtils.showToastWarn(context, message == null ? "服务错误" : message);
            }
        });
    }

    /**
     * Only the middle button is kept; it is the confirm action whose id 123 leads to
     * addSelectedSongs.
     */
    @Override protected void onCreateBottomBtn(TextView tabLine1, TextView tabLine2, TextView tabLine3) {
        tabLine1.setVisibility(View.GONE);
        tabLine2.setText("确  定");
        tabLine3.setVisibility(View.GONE);
    }

    @Override protected void onClickListener(View v, int rId) {
        try {
            // The base class handles the click first. Exceptions from either step are caught and
            // printed.
            super.onClickListener(v, rId);
            switch (rId) {
                case 121:
                    //全选或全不选
                    if (v instanceof IconCheckBox) {
                        IconCheckBox checkBox = (IconCheckBox) v;
                        toggleSelectAll(checkBox);
                    } else {
                        // The select-all control must be an IconCheckBox; for any other view, only
                        // an error is logged.
                        Log.e(tag, "selectAll icon type ERROR, view type: " + (v));
                    }
                    break;
                case 123: //添加
                    addSelectedSongs();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the box from its current state and applies the same state to every adapter row. For
     * example, a checked box becomes unchecked and all rows are deselected.
     */
    private void toggleSelectAll(IconCheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecking(false);
            adapter.setSelectAll(false);
        } else {
            checkBox.setChecking(true);
            adapter.setSelectAll(true);
        }
    }

    /**
     * 添加选中的歌曲到歌单
     */
    private void addSelectedSongs() {
        // An empty list gets a different message from a list with nothing selected.
        if (classList.size() < 1) {
            AppUtils.showToast(activityContext, "没有内容");
            return;
        }
        List<ResBase> resList = new ArrayList<ResBase>();
        // Items are read in list order, so the batch keeps the order in which they are displayed.
        // Each selected item is converted with code type 4.
        for (SelectClass item : classList) {
            if (item.isSelect == true) {
                int codeType = 4;
                ResBase res = SelectConverter.selectClass2ResBase(item, codeType);
                resList.add(res);
            }
        }
        if (resList.size() < 1) {
            AppUtils.showToastWarn(activityContext, "请选择要添加的歌曲");
            return;
        }
        addSongsToPlaylist(resList);
    }

    /**
     * 添加选中的歌曲项
     */
    private void addSongsToPlaylist(final List<ResBase> list) {
        // Repeats the empty check of addSelectedSongs, so this method also stands on its own when
        // called directly.
        if (list == null || list.size() < 1) {
            AppUtils.showToastWarn(activityContext, "请选择要添加的歌曲");
            return;
        }
        // The handler is bound to the calling thread's looper, which is the UI thread when called
        // from a click, so the callbacks can show toasts and change fragments.
        PlayListManager.getInstacne(activityContext).batchAddPlayList(playlistId, list, new PlayListManager.PlayListHandler(
                Looper.myLooper()) {
            // updateBack is called on the target fragment before this fragment is removed. The
            // target must be a PlaylistSearchFragment; otherwise the exception is caught and
            // printed, and this fragment stays on screen.
            @Override public void onSuccessed(Object data, String msg) {
                try {
                    AppUtils.showToast(activityContext, msg);
                    ((PlaylistSearchFragment) getTargetFragment()).updateBack();
                    if (PlaylistSearchListFragment.this != null) {
                        getFragmentManager().beginTransaction().remove(PlaylistSearchListFragment.this).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Object data, String reason) {
                AppUtils.showToast(activityContext, reason);
            }

            // A cancelled batch shows nothing and leaves the selection as it was.
            @Override public void onCanceled(Object data, String reason) {

            }
        });
    }

    private SelectAdapter.OnClickListener itemSelectListener = new SelectAdapter.OnClickListener() {
        @Override public void onItemSelect(int position, boolean isSelect) {
            // A position past the end of classList is only logged, so a tap that arrives after the
            // list was reloaded with fewer items changes nothing.
            if (classList.size() > position) {
                classList.get(position).isSelect = isSelect;
            } else {
                Log.e(tag, "clean List location data ERROR. position:" + position + ", data.size():"
                              + (classList.size()));
            }
        }
    };
}
