/*
 * Shows a paged list of hot colour-ring songs with a load-more footer and inline playback
 * controls. onCreateView inflates the layout, and onViewCreated wires up the list and requests
 * page 1. Later pages are requested when scrolling brings the footer next to the visible range.
 * Responses land in the shared items list, where the songs are followed by one empty String that
 * marks the footer row, and the adapter draws either a song or the footer depending on the element
 * type. The loading flag and page counter are shared by the scroll listener and the network
 * callbacks. Each row's progress and play icons are read from the CRPlayer singleton every time
 * getView runs.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMyRing;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.newSong;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class RingHotFragment extends Fragment {

    /**
     * Layout inflated in onCreateView; all view lookups and the song menu's anchor go through it.
     */
    private View rootView;
    private Context context;

    private ListView listView;
    ListAdapter adapter;
    Animation loadingAnimation;

    /**
     * Backing list shared with the adapter, which holds this same reference. Once a page has
     * loaded, it holds newSong entries followed by an empty String as the footer, and the network
     * callbacks append to it.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    private int initialPage = 0;
    /**
     * Next page to request, starting at 1. It is raised only after a response that contains songs,
     * so a failed or empty request leaves the same page to be asked for again.
     */
    int page = 1;
    /**
     * True while a request is pending; the scroll listener skips loading while it is set, and both
     * networkEnd and networkError clear it.
     */
    boolean loading = false;
    /**
     * Prefix joined with ringId to form the request's parentPath; it is also passed to the song
     * menu.
     */
    String parentPath = "300_cr-hot_";
    private String ringId = "63368043";

    /**
     * Backgrounds for a row's progress view: refresh while a ring is loading, pause while it
     * plays, play otherwise.
     */
    int refreshIconRes = R.drawable.refresh_ring;
    int pauseIconRes = R.drawable.ic_cr_pause;
    int playIconRes = R.drawable.ic_cr_play;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        rootView = inflater.inflate(R.layout.cr_ring_common, null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list and progress views must be found before loadFirstPage, because the request's
        // callbacks update the adapter and the status panel.
        try {
            initViews();
            loadFirstPage();
            // A linear interpolator makes the loading icon spin at a constant speed once a row
            // starts playing.
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same path as later pages; page is still 1 here, so requestRingPage shows the
     * full-screen loading panel.
     */
    private void loadFirstPage() {
        loadNextPage();
    }

    private void initViews() {
        try {
            progressContainer = rootView.findViewById(R.id.base_progress);
            progressText = (TextView) rootView.findViewById(R.id.base_progress_txt);
            progressBar = (ProgressBar) rootView.findViewById(R.id.base_progressbar);
            tipImage = rootView.findViewById(R.id.base_tipimg);
            listView = (ListView) rootView.findViewById(R.id.linlist);
            // A transparent selector hides the default press highlight on rows.
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            adapter = new ListAdapter(items);
            listView.setFooterDividersEnabled(true);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // Fires when the row just past the last visible one is the final row,
                        // which is the footer. Example: 20 songs plus the footer give
                        // totalItemCount 21; with firstVisibleItem 10 and 10 visible rows, 10 + 10
                        // equals 20, so the next page is requested.
                        if (firstVisibleItem+visibleItemCount == totalItemCount-1) {
                            // Loads only when no request is pending and the final element is the
                            // footer String. An empty later page leaves no footer, and that ends
                            // paging.
                            if (!loading && items.get(totalItemCount -1) instanceof String) {
                                loadNextPage();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNextPage() {
        try {
            // Set before the request so that scroll events arriving during it do not start a
            // second one.
            loading = true;
            requestRingPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request for the current page and returns the shared list at once; the list is
     * only filled later, inside the callbacks.
     */
    private List<Object> requestRingPage() {
        // Only the first page hides the list behind a loading message; later pages rely on the
        // footer row instead.
        if (page == 1) {
            showPregress("正在加载中, 请稍等...", true);
        }
        CmdGetMyRing cmd = new CmdGetMyRing();
        // For page 2 this yields "63368043_4_2_20".
        cmd.request.ids = ringId+"_4_"+page+"_20";
        cmd.request.parentPath = parentPath + ringId;

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                try {
                    closePregress();
                    // Drops the trailing footer String before appending, so a response with songs
                    // leaves exactly one footer at the end.
                    if (items.size() > 0) {
                        items.remove(items.size()-1);
                    }
                    CmdGetMyRing cmd = (CmdGetMyRing)result;
                    if (cmd.response.songs != null && cmd.response.songs.size() > 0) {
                        items.addAll(cmd.response.songs);
                        // an empty String at the end stands for the "load more" footer row
                        items.add(new String());
                        page += 1;
                    } else if (page == 1) {
                        showPregress("未获取到数据", false);
                    }
                    // Points the adapter back at the shared list, which also replaces any
                    // cache-only list set by networkCache.
                    adapter.setData(items);
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkError(Object retError, String retMsg, String emsg) {
                try {
                    // Only the first page touches the full-screen state. A failed later page keeps
                    // the list and its footer, so further scrolling can request that page again.
                    if (page == 1) {
                        closePregress();
                        if (adapter.getCount() <= 0) {
                            showPregress("未获取到数据", false);
                        }
                    }
                    AppUtils.showToast(context, emsg);
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkCache(Object cacheObj) {
                try {
                    // Cached songs are shown only while page 1 is pending. They go into a separate
                    // list without a footer, and networkEnd later swaps the shared list back in.
                    if (cacheObj != null && cacheObj instanceof CmdGetMyRing) {
                        CmdGetMyRing cmd = (CmdGetMyRing)cacheObj;
                        if (cmd.response.songs != null && cmd.response.songs.size() > 0) {
                            if (page == 1) {
                                closePregress();
                                List<Object> datas = new ArrayList<Object>();
                                datas.addAll(cmd.response.songs);
                                adapter.setData(datas);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return items;
    }

    private View progressContainer;
    private TextView progressText;
    private View tipImage;
    private ProgressBar progressBar;
    /**
     * Hides the list and shows the status panel. When showProgress is true the spinner is shown;
     * when it is false the tip image is shown instead.
     */
    public void showPregress(String text, boolean showProgress){
        try {
            listView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            tipImage.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            progressText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showPregress: the list becomes visible and the status panel is hidden.
     */
    public void closePregress(){
        try {
            listView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over a mixed list: String elements render as the footer, and every other element is
     * cast to newSong.
     */
    class ListAdapter extends BaseAdapter {
        private List<Object> items;
        private long idBase = 0;

        public ListAdapter(List<Object> items) {
            this.items = items;
        }

        /**
         * Swaps the backing list and redraws. Callers pass either the fragment's shared list or a
         * cache-only copy.
         */
        public void setData(List<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Finds the row's child views once and stores them as the view's tag, so recycled views
         * skip findViewById.
         */
        private ViewHolder createViewHolder(View convertView){
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_main_text);
            holder.subtitle = (TextView) convertView.findViewById(R.id.item_second_text); //singer
            holder.icon = (ImageView) convertView.findViewById(R.id.item_right_icon);
            holder.listenCount = (TextView) convertView.findViewById(R.id.item_listencount);
            holder.progress = (CircleProgress) convertView.findViewById(R.id.roundBar4);
            convertView.setTag(holder);
            return holder;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Object obj = getItem(i);
            View view = convertView;
            // The footer is inflated fresh on every call, and convertView is not reused for it.
            if (obj instanceof String) {
                view = View.inflate(context, R.layout.song_comment_item_progress, null);
            } else {
                final ViewHolder holder;
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
                    holder = createViewHolder(view);
                } else {
                    // A recycled view with no holder tag cannot be bound, so a new song row is
                    // inflated in its place.
                    Object obj2 = convertView.getTag();
                    if (obj2 == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.cr_index_item, null);
                        holder = createViewHolder(view);
                    } else {
                        holder = (ViewHolder) obj2;
                    }
                }
                final newSong songItem = (newSong) obj;

                holder.title.setText(songItem.resName);
                holder.subtitle.setText(songItem.singer_name);
                holder.listenCount.setText(songItem.listen_countstr);
                holder.icon.setImageResource(R.drawable.icon_arrow_down_sign);
                holder.progress.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));
                // Only the row whose song_id matches the player's current resource mirrors
                // playback. It shows pause while playing, refresh when not playing and not
                // stopped, and play when stopped.
                if (songItem.song_id.intValue() == CRPlayer.getInstance().getResId()) {
                    holder.progress.setMainProgress(CRPlayer.getInstance().getProcess());
                    if (CRPlayer.getInstance().GetPlayStatus()) {
                        holder.progress.setBackgroundResource(pauseIconRes);
                        holder.progress.clearAnimation();
                    } else {
                        if (!CRPlayer.getInstance().isStop) {
                            holder.progress.setBackgroundResource(refreshIconRes);
                        } else {
                            holder.progress.setBackgroundResource(playIconRes);
                        }

                    }
                } else {
                    // Other rows are reset, because a recycled view may still carry another row's
                    // progress, icon or running animation.
                    holder.progress.setMainProgress(0);
                    holder.progress.setBackgroundResource(R.drawable.ic_cr_play);
                    holder.progress.clearAnimation();
                }

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Releases any ring in play before opening the song menu; the arrow stays
                        // flipped up until closeMenu runs.
                        CRPlayer.getInstance().release();
                        holder.icon.setImageResource(R.drawable.icon_arrow_up_sign);
                        MenuItemView menu = new MenuItemView(context, rootView) {
                            @Override
                            protected MenuAttribute initAttribute() {
                                // The menu is built from a Song copied out of the row's newSong
                                // fields, with resId narrowed to int.
                                Song song = new Song();
                                song.song_id = (int)songItem.resId;
                                song.song_name = songItem.resName;
                                song.singer_id = songItem.singer_id;
                                song.singer_name = songItem.singer_name;
                                MenuAttribute attribute = MenuConverter.getMenuAttribute(song);
                                attribute.type = 1;
                                attribute.parentPath = RingHotFragment.this.parentPath;
                                return attribute;
                            }

                            @Override
                            protected void closeMenu() {
                                super.closeMenu();
                                holder.icon.setImageResource(R.drawable.icon_arrow_down_sign);
                            }
                        };
                        menu.showMenu(false, null);
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row without a listen URL only shows a warning and starts nothing.
                        if (TextUtils.isEmpty(songItem.m_zlListenURL.url)) {
                            AppUtils.showToastWarn(context, "铃音地址不正确");
                        } else {
                            ImageView progress = holder.progress;
                            // The row shows the spinning refresh icon right away, until a later
                            // getView redraws it from the player's state.
                            progress.setBackgroundResource(refreshIconRes);
                            if (progress != null) {
                                progress.startAnimation(loadingAnimation);
                            }
                            ColorRing ring = new ColorRing();
                            ring.resId = songItem.resId;
                            ring.singer = songItem.singer_name;
                            ring.resName = songItem.resName;
                            ring.parentId = 0l;
                            CRPlayer.getInstance().playColorRing(context,adapter,songItem.resId,songItem.m_zlListenURL.url);
                        }
                    }
                });
            }
            return view;
        }

        class ViewHolder{
            TextView title;
            TextView subtitle;
            TextView listenCount;
            ImageView icon;
            CircleProgress progress;
        }
    }

}
