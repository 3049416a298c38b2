/*
 * Shows a paged list of ring songs with inline playback controls. onViewCreated builds the list,
 * sets userId and requests page 1. Each page is a CmdGetMyRing of twenty songs, and a blank String
 * is appended after the songs as a marker row; it renders as a loading row and tells the scroll
 * listener that more pages may follow. The items list, pageIndex, loading flag and parentPath are
 * shared between the scroll listener and the response callbacks. Rows read CRPlayer state to draw
 * their play, pause or loading icon, start playback on tap, and open a song menu from the
 * right-hand icon.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMyRing;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.newSong;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class RingCallFragment extends Fragment {
    private Context context;
    private View rootView;
    ListView listView;
    LinearLayout container;
    /**
     * Mixes newSong rows with at most one trailing String marker; networkEnd removes the marker
     * before appending a page and adds a new one after it.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private ListAdapter adapter;
    private String userId = "63550948";
    private int pageIndex = 1;
    /**
     * Set while a page request is in flight so that onScroll does not start another.
     */
    private boolean loading = false;
    int overScrollMode =  View.OVER_SCROLL_NEVER;
    /**
     * Rotation started on a row's progress view while its ring loads; one instance is shared by
     * all rows.
     */
    Animation loadingAnimation;

    private View progressLayout;
    private View tipImage;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Request path prefix; userId is appended for each request, and it is replaced by each
     * response's parentPath.
     */
    String parentPath ="300_cr-callerring_";
    int refreshIconRes = R.drawable.refresh_ring;
    int pauseIconRes = R.drawable.ic_cr_pause;
    int playIconRes = R.drawable.ic_cr_play;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.cr_ring_common, null);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            initViews();
            // initViews must come first, since the request shows the progress layout and its
            // callbacks use the adapter.
            resetUserId();
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator keeps the rotation at a constant speed instead of easing in
            // and out.
            loadingAnimation.setInterpolator(lin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetUserId(){
        try {
            // userId replaces the field's initial value before the first request, so every request
            // uses this id.
            userId ="63550950";
            loadNextPage();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        try {
            progressLayout = rootView.findViewById(R.id.base_progress);
            if (progressLayout != null) {
                // A null click listener still makes the progress layout clickable, so taps on it
                // do not reach the views behind it.
                progressLayout.setOnClickListener(null);
            }
            progressText = (TextView) rootView.findViewById(R.id.base_progress_txt);
            progressBar = (ProgressBar) rootView.findViewById(R.id.base_progressbar);
            tipImage = rootView.findViewById(R.id.base_tipimg);

            listView = (ListView) rootView.findViewById(R.id.linlist);
            container = (LinearLayout) rootView.findViewById(R.id.lincontainer);

            adapter = new ListAdapter(items);
            listView.setFooterDividersEnabled(true);
            listView.setOverScrollMode(overScrollMode);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: with 20 songs plus the marker, totalItemCount is 21, and the check
                    // passes when first plus visible reaches 20, one row before the marker comes
                    // into view. If the last item is not a String, no marker is present (after an
                    // empty page, or while cached songs are shown), so nothing is requested.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount-1) && !loading
                            && (adapter.getItem(totalItemCount - 1) instanceof String)) {
                        loadNextPage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNextPage() {
        // loading is set before the request so that scroll events during it are ignored; each
        // callback clears it again.
        loading = true;
        loadData();
    }


    private List<Object> loadData() {
        if (pageIndex == 1) {
            showPregress("\u6b63\u5728\u52a0\u8f7d\u4e2d, \u8bf7\u7a0d\u7b49...",true);
        }
        CmdGetMyRing request = new CmdGetMyRing();

        // ids joins userId, 4, the page and the page size of 20: page 1 gives "63550950_4_1_20".
        request.request.ids = userId + "_4_" + pageIndex + "_" + 20;
        request.request.parentPath = parentPath + userId;

        NetworkManager.getInstance().connector(context, request, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object o) {
                try {
                    closePregress();
                    // Drops the trailing marker String left by the previous page before the new
                    // songs are appended.
                    if (items.size() > 0) {
                        //delete loading
                        items.remove(items.size() - 1);
                    }
                    // o is cast without a type check; any failure is caught and printed below.
                    CmdGetMyRing response = (CmdGetMyRing) o;
                    parentPath =  response.response.parentPath;

                    if (response.response.songs != null && response.response.songs.size() > 0) {
                        items.addAll(response.response.songs);
                        items.add(new String());
                        // pageIndex advances only when songs arrive. An empty page leaves no
                        // marker, so the scroll listener stops requesting.
                        pageIndex += 1;
                    } else {
                        if (pageIndex == 1) {
                            showPregress("\u672a\u83b7\u53d6\u5230\u6570\u636e", false);
                        }
                    }

                    // Handing back items also replaces any cached list that networkCache gave the
                    // adapter.
                    adapter.setData(items);
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkError(Object o, String code, String s) {
                try {
                    // Only a first-page error closes the full-screen progress and may show the
                    // empty message. On later pages the marker stays and pageIndex is unchanged,
                    // so scrolling near the end again retries the same page.
                    if (pageIndex == 1) {
                        closePregress();
                        if (adapter.getCount() <= 0) {
                            showPregress("\u672a\u83b7\u53d6\u5230\u6570\u636e", false);
                        }
                    }
                    AppUtils.showToast(context, s);
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkCache(Object o) {
                try {

                    if (o != null && o instanceof CmdGetMyRing) {
                        CmdGetMyRing response = (CmdGetMyRing) o;
                        // Cached songs are shown only for page 1, in a new list without the
                        // marker, so items and pageIndex stay untouched until networkEnd.
                        if (response.response.songs != null && response.response.songs.size() > 0
                                && pageIndex == 1) {
                            closePregress();
                            List<Object> list = new ArrayList<>();
                            list.addAll(response.response.songs);
                            adapter.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns the shared items list as it stands; the handler callbacks add to it.
        return items;
    }

    /**
     * Hides the list and shows the progress layout with the message. When incntinue is true the
     * spinner is shown; when false the tip image is shown instead.
     */
    public void showPregress(String message, boolean incntinue) {
        try {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            tipImage.setVisibility(incntinue ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(!incntinue ? View.GONE : View.VISIBLE);
            progressText.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list again and hides the progress layout.
     */
    public void closePregress() {
        try {
            listView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Adapter over items: newSong rows use cr_index_item and String marker rows use the progress
     * layout.
     */
    class ListAdapter extends BaseAdapter {
        private List<Object> data;
        private long baseTime = 0L;

        public ListAdapter(List<Object> data) {
            this.data = data;
        }

        public void setData(List<Object> _data) {
            this.data = _data;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int i) {
            return data == null ? null : data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView mainText,secondText;
            ImageView icon;
            TextView listenCountText;
            CircleProgress progressView;
        }

        private ViewHolder createViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.mainText = (TextView) view.findViewById(R.id.item_main_text);
            holder.secondText = (TextView) view.findViewById(R.id.item_second_text);
            holder.listenCountText = (TextView) view.findViewById(R.id.item_listencount);
            holder.icon = (ImageView) view.findViewById(R.id.item_right_icon);
            holder.progressView = (CircleProgress) view.findViewById(R.id.roundBar4);
            view.setTag(holder);
            return holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;

            Object o = getItem(position);
            // Marker rows get a fresh progress view with no tag and are never reused; when such a
            // view comes back as convertView, the null-tag check below builds a new song row
            // instead.
            if (o instanceof String) {
                view = View.inflate(context, R.layout.song_comment_item_progress, null);
                return view;
            }
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
                holder = createViewHolder(view);
            } else {
                Object sub = convertView.getTag();
                if (sub == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
                    holder = createViewHolder(view);
                } else {
                    view = convertView;
                    holder = (ViewHolder) sub;
                }
            }
            final newSong song = (newSong) o;
            holder.mainText.setText(song.resName);
            holder.secondText.setText(song.singer_name);
            holder.listenCountText.setText(song.listen_countstr);
            holder.progressView.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));

            // Only the row whose resId matches CRPlayer's current id shows progress. It shows the
            // pause icon while GetPlayStatus is true, the refresh icon while not playing and not
            // stopped, and the play icon once stopped.
            if (song.resId == CRPlayer.getInstance().getResId()) {
                holder.progressView.setMainProgress(CRPlayer.getInstance().getProcess());
                if (CRPlayer.getInstance().GetPlayStatus()) {
                    holder.progressView.setBackgroundResource(pauseIconRes);
                    holder.progressView.clearAnimation();
                } else {
                    if (!CRPlayer.getInstance().isStop) {
                        holder.progressView.setBackgroundResource(refreshIconRes);
                    } else {
                        holder.progressView.setBackgroundResource(playIconRes);
                    }
                }
            } else {
                // Other rows are reset, since a recycled view may still carry another row's
                // progress, icon or spin.
                holder.progressView.setMainProgress(0);
                holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);
                holder.progressView.clearAnimation();
            }

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the menu releases the player first; the arrow flips up here and back
                    // down when the menu closes.
                    CRPlayer.getInstance().release();
                    holder.icon.setImageResource(R.drawable.icon_arrow_up_sign);
                    MenuItemView menuItem = new MenuItemView(context, rootView) {
                        @Override
                        protected MenuAttribute initAttribute() {
                            // The menu is described by the song's id, name and singer, plus fixed
                            // type values and the current parentPath.
                            MenuAttribute att = new MenuAttribute();
                            att.resId = song.resId;
                            att.resType = 4;
                            att.musicType = 0;
                            att.musicName = song.resName;
                            att.songerName = song.singer_name;
                            att.type = 1;
                            att.parentPath = parentPath;
                            return att;
                        }

                        @Override
                        protected void closeMenu() {
                            super.closeMenu();
                            holder.icon.setImageResource(R.drawable.icon_arrow_down_sign);
                        }
                    };
                    menuItem.showMenu(false, null);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing listen URL only shows a warning and starts nothing.
                    if (TextUtils.isEmpty(song.m_zlListenURL.url)) {
                        AppUtils.showToastWarn(context, "\u94c3\u97f3\u5730\u5740\u4e0d\u6b63\u786e");
                    } else {
                        ColorRing ring = new ColorRing();
                        ring.resId = song.resId;
                        ring.singer = song.singer_name;
                        ring.resName = song.resName;
                        ring.parentId = song.parentId;
                        final ImageView progressIcon = holder.progressView;
                        // The row switches to the refresh icon and starts the shared rotation, and
                        // then playColorRing is called with the adapter, the song id and the URL.
                        progressIcon.setBackgroundResource(refreshIconRes);
                        if(progressIcon != null){
                            progressIcon.startAnimation(loadingAnimation);
                        }
                        CRPlayer.getInstance().playColorRing(context, adapter, song.resId, song.m_zlListenURL.url);
                    }
                }
            });
            return view;
        }
    }
}
