/*
 * createView builds the list with a header row, binds the adapter to playModels, registers a
 * history listener and a play listener, and loads the history; onDestroyView removes both
 * listeners. Listener callbacks are posted to mainHandler, and a history change reloads playModels
 * in place. Row taps, the header's random play and the row menu's delete all act on playModels,
 * and the edit page is handed the same list with this fragment as its target.
 */
package com.telmerex.imusic.controller.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.telmerex.iting.musiclib.model.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放: the play history, newest first, under a header with random play, the count and edit.
 * A row plays the list from that song; the list follows changes to the history.
 */
public class ListenHistoryFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private View rootView;
    private ListView listView;
    private MusicListAdapter adapter;
    private TextView countView;
    /**
     * The adapter holds this very list, so it is refilled in place and never replaced.
     */
    private List<PlayModel> playModels = new ArrayList<PlayModel>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("最近播放");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Reuses the local-songs layout and hides the parts it doesn't need.
        rootView = inflater.inflate(R.layout.local_music_song, null);
        listView = (ListView) rootView.findViewById(R.id.local_song_listview);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        rootView.findViewById(R.id.pinyin_nav).setVisibility(View.GONE);
        adapter = new MusicListAdapter(context);
        adapter.setData(playModels);
        // The header takes position 0, shifting every song row down by one; it is added before
        // setAdapter, which older platform versions require.
        listView.addHeaderView(createHeaderView(), null, true);
        listView.setAdapter(adapter);
        adapter.setOnMenuListener(menuListener);
        listView.setOnItemClickListener(itemClickListener);
        // Both registrations are undone in onDestroyView.
        ListenHistoryService.getInstance(context).setOnListenHistoryChangeListener(historyChangeListener);
        MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);
        // Runs after createHeaderView has set countView, so the count shows from the start.
        loadHistory();
        return rootView;
    }

    private View createHeaderView() {
        View convertView = LayoutInflater.from(context).inflate(R.layout.local_music_item_head, null);
        TextView randomPlayView = (TextView) convertView.findViewById(R.id.random_textview);
        countView = (TextView) convertView.findViewById(R.id.local_music_count);
        ImageView editView = (ImageView) convertView.findViewById(R.id.edit);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        randomPlayView.setCompoundDrawables(drawable, null, null, null);
        randomPlayView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        editView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        randomPlayView.setOnClickListener(this);
        editView.setOnClickListener(this);
        return convertView;
    }

    private void loadHistory() {
        // Cleared and refilled rather than reassigned, so the adapter keeps seeing the same list.
        playModels.clear();
        playModels.addAll(ListenHistoryService.getInstance(context).getAllListenHistory());
        updateCount();
    }

    /**
     * Shows the count and rows of the list the edit page may have changed.
     */
    public void updateCount() {
        // Either view may be missing when this is called before createView.
        if (countView != null) {
            // E.g. 12 songs show "(12首)".
            countView.setText("(" + playModels.size() + "首)");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ListenHistoryService.OnListenHistoryChangeListener historyChangeListener = new ListenHistoryService.OnListenHistoryChangeListener() {
        @Override
        public void change() {
            // 播放线程也会记录历史
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips reloading until createView has made the adapter.
                    if (adapter != null) {
                        loadHistory();
                    }
                }
            });
        }
    };

    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only redraws the rows; the list itself is not reloaded.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第0行是头部
            if (position != 0) {
                List<PlayModel> data = new ArrayList<PlayModel>();
                for (int i = 0; i < playModels.size(); i++) {
                    PlayModel playModel = playModels.get(i);
                    // Exactly one model is flagged, row position p mapping to index p - 1, e.g.
                    // position 3 flags playModels index 2; the flag is set on the shared models
                    // themselves.
                    playModel.isPlaying = i == position - 1;
                    data.add(playModel);
                }
                // A fresh list is passed, so a later reload of playModels doesn't change what is
                // playing.
                MusicPlayManager.getInstance(context).play(data);
                // Records the main player as the last one used.
                AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
            }
        }
    };

    private MusicListAdapter.OnMenuListener menuListener = new MusicListAdapter.OnMenuListener() {
        @Override
        public void show(Object target, final Handler menuHandler) {
            // Only PlayModel targets get a menu; anything else is ignored.
            if (target instanceof PlayModel) {
                final PlayModel playModel = (PlayModel) target;
                new MenuItemView(context, rootView) {
                    @Override
                    protected MenuAttribute initAttribute() {
                        MenuAttribute menuAttribute = MenuConverter.getMenuAttribute(playModel);
                        // Turns on the delete entry for history rows.
                        menuAttribute.isShowDel = true;
                        return menuAttribute;
                    }

                    @Override
                    protected void onDelItem() {
                        super.onDelItem();
                        // Deletes just this one song through the service's batch delete, with the
                        // result handler built on the main looper to show the toast.
                        List<PlayModel> data = new ArrayList<PlayModel>();
                        data.add(playModel);
                        ListenHistoryService.getInstance(context).deleteBatch(data, new ServiceResultHandler(Looper.getMainLooper()) {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccessed(String code, String msg, Object obj) {
                                AppUtils.showToastOK(context, msg);
                            }

                            @Override
                            public void onError(String code, String msg, Object obj) {
                                AppUtils.showToastWarn(context, msg);
                            }
                        });
                    }

                    @Override
                    protected void closeMenu() {
                        if (menuHandler != null) {
                            // Sends message 101 to the handler the adapter supplied, when it gave
                            // one, before the menu's own close.
                            menuHandler.sendEmptyMessage(101);
                        }
                        super.closeMenu();
                    }
                }.showMenu(false, null);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.random_textview: {
                // An empty history gives a toast instead of starting playback.
                if (playModels.size() < 1) {
                    AppUtils.showToast(context, "没有可播放的歌曲");
                    return;
                }
                List<PlayModel> data = new ArrayList<PlayModel>();
                // A copy, so playRandom gets a list that a later reload won't touch.
                data.addAll(playModels);
                MusicPlayManager.getInstance(context).playRandom(data);
                break;
            }
            case R.id.edit: {
                if (playModels.size() < 1) {
                    AppUtils.showToastWarn(context, "无资源");
                    return;
                }
                MusicEditFragment fragment = new MusicEditFragment();
                // The edit page gets the same list, and setTargetFragment lets it reach this
                // fragment, e.g. for updateCount.
                fragment.setData(playModels, 1);
                fragment.setTargetFragment(this, 0);
                ((IMusicMainActivity) context).addFragment(fragment);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing both listeners keeps the services from calling into this fragment after its
        // view is gone.
        ListenHistoryService.getInstance(context).removeListenHistoryChangeListener(historyChangeListener);
        MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelChangeListener);
        super.onDestroyView();
    }
}
