/*
 * Lets the user pick which detected storage root downloaded songs are saved under, and stores the
 * choice. onCreate binds the views, then setupContent reads the root list from FileUtils and the
 * saved "storagePath" preference, shows the current location and, when more than one root exists,
 * fills the list through StorageAdapter. selectedIndex is the state shared by the click handler,
 * the adapter's check mark and updateLocationText. Each change to it is followed by a list
 * refresh, a new location label and a write back to the preference. With a single root the list
 * area is hidden and the location cannot be changed.
 */
package com.telmerex.imusic.controller.set;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 选择歌曲的存放位置
 */
public class StoragePathChooseActivity extends BaseActivity {
    private TextView locationTextView;//当前位置
    private ListView pathListView;//sd卡列表
    private ImageView singleSdcardImage;//单个sd卡使用的图片
    private TextView hintTextView;//提示内容
    private LinearLayout multiSdcardLayout;//多个sd卡的存放路径
    
    private List<String> storagePaths;
    /**
     * Stays -1 when the saved path matches none of the detected roots; then no row shows the check
     * mark, and any tap counts as a change.
     */
    private int selectedIndex = -1;//当前选中位置
    
    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("歌曲存储位置");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sdcard);
        initViews();
        setupContent();
    }
    
    private void initViews(){
        locationTextView = (TextView) findViewById(R.id.current_sdcard_location_textview); 
        pathListView = (ListView) findViewById(R.id.sdcard_path_listview);
        hintTextView = (TextView) findViewById(R.id.sdcard_hint_textview);
        singleSdcardImage = (ImageView) findViewById(R.id.img_single_sdcard);
        multiSdcardLayout = (LinearLayout) findViewById(R.id.multi_sdcard_path_ll);
    }
    
    private void setupContent(){
        // Index 0 is treated as the phone's built-in storage throughout: it is the default when
        // nothing is saved, and it is the only row that skips the warning dialog.
        storagePaths = FileUtils.getStoragePathList(this);
        //得到当前sd卡位置
       String curSelectedPath = SharedPreferencesUtil.getStringConfig(getApplicationContext(), "imusic", "storagePath", storagePaths.get(0));
        
       //加上默认的歌曲保存路径xjiting
        locationTextView.setText("当前位置:" + curSelectedPath + "/xjiting");
        
        // The list, its click handling and the layout swap apply only with two or more roots; the
        // hint text below is chosen by the same count.
        if(storagePaths.size() > 1){
            pathListView.setAdapter(new StorageAdapter(this, storagePaths));
            // Finds the saved path by exact string match; for example, a saved path equal to the
            // second entry gives selectedIndex 1, so that row is drawn checked.
            for (int i = 0; i < storagePaths.size(); i++) {
                String path = storagePaths.get(i);
                if(curSelectedPath.equals(path)){
                    selectedIndex = i;
                    System.out.println("===>>>seleredIndex："+selectedIndex);
                    break;
                }
            }
            Log.i("AAA", selectedIndex + "====onItemClick==11=="+Build.VERSION.SDK_INT);
            pathListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        final int position, long id) {
                    Log.i("AAA", selectedIndex+"====onItemClick==22=="+Build.VERSION.SDK_INT);
                    if(selectedIndex != position){//同一位置不需要处理
                        // selectedIndex changes only when the new row is applied, so the adapter
                        // and location text read the new row once the user confirms.
                        Log.i("AAA", selectedIndex + "====onItemClick====" + Build.VERSION.SDK_INT);
                        // Any row other than index 0 on API 19 (KitKat) or later first goes
                        // through a warning dialog. The change is applied only from its confirm
                        // button; the cancel button has no listener, so cancelling leaves
                        // selectedIndex and the preference unchanged.
                        if (position != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            DialogManager.showAlertDialog(StoragePathChooseActivity.this,
                                    "通知",
                                    "检测到您的Android系统为4.4或以上版本，因系统原因，如果选择此扩展SD卡保存下载歌曲，当您在[设置]->[应用管理]->[爱听新疆]中点击&lt;清除数据&gt;或&lt;卸载&gt;时，已下载的歌曲将会被系统清空，请注意。",
                                    false,
                                    "我知道了", "#cccccc", "#257e00", new DialogManager.IClickListener() {
                                        @Override
                                        public boolean click(Dialog dialog, View view) {
                                            // selectedIndex must be set before the refresh and
                                            // updateLocationText, because both read it, and the
                                            // preference is written from the same index.
                                            selectedIndex = position;
                                            ((BaseAdapter) pathListView.getAdapter()).notifyDataSetChanged();
                                            updateLocationText();
                                            SharedPreferencesUtil.setConfig(getApplicationContext(), "imusic", "storagePath", storagePaths.get(selectedIndex));
                                            dialog.dismiss();
                                            return false;
                                        }
                                    }, "取消", "#00ffffff", "#00ffffff", null);
                        } else {
                            // Same steps as the dialog's confirm path, taken at once for row 0 or
                            // below API 19.
                            selectedIndex = position;
                            ((BaseAdapter) pathListView.getAdapter()).notifyDataSetChanged();
                            updateLocationText();
                            SharedPreferencesUtil.setConfig(getApplicationContext(), "imusic",
                                    "storagePath", storagePaths.get(selectedIndex));
                        }
                    }
                }
            });
            singleSdcardImage.setVisibility(View.GONE);
            multiSdcardLayout.setVisibility(View.VISIBLE);
        } else {
            singleSdcardImage.setVisibility(View.VISIBLE);
            multiSdcardLayout.setVisibility(View.GONE);
        }
        
        if(storagePaths.size() > 1){
            hintTextView.setText("提示:修改存储位置后，下载和缓存的歌曲将保存在对应SD卡的iting文件夹中。");
        } else {
            hintTextView.setText("提示:只检测到一张可以存储的SD卡，不能修改存储位置。");
        }
    }
    
    /**
     * Draws one row per storage root: an icon and label for built-in (index 0) or external
     * storage, FileUtils' info text, a usage bar, and a check mark for the activity's
     * selectedIndex.
     */
    class StorageAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return paths != null ? paths.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return paths != null ? paths.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        private List<String> paths;
        private Context context;
        
        public StorageAdapter(Context context, List<String> paths){
            this.paths = paths;
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the Holder kept in the view tag, so every field is set again
            // on each call.
            Holder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_sdcard_item, null);
                holder = new Holder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.img_sdcard_icon);
                holder.selectedIconView = (ImageView) convertView.findViewById(R.id.img_sdcard_selected);
                holder.selectedTextView = (TextView) convertView.findViewById(R.id.sdcard_selected_textview);
                holder.infoTextView = (TextView) convertView.findViewById(R.id.sdcard_info_textview);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.sdcard_progressbar);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            
            String path = paths.get(position);
            
            // The check-mark visibility set here is overwritten by the selectedIndex test below,
            // so only selectedIndex decides it.
            if(position == 0){//手机上的sd卡
                holder.iconView.setImageResource(R.drawable.icon_phone);
                holder.selectedTextView.setText("存储到标准SD卡");
                holder.selectedIconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_sdcard);
                holder.selectedTextView.setText("存储到扩展SD卡");
                holder.selectedIconView.setVisibility(View.INVISIBLE);
            }
            
            holder.infoTextView.setText(FileUtils.getStorageInfo(path));
            
            //计算进度
            StatFs statFs = new StatFs(FileUtils.getStatFsPath(path));
            // Block counts are used directly; the block size cancels out in the ratio.
            long totalSpace = statFs.getBlockCount();
            long availableSpace = statFs.getAvailableBlocks();
            long usedSpace = totalSpace - availableSpace;

            holder.progressBar.setMax(100);
            final int maxProgress = 100;
            // The product is formed in long before dividing, so the percent is truncated once: 750
            // used of 1000 blocks gives 100*750/1000 = 75, and 999 of 1000 gives 99, not 100.
            int percent = (int) (maxProgress * usedSpace / totalSpace );
            holder.progressBar.setProgress(percent);
            
            if(position == selectedIndex){//已选中
                holder.selectedIconView.setVisibility(View.VISIBLE);
            }else{//未选中
                holder.selectedIconView.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
    }
    
    /**
     * Caches a row's child views, so getView looks them up only when a row is first inflated.
     */
    class Holder{
        ImageView iconView;
        ImageView selectedIconView;
        TextView selectedTextView;
        TextView infoTextView;
        ProgressBar progressBar;
    }
    
    /**
     * Rebuilds the label from selectedIndex, so it must run only after selectedIndex holds a valid
     * row; both callers set it just before.
     */
    void updateLocationText(){
        String path = storagePaths.get(selectedIndex)+"/xjiting";
        locationTextView.setText("当前位置:" + path);
    }
    
}
