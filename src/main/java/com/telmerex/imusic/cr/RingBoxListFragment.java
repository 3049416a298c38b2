/*
 * Shows a paged list of ring boxes. onViewCreated builds the list and requests page 1, and each
 * later page is requested when scrolling stops with the loading footer in view. Every request is a
 * CmdGetMusicboxTopList of ten items, and both cached and final results are appended to the shared
 * boxes list, which the inner adapter draws as picture, name and description rows. The loading
 * flag, pageIndex and parentPath are shared between the scroll listener and the response
 * callbacks. The footer is removed once a page comes back short or fails, which ends paging.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMusicboxTopList;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.xjiting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RingBoxListFragment extends Fragment {
    private Context context;
    private View rootView;
    /**
     * Single backing list for the adapter; each response appends to it and then hands the same
     * instance back through setData.
     */
    private List<RingBox> boxes = new ArrayList<RingBox>();
    private ListView listView;
    private ListAdapter adapter;

    /**
     * Request path prefix; boxListId is appended to it for each request, and it is replaced by the
     * parentPath of each completed response.
     */
    String parentPath = "300_cr-musicbox_";
    private String boxListId = "63368041";
    /**
     * True while a page request is in flight; the scroll listener checks it so an idle scroll over
     * the footer does not start a second request.
     */
    private boolean loading = false;
    private String idPrefix ="63368041_33_";
    /**
     * Next page to request, starting at 1; it is advanced in networkEnd, not when the request is
     * sent.
     */
    private int pageIndex = 1;

    /**
     * ListView position of the last visible row, footer included, kept up to date by onScroll for
     * the idle check.
     */
    private int lastVisibleItem = 0;

    private View footerView;
    private View tipImage;
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressLayout;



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
            // initViews must run first, because loadData shows the progress layout and its
            // callbacks use the adapter and footer set up there.
            loadData();
            // Only when PhoneUtil reports an inside test is a CmdSendAdvise sent, carrying the
            // IMEI, IMSI and current time; it has no response handler, so its outcome is ignored.
            if (PhoneUtil.getInstance(context).isInsideTest()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");// 设置日期格式
                String date =  sdf.format(new Date());

                String user = "user:" + DeviceUtil.getIMEI(context) + "," + PhoneUtil.getInstance(context).getIMSI();
                String content = user + ",date=" + date;
                CmdSendAdvise request = new CmdSendAdvise();
                request.request.content = content;
                NetworkManager.getInstance().connector(context, request, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //findViewById，初始化listview
    private void initViews() {
        try {
            progressLayout = rootView.findViewById(R.id.base_progress);
            progressText = (TextView) rootView.findViewById(R.id.base_progress_txt);
            progressBar = (ProgressBar) rootView.findViewById(R.id.base_progressbar);
            tipImage = rootView.findViewById(R.id.base_tipimg);
            listView = (ListView) rootView.findViewById(R.id.linlist);
            listView.setPadding(10,10,10,10);
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent))); // 设置item间分割线的颜色
            listView.setDividerHeight(20); // 列表间的距离
            listView.setFooterDividersEnabled(true); // 是否在底部视图前显示分割线
            listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS); // 滚动到顶端或底端时的回弹效果
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (adapter == null) {
                            return;
                        }

                        int itemsLastIndex = adapter.getCount() - 1; //数据集最后一项的索引
                        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项

                        // Example: with 10 boxes the adapter count is 10 and the footer sits at
                        // ListView position 10, so a load starts only when scrolling stops with
                        // the footer as the last visible row. Once the footer is removed, no row
                        // has that position and no further page is requested.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == lastIndex) {
                            if (!loading) {
                                loading = true;

                                loadData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem and visibleItemCount count the footer too, so the result is
                    // a ListView position that can be compared with lastIndex in
                    // onScrollStateChanged.
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                }
            });
            footerView = getActivity().getLayoutInflater().inflate(R.layout.song_comment_item_progress, null);
            // The footer gets a null click listener and is disabled, so tapping the loading row
            // does nothing.
            footerView.setOnClickListener(null);
            footerView.setEnabled(false);
            // The footer is a ListView view, not an adapter row, so adapter.getCount() never
            // includes it.
            listView.addFooterView(footerView);
            adapter = new ListAdapter(boxes);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(){
        try {
            loading = true;
            // The full-screen progress only covers the first page; later pages rely on the footer
            // row instead.
            if (pageIndex == 1) {
                showPregress("\u6b63\u5728\u52a0\u8f7d\u4e2d",true);
            }
            CmdGetMusicboxTopList request = new CmdGetMusicboxTopList();
            // ids joins the prefix, the page and the page size: page 1 gives "63368041_33_1_10"
            // and page 2 gives "63368041_33_2_10".
            request.request.ids = idPrefix + pageIndex + "_" + 10;

            // After the first response, parentPath holds the returned value, and boxListId is
            // appended to that value again.
            request.request.parentPath = parentPath + boxListId;

            NetworkManager.getInstance().connector(context, request, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object o) {
                    try {
                        // pageIndex advances on every completed response, whatever it contains.
                        loading = false;
                        pageIndex++;
                        closePregress();
                        if (o != null && o instanceof CmdGetMusicboxTopList) {
                            CmdGetMusicboxTopList response = (CmdGetMusicboxTopList) o;
                            parentPath =  response.response.parentPath;

                            if (response.response.boxlist != null ) {
                                for (RingBox bean : response.response.boxlist) {
                                    boxes.add(bean);
                                }
                                // setData receives the same boxes instance, so its effect is
                                // mainly the notifyDataSetChanged call.
                                adapter.setData(boxes);
                            }
                            // pageIndex 已自增，第一页加载完成后为 2
                            if (boxes.size() == 0 && pageIndex == 2) {
                                showPregress("\u97f3\u4e50\u76d2\u5217\u8868\u6570\u636e\u4e3a\u7a7a",false);
                            }
                            // A missing page or one shorter than ten is taken as the last page;
                            // removing the footer means the idle check can never match again.
                            if (response.response.boxlist == null || response.response.boxlist.size() < 10) {
                                listView.removeFooterView(footerView);//remove 底部加载栏
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void networkError(Object o, String s, String s1) {
                    try {
                        loading = false;
                        closePregress();
                        AppUtils.showToast(context, s1);
                        // The empty message appears only when no rows are shown and no page has
                        // completed; pageIndex is left unchanged on error.
                        if (adapter.getCount() <= 0 && pageIndex == 1) {
                            showPregress("\u672a\u83b7\u53d6\u5230\u97f3\u4e50\u76d2\u6570\u636e",false);
                        }
                        // The footer is removed after any error, so paging stops for this view.
                        listView.removeFooterView(footerView);//remove 底部加载栏
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void networkCache(Object o) {
                    try {
                        // Cached content is shown at once: the progress view is closed and its
                        // boxes are appended, without touching loading or pageIndex.
                        if (o != null && o instanceof CmdGetMusicboxTopList) {
                            CmdGetMusicboxTopList response = (CmdGetMusicboxTopList) o;
                            if (response.response.boxlist != null) {
                                closePregress();
                                for (RingBox bean : response.response.boxlist) {
                                    boxes.add(bean);
                                }
                                adapter.setData(boxes);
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

    /**
     * Replaces the list with the progress layout. When incntinue is true the spinner is shown and
     * the tip image hidden; when false the tip image is shown with the message and no spinner.
     * Every view it touches comes from initViews, so an earlier call throws and the exception is
     * only printed.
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
     * Undoes showPregress by showing the list again and hiding the progress layout.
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
     * Adapter over RingBox rows; its data is the fragment's boxes list, so appended boxes appear
     * after setData or notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        private List<RingBox> data;

        public ListAdapter(List<RingBox> data) {
            this.data = data;
        }

        public void setData(List<RingBox> _data) {
            this.data = _data;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list yields zero rows rather than an exception.
            return data == null ? 0 : data.size();
        }

        @Override
        public RingBox getItem(int i) {
            return data == null ? null : data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView mainText,secondText;
            SimpleDraweeView icon;
        }

        /**
         * Looks up the row views once and stores them in the view tag so that getView can reuse
         * them.
         */
        private ViewHolder createViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.mainText = (TextView) view.findViewById(R.id.item_main_text);
            holder.secondText = (TextView) view.findViewById(R.id.item_second_text);
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.item_left_icon);
            view.setTag(holder);
            return holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.cr_ringbox_item, null);
                holder = createViewHolder(view);
            } else {
                // A recycled view is reused only if it carries a ViewHolder tag; a view without a
                // tag is replaced by a freshly inflated row.
                Object sub = convertView.getTag();
                if (sub == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.cr_ringbox_item, null);
                    holder = createViewHolder(view);
                } else {
                    view = convertView;
                    holder = (ViewHolder) sub;
                }
            }
            final RingBox box = getItem(position);
            if (box != null) {
                // The image is loaded only when a small picture URL is present.
                if (!TextUtils.isEmpty(box.getDefaultSmallPic())){
                    holder.icon.setImageURI(Uri.parse(box.getDefaultSmallPic()));
                }
                holder.mainText.setText(box.resName);
                holder.secondText.setText(box.resDesc);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // parentPath is read when the row is tapped, so it is the value from the
                        // latest response rather than the one current when the row was bound.
                        ActivityFunctionManager.showRingBox(context,box,parentPath);
                    }
                });
            }
            return view;
        }
    }


}
