/*
 * Puts songs from the card into the MusicInfo store by three routes. The main button scans the
 * whole card and a custom scan scans ticked folders, each via startScan; both then reach
 * writeSongs. Confirming the filter list saves the ticked folders and calls writeSongs(null)
 * without scanning. writeSongs reads the media store, keeps songs that pass the length and folder
 * rules, hands them to MusicInfoManager.updateMediaDB, and its callback ends in onScanFinished.
 * While scanning is true every click is ignored, and imusicContext must be set through
 * setImuicContext beforehand for the type 1 jump to happen.
 */
package com.telmerex.imusic.controller.localmusic.scan;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.localmusic.LocalMusicFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesListUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描歌曲: scans the whole card or chosen folders into the media store, then writes the songs
 * found (longer than 20 s, outside the filtered folders) into MusicInfo. Opened with "type" 1
 * from an empty 我的 page, it shows the local songs on the main screen once some are found.
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 20 s in milliseconds; writeSongs keeps only songs longer than this, unless the phone is
     * listed in scan_ignore_duration.
     */
    private static final int MIN_MUSIC_TIME = 1000 * 20;
    private static final int MODE_DIY = 1;
    private static final int MODE_FILTER = 2;

    /** The main screen that opened the scan, for showing the local songs afterwards. */
    private static Context imusicContext;

    private Context context;
    private TextView descView;
    private Button scanButton;
    private View scanLayout;
    private View folderLayout;
    private ListView folderListView;
    /**
     * Set by showFolders and read by onFoldersChosen, so OK either scans the ticked folders or
     * saves them as the filter.
     */
    private int folderMode;
    private List<ScanFolderModel> folders = new ArrayList<ScanFolderModel>();
    /**
     * Set by startScan and by the filter save, cleared only in onScanFinished; onClick ignores
     * everything in between, including the folder OK button.
     */
    private boolean scanning = false;
    /**
     * Counted in writeSongs and shown by onScanFinished; it also decides the type 1 jump.
     */
    private int foundCount;

    public static void setImuicContext(Context context) {
        imusicContext = context;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("扫描歌曲");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.scan_music_main);
        descView = (TextView) findViewById(R.id.scan_main_desc);
        scanButton = (Button) findViewById(R.id.scan_main_btn);
        scanLayout = findViewById(R.id.scan_music_layout);
        folderLayout = findViewById(R.id.scan_folder_layout);
        folderListView = (ListView) findViewById(R.id.scan_folder_listview);
        scanButton.setOnClickListener(this);
        findViewById(R.id.scan_main_bottom_diy).setOnClickListener(this);
        findViewById(R.id.scan_main_bottom_filter).setOnClickListener(this);
        findViewById(R.id.scan_folder_okbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (scanning) {
            return;
        }
        switch (v.getId()) {
            case R.id.scan_main_btn:
                startScan(null);
                break;
            case R.id.scan_main_bottom_diy:
                showFolders(MODE_DIY);
                break;
            case R.id.scan_main_bottom_filter:
                showFolders(MODE_FILTER);
                break;
            case R.id.scan_folder_okbtn:
                onFoldersChosen();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义扫描 lists the folders of the card; 过滤文件夹 the folders that hold songs, with the
     * filtered ones ticked.
     */
    private void showFolders(int mode) {
        folderMode = mode;
        // A fresh list each time, so ticks from an earlier visit are dropped; onFoldersChosen
        // reads isSelect from these same objects.
        folders = new ArrayList<ScanFolderModel>();
        BaseAdapter adapter;
        if (mode == MODE_DIY) {
            // Only the top-level folders of external storage are offered, hidden ones skipped;
            // listFiles returns null when the folder can't be read.
            File[] dirs = Environment.getExternalStorageDirectory().listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.isDirectory() && !dir.isHidden()) {
                        folders.add(folderModel(dir.getPath(), false));
                    }
                }
            }
            ScanFolderAdapter folderAdapter = new ScanFolderAdapter(context);
            folderAdapter.setData(folders);
            adapter = folderAdapter;
            getTitleBar().setTitle("选择扫描的文件夹");
        } else {
            List<String> filterPaths = getFilterPaths();
            // Keyed by parent folder so each folder shows once, in the order first met: three
            // songs in one folder give one row.
            Map<String, ScanFolderModel> songFolders = new LinkedHashMap<String, ScanFolderModel>();
            for (MediaUtil.MusicInfo info : MediaUtil.getSystemMediaInfo(context, null, null, null)) {
                String parent = new File(info.path).getParent();
                if (parent != null && !songFolders.containsKey(parent)) {
                    // A folder already in the saved filter list starts ticked.
                    songFolders.put(parent, folderModel(parent, filterPaths.contains(parent)));
                }
            }
            folders.addAll(songFolders.values());
            ScanFilterAdapter filterAdapter = new ScanFilterAdapter(context);
            filterAdapter.setData(folders);
            adapter = filterAdapter;
            getTitleBar().setTitle("选择不扫描的文件夹");
        }
        // With no folders only a toast appears and the main scan layout stays.
        if (folders.size() == 0) {
            AppUtils.showToast(context, "没有找到文件夹");
            return;
        }
        folderListView.setAdapter(adapter);
        scanLayout.setVisibility(View.GONE);
        folderLayout.setVisibility(View.VISIBLE);
    }

    private ScanFolderModel folderModel(String path, boolean isSelect) {
        ScanFolderModel model = new ScanFolderModel();
        model.path = path;
        model.title = new File(path).getName();
        model.subtitle = path;
        model.isSelect = isSelect;
        return model;
    }

    private void hideFolders() {
        folderLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        getTitleBar().setTitle("扫描歌曲");
    }

    private void onFoldersChosen() {
        List<String> chosen = new ArrayList<String>();
        for (ScanFolderModel folder : folders) {
            if (folder.isSelect) {
                chosen.add(folder.path);
            }
        }
        if (folderMode == MODE_DIY) {
            if (chosen.size() == 0) {
                AppUtils.showToast(context, "请选择要扫描的文件夹");
                return;
            }
            hideFolders();
            startScan(chosen);
        } else {
            // The ticked folders replace the saved filter list; ticking none clears it.
            SharedPreferencesListUtil.setConfigList("share_scan_music",
                    getString(R.string.scan_music_folder_filter), chosen);
            hideFolders();
            // 过滤的文件夹立即从本地歌曲中去掉
            scanning = true;
            descView.setText("正在更新歌曲...");
            // With null dirs every song in the media store is checked again, so songs in newly
            // filtered folders drop out without a scan.
            writeSongs(null);
        }
    }

    private List<String> getFilterPaths() {
        List<String> paths = SharedPreferencesListUtil.getConfigList("share_scan_music",
                getString(R.string.scan_music_folder_filter));
        // A missing list becomes empty, so callers can use contains and underAny without null
        // checks.
        return paths == null ? new ArrayList<String>() : paths;
    }

    /**
     * Scans the folders (null: the whole card) into the media store, then writes the songs.
     */
    private void startScan(final List<String> dirs) {
        scanning = true;
        descView.setText("正在扫描歌曲...");
        // A full card scan reports once; a custom scan reports once per folder.
        final int total = dirs == null ? 1 : dirs.size();
        Handler scannedHandler = new Handler() {
            private int scanned = 0;

            @Override
            public void handleMessage(Message msg) {
                // Only what 1 messages count: with 3 folders, writeSongs runs on the third. The
                // counter lives in this handler, so each scan starts again from 0.
                if (msg.what == 1 && ++scanned == total) {
                    writeSongs(dirs);
                }
            }
        };
        if (dirs == null) {
            MediaUtil.scanMedia(context, scannedHandler);
        } else {
            for (String dir : dirs) {
                MediaUtil.scanMediaFile(context, dir, scannedHandler);
            }
        }
    }

    /**
     * Reads the media store's songs under dirs (null: all) into MusicInfo rows; a full scan hides
     * every song not found again.
     */
    private void writeSongs(List<String> dirs) {
        List<String> filterPaths = getFilterPaths();
        List<String> ignoreDuration = Arrays.asList(getResources().getStringArray(R.array.scan_ignore_duration));
        // When this phone's UA appears in the scan_ignore_duration array, song length is not
        // checked at all.
        boolean keepShort = ignoreDuration.contains(PhoneUtil.getInstance(context).getPhoneUA());
        List<MusicInfo> found = new ArrayList<MusicInfo>();
        for (MediaUtil.MusicInfo info : MediaUtil.getSystemMediaInfo(context, null, null, null)) {
            // A song is kept if it is long enough, sits under no filtered folder and, in a custom
            // scan, sits under one of the scanned folders.
            if ((info.duration > MIN_MUSIC_TIME || keepShort) && !underAny(info.path, filterPaths)
                    && (dirs == null || underAny(info.path, dirs))) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.musicName = info.name;
                musicInfo.album = info.album;
                // The media store's "<unknown>" artist is stored as 未知.
                musicInfo.artist = "<unknown>".equals(info.artist) ? "未知" : info.artist;
                musicInfo.path = info.path;
                musicInfo.size = info.size;
                musicInfo.duration = info.duration;
                musicInfo.pinyin = Pinyin4JUtil.converterToSpell(info.name);
                found.add(musicInfo);
            }
        }
        foundCount = found.size();
        // The songs are passed with the same dirs, and onScanFinished runs only when the update
        // reports back.
        MusicInfoManager.updateMediaDB(found, dirs, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onScanFinished();
            }
        });
    }

    private static boolean underAny(String path, List<String> dirs) {
        for (String dir : dirs) {
            // The separator stops folders that only share a prefix from matching:
            // "/sdcard/Music/a.mp3" is under "/sdcard/Music", but "/sdcard/Music2/b.mp3" is not.
            if (path.startsWith(dir + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private void onScanFinished() {
        scanning = false;
        descView.setText("扫描完成，共找到" + foundCount + "首歌曲");
        scanButton.setText("重新扫描");
        // 刷新本地歌曲列表
        new Thread() {
            @Override
            public void run() {
                MusicInfoManager.update(context, true);
            }
        }.start();
        // The jump happens only when the screen was opened with type 1, at least one song was
        // found and the stored context is the main activity; otherwise this screen stays open.
        if (getIntent().getIntExtra("type", 0) == 1 && foundCount > 0
                && imusicContext instanceof IMusicMainActivity) {
            ((IMusicMainActivity) imusicContext).addFragmentAndShowAnimation(new LocalMusicFragment());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the folder list is open, back returns to the scan layout instead of leaving the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && folderLayout.getVisibility() == View.VISIBLE) {
            hideFolders();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
