/*
 * Lists the storage roots the app can save songs to, lets the user pick one, and saves that choice
 * through SettingManager. onCreate registers a receiver for media mount, removal and scan-finished
 * events, so getPathDatas rebuilds the list whenever storage changes; onDestroy unregisters it.
 * getPathDatas refills the adapter from FileUtils.getStoragePathList, sets the hint, and forces
 * the only path as the save directory when just one exists. The adapter draws each path with its
 * used-space percentage and a checkmark on the entry equal to savedPath. Tapping another entry
 * updates savedPath, redraws, refreshes the label and saves the choice, after a confirmation
 * dialog for any entry after the first on API 19 or later.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.List;

public class SysSettingsSongSaveDirActivity extends BaseActivity {
    private StoragePathAdapter adapter;
    private ListView storagePathList;
    
    /**
     * Settings singleton: read once in init for the stored directory, written on every change of
     * selection.
     */
    private SettingManager sm;
    
    /**
     * 当前选中的存储路径
     */
    private String savedPath;
    
    /**
     * Both labels stay null until init runs; getPathDatas and refreshCurrentStoragePathInfo skip
     * their text updates while they are null.
     */
    private TextView hint;
    private TextView currentDir;
    
    /**
     * sdcard路径变化监听
     */
    private BroadcastReceiver storageBroadcast;
    
    static final String KITKAT_SD = "/Android/data/com.fenberen.xjiting";
    
    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("歌曲存储位置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_storage);
        sm = SettingManager.getInstance();
        // 注册broadcast
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        storageFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        storageFilter.addDataScheme("file");
        
        // Any of the four storage events rebuilds the whole list, hint and label from scratch.
        storageBroadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // 当sdcard发生改变时刷新数据
                getPathDatas();
            }
        };
        // Registered here and paired with the unregister in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiver(storageBroadcast, storageFilter);
        init();
    }
    
    /**
     * The adapter must be attached and savedPath loaded before getPathDatas runs, because the
     * first render compares each row against savedPath.
     */
    private void init(){
        storagePathList = (ListView) findViewById(R.id.more_settings_storage_path_list);
        adapter = new StoragePathAdapter(this);
        storagePathList.setAdapter(adapter);
        storagePathList.setOnItemClickListener(adapter);
        storagePathList.setSelector(SkinManager.getInstance().getDrawable(R.drawable.more_grid_btn_selector));
        // Loads the stored directory so the checkmark and the current-location label reflect the
        // saved setting before the user picks anything.
        this.savedPath = sm.getSongSaveDirStr(this);
        hint = (TextView) findViewById(R.id.settings_storage_tips);
        currentDir = (TextView) findViewById(R.id.settings_storage_current_dir);
        getPathDatas();
    }
    
    private void getPathDatas() {
        if (adapter != null) {
            // ArrayAdapter.add notifies the list on each call by default, so clearing and
            // re-adding redraws the rows without an explicit notify.
            adapter.clear();
            
            List<String> paths = FileUtils.getStoragePathList(this);
            for (String path : paths) {
                adapter.add(path);
            }
            Log.e("<<<<<log<<<<<", String.valueOf(paths.size()));
            if (hint != null) {
                // With two or more paths the user may choose. With one, that path overrides
                // whatever was stored. For example, ["/storage/emulated/0"] makes savedPath
                // "/storage/emulated/0", saves it, and the label shows
                // "/storage/emulated/0/xjiting".
                if (paths.size() > 1) {
                    hint.setText("提示:修改存储位置后，下载和缓存的歌曲将保存在对应SD卡的iting文件夹中。");
                } else {
                    hint.setText("提示:只检测到一张可以存储的SD卡，不能修改存储位置。");
                    // SD只有一张
                    savedPath = paths.get(0);
                    sm.setSongSaveDir(SysSettingsSongSaveDirActivity.this, savedPath);
                    // savedPath changed after the rows were added, so the list is redrawn to move
                    // the checkmark.
                    adapter.notifyDataSetChanged();
                }
                refreshCurrentStoragePathInfo();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(storageBroadcast);
        super.onDestroy();
    }
    
    /**
     * The "/xjiting" suffix is only for display; the value stored through SettingManager is
     * savedPath without it.
     */
    void refreshCurrentStoragePathInfo() {
        if (currentDir != null) {
            String savePath = savedPath + "/xjiting";
            currentDir.setText("当前位置:" + savePath);
        }
    }    
    
    /**
     * One holder is created per inflated row and kept as the view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        IconView iconType;
        IconView iconChecked;
        TextView name;
        TextView stateTxt;
        ProgressBar progress;
    }

    /**
     * Also acts as the list's click listener, so rendering and selection both read and write the
     * outer savedPath.
     */
    private class StoragePathAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        final int layoutid;

        public StoragePathAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own item layout and never uses
            // ArrayAdapter's default view.
            super(context, 0);
            layoutid = R.layout.more_settings_storage_item;
        }

        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public int getPosition(String item) {
            return super.getPosition(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layoutid, parent, false);
                holder = new ViewHolder();
                holder.iconType = (IconView) convertView.findViewById(R.id.settings_storage_type_icon);
                holder.iconChecked = (IconView) convertView.findViewById(R.id.icon_checked);
                
                holder.name = (TextView) convertView.findViewById(R.id.settings_storage_type_txt);
                holder.stateTxt = (TextView) convertView.findViewById(R.id.settings_storage_state_txt);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.settings_storage_state_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any failure here, such as StatFs rejecting a path, is printed and the row is
            // returned partly filled instead of crashing the list.
            try {
                String path = getItem(position);
                // 显示容量信息
                String info = FileUtils.getStorageInfo(path);
                holder.stateTxt.setText(info);
                // progress
                String statfsPath = FileUtils.getStatFsPath(path);
                StatFs statFs = new StatFs(statfsPath);
                long allSize = statFs.getBlockCount();
                long avaSize = statFs.getAvailableBlocks();
                // Used blocks are the total minus the available ones. The percentage uses integer
                // division on longs; for example, 1000 total and 250 available gives 750 × 100 /
                // 1000 = 75.
                long useSize = (allSize - avaSize);
                // 最大100
                holder.progress.setMax(100);
                int percent = 0;
                // A zero block count leaves the bar at 0 and avoids dividing by zero.
                if (allSize!=0) {
                    percent = (int) ((useSize * 100) / allSize);
                }
                holder.progress.setProgress(percent);

                // 显示类型
                if (position == 0) {
                    holder.iconType.setIconPath(R.string.icon_storage_card_internal);
                    holder.name.setText("存储到标准SD卡");
                } else {
                    holder.iconType.setIconPath(R.string.icon_storage_card_extra);
                    holder.name.setText("存储到扩展SD卡");
                }

                // 选中
                if (path!=null && path.equals(savedPath)) {
                    holder.iconChecked.setVisibility(View.VISIBLE);
                } else {
                    holder.iconChecked.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String thisPath = getItem(position);
            // Tapping the already selected path does nothing.
            if (thisPath!=null && !thisPath.equals(savedPath)) {
                // For entries after the first on API 19 or later, the change is applied only from
                // the dialog's confirm button. The cancel button has no listener, so savedPath
                // stays as it was. The message warns that songs saved there are wiped when app
                // data is cleared or the app is uninstalled.
                if (position>0 && Build.VERSION.SDK_INT >= 19) {
                    DialogManager.showAlertDialog(SysSettingsSongSaveDirActivity.this, "通知", 
                            "检测到您的Android系统为4.4或以上版本，因系统原因，如果选择此扩展SD卡保存下载歌曲，当您在[设置]->[应用管理]->[爱听新疆]中点击&lt;清除数据&gt;或&lt;卸载&gt;时，已下载的歌曲将会被系统清空，请注意。", false, "我知道了", new DialogManager.IClickListener() {
                        
                        @Override
                        public boolean click(Dialog dialog, View button) {
                            // Same four steps as the direct branch below: set the field, redraw
                            // checkmarks, refresh the label, then save.
                            savedPath = thisPath;
                            notifyDataSetChanged();
                            refreshCurrentStoragePathInfo();
                            sm.setSongSaveDir(SysSettingsSongSaveDirActivity.this, savedPath);
                            return true;
                        }
                    }, "取消", null);
                } else {
                    savedPath = thisPath;
                    notifyDataSetChanged();
                    refreshCurrentStoragePathInfo();
                    sm.setSongSaveDir(SysSettingsSongSaveDirActivity.this, savedPath);
                }
            }
        }
    }
}
