/*
 * Shows local music grouped by folder, one row per folder, and opens a folder's songs in
 * LocalMusicOtherSongFragment when a row is tapped. The folder list is requested from
 * MusicInfoManager on first visibility or on musicDataChanged and arrives as a message on handler,
 * which stores it in folders and installs a new adapter if the list view exists. onCreateView
 * builds the list in code and reapplies any folders already loaded, so a result that arrives
 * before or after the view is created is displayed either way.
 */
package com.telmerex.imusic.controller.localmusic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.fenberen.xjiting.R;

import java.util.List;

public class LocalMusicFloderFragment extends Fragment implements ILocalFragmentBase{
    private Context context;
    private ListView listView;
    private boolean loaded = false;
    private List<MusicInfoManager.Folder> folders;
    /**
     * Messages with a null obj are ignored and the previous folders stay; the click listener reads
     * the same folders field the new adapter is given.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.obj != null) {
                folders = (List<MusicInfoManager.Folder>)msg.obj;
                if(listView != null)listView.setAdapter(new FloderListAdapter(getActivity(),folders));
            }
        };
    };
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable lineBackground = new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color));
        listView.setDivider(lineBackground);
        listView.setDividerHeight(1);
        mainLayout.addView(listView);
        this.setItemClickListener();
        // Covers loading that finished before this view existed, or a view being recreated.
        if(folders != null)listView.setAdapter(new FloderListAdapter(getActivity(),folders));
        return mainLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the page becomes visible; later refreshes come through
        // musicDataChanged.
        if (isVisibleToUser && !this.loaded) {
            loadFolders();
            loaded = true;
        }
    }

    void loadFolders() {
        MusicInfoManager.getFolderList(getActivity(), false, handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void musicDataChanged() {
        this.loadFolders();
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    LocalMusicOtherSongFragment localMusicOtherSongFragment = new LocalMusicOtherSongFragment();
                    // Position maps straight onto folders, the list shown by the current adapter;
                    // any exception, such as a context that is not a BaseActivity, is caught and
                    // printed.
                    MusicInfoManager.Folder folder = folders.get(position);
                    localMusicOtherSongFragment.setName(folder.name);
                    localMusicOtherSongFragment.setList(folder.musicInfoList);
                    ((BaseActivity)context).addFragment(localMusicOtherSongFragment);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    class FloderListAdapter extends BaseAdapter {
        private Context                         context;
        private List<MusicInfoManager.Folder> folders;

        public FloderListAdapter(Context context,List<MusicInfoManager.Folder> folders) {
            this.context = context;
            this.folders = folders;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return this.folders == null?0:this.folders.size();
        }

        @Override
        public Object getItem(int position) {
            return this.folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicInfoManager.Folder folder = this.folders.get(position);
            ViewHolder holder = null;
            // Only new rows are inflated and given a holder in their tag; recycled rows reuse the
            // holder stored there.
            if(convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.singer_item,null);
                holder = new ViewHolder();
                initHolder(convertView,holder);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(folder.name);
            // Second line joins song count and path, e.g. a folder with 12 songs at /music reads
            // "12首 /music".
            holder.countView.setText(folder.musicInfoList.size() +"首" + " " + folder.path);
            return convertView;
        }

        /**
         * Reuses the singer_item row layout and makes its folder icon visible.
         */
        void initHolder(View layout,ViewHolder holder) {
            holder.titleView = (TextView)layout.findViewById(R.id.name);
            holder.countView = (TextView)layout.findViewById(R.id.num);
            View floderView = layout.findViewById(R.id.img_floder);
            floderView.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        TextView titleView;
        TextView countView;
    }
}
