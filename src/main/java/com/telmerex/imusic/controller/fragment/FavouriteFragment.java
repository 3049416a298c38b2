/*
 * Shows the user's favourite songs as a playlist page with a parallax sticky header, a song count
 * and the signed-in user's photo and name. createView builds the base playlist view, wires the
 * list, registers a favourite-change listener and a now-playing listener, then requests the list;
 * results come back on mFavListHandler as message 125, which replaces mPlayModels and feeds
 * mAdapter. Tapping a row marks the chosen song and plays the whole list, the header buttons play
 * all or open an edit screen, and the row menu removes a favourite through FavoriteManager.
 * onDestroyView removes both listeners.
 */
package com.telmerex.imusic.controller.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.playlist.PlayListHead;
import com.telmerex.imusic.controller.playlist.PlaylistBuild;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.NoTouchableListView;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends PlaylistBuild {
    private Context mContext;
    private View mRootView;
    private MusicListAdapter mAdapter;
    private List<PlayModel> mPlayModels = new ArrayList<PlayModel>();
    int mPageIndex = 1;
    boolean mLoading = false;
    boolean mLoadFinished = false;
    PlayListHead mPlayListHead;
    NoTouchableListView mListView;
    private TextView mCountView;
    /**
     * Read from the parentPath argument and copied onto each song before playing and into each row
     * menu; stays null when there are no arguments.
     */
    private String mParentPath;
    String mLastMessage = null;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void setTitle(String text) {
        // The argument is ignored, so every caller, including initViews4, ends with the same fixed
        // title.
        super.setTitle("我喜欢的");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = super.createView(inflater, container, savedInstanceState);

        initViews4();
        FavoriteManager.getInstance(mContext).setOnFavouriteChangeListener(mFavoriteChangeListener);
        // Both listeners registered here are removed again in onDestroyView.
        MusicPlayManager.getInstance(mContext).addPlayModelChangeListener(mPlayModelListener);
        loadFavoriteList();
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exceptions from the base save are printed and swallowed, so they never leave this
        // method.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放歌曲变化时刷新列表
     */
    private MusicPlayManager.PlayModelChangeListener mPlayModelListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            // Posting through a Handler on the main looper makes the redraw run on the UI thread
            // whatever thread delivers the callback; a new Handler is made for each change.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    mAdapter.notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
            handler.sendEmptyMessage(0);
        }
    };


    @Override
    protected boolean isShowFavIcon() {
        return false;//不显示收藏图标
    }

    private void initViews4() {

        setTitle("我喜欢的");

        mListView = (NoTouchableListView) mRootView.findViewById(R.id.listview);
        // The minimum header height is the status_bar_height dimension truncated to int, then
        // doubled; from KitKat on the real status bar height is added, e.g. a 25.5 dimension and a
        // 24 px bar give 24 + 25 * 2 = 74.
        float status_bar_height = getResources().getDimension(R.dimen.status_bar_height);
        int realHeight = (int) status_bar_height * 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            realHeight = AppUtils.getStatusBarHeight(mContext) + (int) status_bar_height * 2;
        }
        StikkyHeaderBuilder.stickTo(mListView)
                .setHeader(R.id.header, ((ViewGroup) mRootView))
                .animator(new ParallaxStikkyAnimator())
                .minHeightHeader(realHeight)//顶部栏距离顶部距离
                .build();

        mListView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        mListView.setDividerHeight(1);
        mListView.setFooterDividersEnabled(false);


        mAdapter = new MusicListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.isShowLoading(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mAdapter.setOnMenuListener(mMenuListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mParentPath = bundle.getString("parentPath");
        }

    }


    @Override
    protected void onCreateBodyLayout(LinearLayout parent) {

    }

    /**
     * Writes the same text as the load handler, e.g. 12 songs give (12首); does nothing until
     * onPlayAndBactLayout has supplied mCountView.
     */
    public void updateCount() {
        try {
            if (mCountView != null) {
                mCountView.setText("(" + mPlayModels.size() + "首)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A favourite change reloads through MusicInfoManager.getAllMusicInfo, not FavoriteManager,
     * but the result reaches the same mFavListHandler.
     */
    FavoriteManager.OnFavoriteChangeListener mFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void change() {
            MusicInfoManager.getAllMusicInfo(mContext, true, mFavListHandler);
        }
    };


    @Override
    protected void onDescView(TextView textView) {

    }

    @Override
    protected void onPlayAndBactLayout(TextView countTextView, ImageView favImageView) {
        // Keeps the base layout's count view so later loads and deletions can update it; it starts
        // at (0首).
        countTextView.setText("(0首)");
        mCountView = countTextView;
    }

    @Override
    protected void setDescAndLabelLayout(LinearLayout descLayout) {
        descLayout.setVisibility(View.GONE);
        super.setDescAndLabelLayout(descLayout);
    }


    @Override
    protected void setTopInfoLayout(LinearLayout topInfoLayout) {
        topInfoLayout.setVisibility(View.GONE);
        super.setTopInfoLayout(topInfoLayout);
    }


    @Override
    protected void onTopInfo(PlayListHead topInfo) {
        // Stored before updateUserHeader runs, because that method reads mPlayListHead.
        mPlayListHead = topInfo;
        topInfo.topBg.setImageResource(R.drawable.fav_list_bg);
        topInfo.favImg.setVisibility(View.GONE);
        updateUserHeader();
    }

    /**
     * Applies vertical parallax to the header_gedan_layout view inside the sticky header as the
     * list scrolls.
     */
    private class ParallaxStikkyAnimator extends HeaderStikkyAnimator {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View parallaxView = getHeader().findViewById(R.id.header_gedan_layout);
            return AnimatorBuilder.create().applyVerticalParallax(parallaxView);
        }
    }


    /**
     * Shows the default photo and 匿名 when there is no user info or loginAccountId is 0 or less.
     * For a logged-in user the photo comes from headImage when set, and the name prefers nickName,
     * then the formatted mobile number, then 匿名.
     */
    private void updateUserHeader() {

        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if(userInfo == null){
            mPlayListHead.userPhoto.setImageResource(R.drawable.default_photo_icon);
            mPlayListHead.userName.setText("匿名");
            return;
        }
        if (userInfo.loginAccountId > 0) {
            if (userInfo.headImage != null) {
                mPlayListHead.userPhoto.setImageURI(Uri.parse(userInfo.headImage));
            } else {
                mPlayListHead.userPhoto.setImageResource(R.drawable.default_photo_icon);
            }

            if (userInfo.nickName != null) {
                mPlayListHead.userName.setText(userInfo.nickName);
            } else if (userInfo.mobile != null) {
                mPlayListHead.userName.setText(AppUtils.getFormatPhone(userInfo.mobile));
            } else {
                mPlayListHead.userName.setText("匿名");
            }

        } else {
            mPlayListHead.userPhoto.setImageResource(R.drawable.default_photo_icon);
            mPlayListHead.userName.setText("匿名");
        }

    }

    private void loadFavoriteList() {
        FavoriteManager.getInstance(mContext).getAllFavList(mFavListHandler);
    }

    /**
     * Created with the default constructor during field initialisation, so it runs on the looper
     * of the thread that constructs the fragment. Message 0 starts a fresh load and 125 carries
     * the list in msg.obj; any exception is only printed.
     */
    private Handler mFavListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        loadFavoriteList();
                        break;

                    case 125:
                        List<PlayModel> favoriteList = (List<PlayModel>) msg.obj;
                        // A null result keeps the previous mPlayModels and count, and the
                        // adapter is reset to that old list.
                        if (favoriteList != null) {
                            mListView.setVisibility(View.VISIBLE);
                            // The received list is adopted by reference, so removals in
                            // delFavBatch act on it directly.
                            mPlayModels = favoriteList;
                            if (mCountView != null) {
                                mCountView.setText("(" + mPlayModels.size() + "首)");
                            }
                        }
                        mAdapter.setData(mPlayModels);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                for (PlayModel playModel : mPlayModels) {
                    // Rows are offset by one, so the row at position 3 selects mPlayModels index
                    // 2. Only songs equal to that one get isPlaying true, every song is tagged
                    // with mParentPath, and the whole list is handed to play.
                    playModel.isPlaying = playModel.equals(mPlayModels.get(position - 1));
                    playModel.parentPath = mParentPath;
                }

                MusicPlayManager instance = MusicPlayManager.getInstance(getActivity());
                instance.play(mPlayModels);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onClickListener(View viewId, int id) {
        switch (id) {
            // Id 25 plays everything. Id 26 opens MusicEditFragment with the list and 2 as its
            // second argument, targeting this fragment, and only when the list is non-empty.
            // mContext must be an IMusicMainActivity or the cast throws and is printed.
            case 25:
                try {
                    playAll2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 26:
                try {
                    if (mPlayModels == null || mPlayModels.size() < 1) {
                        AppUtils.showToastWarn(mContext, "无资源");
                    } else {
                        MusicEditFragment musicEditFragment = new MusicEditFragment();
                        musicEditFragment.setData(mPlayModels, 2);
                        musicEditFragment.setTargetFragment(this, 0);
                        ((IMusicMainActivity) mContext).addFragment(musicEditFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void playAll2() {
        if (mPlayModels == null || mPlayModels.size() < 1) {
            AppUtils.showToast(mContext, "没有可播放的歌曲");
        } else {
            MusicPlayManager instance = MusicPlayManager.getInstance(getActivity());
            instance.playAll(mPlayModels);
        }
    }

    protected void delFavBatch(final PlayModel delPlayModel) {
        // The list, count and adapter change only in onSuccessed, after FavoriteManager reports
        // success, and a failure shows the returned message as a warning. The result handler is
        // built on the calling thread's looper.
        FavoriteManager.getInstance(mContext).delFavorite(delPlayModel, new ServiceResultHandler(Looper.myLooper()) {

            @Override
            public void onError(String resultCode, String message, Object requestObj) {
                AppUtils.showToastWarn(mContext, message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(String resultCode, String message, Object requestObj) {
                try {
                    mPlayModels.remove(delPlayModel);
                    mCountView.setText("(" + mPlayModels.size() + "首)");
                    mAdapter.notifyDataSetChanged();
                    AppUtils.showToastOK(mContext, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 动态菜单
     */
    MusicListAdapter.OnMenuListener mMenuListener = new MusicListAdapter.OnMenuListener() {
        // Only PlayModel items get a menu. It always offers delete, carries mParentPath, routes
        // deletion to delFavBatch and sends 101 to the adapter's handler on close.
        @Override
        public void show(final Object item, final android.os.Handler handler) {
            if (item instanceof PlayModel) {
                new MenuItemView(mContext, mRootView) {
                    @Override
                    protected MenuAttribute initAttribute() {
                        MenuAttribute attribute = MenuConverter.getMenuAttribute(((PlayModel) item));
                        attribute.isShowDel = true;
                        attribute.parentPath = mParentPath;
                        return attribute;
                    }

                    @Override
                    protected void onDelItem() {
                        super.onDelItem();
                        delFavBatch(((PlayModel) item));
                    }

                    @Override
                    protected void closeMenu() {
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                        super.closeMenu();
                    }
                }.showMenu(false, null);
            }
        }
    };


    @Override
    public void onDestroyView() {
        // mContext is still set here, so both managers are looked up the same way as at
        // registration; the base teardown runs after the listeners are removed.
        FavoriteManager.getInstance(mContext).removeFavoriteChangeListener(mFavoriteChangeListener);
        MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(mPlayModelListener);
        super.onDestroyView();
    }


}
