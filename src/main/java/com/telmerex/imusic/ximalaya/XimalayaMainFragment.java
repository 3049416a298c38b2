/*
 * Builds the Ximalaya home screen: once the view exists it shows a progress panel, fetches the
 * category list with CommonRequest.getCategories and posts message 0 to a Handler. That message
 * hides the progress panel, fills seven fixed category tiles from the first categories and queues
 * one AlbumsDataAction per list row in actionQueue. Each action fetches page 1 of one category's
 * albums into albumLists at its row index, and the row-5 action also starts a tag lookup that ends
 * in message 1, which fills the VIP grid. XimalayaListAdapter reads categories and albumLists side
 * by side by position. Clicks on tiles, row headers and the VIP link add detail fragments into
 * this fragment's own container.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.ScrollListView;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.Ctrl_MyGridView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaMainFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Static, so it is shared by every instance; set by the tag lookup in loadTagAndVipAlbums and
	 * read when message 1 builds the VIP grid and when its enter link is clicked.
	 */
	public static long VIP_CategoryId = 0;
	/**
	 * Holds the name of the tag chosen by loadTagAndVipAlbums; it is sent as "tag_name" both to
	 * the VIP album request and to XimalayaAlbumListFragment.
	 */
	public static String VIP_TagName = "";


	/**
	 * Set in createView to the hosting activity and returned by getImusicContext, so it holds the
	 * context of the most recently created view, or null before any.
	 */
	private static Context appContext;
	private View rootView;
    private Handler handler;
	private List<Category> categories;//创建收听分类category list
	private List<Tag> tags;
	/**
	 * Row-aligned with categories: entry i holds the albums shown in list row i, or an empty
	 * placeholder until that row's request succeeds.
	 */
	private List<AlbumList> albumLists;
    private ActionQueue actionQueue ;

    /**
     * The lists and the queue are built here rather than after loading, so the adapter and the
     * network callbacks always find non-null lists to clear, read or index.
     */
    public XimalayaMainFragment() {
        super();
        this.categories = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.albumLists = new ArrayList<>();
        actionQueue = new ActionQueue();
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("喜马拉雅");

        titleBar.addIcon("搜索", R.drawable.title_search, new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                openSearch();
            }
        });
    }

    /**
     * The search screen is added, not swapped in, into the container whose id is this fragment's
     * id, so this fragment stays underneath it; commitAllowingStateLoss lets the commit go through
     * even after state has been saved, and any failure, such as a host that is not
     * IMusicMainActivity, is caught and printed.
     */
    private void openSearch()
    {
        try{
            XimalayaSearchFragment fragment = new XimalayaSearchFragment();
            ((IMusicMainActivity)activity).getSupportFragmentManager().beginTransaction().add(getId(), fragment).commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the category's name and id under "category_name" and "category_id" and adds the
     * detail fragment over this one in the same container.
     */
    private void openCategoryDetail(String name, long id)
    {
        try{
            XimalayaCategoryDetailFragment categoryDetailFragment = new XimalayaCategoryDetailFragment();
            Bundle args = new Bundle();
            args.putString("category_name", name);
            args.putLong("category_id", id);
            categoryDetailFragment.setArguments(args);
            ((IMusicMainActivity)activity).getSupportFragmentManager().beginTransaction().add(getId(), categoryDetailFragment).commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity must be set here, before onViewCreated runs, because initViews15 builds the
        // adapter with it and loadCategories uses it for the network check and toasts.
        activity = getActivity();
        appContext=activity;
        rootView = inflater.inflate(R.layout.ximalaya_main_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// The order matters: views must exist before the handler touches them, and the handler
		// must exist before loadCategories, because its success callback posts message 0 only when
		// handler is non-null.
		initViews15();
        initHandler();
        //收听的如下分类
        loadCategories();
    }


    /**
     * The hosting activity, assigned in createView; it is cast to IMusicMainActivity whenever a
     * fragment is added.
     */
    private Context activity;
    private LinearLayout musicLayout;//听奇音乐
    private LinearLayout emotionLayout;//听情感
    private LinearLayout funLayout;//听开心
    private LinearLayout newsLayout;//听时事
    private LinearLayout campusLayout;//听校园
    private LinearLayout soundBookLayout;//听有声书
    private LinearLayout travelLayout;//听旅行
    /**
     * Containers of the category tiles; kept hidden until the handler receives its first message.
     */
    private LinearLayout layoutCategory1;
    private LinearLayout layoutCategory2;
    /**
     * Entry that opens XimalayaCategoryActivity; showCategoryCovers makes it visible only when
     * more than seven categories arrive.
     */
    private LinearLayout layoutCategoryAll;

    private SimpleDraweeView musicImage;
    private SimpleDraweeView emotionImage;
    private SimpleDraweeView funImage;
    private SimpleDraweeView newsImage;
    private SimpleDraweeView campusImage;
    private SimpleDraweeView soundBookImage;
    private SimpleDraweeView travelImage;

    private TextView musicText;
    private TextView emotionText;
    private TextView funText;
    private TextView newsText;
    private TextView campusText;
    private TextView soundBookText;
    private TextView travelText;

    private RelativeLayout vipHeadLayout;
    private Ctrl_MyGridView vipGridView;
    private TextView enterVipText;

    private ScrollListView soundListView;
    private XimalayaListAdapter listAdapter;

    /**
     * Loading panel shown from initViews15 until the handler handles either message; if loading
     * fails early it stays visible.
     */
    private RelativeLayout progressLayout;

	/**
	 * Looks up every view, wires the tile clicks to onClick and attaches an adapter before any
	 * data exists; the whole block is wrapped so a missing view only prints a stack trace.
	 */
	private void initViews15() {
        try{
            this.musicLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_music_layout);
            this.musicLayout.setOnClickListener(this);
            this.emotionLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_emotion_layout);
            this.emotionLayout.setOnClickListener(this);
            this.funLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_fun_layout);
            this.funLayout.setOnClickListener(this);
            this.newsLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_news_layout);
            this.newsLayout.setOnClickListener(this);
            this.campusLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_campus_layout);
            this.campusLayout.setOnClickListener(this);
            this.soundBookLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_sound_book_layout);
            this.soundBookLayout.setOnClickListener(this);
            this.travelLayout = (LinearLayout) rootView.findViewById(R.id.ximalaya_travel_layout);
            this.travelLayout.setOnClickListener(this);
            this.layoutCategoryAll = (LinearLayout) rootView.findViewById(R.id.ximalaya_category_all);
            this.layoutCategoryAll.setOnClickListener(this);

            this.musicImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_music_img);
            this.emotionImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_emotion_img);
            this.funImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_fun_img);
            this.newsImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_news_img);
            this.campusImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_campus_img);
            this.soundBookImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_sound_book_img);
            this.travelImage = (SimpleDraweeView) rootView.findViewById(R.id.ximalaya_travel_img);

            this.musicText = (TextView) rootView.findViewById(R.id.ximalaya_music_tv);
            this.emotionText = (TextView) rootView.findViewById(R.id.ximalaya_emotion_tv);
            this.funText = (TextView) rootView.findViewById(R.id.ximalaya_fun_tv);
            this.newsText = (TextView) rootView.findViewById(R.id.ximalaya_news_tv);
            this.campusText = (TextView) rootView.findViewById(R.id.ximalaya_campus_tv);
            this.soundBookText = (TextView) rootView.findViewById(R.id.ximalaya_sound_book_tv);
            this.travelText = (TextView) rootView.findViewById(R.id.ximalaya_travel_tv);

            this.layoutCategory1 = (LinearLayout) rootView.findViewById(R.id.ximalaya_category_layout1);
        	this.layoutCategory2 = (LinearLayout) rootView.findViewById(R.id.ximalaya_category_layout2);

        	this.vipHeadLayout = (RelativeLayout) rootView.findViewById(R.id.rel_head_album_vip);
            this.vipGridView = (Ctrl_MyGridView) rootView.findViewById(R.id.gridview_albums_vip);
            this.enterVipText = (TextView) rootView.findViewById(R.id.txt_enter_vip);

            this.progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);

            this.soundListView = (ScrollListView) rootView.findViewById(R.id.listview_sound);
            this.soundListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            //设置数据
            listAdapter = new XimalayaListAdapter(this.activity);
            this.soundListView.setAdapter(listAdapter);

            //默认
            this.layoutCategory1.setVisibility(View.GONE);
            this.layoutCategory2.setVisibility(View.GONE);
            this.soundListView.setVisibility(View.GONE);

            this.progressLayout.setVisibility(View.VISIBLE);//显示progress控件

        }catch (Exception e){
            e.printStackTrace();
        }

	}

    @Override
    public void onClick(View v) {
        try{
            // When EventHelper.isRubbish returns true for this key and 500, the click is dropped
            // before any navigation, which keeps repeated taps from opening a screen twice.
            if(EventHelper.isRubbish(this.activity, "XimalayaMain_click", 500))
                return;

            switch (v.getId())
            {
                case R.id.ximalaya_music_layout:
                {
                    // Tile indexes here match the case numbers in showCategoryCovers, so tile i
                    // both shows and opens categories.get(i); for example the news tile shows and
                    // opens the category at index 3.
                    openCategoryAt(0);
                }
                break;
                case R.id.ximalaya_emotion_layout:
                {
                    openCategoryAt(1);
                }
                break;
                case R.id.ximalaya_fun_layout:
                {
                    openCategoryAt(2);
                }
                break;
                case R.id.ximalaya_news_layout:
                {
                    openCategoryAt(3);
                }
                break;
                case R.id.ximalaya_campus_layout:
                {
                    openCategoryAt(4);
                }
                break;
                case R.id.ximalaya_sound_book_layout:
                {
                    openCategoryAt(5);
                }
                break;
                case R.id.ximalaya_travel_layout:
                {
                    openCategoryAt(6);
                }
                break;
                case R.id.ximalaya_category_all:
                {
                    try{
                        // Unlike the other tiles this starts a separate activity instead of adding
                        // a fragment.
                        Intent intent = new Intent(this.activity, XimalayaCategoryActivity.class);
                        activity.startActivity(intent);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    //获取appContext
    public static Context getImusicContext()
    {
        return appContext;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing while categories is still empty, so tiles tapped before loading finishes are
     * ignored.
     */
    private void openCategoryAt(int idx){
        if(categories != null && categories.size() > 0){
            Category category = categories.get(idx);
            if(category != null){
                openCategoryDetail(category.getCategoryName(), category.getId());
            }
        }
    }

    /**
     * Built once; the null check keeps a second call from replacing the handler the callbacks
     * already post to.
     */
    private void initHandler()
    {
        if(handler == null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try{
                        // Both messages first reveal the content and hide the progress panel, so
                        // whichever arrives first ends the loading state.
                        progressLayout.setVisibility(View.GONE);
                        layoutCategory1.setVisibility(View.VISIBLE);
                        layoutCategory2.setVisibility(View.VISIBLE);
                        soundListView.setVisibility(View.VISIBLE);

                        switch (msg.what){
                            // Message 0 comes from the category callback: categories is filled by
                            // then, so the tiles are drawn and the per-row album requests are
                            // queued.
                            case 0:
                            {
                                //show cates
                                try{
                                    showCategoryCovers();
                                    //load albums
                                    queueAlbumRequests();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            break;
                            // Message 1 comes from loadVipAlbums and carries the fetched AlbumList
                            // as msg.obj, sent only when it has at least one album.
                            case 1:
                            {
                                AlbumList albumList = (AlbumList)msg.obj;
                                vipHeadLayout.setVisibility(View.VISIBLE);
                                vipGridView.setVisibility(View.VISIBLE);
                                // The grid adapter is given the static VIP category id and tag
                                // name set earlier by loadTagAndVipAlbums.
                                XimalayaGridAdpter adpter = new XimalayaGridAdpter(activity, albumList.getAlbums(), VIP_CategoryId, VIP_TagName);
                                vipGridView.setAdapter(adpter);
                                adpter.notifyDataSetChanged();

                                // The listener is set again on every message 1 and opens the album
                                // list for the same static category and tag that fill the grid.
                                enterVipText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            XimalayaAlbumListFragment fragment = new XimalayaAlbumListFragment();
                                            Bundle args = new Bundle();
                                            args.putString("tag_name", VIP_TagName);
                                            args.putLong("category_id", VIP_CategoryId);
                                            fragment.setArguments(args);
                                            ((IMusicMainActivity)activity).getSupportFragmentManager().beginTransaction().add(getId(), fragment).commitAllowingStateLoss();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Fills at most seven tiles from the first categories. With 12 categories the "all" entry
     * becomes visible and indexes 0 to 6 are drawn; with 4, only tiles 0 to 3 get an image and
     * name and the rest keep their layout defaults.
     */
    private void showCategoryCovers(){
        try
        {
            int size = categories.size();
            if(size > 7)
            {
                this.layoutCategoryAll.setVisibility(View.VISIBLE);
                size = 7;
            }
            int i = 0;
            for(i = 0; i < size; i++)
            {
                Category category = categories.get(i);
                // Uses the large cover URL; the drawee view loads it from the parsed Uri.
                String coverUrl = category.getCoverUrlLarge();
				String name = category.getCategoryName();
				switch (i)
				{
					case 0:
					{
						this.musicImage.setImageURI(Uri.parse(coverUrl));
						this.musicText.setText(name);
					}
					break;
                    case 1:
                    {
                        emotionImage.setImageURI(Uri.parse(coverUrl));
                        emotionText.setText(name);
                    }
                    break;
                    case 2:
                    {
                        funImage.setImageURI(Uri.parse(coverUrl));
                        funText.setText(name);
                    }
                    break;
                    case 3:
                    {
                        newsImage.setImageURI(Uri.parse(coverUrl));
                        newsText.setText(name);
                    }
                    break;
                    case 4:
                    {
                        campusImage.setImageURI(Uri.parse(coverUrl));
                        campusText.setText(name);
                    }
                    break;
                    case 5:
                    {
                        soundBookImage.setImageURI(Uri.parse(coverUrl));
                        soundBookText.setText(name);
                    }
                    break;
                    case 6:
                    {
                        travelImage.setImageURI(Uri.parse(coverUrl));
                        travelText.setText(name);
                    }
                    break;
                    default:
						break;
				}
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares albumLists and queues the row loads that XimalayaListAdapter displays.
     */
    private void queueAlbumRequests(){
        try{
            //加载收听分类的专辑列表
            int size = categories.size();
            int loadCount = 0;
            // loadCount is the smaller of the category count and 6, the same cap
            // XimalayaListAdapter.getCount uses, so the list has one entry per row.
            if(size > 6){
                loadCount = 6;
            }else{
                loadCount = size;
            }
            if(this.albumLists == null){
                this.albumLists = new ArrayList<AlbumList>();
            }
            // Placeholders are added so that loadAlbumsAt can remove and re-insert at its row
            // index, and getView can read albumLists.get(position) before any response arrives.
            this.albumLists.clear();
            for(int i = 0; i < loadCount; i++){
                AlbumList albumList = new AlbumList();
                this.albumLists.add(albumList);
            }

            // Six actions are queued with indexes 0 to 5, each carrying its category id as the
            // badge; the one with index 5 also starts the VIP section when it runs.
            for(int i = 0; i < 6; i++){
                Category category = categories.get(i);
                AlbumsDataAction action = new AlbumsDataAction(category.getId(), i);
                this.actionQueue.add(action);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the category at position 9 of the list and loads tags and VIP albums for its id; any
     * exception is caught and printed.
     */
    private  void loadVipSection(){
        try{
            Category cate = categories.get(9);
            loadTagAndVipAlbums(cate.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadCategories()
	{
		//加载收听的分类
		if(!NetworkUtil.isNetworkConnectivity(this.activity)){
			AppUtils.showToast(this.activity, "请检查网络连接" );
			return ;
		}

		// An empty parameter map, so the request carries no extra filters.
		Map<String, String> map = new HashMap<String, String>();
		CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
			@Override
			public void onSuccess(CategoryList categoryList) {
                try{
                    // The old contents are replaced only when a list arrives, yet message 0 is
                    // posted in every success case, so the handler can reveal the views with
                    // whatever categories it already holds.
                    if(categoryList != null) {
                        if(categoryList.getCategories() != null && categories != null){
                            categories.clear();
                            categories.addAll(categoryList.getCategories());
                            if(listAdapter != null){
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    //显示cates封面
                    if(handler != null){
                        handler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
			}

			@Override
			public void onError(int i, String s) {
                // On failure only a toast is shown; no message is sent, so the progress panel
                // stays visible.
                try{
                    AppUtils.showToast(activity, "未获取到数据");
                }catch (Exception e){
                    e.printStackTrace();
                }
			}
		});
	}



	/**
	 * Requests the first page of albums for one category and stores the result at row pos of
	 * albumLists.
	 */
	private void loadAlbumsAt(long category_id, final int pos)
    {
        Map<String, String> map = new HashMap<String, String>();
        // The SDK map takes strings, so the id is turned into text, for example 12 becomes "12".
        String category_id_str = category_id + "";
        map.put("category_id", category_id_str);
        map.put("page", "1");
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>()
        {
            @Override
            public void onSuccess(AlbumList albums)
            {
                try {
                    if (albums != null) {
                        if(albums.getAlbums() != null && albumLists != null){
                            // Replacing in place keeps the list length and row order fixed, so row
                            // pos keeps showing its own category.
                            albumLists.remove(pos);
                            albumLists.add(pos, albums);
                            if(listAdapter != null){
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The queue is told the action is done whether or not the response held
                    // albums, and the error path below does the same.
                    actionQueue.notifyActionDoneThenTryToPopNext();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try{
                    AppUtils.showToast(activity, "未获取到数据");
                    actionQueue.notifyActionDoneThenTryToPopNext();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 加载热门的专辑列表
     * @param categoryId
     */
    private void loadTagAndVipAlbums(long categoryId){
        Map<String, String> tagsMap = new HashMap<String, String>();
        tagsMap.put("category_id", String.valueOf(categoryId));
        tagsMap.put("type", String.valueOf(0));
        CommonRequest.getTags(tagsMap, new IDataCallBack<TagList>()
        {
            @Override
            public void onSuccess(TagList tagList)
            {
                try
                {
                    if (tagList != null && tagList.getTagList() != null && tagList.getTagList().size() > 0) {
                        // Both values are written to the static fields before the album request so
                        // message 1 and the enter link use the same pair.
                        VIP_CategoryId = categoryId;
                        // The tag at index 2 of the returned list is the one used; the whole step
                        // is guarded, so an exception is only printed.
                        VIP_TagName = tagList.getTagList().get(2).getTagName();
                        // 加载/显示vip专辑
                        loadVipAlbums(VIP_CategoryId, VIP_TagName);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s)
            {
                try{
                    AppUtils.showToast(activity, "未获取到数据");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches page 1 of albums filtered by both category id and tag name, and hands a non-empty
     * result to the handler as message 1.
     */
    private void loadVipAlbums(long categoryId, String tagName){
        Map<String, String> map = new HashMap<String, String>();
        String category_id_str = categoryId + "";
        map.put("category_id", category_id_str);
        map.put("tag_name", tagName);
        map.put("page", "1");
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                try{
                    if(albumList != null){
                        // An empty result posts nothing, so the VIP header and grid keep whatever
                        // visibility the layout gives them.
                        if(albumList.getAlbums() != null && albumList.getAlbums().size() > 0) {
                            if(handler != null){
                                // obtainMessage(1, albumList) sets what to 1 and obj to the list,
                                // which the handler casts back to AlbumList.
                                Message message = handler.obtainMessage(1, albumList);
                                message.sendToTarget();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try{
                    AppUtils.showToast(activity, "未获取到数据");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Queue entry whose badge is a category id and whose index is the list row its albums fill.
     */
    class AlbumsDataAction extends ActionQueue.Action<Long, Integer>{
        public AlbumsDataAction(Long badge, Integer index) {
            super(badge, index);
        }

        @Override
        public void onAction() {
            // Starts the row's album request; the queue is notified from that request's callbacks,
            // not from here.
            loadAlbumsAt(getBadge(), getIndex());
            Integer idx = getIndex();
            // Index 5 is the last of the six queued actions, so the VIP section starts loading
            // once that row's action runs.
            if(idx == 5){
                loadVipSection();
            }
        }
    }


    /**
     * Adapter for the album rows; it reads categories and albumLists from the outer fragment by
     * the same position, so both must stay aligned.
     */
    public class XimalayaListAdapter extends BaseAdapter{
        Context context;

        public XimalayaListAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count is the category count capped at 6, or 0 when categories is null. For
            // example 4 categories give 4 rows and 10 give 6.
            int i = 6;
            if(categories == null){
                i = 0;
            }else if(categories.size() <= 6){
                i = categories.size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            // Returns the Category at that position, or null when the list is null.
            Object obj = null;
            if(categories == null){
                obj = null;
            }else{
                obj = categories.get(position);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The category is read before any view work, and getCount keeps position below both
            // the category count and 6.
            final    Category category = categories.get(position);
            ViewHolder holder = null;
            // A new row view is inflated and its holder stored as the tag; recycled views reuse
            // that holder instead of looking views up again.
            if(convertView == null){
                convertView = LayoutInflater.from(this.context).inflate(R.layout.soundradio_program_item, null);
                holder = new ViewHolder();
                bindHolderViews(convertView, holder);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.tagNameText.setText(category.getCategoryName());
           //设置数据
            try
            {
                // Before the row's response arrives, albumLists holds a placeholder AlbumList
                // here; a failure building the grid is caught so the row still shows its title.
                XimalayaGridAdpter adpter = new XimalayaGridAdpter(this.context, albumLists.get(position).getAlbums(), category.getId(), "");
                holder.gridView.setAdapter(adpter);
                adpter.notifyDataSetChanged();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Listeners are set again on every bind, so a recycled row opens the category it now
            // shows, not the one it showed before.
            holder.enterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(category != null){
                        openCategoryDetail(category.getCategoryName(), category.getId());
                    }
                }
            });

            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(category != null){
                        openCategoryDetail(category.getCategoryName(), category.getId());
                    }
                }
            });


            return convertView;
        }

        /**
         * Finds the row's child views once, when the row is first inflated.
         */
        void bindHolderViews(View convertView, ViewHolder holder){
            holder.enterText = (TextView) convertView.findViewById(R.id.txt_enter);
            holder.tagNameText = (TextView) convertView.findViewById(R.id.txt_tag_name);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.imgmore);
            holder.gridView = (Ctrl_MyGridView) convertView.findViewById(R.id.gridviews);
        }

        /**
         * Holds a row's child views, stored on the row view as its tag.
         */
        class ViewHolder{
            TextView enterText;
            TextView tagNameText;
            ImageView moreImage;
            Ctrl_MyGridView gridView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing handler and listAdapter makes the null checks in the network callbacks skip
        // posting messages and refreshing the list for responses that arrive after destruction.
        if(handler != null)
        {
            handler = null;
        }
        if(listAdapter != null){
            listAdapter = null;
        }
    }
}
