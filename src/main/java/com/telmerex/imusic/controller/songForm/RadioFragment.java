/*
 * Shows radio categories as a vertical strip of RadioLeftItemView entries beside a station list
 * served by RadioListAdapter. The first time the page becomes visible, it shows a progress view
 * and asks SongManager for the tags, passing the handler made in onViewCreated. That handler's
 * what-0 reply updates parentPath and rebuilds both lists through initView. Tapping a category
 * swaps the list data after a short delay and moves the highlight, which is tracked in
 * selectedLineImage and selectedLineText.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.CmdGetRadioTags;
import com.telmerex.net.imusic.element.RadioTags;
import com.fenberen.xjiting.R;

import java.util.List;

public class RadioFragment extends Fragment {
    private Context context;
    private View rootView;
    private RelativeLayout progressLayout; //进度条
    private ListView tagListView;
    private RadioListAdapter listAdapter;
    private LinearLayout categoryLayout;
    private ImageView selectedLineImage;
    private TextView selectedLineText;
    /**
     * Receives the tag reply; it is created once per view and cleared in onDestroyView.
     */
    private Handler handler;
    /**
     * Stays true until a reply with what 0 arrives, so each time the page becomes visible before
     * then, a fresh request is sent.
     */
    private boolean firstLoad = true;
    /**
     * Sent with each request, replaced by the parentPath of each reply, and handed to the list
     * adapter.
     */
    private String parentPath = "200";
    private boolean firstItem = true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // If this runs before onViewCreated has bound progressLayout, the resulting exception is
        // caught and printed, and no request is sent on that call.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && firstLoad) {
                progressLayout.setVisibility(View.VISIBLE);
                loadRadioTags();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.radio_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        tagListView = (ListView) rootView.findViewById(R.id.lv_song_kind);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.station_categorys_layout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
        progressLayout.setVisibility(View.GONE);
        initHandler();
    }

    private void initHandler() {
        if (handler == null) {
            // Built without a looper argument, so it runs on the thread that calls initHandler,
            // which is the UI thread when called from onViewCreated.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        CmdGetRadioTags cmdGetRadioTags = (CmdGetRadioTags) msg.obj;
                        parentPath = cmdGetRadioTags.response.parentPath;
                        initView(cmdGetRadioTags.response.data);
                        // The progress view is shown only for the first load, so it is hidden here
                        // only while firstLoad is still true.
                        if (firstLoad) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        firstLoad = false;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * 获得电台标签和此标签下的一级栏目
     */
    private void loadRadioTags() {
        // The result comes back asynchronously as a message to handler.
        SongManager.getInstance().getRadioTagsList(context, parentPath, handler);
    }

    /**
     * 初始化控件
     */
    public void initView(final List<RadioTags> radioTagsList) {
        try {
            // A null or empty reply leaves the current list and categories untouched.
            if (radioTagsList == null || radioTagsList.size() < 1) {
                return;
            }
                // The station list always starts on the first category's tags, matching the entry
                // highlighted below.
                RadioTags radioTags = radioTagsList.get(0);
                listAdapter = new RadioListAdapter(context, radioTags.tag, radioTags.tag_type_name, parentPath);
                tagListView.setAdapter(listAdapter);
            // Old entries are removed first, so a repeated reply does not stack duplicates; each
            // new entry carries its RadioTags as its view tag for tagClickListener.
            categoryLayout.removeAllViews();
            firstItem = true;
            for (RadioTags tags : radioTagsList) {
                RadioLeftItemView itemView = new RadioLeftItemView(context);
                itemView.setData(tags);
                itemView.setTag(tags);
                itemView.setOnClickListener(tagClickListener);
                categoryLayout.addView(itemView);
                // Only the first category of each call gets the initial highlight.
                if (firstItem) {
                    itemView.ivLongLine.setImageResource(R.color.iting_v2_title_color);
                    itemView.tvLongLine.setTextColor(context.getResources().getColor(R.color.iting_v2_title_color));
                    selectedLineImage = itemView.ivLongLine;
                    selectedLineText = itemView.tvLongLine;
                    firstItem = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变图标颜色
     */
    private void highlightItem(RadioLeftItemView itemView) {
        try {
            itemView.ivLongLine.setImageResource(R.color.iting_v2_title_color);
            itemView.tvLongLine.setTextColor(context.getResources().getColor(R.color.iting_v2_title_color));

            // The tapped item is colored before this check, so with no earlier selection it is
            // colored but not recorded.
            if(selectedLineImage==null || selectedLineText==null){
                return;
            }

            // When the tapped item is already the selection, nothing is reset; otherwise the
            // previous item returns to the default colors and the tapped one becomes the
            // selection.
            if (selectedLineImage != itemView.ivLongLine && selectedLineText != itemView.tvLongLine) {
                selectedLineImage.setImageResource(R.color.scaleplate_short_default_line);
                selectedLineText.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
                selectedLineImage = itemView.ivLongLine;
                selectedLineText = itemView.tvLongLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            if (handler != null) {
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final RadioLeftItemView selectView = (RadioLeftItemView) view;
            final RadioTags tags = (RadioTags) view.getTag();
            // A category with no tags hides the station list and shows a toast without moving the
            // highlight.
            if (tags == null || tags.tag == null || tags.tag.size() == 0){
                tagListView.setVisibility(View.INVISIBLE);
                AppUtils.showToast(context, "暂时没有资源");
                return;
            }

            // The update is posted on the main looper 200 ms later, with tags and selectView
            // captured from this tap, so several quick taps each apply in turn and the last one
            // wins.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        tagListView.setVisibility(View.VISIBLE);
                        listAdapter.setData(tags.tag);
                        highlightItem(selectView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    };

}
