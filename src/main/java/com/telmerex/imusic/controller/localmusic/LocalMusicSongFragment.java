/*
 * Shows every local song as PlayModels in a ListView whose row 0 is a header with random play, the
 * song count and edit. loadSongs asks MusicInfoManager.getAllMusicInfo to post its MusicInfo list
 * to handler, which converts it and refills playModels in place, then refreshes the adapter,
 * pinyin navigation and count. A play-model change listener is registered in onCreateView and
 * removed in onDestroyView, and only redraws the list. Each row's menu can delete a song through
 * removeSongs, which updates the list once MusicInfoManager.remove reports back.
 */
package com.telmerex.imusic.controller.localmusic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.controller.fragment.MusicEditFragment;
import com.telmerex.imusic.controller.fragment.MusicListAdapter;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.PinyinNavigate;
import com.fenberen.xjiting.R;
import com.telmerex.iting.musiclib.model.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * Song tab of the local music pager: every local song in pinyin order under a header with random
 * play, the count and edit. A row plays the list from that song.
 */
public class LocalMusicSongFragment extends Fragment implements ILocalFragmentBase, View.OnClickListener {

    private Context context;
    private View rootView;
    private ListView listView;
    private PinyinNavigate pinyinNavigate;
    private MusicListAdapter adapter;
    private TextView countView;
    /**
     * This one list object is shared with the adapter and MusicEditFragment; it is only cleared
     * and refilled, never replaced, so they always see the current songs.
     */
    private List<PlayModel> playModels = new ArrayList<PlayModel>();

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                playModels.clear();
                playModels.addAll(MusicInfoManager.musicInfoListToPlayModelList((List<MusicInfo>) msg.obj));
                // Before onCreateView the adapter is null; playModels is still filled, and
                // onCreateView hands it to the new adapter.
                if (adapter != null) {
                    adapter.setData(playModels);
                    adapter.notifyDataSetChanged();
                    fillPinyinList();
                    // Shows the count in brackets, e.g. 25 songs give "(25首)".
                    countView.setText("(" + playModels.size() + "首)");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.local_music_song, null);
        listView = (ListView) rootView.findViewById(R.id.local_song_listview);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pinyinNavigate = (PinyinNavigate) rootView.findViewById(R.id.pinyin_nav);
        adapter = new MusicListAdapter(context);
        adapter.setData(playModels);
        // 头部须在setAdapter之前加入
        listView.addHeaderView(createHeaderView(), null, true);
        listView.setAdapter(adapter);
        adapter.setOnMenuListener(menuListener);
        listView.setOnItemClickListener(itemClickListener);
        // Removed in onDestroyView; without that the manager would keep calling into this fragment
        // after its view is gone.
        MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);
        // Runs on every view creation, so a recreated view reloads the songs.
        loadSongs();
        return rootView;
    }

    private View createHeaderView() {
        View convertView = LayoutInflater.from(context).inflate(R.layout.local_music_item_head, null);
        TextView randomPlayView = (TextView) convertView.findViewById(R.id.random_textview);
        countView = (TextView) convertView.findViewById(R.id.local_music_count);
        ImageView editView = (ImageView) convertView.findViewById(R.id.edit);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        randomPlayView.setCompoundDrawables(drawable, null, null, null);
        randomPlayView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        editView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        randomPlayView.setOnClickListener(this);
        editView.setOnClickListener(this);
        return convertView;
    }

    private void fillPinyinList() {
        List<String> pinyinList = new ArrayList<String>();
        for (PlayModel item : playModels) {
            pinyinList.add(item.pinYin);
        }
        // The pinyin list holds one entry per song, in the same order as playModels.
        pinyinNavigate.setListViewAndPinyin(listView, pinyinList);
    }

    void loadSongs() {
        MusicInfoManager.getAllMusicInfo(getActivity(), false, handler);
    }

    /**
     * 切换到歌曲页时刷新列表
     */
    public void setChangeList() {
        loadSongs();
    }

    @Override
    public void musicDataChanged() {
        loadSongs();
    }

    @Override
    public void onDestroyView() {
        MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelChangeListener);
        super.onDestroyView();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第0行是头部
            if (position != 0) {
                // The header shifts rows by one: tapping position 3 marks playModels index 2 as
                // playing and clears isPlaying on all the others. The flags change the shared
                // models, so the list shows the new state too.
                List<PlayModel> data = new ArrayList<PlayModel>();
                for (int i = 0; i < playModels.size(); i++) {
                    PlayModel playModel = playModels.get(i);
                    playModel.isPlaying = i == position - 1;
                    data.add(playModel);
                }
                MusicPlayManager.getInstance(context).play(data);
                // Records the main player as the last player used, through AppUtils.setLastPlayer.
                AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
            }
        }
    };

    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            // Redraws the rows so the one now playing is shown as such.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    private MusicListAdapter.OnMenuListener menuListener = new MusicListAdapter.OnMenuListener() {
        @Override
        public void show(Object target, final Handler menuHandler) {
            if (target instanceof PlayModel) {
                final PlayModel playModel = (PlayModel) target;
                new MenuItemView(context, rootView) {
                    @Override
                    protected MenuAttribute initAttribute() {
                        MenuAttribute menuAttribute = MenuConverter.getMenuAttribute(playModel);
                        // The delete entry is forced on, whatever MenuConverter chose for this
                        // song.
                        menuAttribute.isShowDel = true;
                        return menuAttribute;
                    }

                    @Override
                    protected void onDelItem() {
                        super.onDelItem();
                        // removeSongs works on a list, so the single song is wrapped in one.
                        List<PlayModel> data = new ArrayList<PlayModel>();
                        data.add(playModel);
                        removeSongs(data);
                    }

                    @Override
                    protected void closeMenu() {
                        if (menuHandler != null) {
                            // Sends what 101 to the handler that the adapter passed in before the
                            // menu closes.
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
                // playRandom gets a copy, not playModels itself.
                List<PlayModel> data = new ArrayList<PlayModel>();
                data.addAll(playModels);
                MusicPlayManager.getInstance(context).playRandom(data);
                break;
            }
            case R.id.edit: {
                MusicEditFragment fragment = new MusicEditFragment();
                fragment.setData(playModels, 0);
                ((BaseActivity) context).addFragment(fragment);
                break;
            }
        }
    }

    /**
     * 删除歌曲，可同时删除本地文件
     */
    private void removeSongs(final List<PlayModel> songs) {
        // Builds a confirm dialog saying how many songs are selected, with a checkbox to delete
        // the local files as well.
        View view = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView contentView = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_content);
        contentView.setText("已选中" + songs.size() + "首歌曲，确定要删除？");
        TextView checkboxDesc = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        checkboxDesc.setText("同时删除本地文件");
        // Without an SD card, as PhoneUtil.isHaveSDCard reports, the checkbox can't be changed.
        checkBox.setEnabled(PhoneUtil.isHaveSDCard());
        DialogManager.showDialog(context, "提示", view, "确定",
                new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View v) {
                        // Runs once MusicInfoManager.remove reports back: the songs are dropped
                        // from playModels using equals, and the count and rows are refreshed.
                        Handler removedHandler = new Handler() {
                            public void handleMessage(Message msg) {
                                playModels.removeAll(songs);
                                countView.setText("(" + playModels.size() + "首)");
                                adapter.notifyDataSetChanged();
                                AppUtils.showToastOK(context, "歌曲删除成功");
                            }
                        };
                        // The checkbox state is read when the button is pressed, not when the
                        // dialog opens.
                        MusicInfoManager.remove(context, songs, removedHandler, checkBox.isChecked());
                        return true;
                    }
                }, "取消", null, null);
    }
}
