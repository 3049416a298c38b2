/*
 * Batch-delete screen for the user's playlists: a checkbox list over dataList, plus a PopupWindow
 * bar at the bottom that has only a delete button. Selection is kept as indices in
 * selectedPositions, and allSelected forces every row to show as checked. Delete asks for
 * confirmation, then on a worker thread splits the items into ResBase entries to drop from
 * favourites and PlayList ids to destroy. It removes the favourites first and destroys the
 * playlists only after that succeeds. After the final success it removes this fragment.
 * onDestroyView dismisses the popup and the progress dialog.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Category;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class MyPlayListEditFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Context context;
    private PopupWindow popupWindow;  // 底边编辑框
    private LinearLayout allLayout;
    private IconCheckBox allCheckBox;
    private ListView listView;
    private MyAdapter adapter;
    private List<ResBase> dataList = new ArrayList<>();  // 数据源

    /**
     * Indices into dataList. They are stored as Integer objects, so remove(Object) below takes out
     * a value and not an index. Order follows the order of the clicks.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Set only by the select-all toggle; any single checkbox click clears it again.
     */
    private boolean allSelected = false;
    ProgressDialog progressDialog;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("批量删除歌单");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.local_music_edit, null);
        initViews();
        View bottomView = inflater.inflate(R.layout.edit_bottom, null);
        initBottomBar(bottomView);
        // The bar is a separate PopupWindow (not focusable) pinned to the bottom of the window
        // rather than part of rootView. For that reason onDestroyView has to dismiss it.
        popupWindow = new PopupWindow(bottomView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                false);
        popupWindow.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, 0);
        return rootView;
    }

    private void initBottomBar(View bottomView) {
        bottomView.findViewById(R.id.bottom_del).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_add).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom_other).setVisibility(View.GONE);
    }

    private void initViews() {
        allLayout = (LinearLayout) rootView.findViewById(R.id.local_edit_all_layout);
        allCheckBox = (IconCheckBox) rootView.findViewById(R.id.music_edit_all_icon);
        allLayout.setOnClickListener(this);
        allCheckBox.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.local_edit_listview);
        adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
    }

    /**
     * A null list is ignored. If called before createView, only the list is stored and the adapter
     * picks it up when it is built. Indices already in selectedPositions are kept and then refer
     * to positions in the new list.
     */
    public void setData(List<ResBase> list) {
        if (list != null) {
            dataList = list;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_playlist_item, null);
                viewHolder = new ViewHolder();
                initViewHolder(convertView, viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ResBase resBase = (ResBase) getItem(position);
            viewHolder.title.setText(resBase.resName);
            if (resBase.picture != null && resBase.picture.size() > 0 && !TextUtils.isEmpty(resBase.picture.get(0).smallImage))
                viewHolder.image.setImageURI(Uri.parse(resBase.picture.get(0).smallImage));
            // 设置选中状态
            if (allSelected) {   // 全选时
                // With select-all on, every row is drawn checked whatever selectedPositions holds.
                viewHolder.checkBox.setChecking(true);
            } else {
                if (selectedPositions.contains(position)) {  // 列表中有的
                    viewHolder.checkBox.setChecked(true);
                } else {   // 没有的
                    viewHolder.checkBox.setChecked(false);
                }
            }
            // 为按钮设置监听
            final ViewHolder tempHolder = viewHolder;
            // The listeners are set again on every bind and capture the final position, so a
            // recycled row always toggles the index it is showing now.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  // 点击复选框
                    onCheckBoxClick(position, tempHolder.checkBox);
                }
            });
            // 为item设置监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  // 点击item
                    onCheckBoxClick(position, tempHolder.checkBox);
                }
            });

            // The song-count subtitle comes from childrenCount for PlayList, Catalog and Category,
            // and from songNum for Album. Rows of other types keep the text that the recycled view
            // had.
            if (resBase instanceof PlayList) {
                PlayList playList = (PlayList) resBase;
                viewHolder.subtitle.setText(playList.childrenCount + "首");
            } else if (resBase instanceof Catalog) {
                Catalog catalog = (Catalog) resBase;
                viewHolder.subtitle.setText(catalog.childrenCount + "首");
            } else if (resBase instanceof Album) {
                Album album = (Album) resBase;
                viewHolder.subtitle.setText(album.songNum + "首");
            } else if (resBase instanceof Category) {
                Category category = (Category) resBase;
                viewHolder.subtitle.setText(category.childrenCount + "首");
            }

            return convertView;
        }

        // 点击复选框
        protected void onCheckBoxClick(Integer position, IconCheckBox checkBox) {
            // Toggles the index: if present, the row is unchecked and the index removed; if
            // absent, it is checked and added. Because position is an Integer, remove(position)
            // deletes the element equal to it. For example, removing 3 from [5, 3] leaves [5], and
            // the element at index 3 is not touched.
            synchronized (selectedPositions) {
                if (selectedPositions.contains(position)) {
                    checkBox.setChecked(false);
                    selectedPositions.remove(position);
                } else {
                    checkBox.setChecked(true);
                    selectedPositions.add(position);
                }
            }
            allSelected = false;
            // The header box is checked only when every row is selected and the list is not empty.
            // For example, with 4 rows, picking the fourth one makes size 4 == 4.
            if (selectedPositions.size() != 0 && selectedPositions.size() == dataList.size())
                allCheckBox.setChecked(true);
            else
                allCheckBox.setChecking(false);
        }

        class ViewHolder {
            IconCheckBox checkBox;
            SimpleDraweeView image;
            TextView title;
            TextView subtitle;
        }

        private void initViewHolder(View view, ViewHolder viewHolder) {
            viewHolder.checkBox = (IconCheckBox) view.findViewById(R.id.playlist_item_edit_icon);
            view.findViewById(R.id.playlist_item_more).setVisibility(View.GONE);
            viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.playlist_item_img);
            viewHolder.title = (TextView) view.findViewById(R.id.playlist_item_title);
            viewHolder.subtitle = (TextView) view.findViewById(R.id.playlist_item_subtitle);
        }
    }

    /************************ listener **************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_edit_all_layout:   // 点击全选
            case R.id.music_edit_all_icon:   // 点击全选
                // The selection is rebuilt from scratch on each toggle: turning select-all off
                // leaves it empty. Turning it on with 3 rows fills it with [0, 1, 2] and sets
                // allSelected, and the adapter then redraws every row.
                selectedPositions.clear();
                if (allCheckBox.isChecked()) {
                    allCheckBox.setChecking(false);
                    allSelected = false;
                } else {
                    allCheckBox.setChecking(true);
                    allSelected = true;
                    for (Integer i = 0; i < dataList.size(); i++) {
                        selectedPositions.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.bottom_del:   // 点击删除
                // getSelectedItems returns null when nothing is selected; deleteSelected then
                // warns and stops.
                deleteSelected(getSelectedItems());
                break;
        }
    }

    private void deleteSelected(final List<ResBase> items) {
        if (items == null || items.size() < 1) {
            AppUtils.showToastWarn(context, "请选择要删除的歌单");
            return;
        }
        DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌单？",
                "确定", new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View v) {
                        // A single ProgressDialog is reused across deletes; it is created the
                        // first time and shown again later if hidden.
                        if (progressDialog == null)
                            progressDialog = ProgressDialog.show(context, null, "请稍后...");
                        else if (!progressDialog.isShowing())
                            progressDialog.show();
                        // isExist for each item and the requests that follow are started off the
                        // UI thread. The result callbacks use Handlers on the main Looper, so
                        // their dialog and fragment work runs back on the UI thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                List<ResBase> removeItems = new ArrayList<>();
                                List<Long> destroyIds = new ArrayList<>();
                                // A PlayList that PlayListManager reports through isExist goes
                                // into removeItems, as do all non-playlist entries; these are
                                // taken out of favourites. Any other PlayList has its resId queued
                                // in destroyIds for deletion.
                                for (ResBase resBase : items) {
                                    if (resBase instanceof PlayList) {
                                        if (PlayListManager.getInstacne(context).isExist(resBase.resId)) {
                                            removeItems.add(resBase);
                                        } else {
                                            // 删除歌单
                                            destroyIds.add(resBase.resId);
                                        }
                                    } else {
                                        // 取消收藏/关注的
                                        removeItems.add(resBase);
                                    }
                                }
                                deleteItems(removeItems, destroyIds);
                            }
                        };
                        thread.start();
                        return true;
                    }
                }, "取消", null);
    }

    private void deleteItems(List<ResBase> removeItems, final List<Long> destroyIds) {
        if (removeItems.size() > 0) {
            // Favourites are removed first. Only when that succeeds are the queued playlists
            // destroyed, and if it fails destroyIds are not processed at all. When nothing is left
            // to destroy, success closes the dialog and removes the fragment.
            FavoriteManager.getInstance(context).delOnlineFavourite(removeItems, new ServiceResultHandler(Looper.getMainLooper()) {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccessed(String method, String msg, Object body) {
                    if (destroyIds.size() > 0) {
                        deleteMyPlayLists(destroyIds);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (MyPlayListEditFragment.this != null)
                            getFragmentManager().beginTransaction().remove(MyPlayListEditFragment.this).commit();
                    }
                }

                @Override
                public void onError(String method, String msg, Object body) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    AppUtils.showToastWarn(context, msg);
                }
            });
        } else {
            // With no favourites to remove, the playlist deletion starts straight from the worker
            // thread. If both lists are empty, only an error is logged and the dialog is closed.
            if (destroyIds.size() > 0)
                deleteMyPlayLists(destroyIds);
            else {
                Log.e("MyPlayListEditFragment", "删除的数据不能为空");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

    private void deleteMyPlayLists(List<Long> destroyIds) {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(context, null, "请稍后...");
        else if (!progressDialog.isShowing())
            progressDialog.show();
        // On success the dialog closes, the fragment removes itself and the server message is
        // shown as a toast. Errors and cancels close the dialog and only show the message as a
        // warning, so the screen stays open.
        PlayListManager.getInstacne(context).deleteMyPlayList(destroyIds, new PlayListManager.PlayListHandler(Looper.getMainLooper()) {

            @Override
            public void onSuccessed(Object body, String msg) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (MyPlayListEditFragment.this != null)
                    getFragmentManager().beginTransaction().remove(MyPlayListEditFragment.this).commit();
                AppUtils.showToast(context, msg);
            }

            @Override
            public void onError(Object body, String msg) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                AppUtils.showToastWarn(context, msg);
            }

            @Override
            public void onCanceled(Object body, String msg) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                AppUtils.showToastWarn(context, msg);
            }
        });
    }

    /**
     * Returns null, after warning the user, when nothing is selected. Items come in selection
     * order, not list order: clicking row 2 and then row 0 gives [item 2, item 0].
     */
    private List<ResBase> getSelectedItems() {
        List<ResBase> list = null;
        if (selectedPositions == null || selectedPositions.size() < 1) {
            AppUtils.showToastWarn(context, "请选择要删除的歌单");
        } else {
            list = new ArrayList<>();
            for (Integer in : selectedPositions) {
                list.add(dataList.get(in));
            }
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        // The popup lives in its own window and is not part of the fragment's views, so it is
        // dismissed here and dropped. Otherwise the delete bar would stay on screen after the
        // fragment is gone.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
}
