/*
 * Shows the songs passed to setData as a checkable list, with a bottom popup bar that plays the
 * selected songs, adds them to a playlist, or deletes them. listType picks the title, the bottom
 * buttons and the delete path: 1 goes to listen history, 2 to favourites, and any other value to
 * removal from the device. The selection is a list of row indices in selectedPositions, shared by
 * the fragment's click handlers and the inner adapter; allSelected makes every row draw as
 * checked. After a delete succeeds, the deleted songs are removed from musicList, the target
 * fragment's count is refreshed, and this fragment removes itself.
 */
package com.telmerex.imusic.controller.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.localmusic.LocalMusicOtherSongFragment;
import com.telmerex.imusic.controller.playlist.fragment.Add2PlayListManager;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地音乐编辑
 * 
 */
public class MusicEditFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private LinearLayout editAllLayout;
    private IconCheckBox editAllIcon;
    private ListView listView;
    private MyAdapter adapter;
    private Context context;
    private PopupWindow bottomPopup;
    /**
     * setData assigns the caller's list object here without copying it, so the removeAll calls
     * after a delete also shrink the caller's list.
     */
    private List<PlayModel> musicList = new ArrayList<PlayModel>();
    /**
     * 1 routes deletes to listen history, 2 to favourites; any other value, including this default
     * 0, to device removal.
     */
    private int listType = 0;
    // 记录选中的index
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    // 是否全部选中
    private boolean allSelected = false;
    
    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // Only listType 2 gets the favourites title; the value current when this runs is used, and
        // a later setData does not retitle.
        if( listType == 2 ){
            titleBar.setTitle("编辑收藏歌曲");
        }else{
            titleBar.setTitle("编辑歌曲");
        }
        
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        contentView = inflater.inflate(R.layout.local_music_edit, null);
        initViews5();
        View v = inflater.inflate(R.layout.edit_bottom, null);
        initBottomBar(v);
        try {
            // The popup is built only while the activity is alive; any failure is swallowed so the
            // list view is still returned, just without a bottom bar.
            if(getActivity() != null && !getActivity().isFinishing()){
                // Created non-focusable, so the list underneath keeps taking touches while the bar
                // is shown.
                bottomPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // Anchored below the window's root view; it is a separate window, which is why
                // onDestroyView dismisses it by hand.
                bottomPopup.showAsDropDown(contentView.getRootView());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Any exception thrown while saving state is printed and dropped instead of crashing
            // the fragment.
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBottomBar(View v) {
        View bottomLayoutAdd = v.findViewById(R.id.bottom_add);
        TextView bottomLayoutDel = (TextView) v.findViewById(R.id.bottom_del);
        // Favourites hide the add button and relabel delete as clearing favourites; the add button
        // gets no click listener in that mode.
        if (listType == 2) {
            bottomLayoutAdd.setVisibility(View.GONE);
            bottomLayoutDel.setText("清除收藏");
        } else {
            bottomLayoutAdd.setOnClickListener(this);
        }
        bottomLayoutDel.setOnClickListener(this);

        // The third button is reused as play for every list type.
        TextView other = (TextView) v.findViewById(R.id.bottom_other);
        other.setText("播放");
        other.setOnClickListener(this);

    }

    private void initViews5() {
        editAllLayout = (LinearLayout) contentView.findViewById(R.id.local_edit_all_layout);
        editAllIcon = (IconCheckBox) contentView.findViewById(R.id.music_edit_all_icon);
        editAllLayout.setOnClickListener(this);
        editAllIcon.setOnClickListener(this);

        listView = (ListView) contentView.findViewById(R.id.local_edit_listview);
        // The adapter reads the outer musicList on every call, so data set before or after this
        // point shows once the list refreshes.
        adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
    }

    /**
     * 设置数据
     */
    public void setData(List<PlayModel> source, int listType) {
        // A null source is ignored entirely: the previous list and listType stay, and no refresh
        // happens.
        if (source != null) {
            musicList = source;
            this.listType = listType;
        } else {
            return;
        }
        // The adapter is null until createView runs; calling setData earlier only stores the data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bottom_other:
                    // Play needs at least one selected index; songs are queued in selection order,
                    // then the editor closes.
                    if (selectedPositions.size() < 1) {
                        AppUtils.showToastWarn(context, "请选择要播放的歌曲");
                    } else {
                        MusicPlayManager manager = MusicPlayManager.getInstance(getActivity());
                        manager.playAll(getSelectedSongs());
                        // commitAllowingStateLoss lets the removal go through even if the activity
                        // state was already saved.
                        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                    break;
                case R.id.bottom_add:
                    addToPlaylist();
                    break;
                case R.id.bottom_del:

                    // Both checks must pass before a confirm dialog opens; listType decides which
                    // of the three dialogs is used.
                    if (selectedPositions != null && selectedPositions.size() >= 1) {
                        List<PlayModel> ltsts = getSelectedSongs();
                        // getSelectedSongs can return an empty list even when indices exist, if
                        // every index is past the end of the current list.
                        if( ltsts != null && ltsts.size()>=1 ){
                            if (listType == 1) {
                                showDeleteHistoryDialog(ltsts);
                            } else if (listType == 2) {
                                showRemoveFavouriteDialog(ltsts);
                            } else {
                                showDeleteLocalDialog(ltsts);
                            }
                        }else{
                            Log.e("MusicEditFragment", "ltsts is NULL or list size <1");
                            AppUtils.showToastWarn(context, "出错了，请重试");
                        }
                        
                    } else {
                        // The warning wording follows listType: favourites ask for songs to
                        // unfavourite, other types for songs to delete.
                        if (listType == 2) {
                            AppUtils.showToastWarn(context, "请选择要取消收藏的歌曲");
                        } else {
                            AppUtils.showToastWarn(context, "请选择要删除的歌曲");
                        }
                    }
                    break;
                case R.id.local_edit_all_layout:
                case R.id.music_edit_all_icon:
                    toggleSelectAll();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择的所有歌曲
     */
    private List<PlayModel> getSelectedSongs() {
        // Walks selectedPositions in insertion order and skips stale indices; with 5 songs and [3,
        // 0, 7] it returns song 3 then song 0, dropping 7.
        List<PlayModel> seletedMusicList = new ArrayList<PlayModel>();
        Iterator<Integer> it = selectedPositions.iterator();
        while (it.hasNext()) {
            int index = it.next();
            if (index < musicList.size()) {
                seletedMusicList.add(musicList.get(index));
            }
        }
        return seletedMusicList;
    }

    /**
     * 添加到歌单
     */
    private void addToPlaylist() {
        // Adding needs a selection; the actual add is handed to Add2PlayListManager with the
        // selected songs.
        if (selectedPositions.size() < 1) {
            AppUtils.showToastWarn(context, "请选择要添加的歌曲");
        } else {
            Add2PlayListManager.instance(context).add2Playlist(getSelectedSongs());
        }
    }

    private void toggleSelectAll() {
        try {
            // The selection is always rebuilt from empty, so toggling never leaves partial state
            // behind.
            selectedPositions.clear();
            // The header's current check state decides the direction: checked becomes unchecked
            // with no selection, unchecked becomes checked.
            if (editAllIcon.isChecked()) {
                editAllIcon.setChecking(false);
                allSelected = false;
            } else {
                editAllIcon.setChecking(true);
                allSelected = true;
                // 选中全部歌曲
                for (Integer i = 0; i < musicList.size(); i++) {
                    selectedPositions.add(i);
                }
            }
            // Redraws the rows so each checkbox follows allSelected or the rebuilt selection.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts the outer musicList live, so removals after a delete change the row count on
            // the next refresh.
            return musicList.size();
        }

        @Override
        public Object getItem(int pos) {
            return musicList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            PlayModel playModel = musicList.get(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.music_edit_item, null);
                holder = new ViewHolder();
                initViewHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(playModel.musicName);
            holder.singerView.setText(playModel.songerName);
            Integer positionInt = position;
            // Under select-all every row is checked; otherwise membership in selectedPositions
            // decides, and a recycled row that is still checked gets cleared.
            if (allSelected) {
                holder.checkBox.setChecking(true);
            } else {
                if (selectedPositions.contains(positionInt)) {
                    holder.checkBox.setChecked(true);
                } else if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                }
            }
            // The holder carries the bound position and is tagged on both the checkbox and the
            // row, so a click on either resolves the same index.
            holder.position = position;
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(checkBoxClickListener);
            convertView.setTag(holder);
            convertView.setOnClickListener(checkBoxClickListener);
            return convertView;
        }

        /**
         * 监听checkbox的点击事件
         */
        View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag that is not a ViewHolder only logs an error and leaves the selection
                // unchanged.
                if (v.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // holder.position is boxed to Integer here, which matters in onCheckBoxClick.
                    onCheckBoxClick(holder.position, holder.checkBox);
                } else {
                    Log.e("MusicEditFragment", "clickListener ERROR!");
                }
            }

        };

        /**
         * checkbox的点击事件
         * @param position
         * @param iconCheckBox
         */
        protected void onCheckBoxClick(Integer position, IconCheckBox iconCheckBox) {
            // Because position is an Integer, remove(position) removes that value, not the element
            // at that index; the contains check keeps indices unique.
            if (selectedPositions.contains(position)) {
                iconCheckBox.setChecking(false);
                selectedPositions.remove(position);
            } else {
                iconCheckBox.setChecking(true);
                selectedPositions.add(position);
            }
            // Leaving select-all mode keeps the remaining indices: deselecting row 1 out of [0, 1,
            // 2] leaves [0, 2] checked.
            allSelected = false;
            // The header is checked only when every row is selected; with 3 songs, selecting rows
            // 0 and 2 and then 1 gives size 3 and checks it, and an empty list never does.
            if (selectedPositions.size() != 0 && selectedPositions.size() == musicList.size()) {
                editAllIcon.setChecked(true);
            } else {
                editAllIcon.setChecking(false);
            }
        }

        private void initViewHolder(View convertView, ViewHolder holder) {
            holder.checkBox = (IconCheckBox) convertView.findViewById(R.id.music_edit_icon);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.music_edit_layout);
            holder.nameView = (TextView) convertView.findViewById(R.id.music_edit_song);
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.singerView = (TextView) convertView.findViewById(R.id.music_edit_singer);
        }

        /**
         * position stays -1 until getView binds the holder to a row.
         */
        class ViewHolder {
            IconCheckBox checkBox;
            TextView nameView;
            TextView singerView;
            LinearLayout layout;
            int position = -1;
        }
    };

    /**
     * 关闭底部操作栏
     */
    @Override
    public void onDestroyView() {
        // The popup lives in its own window, so it stays on screen unless dismissed here before
        // the view goes away.
        if (bottomPopup != null && bottomPopup.isShowing()) {
            bottomPopup.dismiss();
            bottomPopup = null;
        }
        super.onDestroyView();
    }

    IconCheckBox.CheckedChangedListener checkedChangedListener = new IconCheckBox.CheckedChangedListener() {
        @Override
        public void checkedChanged(IconCheckBox view, boolean isChecked) {
            toggleSelectAll();
        }

    };

    /**
     * 显示收藏列表批量删除Dialog
     */
    private void showRemoveFavouriteDialog(final List<PlayModel> selecteds) {
        // All three delete dialogs share this layout; favourites hide the delete-file checkbox and
        // its label.
        View inflate = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        CheckBox cb = (CheckBox) inflate.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        cb.setVisibility(View.GONE);
        TextView message = (TextView) inflate.findViewById(R.id.remove_musicinfo_dialog_content);
        message.setText("确定需要清除选中的收藏歌曲？");
        TextView descView = (TextView) inflate.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        descView.setVisibility(View.GONE);
        DialogManager.showDialog(context, "提示", inflate, "确定", new DialogManager.IClickListener() {
            
            @Override
            public boolean click(Dialog d, View arg1) {
                // The returned key is the only handle for closing this progress dialog in both
                // result callbacks.
                final String progressKey = DialogManager.showProgressDialog(context, "请稍后...", null);
                ArrayList<MusicInfo> musicInfos = new ArrayList<MusicInfo>();
                ArrayList<ResBase> resBases = new ArrayList<ResBase>();
                // Sorts songs by resID: a song with resID 12 and musicType 1 goes into both lists,
                // with resID 12 and another type only into resBases, and with resID 0 only into
                // musicInfos.
                for(PlayModel playModel : selecteds){
                    if(playModel.resID > 0){
                        resBases.add(DataConverter.PlayModelToRing(playModel));
                        if( playModel.musicType == 1){
                            musicInfos.add(MusicInfoManager.playModelToMusicInfo(playModel));
                        }
                    }else{
                        musicInfos.add(MusicInfoManager.playModelToMusicInfo(playModel));
                    }
                }
                // The handler is built on the looper of the thread running this click.
                FavoriteManager.getInstance(context).delFavouriteAll(resBases,musicInfos , new ServiceResultHandler(Looper.myLooper()) {
                    
                    @Override
                    public void onStart() {
                    }
                    
                    @Override
                    public void onSuccessed(String code, String msg, Object obj) {
                        try{
                            if(progressKey!= null){
                                DialogManager.closeDialog(progressKey);
                            }
                            // Falls back to a fixed success text when the service sends no
                            // message.
                            AppUtils.showToast(context, msg==null?"操作成功":msg);
                            // 更新数据值
                            if (musicList != null && selecteds != null) {
                                // removeAll matches songs with PlayModel.equals and shrinks the
                                // same list the caller passed in.
                                musicList.removeAll(selecteds);
                            }
                            // 更新数量并关闭编辑页
                            if (MusicEditFragment.this != null) {
                                if(listType == 2){
                                    // Only a FavouriteFragment target gets updateCount; a null
                                    // target or any other type is skipped, but the editor still
                                    // closes.
                                    Fragment f = getTargetFragment();
                                    if(f != null && f instanceof FavouriteFragment){
                                        FavouriteFragment ff = (FavouriteFragment)f;
                                        ff.updateCount();
                                    }
                                }           
                                // Removing the fragment leads to onDestroyView, which dismisses
                                // the bottom popup.
                                getFragmentManager().beginTransaction().remove(MusicEditFragment.this).commitAllowingStateLoss();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        
                    }
                    
                    @Override
                    public void onError(String code, String msg, Object obj) {
                        // On failure the progress dialog closes and the editor stays open with its
                        // selection unchanged.
                        if(progressKey != null){
                            DialogManager.closeDialog(progressKey);
                        }
                        AppUtils.showToast(context, msg);
                    }
                });
                return true;
            }
        }, "取消", null, null);
    }

    /**
     * 从播放历史中删除
     */
    private void showDeleteHistoryDialog(final List<PlayModel> selecteds) {
        View inflate = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        CheckBox cb = (CheckBox) inflate.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        cb.setVisibility(View.GONE);
        TextView message = (TextView) inflate.findViewById(R.id.remove_musicinfo_dialog_content);
        message.setText("确定需要删除选中的歌曲？");
        TextView descView = (TextView) inflate.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        descView.setVisibility(View.GONE);
        DialogManager.showDialog(context, "提示", inflate, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog d, View arg1) {

                // This batch delete posts its results through a handler on the main looper.
                final String progressKey = DialogManager.showProgressDialog(context, "正在删除中...", null);
                ListenHistoryService.getInstance(context).deleteBatch(selecteds,  new ServiceResultHandler(Looper.getMainLooper()) {
                    
                    @Override
                    public void onStart() {
                    }
                    
                    @Override
                    public void onSuccessed(String code, String msg, Object obj) {
                        try{
                            if(progressKey != null){
                                DialogManager.closeDialog(progressKey);
                            }
                            
                            AppUtils.showToast(context, msg);
                            // 更新数据值
                            if (musicList != null && selecteds != null) {
                                musicList.removeAll(selecteds);
                            }
                            
                            // 更新数量并关闭编辑页
                            if (MusicEditFragment.this != null) {
                                // Only a ListenHistoryFragment target has its count refreshed
                                // before the editor closes.
                                Fragment f = getTargetFragment();
                                if(f != null && f instanceof ListenHistoryFragment){
                                    ((ListenHistoryFragment)f).updateCount();
                                }        
                                getFragmentManager().beginTransaction().remove(MusicEditFragment.this).commitAllowingStateLoss();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        
                    }
                    
                    @Override
                    public void onError(String code, String msg, Object obj) {
                        // On failure the progress dialog closes, the service message shows as a
                        // warning, and the editor stays open.
                        if(progressKey != null){
                            DialogManager.closeDialog(progressKey);
                        }
                        AppUtils.showToastWarn(context, msg);
                    }
                });
                return true;
            }
        }, "取消", null, null);
    }

    /**
     * 从我的设备中删除
     */
    private void showDeleteLocalDialog(final List<PlayModel> selecteds) {
        View v = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        // Declared final so the confirm callback can read its checked state when the user
        // confirms.
        final CheckBox localCheckBox = (CheckBox) v.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView message = (TextView) v.findViewById(R.id.remove_musicinfo_dialog_content);
        message.setText("已选中" + selecteds.size() + "首歌曲，确定要删除？");
        TextView descView = (TextView) v.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        descView.setText("同时删除本地文件");
        SkinManager.getInstance().setStyle(descView, "TEXT_2");
        // The delete-file option is enabled only when PhoneUtil reports an SD card.
        localCheckBox.setEnabled(PhoneUtil.isHaveSDCard());
        DialogManager.showDialog(context, "提示", v, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog d, View arg1) {
                // MusicInfoManager gets its own copy, while selecteds is kept for the removeAll
                // that runs when the handler fires.
                final List<PlayModel> manyMusics = new ArrayList<PlayModel>();
                manyMusics.addAll(selecteds);
                // The no-argument Handler binds to the looper of the thread running this click;
                // any message it receives is treated as success.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try{
                            if (context != null) {
                                AppUtils.showToastOK(context, "歌曲删除成功");
                            }
                            // 更新数据值
                            if (musicList != null && selecteds != null) {
                                musicList.removeAll(selecteds);
                            }
                            // 更新数量并关闭编辑页
                            if (MusicEditFragment.this != null) {
                                // Only a LocalMusicOtherSongFragment target has its count
                                // refreshed before the editor closes.
                                Fragment f = getTargetFragment();
                                if(f != null && f instanceof LocalMusicOtherSongFragment){
                                    ((LocalMusicOtherSongFragment)f).updateCount();
                                }
                                getFragmentManager().beginTransaction().remove(MusicEditFragment.this).commitAllowingStateLoss();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                };
                // The delete-file flag is read at confirm time, so it reflects the checkbox as the
                // user left it.
                MusicInfoManager.remove(context, manyMusics, handler, localCheckBox.isChecked());
                return true;
            }
        }, "取消", null, null);
    }
   
}
