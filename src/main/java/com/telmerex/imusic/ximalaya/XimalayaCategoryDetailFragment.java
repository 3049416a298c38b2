/*
 * Shows one category's albums grouped by tag, using the Ximalaya open SDK. createView reads the
 * category name and id from the arguments, then loadTags fetches the category's tags and puts a
 * synthetic "热门" tag at index 0. Once tags are ready, it posts message 0 to the handler, which
 * hides the progress layout and queues one TagDataAction per tag. Each action runs loadAlbums,
 * which swaps the placeholder AlbumList at its index for the server's result. tags and albumLists
 * are index-aligned: row i of the outer list pairs tags.get(i) with albumLists.get(i) and shows
 * its albums through an inner XimalayaCommonListAdapter.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.Ctrl_MyListView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaCategoryDetailFragment extends BaseFragment {

    /** 主界面View **/
    private View rootView;
    /** UI线程的Handler **/
    private Handler handler;
    /** 上下文保留引用 **/
    private Context activity;
    /** 每一个标签对应列表中的一项 **/
    private ListView listView;
    /**
     * Holds one AlbumList per tag, in the same order as tags. enqueueTagActions fills it with
     * empty placeholders, and loadAlbums replaces them one by one as responses arrive.
     */
    private List<AlbumList> albumLists = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
    private XimalayaAlbumAdapter albumAdapter;
    /** 网络加载框布局 **/
    private RelativeLayout progressLayout;
    private String categoryName;
    /**
     * Read with Bundle.getLong, so it is 0 when the "category_id" argument is absent; it is sent
     * as a string in every request map.
     */
    private Long categoryId;

    /** 目前数据块开始加载的Index **/
    private int page = 1;
    /** 每个标签加载的专辑数量 **/
    private int pageSize = 3;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // The search icon is the only title-bar action; it opens the search fragment over this
        // one.
        titleBar.addIcon("搜索", R.drawable.title_search,
                new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                         openSearch();
                    }
                });
    }

    /**
     * Adds the search fragment into the container that holds this fragment, on top rather than in
     * place of it. commitAllowingStateLoss lets the transaction go through even after state is
     * saved. If the activity is not an IMusicMainActivity, the cast fails and the exception is
     * caught.
     */
    private void openSearch() {
        try {
            XimalayaSearchFragment fragment = new XimalayaSearchFragment();
            ((IMusicMainActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(getId(), fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured first because setupList, the adapters and the toasts all use it as their
        // Context.
        activity = getActivity();
        try {
            rootView = inflater
                    .inflate(R.layout.ximalaya_category_list_fragment, container, false);
            // 初始化UI界面
            readArguments();
            initViews();
            initHandler();
            setupList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void readArguments() {
        categoryName = getArguments().getString("category_name");
        categoryId = getArguments().getLong("category_id");
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        progressLayout = (RelativeLayout) rootView
                .findViewById(R.id.lin_base_progress);
        progressLayout.setVisibility(View.VISIBLE);
        getTitleBar().setTitle(categoryName);
    }

    private void initHandler() {
        if (handler == null) {
            // The no-argument Handler binds to the looper of the thread running createView. That
            // thread is the UI thread, so handleMessage can touch views. Message 0 is the only one
            // acted on.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 0:
                                progressLayout.setVisibility(View.GONE);
                                enqueueTagActions();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /***
     * 启动数据队列加载
     */
    private void setupList() {
        albumAdapter = new XimalayaAlbumAdapter(activity);
        listView.setAdapter(albumAdapter);
        // When offline, only a toast is shown. No request is made and the progress layout stays
        // visible.
        if(!NetworkUtil.isNetworkConnectivity(activity)){
            AppUtils.showToast(activity, "请检查网络连接");
        } else {
            // 加载标签列表
            loadTags(categoryId);
        }
    }

    /**
     * Runs the per-tag album requests; each TagDataAction is added here, and loadAlbums' callbacks
     * report back to it.
     */
    private ActionQueue actionQueue = new ActionQueue();

    /**
     * Rebuilds albumLists as one empty AlbumList per tag, then queues one action per tag with that
     * tag's index. For example, tags [热门, A, B] give three placeholders and actions (热门,0), (A,1),
     * (B,2). The outer ListView gets one row per placeholder, and each row shows no albums until
     * its action's response replaces the placeholder.
     */
    private void enqueueTagActions() {
        try {
            int size = tags.size();
            if (albumLists == null) {
                albumLists = new ArrayList<>();
            }
            albumLists.clear();
            for (int i =0; i < size; i++) {
                albumLists.add(new AlbumList());
            }
            for (int i = 0; i < size; i ++) {
                TagDataAction action = new TagDataAction(tags.get(i).getTagName(), i);
                actionQueue.add(action);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 按队列依次加载每个标签的专辑数据
     * index: 该标签在列表中的位置
     */
    private class TagDataAction extends ActionQueue.Action<String, Integer> {

        public TagDataAction(String tagName, Integer index) {
            super(tagName, index);
        }

        @Override
        public void onAction() {
            // The tag name passed to the constructor comes back through getBadge and the position
            // through getIndex.
            loadAlbums(getBadge(), getIndex());
        }
    }

    /**
     * Requests page 1 of the category's albums for one tag and stores the result at that tag's
     * index. For example, index 2 with tag "A" sends category_id, tag_name=A and page=1.
     */
    private void loadAlbums(final String tagName, final int index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", String.valueOf(categoryId));
        // Index 0 is the synthetic hot tag, so no tag_name is sent and the request covers the
        // whole category.
        if (index != 0) {
            map.put("tag_name", tagName);
        }
        map.put("page", String.valueOf(page));
        // Set on the shared CommonRequest instance before every request, so each tag gets at most
        // 3 albums. page is never advanced.
        CommonRequest.getInstanse().setDefaultPagesize(pageSize);
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList object) {
                try {
                    if (object != null) {
                        // albumLists is null after onDestroyView, so a response arriving after the
                        // view is gone is dropped here.
                        if (object.getAlbums() != null &&  albumLists != null) {
                            // Remove then add at the same index keeps the list size equal to
                            // tags.size(), which the outer adapter depends on.
                            albumLists.remove(index);
                            albumLists.add(index, object);
                            if(albumAdapter != null){
                                albumAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Called whether or not albums were stored, including for a null response. The
                    // error callback below makes the same call.
                    actionQueue.notifyActionDoneThenTryToPopNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    AppUtils.showToast(activity, "未获取到数据");
                    actionQueue.notifyActionDoneThenTryToPopNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the category's tags with type 0. On a non-empty result it rebuilds tags and posts
     * message 0 to start the album loads.
     */
    private void loadTags(long categoryId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", String.valueOf(categoryId));
        map.put("type", String.valueOf(0));
        CommonRequest.getTags(map, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList object) {
                try {
                    if (object != null) {
                        // An empty or null tag list does nothing further. No message is posted, so
                        // the progress layout stays visible.
                        if (object.getTagList() != null
                                && object.getTagList().size() > 0) {
                            if(tags != null){
                                tags.clear();
                            } else {
                                tags = new ArrayList<>();
                            }
                            // 放置热门数据
                            Tag tagHot = new Tag();
                            tagHot.setTagName("热门");
                            tags.add(tagHot);
                            try {
                                // For the "电台" category, only the hot tag is kept and the returned
                                // tags are ignored. If categoryName is null, the
                                // NullPointerException is caught and execution falls through to
                                // add all tags.
                                if(categoryName.equals("电台")){
                                    if (handler != null) {
                                        handler.sendEmptyMessage(0);
                                    }
                                    return;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            tags.addAll(object.getTagList());
                            try {
                                // In the VIP category, drops the entry at index 3 when it carries
                                // the VIP tag name. With fewer than four tags, get(3) throws; the
                                // exception is caught and the list is kept as it is.
                                if (categoryId == XimalayaMainFragment.VIP_CategoryId
                                        && tags.get(3).getTagName().equals(XimalayaMainFragment.VIP_TagName)) {
                                    tags.remove(3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
               // A failed tag request only shows a toast. The progress layout stays visible and no
               // album loads are queued.
               try {
                   AppUtils.showToast(activity, "未获取到数据");
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Nulls the shared state so late SDK callbacks find handler, albumLists or the adapter
        // null and skip their work.
        if (handler != null) {
            handler = null;
        }
        if (albumAdapter != null) {
            albumAdapter = null;
        }
        if (tags != null) {
            tags = null;
        }
        if (albumLists != null) {
            albumLists = null;
        }
        super.onDestroyView();
    }

    /**
     * Outer adapter with one row per tag. Each row shows the tag name, an inner list of that tag's
     * albums, and two controls that open the full album list for the tag.
     */
    private class XimalayaAlbumAdapter extends BaseAdapter {

        private Context context;

        public XimalayaAlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count follows albumLists, which enqueueTagActions sizes to match tags.
            return albumLists == null ? 0 : albumLists.size();
        }

        @Override
        public Object getItem(int i) {
            return albumLists == null ? null : albumLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.soundradio_program_item, null);
                holder = new ViewHolder();
                // bindView
                bindViews(view, holder);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 数据绑定
            holder.tagNameText.setText(tags.get(position).getTagName());
            try {
                 final List<Object> objects = new ArrayList<>();
                // A placeholder that has not been replaced yet has no albums, so the inner list is
                // bound empty.
                if (albumLists.get(position).getAlbums() != null) {
                    objects.addAll(albumLists.get(position).getAlbums());
                }
                // A new inner adapter is built on every bind, passing an empty tag name and this
                // category's id.
                XimalayaCommonListAdapter adapter = new XimalayaCommonListAdapter
                        (context, objects, categoryId, "");
                // Under an external skin, dividers are transparent and 8 pixels high.
                if (SkinManager.getInstance().isExternalSkin()) {
                    holder.innerList.setDivider(new ColorDrawable(0x0));
                    holder.innerList.setDividerHeight(8);
                }
                holder.innerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Row 0 is the hot tag, so it opens the album list with a null tag name,
                        // which means the whole category. Other rows pass their tag name when the
                        // index is still in range.
                        if(position == 0){
                            openAlbumList(categoryId, null);
                        } else {
                            if(tags != null && tags.size() > position){
                                openAlbumList(categoryId, tags.get(position).getTagName());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.enterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(position == 0){
                            openAlbumList(categoryId, null);
                        } else {
                            if(tags != null && tags.size() > position){
                                openAlbumList(categoryId, tags.get(position).getTagName());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

        // open AlbumList page
        private void openAlbumList(long categoryId, String tagName) {
            try {
                XimalayaAlbumListFragment fragment = new XimalayaAlbumListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", tagName);
                bundle.putLong("category_id", categoryId);
                fragment.setArguments(bundle);
                ((IMusicMainActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(getId(), fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void bindViews(View view, ViewHolder holder) {
            holder.enterText = (TextView) view.findViewById(R.id.txt_enter);
            holder.tagNameText = (TextView) view.findViewById(R.id.txt_tag_name);
            holder.moreImage = (ImageView) view.findViewById(R.id.imgmore);
            holder.innerList = (Ctrl_MyListView) view.findViewById(R.id.listviews);
        }

        private class ViewHolder {
            TextView enterText;
            TextView tagNameText;
            ImageView moreImage;
            Ctrl_MyListView innerList;
        }
    }

}
