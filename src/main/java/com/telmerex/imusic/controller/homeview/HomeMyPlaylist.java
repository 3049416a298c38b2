/*
 * Builds the home-screen block of the user's own playlists: a title row with a count and a "new"
 * button, a one-pixel divider above and below, and a list whose first entry is a synthetic
 * favourites playlist. Counts and playlists are fetched from FavoriteManager and PlayListManager
 * and come back as messages to the shared handler, which rewrites playLists and refreshes the
 * adapter and the count text. Change listeners registered in initListView trigger the same
 * reloads, and onDestoryView unregisters them. Row clicks open detail fragments, and each row's
 * more button opens a menu for pinning or deleting.
 */
package com.telmerex.imusic.controller.homeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.fragment.FavouriteFragment;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.playlist.fragment.HomePlayListAdapter;
import com.telmerex.imusic.controller.playlist.fragment.MyPlayListInfoFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMyPlaylist extends LinearLayout {
    private Context                context;
    private ListView               listView;
    private HomePlayListAdapter    adapter;
    private TextView               countView;
    /**
     * Shared backing list for the adapter; index 0 holds the favourites entry built by
     * updateFavoriteItem, so list positions map straight onto indexes here.
     */
    private List<ResBase>          playLists  = new ArrayList<ResBase>();
    private int                    favoriteCount = 0;
    private View topDivider;
    private View bottomDivider;
    /**
     * Read from preferences at the end of init and passed to every fragment and menu opened from
     * this view; it is null when nothing is stored.
     */
    private String parentPath;

    public HomeMyPlaylist(Context context) {
        super(context);
        init(context);
    }

    public HomeMyPlaylist(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeMyPlaylist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: initTitle sets countView and initListView creates the adapter before the
     * loads are issued, because the handler writes to both when results arrive.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // add home title view
        View titleView = LayoutInflater.from(this.context).inflate(R.layout.home_title_layout, null);
        addView(titleView);
        // init title view
        initTitle(titleView);
        // add list view
        View listContainer = LayoutInflater.from(this.context).inflate(R.layout.playlist_listview, null);
        topDivider = createDivider(context);
        this.addView(topDivider);
        this.addView(listContainer);
        bottomDivider = createDivider(context);
        this.addView(bottomDivider);
        initListView(listContainer);
        // load data
        this.loadFavoriteCount();
        this.loadPlayLists();
        String key = context.getResources().getString(R.string.home_playlist_parentpath_key);
        parentPath = SharedPreferencesUtil.getStringConfig(this.context, "imusic", key, null);
    }

    private View createDivider(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.split_h_df, null, true);
        // Fixed height of 1 pixel, not dp, across the full parent width.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /**
     * 初始化Title区域
     * @param titleView
     */
    private void initTitle(View titleView) {
        TextView titleText = (TextView) titleView.findViewById(R.id.home_title_text);
        titleText.setText("创建的歌单");
        countView = (TextView) titleView.findViewById(R.id.home_title_count);
        TextView newView = (TextView) titleView.findViewById(R.id.home_title_new);
        newView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewPlayList();
            }
        });
    }

    /**
     * 初始化ListView
     * @param listContainer
     */
    private void initListView(View listContainer) {
        listView = (ListView) listContainer.findViewById(R.id.playlist_listview);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter =  new HomePlayListAdapter(context,true);
        listView.setAdapter(adapter);
        adapter.setData(playLists);
        adapter.setOnMoreClickListener(moreClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // Seeds playLists with the favourites entry (count 0), so the list has its head row before
        // any load returns.
        updateFavoriteItem();
        // These registrations are undone only by onDestoryView, which the owner of this view has
        // to call.
        FavoriteManager.getInstance(context).setOnFavouriteChangeListener(favoriteChangeListener);
        PlayListManager.getInstacne(context).setOnPlayListChangeListener(playListChangeListener);
    }

    public void onDestoryView(){
        FavoriteManager.getInstance(context).removeFavoriteChangeListener(favoriteChangeListener);
        PlayListManager.getInstacne(context).removePlayListChangeListener(playListChangeListener);
    }

    /**
     * A fresh menu is built on each tap of a row's more button; the handler comes from the adapter
     * and gets message 11 when the menu closes.
     */
    private HomePlayListAdapter.OnMoreClickListener moreClickListener = new HomePlayListAdapter.OnMoreClickListener() {
        @Override
        public void onClick(final ResBase resBase,final android.os.Handler handler) {
            MenuItemView menuItemView = new MenuItemView((BaseActivity)context){
                @Override
                protected MenuAttribute initAttribute() {
                    MenuAttribute attribute = new MenuAttribute();
                    if (resBase instanceof PlayList) {
                        // Only PlayList rows get menu type 2 and an otherTag of 0 and the row's
                        // current ontop value; any other ResBase is logged and keeps the default
                        // attribute.
                        attribute.type = 2;
                        attribute.otherTag = new int[]{0,((PlayList) resBase).ontop};
                    } else {
                        Log.e("HomeMyPlaylist","show MenuItemView onOtherItem ERROR, resBase:"+resBase);
                    }
                    attribute.parentPath = parentPath;
                    return attribute;
                }

                @Override
                protected void onOtherItem(int otherType) {
                    // Only otherType 0 on a PlayList toggles pinning; every other combination is
                    // just logged.
                    if(otherType == 0 && resBase instanceof PlayList) {
                        toggleOnTop((PlayList) resBase);
                    } else {
                        Log.e("HomeMyPlaylist","show MenuItemView onOtherItem ERROR, otherType:"+otherType+"; resBase:"+resBase);
                    }
                }

                @Override
                protected void onDelItem() {
                    confirmDeletePlayList(resBase);
                }

                @Override
                protected void closeMenu() {
                    // Notifies the adapter-supplied handler before the default close; a null
                    // handler is skipped.
                    if(handler != null)handler.sendEmptyMessage(11);
                    super.closeMenu();
                }
            };
            menuItemView.showMenu(false,null);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("parentPath",parentPath);
                // Position 0 is the synthetic favourites entry and opens FavouriteFragment; other
                // positions index playLists directly, and non-PlayList entries are ignored. A
                // context of another activity type throws ClassCastException, which the catch
                // prints.
                if(position == 0) {
                    FavouriteFragment favouriteFragment = new FavouriteFragment();
                    favouriteFragment.setArguments(bundle);
                    ((IMusicMainActivity)context).addFragment(favouriteFragment);
                } else {
                    ResBase resBase = playLists.get(position);
                    if(resBase instanceof PlayList) {
                        PlayList playList = (PlayList)resBase;
                        MyPlayListInfoFragment myPlayListInfoFragment =new MyPlayListInfoFragment();
                        myPlayListInfoFragment.setArguments(bundle);
                        myPlayListInfoFragment.setData(playList);
                        ((BaseActivity)context).addFragment(myPlayListInfoFragment);
                    }
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Both change listeners only reissue the matching load; the refreshed data arrives later
     * through handler.
     */
    private FavoriteManager.OnFavoriteChangeListener favoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void change() {
            loadFavoriteCount();
        }
    };

    private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
        @Override
        public void change() {
            loadPlayLists();
        }
    };

    /**
     * Flips ontop between 0 and 1 before sending the edit and keeps the old value for the toast: a
     * pinned list (1) becomes 0 and the toast reports removing the pin.
     */
    private void toggleOnTop(final PlayList playList) {
        if(playList != null) {
            final int currentOnTop = playList.ontop;
            if(playList.ontop == 0) {
                playList.ontop = 1;
            }else {
                playList.ontop = 0;
            }
            // Looper.myLooper() ties the callbacks to the looper of the thread making this call.
            PlayListManager.getInstacne(context).editMyPlayListProperties(playList, new PlayListManager.PlayListHandler(Looper.myLooper()) {
                @Override
                public void onSuccessed(Object result, String msg) {
                    AppUtils.showToast(context,currentOnTop == 1?"取消置顶成功":"置顶成功");
                }

                @Override
                public void onError(Object result, String msg) {
                    AppUtils.showToast(context,currentOnTop == 1?"取消置顶失败":"置顶失败");
                }

                @Override
                public void onCanceled(Object result, String msg) {
                }
            });
        }
    }

    /**
     * 更新我喜欢的的数量显示
     */
    private void updateFavoriteItem() {
        // A new PlayList object each time: it replaces index 0 when the list has entries,
        // otherwise it is added, so the favourites entry sits at the head.
        PlayList playList = new PlayList();
        playList.resName = "我喜欢的";
        playList.childrenCount = favoriteCount;
        if (playLists.size() > 0) {
            playLists.set(0, playList);
        } else {
            playLists.add(playList);
        }
    }

    /**
     * 加载我喜欢的歌曲数量
     */
    private void loadFavoriteCount() {
        FavoriteManager.getInstance(context).getAllFavCount(handler);
    }

    /**
     * 加载创建的歌单
     */
    private void loadPlayLists() {
        PlayListManager.getInstacne(context).getAllMyPlayList(true, handler);
    }

    /**
     * 新建一个歌单
     */
    private void createNewPlayList() {
        PlayListManager.getInstacne(context).addNewPlayList(null, true,new PlayListManager.PlayListHandler(Looper.myLooper()) {
            @Override
            public void onSuccessed(Object result, String msg) {
                AppUtils.showToast(context, msg);
            }

            @Override
            public void onError(Object result, String msg) {
                AppUtils.showToast(context, msg);
            }

            @Override
            public void onCanceled(Object result, String msg) {

            }
        });
    }

    private void confirmDeletePlayList(final ResBase resBase) {
        DialogManager.showAlertDialog(context, "提示", "确定需要删除该歌单？", "确定", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View v) {
                // On success the row is removed locally and the cache file named by the
                // "itingcache_fav_playlist" prefix plus resId is deleted; on error only the
                // message is shown.
                PlayListManager.getInstacne(context).deleteMyPlayList(Long.valueOf(resBase.resId), false, new PlayListManager.PlayListHandler(Looper.myLooper()) {
                    @Override
                    public void onSuccessed(Object result, String msg) {
                        playLists.remove(resBase);
                        adapter.notifyDataSetChanged();
                        FileManager.delFile("itingcache_fav_playlist" + resBase.resId);
                        AppUtils.showToast(context, msg);
                    }

                    @Override
                    public void onError(Object result, String msg) {
                        AppUtils.showToast(context, msg);
                    }

                    @Override
                    public void onCanceled(Object result, String msg) {

                    }
                });
                return true;
            }
        }, "取消", null);
    }

    /**
     * Created without a looper, so it binds to the looper of the thread constructing this view.
     * Every message, whatever its what code, ends by updating the count and resetting the adapter
     * data.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x7d:
                    // Message 0x7d carries the favourites count in arg1; only the head entry is
                    // rebuilt.
                    favoriteCount = msg.arg1;
                    HomeMyPlaylist.this.updateFavoriteItem();
                    break;
                case 0x1f7:
                    // Message 0x1f7 carries the full list in obj: the list is cleared, the
                    // favourites entry re-added at index 0, then the loaded playlists appended; a
                    // null or empty list leaves only the favourites entry.
                    List<ResBase> listData = ((List<ResBase>)msg.obj);
                    playLists.clear();
                    updateFavoriteItem();
                    if(listData != null && listData.size() > 0) {
                        playLists.addAll(listData);
                    }
                    break;
            }
            // The count includes the favourites entry: with two loaded playlists playLists holds
            // three entries and the title shows (3个).
            countView.setText("(" + playLists.size() + "个)");
            adapter.setData(playLists);
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
}
