/*
 * Base fragment for playlist pages. It inflates a shared layout, finds the header, description,
 * play/batch bar and title controls, and hands each group to abstract or overridable hooks for
 * subclasses to fill. createView calls bindViews, which binds the top info and description before
 * the body is built through onCreateBodyLayout, then the batch bar, the more button and the
 * favourite icon. Clicks on the banner, description, favourite, play-all, reverse and multi-select
 * views all go through one shared listener that turns view ids into TYPE_ codes for
 * onClickListener.
 */
package com.telmerex.imusic.controller.playlist;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.TagGroup;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public abstract class PlaylistBuild extends BaseFragment {

    /**
     * Maps the clicked view's id to a TYPE_ code and forwards it to the subclass; the background,
     * banner and description ids all share TYPE_SESC_INFO. Exceptions thrown by the subclass
     * handler are caught and printed, so they do not propagate out of the click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                switch (id){
                    case R.id.iv_background_img: // 顶部背景图
                    case R.id.playlist_top_img: // 歌单图片
                    case R.id.playlist_desc: // 描述
                        onClickListener(v,TYPE_SESC_INFO);
                        break;
                    case R.id.playlist_fav_img: // 点击收藏
                        onClickListener(v,TYPE_FAV_BTN);
                        break;
                    case R.id.playlist_pall_text:
                        onClickListener(v,TYPE_PLAY_ALL_BTN);
                        break;
                    case R.id.playlist_song_reverse: // 倒序
                        onClickListener(v,TYPE_REVERSE_BTN);
                        break;
                    case R.id.playlist_batch_select: // 多选
                        onClickListener(v,TYPE_BATCH_BTN);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private TextView titleView;

    /**
     * Codes passed as the viewType argument of onClickListener, numbered 21 to 27.
     */
    protected final static int TYPE_SESC_INFO = 21 ;
    protected final static int TYPE_FAV_BTN = 22 ;
    protected final static int TYPE_COMMENT_BTN = 23 ;
    protected final static int TYPE_SHARE_BTN = 24 ;
    protected final static int TYPE_PLAY_ALL_BTN = 25 ;
    protected final static int TYPE_BATCH_BTN = 26 ;
    protected final static int TYPE_REVERSE_BTN = 27 ;

    /**
     * The base title bar is turned off because the inflated layout carries its own title row,
     * title text and back button.
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    /**
     * Writes into the layout's own title view, so it only works after createView has bound
     * titleView; before that titleView is null.
     */
    @Override
    public void setTitle(String titleStr) {
        titleView.setText(titleStr);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_gedan_listview, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View view){
        titleView = (TextView) view.findViewById(R.id.title_textView);
        LinearLayout titleBarLayout = (LinearLayout) view.findViewById(R.id.title_bar_ll);
        RelativeLayout headerGedanLayout = (RelativeLayout) view.findViewById(R.id.header_gedan_layout);
        // From KitKat on, the title row and header are padded down by the status bar height so
        // their content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
            titleBarLayout.setPadding(0,statusBarHeight,0,0);
            headerGedanLayout.setPadding(0,statusBarHeight,0,0);
        }
        ImageButton backIcon = (ImageButton) view.findViewById(R.id.title_icon);
        backIcon.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_tran));
        // Back button calls backClick, with exceptions caught and printed like the other clicks.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    backClick();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        LinearLayout listContainer = (LinearLayout) view.findViewById(R.id.ll_list_container);
        LinearLayout topInfoLayout = (LinearLayout) view.findViewById(R.id.playliet_top_info);


        // Header and description are bound and handed to the subclass before the body is created;
        // setTopInfoLayout gets the top info block only after onCreateBodyLayout has run.
        bindTopInfo(view);
        bindDescView(view);

        onCreateBodyLayout(listContainer);
        setTopInfoLayout(topInfoLayout);

        LinearLayout playAndBatchLayout = (LinearLayout) view.findViewById(R.id.playlist_batch_layout);
        bindBatchLayout(playAndBatchLayout);

        // setMoreButton lets the subclass configure the button before isShowMenuIcon decides its
        // visibility, which by default hides it.
        ImageButton titleSetting = (ImageButton) view.findViewById(R.id.title_more);
        titleSetting.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_tran));
        setMoreButton(titleSetting);
        if(isShowMenuIcon()){
            titleSetting.setVisibility(View.VISIBLE);
        }else {
            titleSetting.setVisibility(View.GONE);
        }

        // The favourite image gets the shared listener here, while bindTopInfo only stores it in
        // the head. It stays visible unless isShowFavIcon is overridden to return false.
        ImageView favImg = (ImageView) view.findViewById(R.id.playlist_fav_img);
        favImg.setOnClickListener(clickListener);
        if(isShowFavIcon()){
            favImg.setVisibility(View.VISIBLE);
        }else {
            favImg.setVisibility(View.GONE);
        }
    }
    protected boolean isShowMenuIcon(){return false;}
    protected boolean isShowFavIcon(){return true;}
    protected void setMoreButton(ImageButton imageButton){}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Apart from onClickListener, which runs on each click, every one of these hooks is called
     * once during createView.
     */
    protected abstract void onCreateBodyLayout(LinearLayout parentLayout);
    protected abstract void onClickListener(View view, int viewType);
    protected abstract void onTopInfo(PlayListHead head);
    protected abstract void onPlayAndBactLayout(TextView countSong, ImageView favImg);
    protected abstract void onDescView(TextView tv);

    protected boolean setLabelView(LinearLayout labelLayout) {
        return false;}

    /**
     * Optional five-argument hook called right after the two-argument one. bindBatchLayout passes,
     * by position, the song count, the multi-select button, play-all, the station count and the
     * reverse button.
     */
    protected void onPlayAndBactLayout(TextView liftCount,ImageView favCount,
    TextView favBatch, TextView cancelBatch,TextView radioCount) {
    }

    /**
     * Collects the header views into a PlayListHead and passes it to onTopInfo; the banner image
     * also gets the shared click listener.
     */
    private void bindTopInfo(View parentLayout){
        PlayListHead head = new PlayListHead();
        // 背景图片
        ImageView ivBackGroundImg = (ImageView) (parentLayout.findViewById(R.id.iv_background_img));
        ImageView ivBackGroundImg_overlay = (ImageView) parentLayout.findViewById(R.id.iv_background_img_overlay);
        // 如果是外部皮肤,则控制背景图隐藏
        if(SkinManager.getInstance().isExternalSkin()){
            ivBackGroundImg.setVisibility(View.GONE);
            ivBackGroundImg_overlay.setVisibility(View.GONE);
        }
        head.topBackgroundImg = ivBackGroundImg;
        // 顶部图片
        SimpleDraweeView ivYouShengBanner = (SimpleDraweeView) parentLayout.findViewById(R.id.playlist_top_img);
        ivYouShengBanner.setOnClickListener(clickListener);
        head.topBg = ivYouShengBanner;
        // 用户图片
        head.userPhoto = (SimpleDraweeView) parentLayout.findViewById(R.id.playlist_userphoto);
        // vip
        head.userVipImg = (ImageView) parentLayout.findViewById(R.id.playlist_vip_img);
        // user name
        head.userName = (TextView) parentLayout.findViewById(R.id.playlist_username);
        // tag str
        head.tagTitle = (TagGroup) parentLayout.findViewById(R.id.playlist_tag_title);
        // 喜欢按钮图片
        head.favImg = (ImageView) parentLayout.findViewById(R.id.playlist_fav_img);
        // 喜欢次数
        head.favCount = (TextView) parentLayout.findViewById(R.id.playlist_fav_count);

        head.listenImg =  (ImageView) parentLayout.findViewById(R.id.playlist_listen_img);

        head.listenCount = (TextView) parentLayout.findViewById(R.id.playlist_listen_count);

        onTopInfo(head);
    }

    /**
     * Description view, kept in a package-visible field once bindDescView has run.
     */
    TextView desc;

    private void bindDescView(View parentLayout){
        desc = (TextView) parentLayout.findViewById(R.id.playlist_desc);
        desc.setOnClickListener(clickListener);
        onDescView(desc);
    }

    /**
     * Skins the multi-select, reverse and play-all controls with SkinManager drawables and wires
     * them to the shared listener before the subclass hooks run.
     */
    private void bindBatchLayout(LinearLayout layout){
        // 歌曲数量
        TextView tvSongCount = (TextView) layout.findViewById(R.id.playlist_song_count);
        TextView raidoCount = (TextView) layout.findViewById(R.id.playlist_sound_raido_count);
        // 倒序按钮
        TextView tvSongReverse = (TextView) layout.findViewById(R.id.playlist_song_reverse);
        // 播放
        TextView tvPlayAll = (TextView) layout.findViewById(R.id.playlist_pall_text);

        ImageButton tvMulit = (ImageButton) layout.findViewById(R.id.playlist_batch_select);

        tvMulit.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        tvSongReverse.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        tvPlayAll.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));

        Drawable playAllDrawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
        // setCompoundDrawables does not size the drawable, so the play icon's bounds are first set
        // to its minimum width and height.
        playAllDrawable.setBounds(0,0,playAllDrawable.getMinimumWidth(),playAllDrawable.getMinimumHeight());
        tvPlayAll.setCompoundDrawables(playAllDrawable,null,null,null);

        tvMulit.setOnClickListener(clickListener);
        tvSongReverse.setOnClickListener(clickListener);
        tvPlayAll.setOnClickListener(clickListener);
        // 两个参数的回调,不含电台数量
        onPlayAndBactLayout(tvSongCount,tvMulit);
       // 完整参数的回调
        onPlayAndBactLayout(tvSongCount, tvMulit,tvPlayAll,raidoCount,tvSongReverse);
        // Finally the whole bar goes to setPlayAndBactLayout, which does nothing unless
        // overridden.
        setPlayAndBactLayout(layout);
    }

    protected void setPlayAndBactLayout(LinearLayout layout){

    }

    protected void setDescAndLabelLayout(LinearLayout layout){

    }

    protected void setTopInfoLayout(LinearLayout layout){

    }

}
