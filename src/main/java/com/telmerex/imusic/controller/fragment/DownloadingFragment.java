/*
 * Shows the download queue as a list and lets the user toggle one item's state, switch every item
 * at once, delete an item from its row menu, or clear them all after a confirmation dialog.
 * onCreateView inflates the layout, wires the views, asks DownloadManager for the current list
 * (delivered to mLoadHandler) and registers mDownloadStateListener for later updates, which
 * onDestroyView unregisters. Both callbacks hand their list to mAdapter and set the pause button
 * label and mAllPaused from item states. The click handlers read and change mDownloadList and
 * mAllPaused directly, so those two fields and mAdapter are the shared state.
 */
package com.telmerex.imusic.controller.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends Fragment implements View.OnClickListener, ILocalFragmentBase {
    private Context mContext;

    private View mRootView;

    private TextView mPauseButton;
    private TextView mClearButton;

    /**
     * Backing list for position lookups in mItemClickListener and for the buttons. mLoadHandler
     * refills this same instance, but mDownloadStateListener replaces the reference with the
     * manager's own list, so later edits here act on that list.
     */
    private List<DownloadInfo> mDownloadList = new ArrayList<DownloadInfo>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Any exception during inflating or wiring is only printed, so this can return null or a
        // view whose listeners were not all set.
        try {
            mRootView = inflater.inflate(R.layout.downloading_music, null);
            initViews();
            loadDownloadingList();
            // Registration happens only after initViews succeeded, because the listener writes to
            // mPauseButton and mAdapter; an earlier exception skips it.
            DownloadManager.getInstance().addDownLoadStateChangeListener(mDownloadStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootView;
    }



    /**
     * Receives the list from getDownloadingList as msg.obj. A null or empty result shows 全部开始 and
     * sets mAllPaused true without touching mDownloadList; otherwise the items are copied into
     * mDownloadList and the first item with state 1 shows 全部暂停 and clears the flag. If no item has
     * state 1, the label and flag keep their previous values.
     */
    private Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            List<DownloadInfo> downloadList = (List<DownloadInfo>) msg.obj;

            if (downloadList == null || downloadList.size() <= 0) {
                mPauseButton.setText("全部开始");
                mAllPaused = true;
            } else {
                mDownloadList.clear();

                mDownloadList.addAll(downloadList);
                for (DownloadInfo downloadInfo : downloadList) {
                    if (downloadInfo.state == 1) {
                        mPauseButton.setText("全部暂停");
                        mAllPaused = false;
                        break;
                    }
                }
            }

            mAdapter.setData(mDownloadList);
            mAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };


    /**
     * The manager's list is adopted by reference, not copied. Only the first item whose state is 1
     * or 2 decides the label, e.g. states [0, 2, 1] stop at the 2 and set mAllPaused true; a list
     * with neither state leaves label and flag as they were.
     */
    DownloadManager.DownloadStateChangeListener mDownloadStateListener = new DownloadManager.DownloadStateChangeListener() {
        @Override
        public void downloadStateChange(List<DownloadInfo> downloadInfoList) {
            mDownloadList = downloadInfoList;
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    if (downloadInfo.state == 1) {
                        mPauseButton.setText("全部暂停");
                        mAllPaused = false;
                        break;
                    } else if (downloadInfo.state == 2) {
                        mPauseButton.setText("全部开始");
                        mAllPaused = true;
                        break;
                    }
                }
            }
            mAdapter.setData(downloadInfoList);

            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }

        }
    };


    /**
     * The result arrives later on mLoadHandler rather than as a return value.
     */
    private void loadDownloadingList() {
        DownloadManager.getInstance().getDownloadingList(mContext, mLoadHandler);
    }

    private ListView mListView;
    private DownloadAdapter mAdapter;

    private void initViews() {
        mPauseButton = (TextView) mRootView.findViewById(R.id.downloading_pause);
        mPauseButton.setOnClickListener(this);

        mClearButton = (TextView) mRootView.findViewById(R.id.downloading_clear);
        mClearButton.setOnClickListener(this);

        mListView = (ListView) mRootView.findViewById(R.id.downloading_listview);
        // A transparent ColorDrawable removes the default row highlight.
        mListView.setSelector(new ColorDrawable(0));
        mAdapter = new DownloadAdapter(getActivity(), false);
        mAdapter.setOnMenuListener(mMenuListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }


    /**
     * Builds the row menu for one download: the converted attribute gets type 6, deletion goes
     * through deleteDownload, and closing sends message 101 to the handler the adapter passed in
     * before the menu itself closes.
     */
    DownloadAdapter.OnMenuListener mMenuListener = new DownloadAdapter.OnMenuListener() {
        @Override
        public void show(final DownloadInfo info, final Handler handler) {
            if (info != null) {
                new MenuItemView(mContext, mRootView) {
                    @Override
                    protected MenuAttribute initAttribute() {
                        MenuAttribute attribute = MenuConverter.getMenuAttribute(info);
                        attribute.type = 6;
                        return attribute;
                    }

                    @Override
                    protected void onDelItem() {
                        super.onDelItem();
                        deleteDownload(info);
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

    /**
     * Deletes from DownloadManager first and then removes the object from the local list, so the
     * row disappears without a reload; a null info only shows a warning toast.
     */
    private void deleteDownload(DownloadInfo info) {
        if (info == null) {
            AppUtils.showToastWarn(mContext, "未知错误，请重试");
        } else {
            DownloadManager.getInstance().delDownloadInfo(mContext, info);
            mDownloadList.remove(info);
            mAdapter.notifyDataSetChanged();
            AppUtils.showToastOK(mContext, "歌曲删除成功");
        }
    }

    /**
     * Positions index mDownloadList directly. States 0 and 1 become 2, states 2 and 4 become 0,
     * and any other state is left unchanged although the list still redraws. The local object is
     * changed first so the row updates at once, then the manager gets the same state.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DownloadInfo downloadInfo = mDownloadList.get(position);
            DownloadManager downloadManager = DownloadManager.getInstance();
            switch (downloadInfo.state) {
                case 0:
                    downloadInfo.state = 2;
                    downloadManager.setDownloadState(downloadInfo, 2);
                    break;
                case 1:
                    downloadInfo.state = 2;
                    downloadManager.setDownloadState(downloadInfo, 2);
                    break;
                case 2:
                    downloadInfo.state = 0;
                    downloadManager.setDownloadState(downloadInfo, 0);
                    break;
                case 4:
                    downloadInfo.state = 0;
                    downloadManager.setDownloadState(downloadInfo, 0);
                    break;
            }

            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Both data callbacks also set this from item states, so it can change without any button
     * press.
     */
    private boolean mAllPaused = false;//用来标记是否点击了全部暂停按钮

    @Override
    public void onClick(View v) {
        // With an empty list neither button acts; even clear only shows a warning toast.
        if (mDownloadList.size() < 1) {
            AppUtils.showToastWarn(mContext, "无内容");
        } else {
            switch (v.getId()) {
                case R.id.downloading_pause:
                    // The flag flips on each press. When it is true, every item is set to state 0
                    // and the label becomes 全部暂停; when false, every item is set to state 2 and the
                    // label becomes 全部开始.
                    if (mAllPaused) {
                        mAllPaused = false;
                        mPauseButton.setText("全部暂停");
                        pauseAll(mDownloadList);
                    } else {
                        mAllPaused = true;
                        mPauseButton.setText("全部开始");
                        resumeAll(mDownloadList);
                    }
                    break;
                case R.id.downloading_clear:
                    clearDownloads(mDownloadList);
                    break;
            }
        }
    }

    private void resumeAll(List<DownloadInfo> downloadList) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        for (DownloadInfo downloadInfo : downloadList) {
            downloadInfo.state = 2;//临时改变界面
            downloadManager.setDownloadState(downloadInfo, 2);//加入管理
        }
    }

    private void pauseAll(List<DownloadInfo> downloadList) {
        // The returned string is the handle closeDialog uses; the loop runs synchronously between
        // opening and closing the dialog.
        String msg = DialogManager.showProgressDialog(mContext, "请稍后...", null);
        DownloadManager downloadManager = DownloadManager.getInstance();
        for (DownloadInfo downloadInfo : downloadList) {
            downloadInfo.state = 0;//临时改变界面
            downloadManager.setDownloadState(downloadInfo, 0);//加入管理
        }
        DialogManager.closeDialog(msg);
    }

    /**
     * Nothing is deleted until the confirm button is pressed; the cancel button has no listener.
     */
    private void clearDownloads(final List<DownloadInfo> downloads) {
        DialogManager.IClickListener iClickListener = new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                // tmp is the same list as downloads, which onClick passes as mDownloadList itself,
                // so mDownloadList is cleared only after this loop; clearing it first would leave
                // nothing to delete.
                List<DownloadInfo> tmp = downloads;
                for (DownloadInfo downloadInfo : tmp) {
                    DownloadManager.getInstance().delDownloadInfo(mContext, downloadInfo);
                }
                mDownloadList.clear();
                mAdapter.setData(mDownloadList);
                mAdapter.notifyDataSetChanged();
                if (this != null) {
                    AppUtils.showToastOK(mContext, "清空成功");
                }
                return true;
            }
        };
        DialogManager.showAlertDialog(mContext, "提示", "确定要清空当前所有下载吗？", "确定", iClickListener, "取消", null);


    }

    @Override
    public void musicDataChanged() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener registered in onCreateView, so each view creation is paired with
        // one registration.
        mContext = null;
        DownloadManager.getInstance().removeDownLoadStateChangeListener(mDownloadStateListener);
    }
}
