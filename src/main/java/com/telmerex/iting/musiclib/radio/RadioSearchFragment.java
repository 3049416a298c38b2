/*
 * A search screen for radio stations: the typed keyword goes to the SDK's radio search, and
 * results are shown page by page in a ListView with endless scrolling. The list holds Radio rows
 * plus String placeholders. A trailing placeholder draws a progress row and marks that another
 * page may exist, so scrolling to it calls loadNextPage. Each new search bumps searchId so replies
 * to an older search are dropped, and the loading flag allows one page request at a time. A player
 * status listener redraws rows so the playing icon follows the current station, and tapping a row
 * plays it with all loaded stations as the play list.
 */
package com.telmerex.iting.musiclib.radio;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.GifView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioSearchFragment extends BaseFragment implements View.OnClickListener {
    private Context activity;
    private InputMethodManager inputMethodManager;
    private View rootView,searchIcon;
    private EditText searchInput;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Mixed list shown by the adapter: Radio entries for results and String entries for progress
     * rows. The adapter holds this same list object, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Only the stations, in load order, handed to RadioManager as the play list when a row is
     * tapped.
     */
    private ArrayList<Radio> radios = new ArrayList<Radio>();
    private boolean loading = false;
    /**
     * Incremented on every new search. Each request captures the value at send time, and its
     * callback ignores itself when the value has moved on.
     */
    private int searchId = 0;
    private XmPlayerManager playerManager;
    /**
     * Redraws the list on pause, prepare and sound switch so each row's playing icon matches the
     * player's current state. The other callbacks do nothing.
     */
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayPause() {
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSoundPrepared() {
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onPlayProgress(int i, int i1) {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in createView, so the listener does not outlive the view it
        // redraws.
        if (playerManager != null) {
            playerManager.removePlayerStatusListener(playerStatusListener);
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("搜索");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.radio_search, container, false);
        playerManager = XmPlayerManager.getInstance(activity);
        // Registered here and removed in onDestroyView.
        playerManager.addPlayerStatusListener(playerStatusListener);
        searchInput = (EditText) rootView.findViewById(R.id.search_input_txt);
        searchIcon = rootView.findViewById(R.id.search_input_icon);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView.findViewById(R.id.search_do).setOnClickListener(this);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus shows the keyboard and losing focus hides it. search() clears focus,
                    // which lets it drop the keyboard.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); //强制显示键盘
                } else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                }
            }
        });
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword field must be set before search(), because loadNextPage reads
                    // the field rather than search's argument.
                    keyword = searchInput.getText().toString();
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listview);
        // Starts with a lone placeholder so a progress row shows before any search. The scroll
        // check needs more than one item, so this placeholder alone never triggers a page load.
        items.add(new String());
        adapter = new ListAdapter(items);
        listView.setAdapter(adapter);
        if (adapter != null) adapter.notifyDataSetChanged();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断最后一个条目
                try {
                    // Fires when the last visible position reaches the final row or the one before
                    // it. For example, with 20 stations plus a placeholder (total 21), first 15
                    // and 6 visible, 15+6 equals 21, so the next page loads if the last item is
                    // the placeholder.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount - 1 || firstVisibleItem + visibleItemCount == totalItemCount)
                            && loading == false && items.size() > 1) {
                        if (items.get(totalItemCount - 1) instanceof String) {
                            //加载更多数据
                            loadNextPage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    private String keyword = "";
    private int page = 1;

    /**
     * Resets the list to one progress row, drops the old stations, returns to page 1 and bumps
     * searchId so pending replies are ignored. loading is cleared so the first page can be
     * requested at once. A blank or whitespace-only keyword only shows a toast.
     */
    private void search(String keyword) {
        try {
            if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
                AppUtils.showToast(activity, "无搜索关键词");
                return;
            }
            items.clear();
            items.add(new String());
            if (adapter != null) adapter.notifyDataSetChanged();
            radios.clear();
            this.searchInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            listView.setVisibility(View.VISIBLE);
            page = 1;
            searchId++;
            loading = false;
            loadNextPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNextPage() {
        try {
            // Blocks a second request while one is in flight. The flag is cleared in both
            // callbacks, but only for the current search.
            if (loading) return;
            loading = true;
            final int requestId = searchId;
            Map<String, String> params = new HashMap<String, String>();
            params.put("q", keyword);
            params.put("page", "" + page);
            CommonRequest.getSearchedRadios(params, new IDataCallBack<RadioList>() {
                @Override
                public void onSuccess(RadioList radioList) {
                    if (requestId != searchId) return;
                    loading = false;
                    try {
                        if (items != null && items.size() > 0) {
                            // Removes the trailing progress placeholder before the new page is
                            // appended.
                            items.remove(items.size() - 1);
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        // An empty page ends paging: the placeholder is already gone and page is
                        // not advanced, so scrolling triggers no more loads. The no-results toast
                        // also shows when a later page comes back empty.
                        if (radioList == null || radioList.getRadios() == null || radioList.getRadios().size()<=0) {
                            AppUtils.showToast(activity,"没有搜索结果");
                            return;
                        }
                        items.addAll(radioList.getRadios());
                        adapter.notifyDataSetChanged();
                        radios.addAll(radioList.getRadios());
                        page++;
                        // A page of 20 or more stations is taken as full, so a placeholder is
                        // appended to ask for the next page. A shorter page ends the list.
                        if (radioList.getRadios().size() >= 20) {
                            //添加[加载更多]
                            items.add(new String());
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (requestId != searchId) return;
                    loading = false;
                    try {
                        AppUtils.showToast(activity,"没有搜索结果");
                        // On error the trailing placeholder is removed, so no further pages load
                        // until a new search.
                        if (items != null && items.size() > 0) {
                            items.remove(items.size() - 1);
                            if (adapter != null) adapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_do:
                    keyword = searchInput.getText().toString();
                    search(keyword);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ListAdapter extends BaseAdapter {
        private List<Object> items;

        public ListAdapter(List<Object> items) {
            super();
            this.items = items;
        }

        /**
         * Replaces the backing list. After this call the adapter no longer follows changes to the
         * fragment's items list.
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
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * 创建ViewHolder，初始化其中的各个控件对象，并设为convertView的tag
         */
        private ViewHolder createViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtfm);
            viewHolder.listenCountText = (TextView) convertView.findViewById(R.id.fm_listen);
            viewHolder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.fm_img);
            viewHolder.playingIcon = (GifView) convertView.findViewById(R.id.music_playingicon);

            convertView.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Object data = getItem(position);
            if (data instanceof String) {
                // Progress rows are inflated fresh each time and get no tag. This is why a
                // recycled view with a null tag is re-inflated below rather than reused as a
                // station row.
                return View.inflate(activity, R.layout.song_comment_item_progress, null);
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.radio_item, null);
                viewHolder = createViewHolder(convertView);
            } else {
                Object obj = convertView.getTag();
                if (obj == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.radio_item, null);
                    viewHolder = createViewHolder(convertView);
                } else {
                    viewHolder = (ViewHolder) obj;
                }
            }
            try {
                final Radio radio = (Radio) data;
                viewHolder.nameText.setText(radio.getRadioName());
                int count = radio.getRadioPlayCount();
                // Counts above 10000 are shown in units of 万 (ten thousand), truncated. For
                // example, 25300 becomes "2万", while exactly 10000 shows as "10000".
                if (count > 10000) {
                    int countW = count / 10000;
                    viewHolder.listenCountText.setText(countW + "万");
                } else {
                    viewHolder.listenCountText.setText(count + "");
                }
                viewHolder.coverImage.setImageURI(Uri.parse(radio.getCoverUrlSmall()));
                // The animated icon shows only when this station is the player's current sound and
                // the player is playing. Otherwise it is hidden, which also clears it from
                // recycled rows.
                if (radio.equals(playerManager.getCurrSound()) && playerManager.isPlaying()) {
                    viewHolder.playingIcon.setMovieResource(R.drawable.playing_red_gif);
                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.playingIcon.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays the tapped station with every station loaded so far for this
                        // search as the play list.
                        RadioManager.getInstance(activity).playFm(playerManager,radio,radios);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * 为避免频繁地调用findViewById，采用ViewHolder模式
         */
        class ViewHolder {
            TextView nameText, listenCountText;
            SimpleDraweeView coverImage;
            private GifView playingIcon;
        }
    }
}
