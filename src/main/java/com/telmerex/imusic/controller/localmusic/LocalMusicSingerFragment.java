/*
 * Shows the local songs grouped by singer in a plain ListView built in code. The artist list
 * arrives asynchronously: MusicInfoManager.getArtistList posts it to handler, which stores it in
 * artists and sets a fresh adapter when the list view exists. Loading starts the first time the
 * pager marks the tab visible and again on every musicDataChanged. A tap passes the singer's name
 * and songs to a new LocalMusicOtherSongFragment opened through BaseActivity.addFragment.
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
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * Singer tab of the local music pager: local songs grouped by singer. A singer opens its songs.
 */
public class LocalMusicSingerFragment extends Fragment implements ILocalFragmentBase {
    private Context context;
    private ListView listView;
    /**
     * Set once the first visible hint has started a load, so later hints don't load again.
     */
    private boolean loaded = false;
    /**
     * Shared by handler, onCreateView and the click listener; stays null until the first result
     * arrives.
     */
    private List<MusicInfoManager.Artist> artists;

    /**
     * Messages with a null obj are ignored, so the previous list stays on screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                artists = (List<MusicInfoManager.Artist>) msg.obj;
                // If the result arrives before onCreateView, listView is still null; the stored
                // artists are applied later in onCreateView.
                if (listView != null) listView.setAdapter(new SingerListAdapter(getActivity(), artists));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list has no header, so position indexes artists directly. A tap before
                    // any load leaves artists null, and a context that is not a BaseActivity fails
                    // the cast; either exception is caught and only printed.
                    MusicInfoManager.Artist artist = artists.get(position);
                    LocalMusicOtherSongFragment fragment = new LocalMusicOtherSongFragment();
                    fragment.setName(artist.name);
                    fragment.setList(artist.musicInfoList);
                    ((BaseActivity) context).addFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (artists != null) {
            listView.setAdapter(new SingerListAdapter(context, artists));
        }
        return listView;
    }

    /**
     * Loads on the first time the tab is shown; later only on music data changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls setUserVisibleHint on tab changes, which can come before onCreateView;
        // loading doesn't need the view, since handler holds the result.
        if (isVisibleToUser && !loaded) {
            loadArtists();
            loaded = true;
        }
    }

    void loadArtists() {
        MusicInfoManager.getArtistList(getActivity(), false, handler);
    }

    @Override
    public void musicDataChanged() {
        loadArtists();
    }

    class SingerListAdapter extends BaseAdapter {
        private Context context;
        private List<MusicInfoManager.Artist> artists;

        public SingerListAdapter(Context context, List<MusicInfoManager.Artist> artists) {
            this.context = context;
            this.artists = artists;
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of throwing.
            return artists == null ? 0 : artists.size();
        }

        @Override
        public Object getItem(int position) {
            return artists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicInfoManager.Artist artist = artists.get(position);
            // Recycled rows are reused as they are; both text views are set on every call, so a
            // reused row never keeps the old singer's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.singer_item, null);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(artist.name);
            ((TextView) convertView.findViewById(R.id.num)).setText(artist.musicInfoList.size() + "首");
            return convertView;
        }
    }
}
