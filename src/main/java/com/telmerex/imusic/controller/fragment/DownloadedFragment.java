/*
 * Shows the finished downloads as a list, with a header holding a song count, a random-play button
 * and an edit button. The parent supplies the list through setData, which keeps the same List
 * reference, so the parent's clear-and-refill of that list shows here once the adapter is
 * notified. Count and list refreshes go through refreshHandler on the main looper: message 0
 * redraws from the current list, and message 1 empties it. Tapping a row plays every download with
 * the tapped one flagged as playing, and the row menu can delete a download after a confirmation
 * dialog.
 */
package com.telmerex.imusic.controller.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**已下载的 **/
public class DownloadedFragment extends Fragment implements View.OnClickListener ,ILocalFragmentBase{
    private TextView randomPlayView;
    private ImageView editView;
    private TextView countView;
    private ListView listView;
    private DownloadAdapter adapter;
    private View rootView;
    private Context context;
    /**
     * Starts as an empty list of this fragment's own and is replaced by whatever setData receives.
     */
    private List<DownloadInfo> downloadInfos=new ArrayList<DownloadInfo>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        try {
            rootView=inflater.inflate(R.layout.local_music_song,null);
            initViews();
            // Registered here and removed in onDestroyView, so the rows redraw when favorites
            // change while the view exists.
            FavoriteManager.getInstance(context).setOnFavouriteChangeListener(favoriteChangeListener);
        }catch (Exception e){e.printStackTrace();}
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the count each time the fragment becomes visible again.
        updateCount();
    }

    /**
     * Posts message 0, which redraws the count and rows from downloadInfos.
     */
    public void updateCount(){
        try {
            if(refreshHandler!=null)
                refreshHandler.sendEmptyMessage(0);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Posts message 1, which clears downloadInfos. Because that can be the parent's own
     * downloadedList, the parent's list is emptied too.
     */
    public void resetCount(){
        try {
            if(refreshHandler!=null){
                refreshHandler.sendEmptyMessage(1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(){
        if(rootView!=null){
            listView=(ListView)rootView.findViewById(R.id.local_song_listview);
            // ColorDrawable(0) is fully transparent, so pressed rows show no selector highlight.
            listView.setSelector(new ColorDrawable(0));
            rootView.findViewById(R.id.pinyin_nav).setVisibility(View.GONE);
            adapter=new DownloadAdapter(getActivity(), true);
            adapter.setOnMenuListener(menuListener);
            adapter.setData(downloadInfos);
            // The header is added before setAdapter and takes list position 0, which shifts every
            // data row down by one.
            listView.addHeaderView(createHeaderView(), null, true);
            listView.setHeaderDividersEnabled(true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    private View createHeaderView() {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.local_music_item_head, null);
            this.randomPlayView = (TextView) view.findViewById(R.id.random_textview);
            countView = (TextView)view.findViewById(R.id.local_music_count);
            editView = (ImageView) view.findViewById(R.id.edit);
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            randomPlayView.setCompoundDrawables(drawable, null, null, null);
            randomPlayView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
            editView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
            randomPlayView.setOnClickListener(this);
            editView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Maps each download, in order, to a PlayModel that points at the local savePath with
     * musicType 1.
     */
    private List<PlayModel> buildPlayModels(){
        List<PlayModel> playModels=new ArrayList<PlayModel>();
        for(DownloadInfo info:downloadInfos){
            PlayModel mdl=new PlayModel();
            mdl.musicName= info.musicName;
            mdl.songerName=info.artist;
            mdl.musicUrl=info.savePath;
            mdl.musicType=1;
            mdl.resID=info.resID;
            mdl.type=info.resType;
            playModels.add(mdl);
        }
        return playModels;
    }

    @Override
    public void onClick(View v) {
        try {
            // Both header buttons stop here with a warning when there are no downloaded songs.
            if(downloadInfos.size()<1){
                AppUtils.showToastWarn(context, "无歌曲");
                return;
            }
            switch (v.getId()) {
            case R.id.random_textview:
                //随机播放.....
                MusicPlayManager.getInstance(getActivity()).playRandom(buildPlayModels());
                break;
            case R.id.edit:
                //进入编辑状态
                openEditFragment();
                break;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void openEditFragment() {
        try {
            Fragment fragment=new DownloadEditFragment();
            ((DownloadEditFragment)fragment).setData(downloadInfos);
            // The target fragment lets the edit screen refer back to this list.
            fragment.setTargetFragment(this, 0);
            ((IMusicMainActivity)context).addFragment(fragment);
        }catch (Exception e){e.printStackTrace();}
    }


    @Override
    public void musicDataChanged() {
        if(refreshHandler!=null){
            refreshHandler.sendEmptyMessage(0);
        }
    }
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Position 0 is the header row and has no data behind it.
                if (position == 0) return;
                // Converts the list position to a data index: tapping position 3 plays
                // downloadInfos index 2.
                if (downloadInfos != null && position - 1 >= 0 && position - 1 < downloadInfos.size()) {
                    DownloadInfo info = downloadInfos.get(position - 1);
                    PlayModel currentPlay = new PlayModel();
                    currentPlay.musicUrl = info.savePath;
                    currentPlay.musicType = 1;
                    currentPlay.musicName = info.musicName;
                    currentPlay.songerName = info.artist;

                    List<PlayModel> playModels = buildPlayModels();
                    for (PlayModel m : playModels) {
                        // The match uses PlayModel.equals between a built model and currentPlay,
                        // which sets only the url, type, name and artist.
                        if (m.equals(currentPlay))
                            m.isPlaying = true;
                        else
                            m.isPlaying = false;
                    }
                    MusicPlayManager.getInstance(context).play(playModels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Before onCreateView this only stores the reference, and initViews later hands it to the
     * adapter. Example: 7 items show "(7首)", and null or empty shows "(0首)".
     */
    public void setData(List<DownloadInfo> downloadInfos_){
		try {
            downloadInfos=downloadInfos_;
            if(countView!=null){
                if(downloadInfos!=null && downloadInfos.size()>0)
                    countView.setText("("+downloadInfos.size()+"首)");
                else
                    countView.setText("(0首)");
            }
            if(adapter!=null){
                adapter.setData(downloadInfos);
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){e.printStackTrace();}
    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	    FavoriteManager.getInstance(getActivity()).removeFavoriteChangeListener(favoriteChangeListener);
	}

    FavoriteManager.OnFavoriteChangeListener favoriteChangeListener=new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void change() {
            if(adapter!=null)
               adapter.notifyDataSetChanged();
        }
    };
    /**
     * Bound to the main looper, so messages posted from any thread update views on the UI thread.
     */
    private Handler refreshHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case 0:
                        // While the header has not been built, message 0 updates nothing.
                        if(countView!=null){
                            if(downloadInfos!=null && downloadInfos.size()>0)
                                countView.setText("("+downloadInfos.size()+"首)");
                            else
                                countView.setText("(0首)");
                            if(adapter!=null)
                                adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if(countView!=null)
                            countView.setText("(0首)");
                        // Clears the list in place, which also empties any list shared with the
                        // parent.
                        if(downloadInfos!=null && downloadInfos.size()>0){
                            downloadInfos.clear();
                        }
                        if(adapter!=null){
                            adapter.setData(downloadInfos);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * The adapter calls show with the row's info and a handler. closeMenu sends 101 to that
     * handler before the menu closes, and initAttribute sets the menu type to 6.
     */
    DownloadAdapter.OnMenuListener menuListener=new DownloadAdapter.OnMenuListener() {
        @Override
        public void show(final DownloadInfo info, final Handler handler) {
            if(info==null) return;
           new MenuItemView(context,rootView){
               @Override
               protected MenuAttribute initAttribute() {
                   MenuAttribute attribute= MenuConverter.getMenuAttribute(info);
                   attribute.type= 6;
                   return attribute;
               }

               @Override
               protected void onDelItem() {
                   super.onDelItem();
                   deleteDownloadInfo(info);
               }

                @Override
                protected void closeMenu() {
                    if(handler!=null)
                        handler.sendEmptyMessage(101);
                    super.closeMenu();
                }
            }.showMenu(false,null);
        }
    };

    /**
     * Runs only after the confirmation dialog is accepted. It deletes the download through
     * DownloadManager, removes it from the shared list, updates the count and redraws the rows.
     */
    private void deleteDownloadInfo(final DownloadInfo info) {
        if (info==null) {
            AppUtils.showToastWarn(context, "未知错误，请重试");
        }else{
            DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌曲？",
                    "确定", new DialogManager.IClickListener() {
                        @Override
                        public boolean click(Dialog dialog, View contentView) {
                            DownloadManager.getInstance().delDownloadInfo(context,info);
                            downloadInfos.remove(info);
                            if(countView!=null){
                                if(downloadInfos!=null && downloadInfos.size()>0)
                                    countView.setText("("+downloadInfos.size()+"首)");
                                else
                                    countView.setText("(0首)");
                            }
                            adapter.notifyDataSetChanged();
                            AppUtils.showToastOK(context, "歌曲删除成功");
                            return true;
                        }
                    }, "取消", null);
        }
    }
}
