/*
 * Shows the player's current play list as a full-screen list inside a titled fragment. It marks
 * the track that is playing and starts playback of a tapped row. createView builds the ListView
 * first, then initializes the player manager and gives its play list to an inner adapter. The
 * adapter compares each track with the player's current sound to show or hide a status view.
 * onDestroyView drops the fragment's references, and the adapter fetches the manager again if it
 * finds it null.
 */
package com.telmerex.imusic.controller.fm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class FMPlayListFragment extends BaseFragment {
    private Context context;
    private ListView listView;
    private XimalayaPlayListAdapter adapter;
    private XmPlayerManager playerManager;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("播放列表");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Both steps share one try, so if initListView throws, initPlayer is skipped and
        // createView returns whatever listView holds at that point.
        try {
            initListView();
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return listView;
    }


    private void initListView() {
        listView = new ListView(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lp);
        listView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The divider colour comes from the skin manager, so it follows the active skin, while the
        // background uses a plain resource colour.
        listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        listView.setDividerHeight(1);
    }

    private void initPlayer() {
        playerManager = XmPlayerManager.getInstance(context);
        playerManager.init();
        // The adapter holds whatever list getPlayList returns, and getCount and getItem treat a
        // null list as empty.
        adapter = new XimalayaPlayListAdapter(context, playerManager.getPlayList());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // These references are cleared when the view goes away, and getView later re-obtains the
        // player manager if it is needed again.
        if (listView != null) {
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (playerManager != null) {
            playerManager = null;
        }
        super.onDestroyView();
    }

    private class XimalayaPlayListAdapter extends BaseAdapter {
        private List<Track> tracks;
        private Context context;

        public XimalayaPlayListAdapter(Context context, List<Track> tracks) {
            this.context = context;
            this.tracks = tracks;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never called for it.
            return tracks == null ? 0 : tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return tracks == null ? null : tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they are not stable when the play list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a freshly inflated row looks up its subviews; recycled rows reuse the holder
            // stored in the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ximalaya_playlist_item, null, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.ximalaya_playlist_item_songname);
                holder.statusView = convertView.findViewById(R.id.ximalaya_playlist_item_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Track track = tracks.get(position);
            if (track != null) {
                holder.title.setText(track.getTrackTitle());

            }

            // The fragment's onDestroyView nulls this shared field, so it is fetched again through
            // the outer fragment's context.
            if (playerManager == null) {
                playerManager = XmPlayerManager.getInstance(FMPlayListFragment.this.context);
                playerManager.init();
            }

            // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned whether
            // or not they are playing.
            if (track.equals((Track) playerManager.getCurrSound())) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
            }

            // Each bind sets a fresh listener that captures this position, so a recycled row plays
            // the index it currently shows.
            convertView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerManager.play(position);
                    // Rebinding the visible rows lets each one redraw its status indicator.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private View statusView;
        }
    }

}
