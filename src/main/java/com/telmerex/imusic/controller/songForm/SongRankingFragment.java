/*
 * Shows the ranking lists. SongManager fetches them and delivers the reply to a Handler as a
 * message. The data is kept in SongManager.dat_SongRank, so a recreated view shows it without a
 * request. Loading starts in onCreateView when the page is already visible, or in
 * setUserVisibleHint when it becomes visible after the view exists. A tapped ranking opens
 * Activity_PlayList through the main activity, passing the parentPath from the last reply.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.CmdGetMusicToplist;
import com.telmerex.net.imusic.element.RankData;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 排行榜 tab: the ranking lists, loaded the first time the page is shown. A ranking opens its
 * songs.
 */
public class SongRankingFragment extends Fragment {
    private Context context;
    private View rootView;
    private ListView listView;
    private RelativeLayout progressLayout;
    private Handler handler;
    /**
     * Stays true until a reply arrives, so showing the page again retries.
     */
    private boolean firstLoad = true;
    /**
     * Replaced by the parentPath of each reply; the value is used both for the next request and
     * for the playlist a tap opens.
     */
    private String parentPath = "200";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // progressLayout is null before onCreateView, so a hint that arrives before the view
        // exists is left for onCreateView to act on.
        if (isVisibleToUser && firstLoad && progressLayout != null) {
            loadRankings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.sound_radio_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview_sound);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
        initHandler();
        // 已加载过的榜单直接显示
        if (SongManager.dat_SongRank != null) {
            showRankings(SongManager.dat_SongRank);
            // Cached data counts as loaded, so later visibility changes send no request.
            firstLoad = false;
        } else if (getUserVisibleHint()) {
            loadRankings();
        }
        return rootView;
    }

    private void initHandler() {
        // Created in onCreateView on the main thread, so handleMessage runs there and may touch
        // views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress view is hidden for every message, but only what == 0 is treated as
                // a reply; any other message leaves firstLoad true.
                progressLayout.setVisibility(View.GONE);
                if (msg.what == 0) {
                    CmdGetMusicToplist cmd = (CmdGetMusicToplist) msg.obj;
                    // Updated before the rows are shown, so taps pass on the new parentPath.
                    parentPath = cmd.response.parentPath;
                    SongManager.dat_SongRank = cmd.response.data;
                    showRankings(cmd.response.data);
                    firstLoad = false;
                }
            }
        };
    }

    private void loadRankings() {
        progressLayout.setVisibility(View.VISIBLE);
        // The reply is delivered to the current handler as a message.
        SongManager.getInstance().getSongRankingList(context, parentPath, 1, 20, handler);
    }

    private void showRankings(final List<RankData> rankings) {
        // A null or empty reply leaves the list as it was and shows a toast.
        if (rankings == null || rankings.size() == 0) {
            AppUtils.showToast(context, "未获取到数据");
            return;
        }
        listView.setAdapter(new RankAdapter(rankings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows.
                RankData rank = rankings.get(position);
                BaseFragment fragment = new Activity_PlayList();
                Bundle bundle = new Bundle();
                bundle.putInt("type", CommonData.SongOrder);
                bundle.putLong("resid", rank.resid);
                bundle.putString("pic", rank.pic_url);
                bundle.putString("title", rank.name);
                bundle.putString("parentPath", parentPath);
                fragment.setArguments(bundle);
                // Only the main activity can push the playlist page; any other host gets a warning
                // toast.
                if (context instanceof IMusicMainActivity) {
                    ((IMusicMainActivity) context).addFragment(fragment);
                } else {
                    AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A new handler is created in the next onCreateView.
        handler = null;
        super.onDestroyView();
    }

    private class RankAdapter extends BaseAdapter {
        private List<RankData> rankings;

        RankAdapter(List<RankData> rankings) {
            this.rankings = rankings;
        }

        @Override
        public int getCount() {
            return rankings.size();
        }

        @Override
        public Object getItem(int position) {
            return rankings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cr_ringbox_item, null);
                // Done only at inflation; every row uses this layout, so recycled rows already
                // have the second text hidden.
                convertView.findViewById(R.id.item_second_text).setVisibility(View.GONE);
            }
            RankData rank = rankings.get(position);
            ((TextView) convertView.findViewById(R.id.item_main_text)).setText(rank.name);
            // The icon is set only when a picture URL is present.
            if (!TextUtils.isEmpty(rank.pic_url)) {
                ((SimpleDraweeView) convertView.findViewById(R.id.item_left_icon)).setImageURI(Uri.parse(rank.pic_url));
            }
            return convertView;
        }
    }
}
