/*
 * Shows an album details page with a title bar taken from its own layout. The title, creator,
 * comma-separated tags, intro and cover URL arrive as strings in the fragment arguments, and each
 * is shown only when non-empty, otherwise the layout's content stays. The cover loads into a
 * Fresco drawee, and once its final image is set the decoded bitmap is read back from Fresco's
 * bitmap cache, blurred and shown as the page background. Each stage catches and prints its own
 * exceptions, so a failure leaves the page as far as it had got.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.view.TagGroup;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class XimalayaAlbumInfoFragment extends BaseFragment{
    private View rootView;
    /**
     * These defaults are replaced by the argument values, which may be null when a key is missing.
     */
    private String albumTitle = "";
    private String albumTags = "";
    private ImageView backgroundImage;
    private String albumCoverUrl = "";
    private String albumIntro = "";
    private String albumNickname = "";
    /**
     * Set in createView from getActivity and used for the status bar height, the cache lookup and
     * the blur.
     */
    private Context activity;
    private SimpleDraweeView albumImage;
    private TextView nicknameView;
    private TextView tagsView;
    private TextView titleView;
    private TextView introView;
    private ImageView moreIcon;
    private TagGroup tagGroup;
    private LinearLayout titleBarLayout;

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment framework adds the view to the container itself.
        rootView = inflater.inflate(R.layout.ximalaya_album_info, container, false);
        activity = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            titleView  =(TextView) rootView.findViewById(R.id.title_textView);
            nicknameView = (TextView)rootView.findViewById(R.id.ximalaya_nickname_tv);
            tagsView = (TextView)rootView.findViewById(R.id.ximalaya_tags_tv);
            titleView = (TextView)rootView.findViewById(R.id.title_textView);
            introView = (TextView)rootView.findViewById(R.id.ximalaya_intro_tv);
            tagGroup = (TagGroup)rootView.findViewById(R.id.ximalaya_tag_group);

            // Placeholder title, replaced below when the arguments carry a non-empty album title.
            titleView.setText("专辑信息");

            backgroundImage =(ImageView) rootView.findViewById(R.id.ximalaya_img_bg);
            albumImage =(SimpleDraweeView) rootView.findViewById(R.id.ximalaya_album_img);
            moreIcon = (ImageView)rootView.findViewById(R.id.title_more);
            moreIcon.setVisibility(View.GONE);

            titleBarLayout = (LinearLayout)rootView.findViewById(R.id.title_bar_ll);
            // Same status bar padding as the shared title bar, so the content starts below the
            // status bar on KitKat and newer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                titleBarLayout.setPadding(0,AppUtils.getStatusBarHeight(activity),0,0);
            }
            ImageButton backicon = (ImageButton)rootView.findViewById(R.id.title_icon);
            backicon.setBackgroundResource(R.drawable.tilte_menu_drawable_tran);;
            backicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backClick();
                }
            });
            // If the fragment has no arguments bundle this throws, and the outer catch skips every
            // step below, leaving the placeholder title.
            albumCoverUrl = getArguments().getString("albumCoverUrl");
            albumTitle = getArguments().getString("albumTitle");
            albumTags  = getArguments().getString("albumTags");
            albumIntro = getArguments().getString("albumIntro");
            albumNickname = getArguments().getString("albumNickname");

            if (!TextUtils.isEmpty(albumTitle)){
                titleView.setText(albumTitle);
            }

            try {
                if (!TextUtils.isEmpty(albumNickname)){
                    nicknameView.setText("创建人:  "+albumNickname);
                }

                if (!TextUtils.isEmpty(albumTags)){
                    tagsView.setText("标签:  ");
                    // The whole tag string is passed first; when it contains commas it is replaced
                    // by the split parts, capped at three. Example: "pop,rock,jazz,live" splits
                    // into four parts, so only pop, rock and jazz are shown, while "pop,rock"
                    // shows both.
                    tagGroup.setTags(albumTags);
                    if (albumTags.contains(",")){
                        try {
                            String[] tagsSplit = albumTags.split(",");
                            if (tagsSplit != null){
                                if (tagsSplit.length > 3)
                                    tagGroup.setTags(tagsSplit[0],tagsSplit[1],tagsSplit[2]);
                                else
                                    tagGroup.setTags(tagsSplit);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (!TextUtils.isEmpty(albumIntro)){
                    introView.setText(albumIntro);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cover is only requested for a non-empty URL; otherwise the drawee and background
            // keep their layout content.
            if (!TextUtils.isEmpty(albumCoverUrl)) {
                try {
                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Runs after the drawee has set its final image, so the decoded bitmap
                            // is expected to be in the bitmap cache. fetchImageFromBitmapCache
                            // only checks that cache, so its result can be read straight away and
                            // is null on a miss, in which case no background is set.
                            ImagePipeline imagePipeline = null;
                            CloseableReference<CloseableImage> imageRef = null;
                            try {
                                imagePipeline = Fresco.getImagePipeline();
                                if(imagePipeline == null)return;
                                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(albumCoverUrl), activity);
                                try {
                                    imageRef = dataSource.getResult();
                                    if (imageRef != null) {
                                        // A non-bitmap image fails this cast, and the exception is
                                        // caught below without setting a background.
                                        CloseableBitmap closeableStaticBitmap = (CloseableBitmap) imageRef.get();
                                        if (closeableStaticBitmap != null) {
                                            Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                Bitmap bitmapRult = BitmapUtils.fastblur(activity, bitmap, 80);
                                                // The blurred bitmap is shown only if the blur
                                                // returned a usable, non-recycled bitmap.
                                                if(bitmapRult != null && !bitmapRult.isRecycled()) {
                                                    backgroundImage.setImageBitmap(bitmapRult);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dataSource.close();
                                    CloseableReference.closeSafely(imageRef);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // setOldController lets the drawee reuse its current controller when building
                    // the new one for this URL.
                    AbstractDraweeController dc = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(Uri.parse(albumCoverUrl)).setOldController(albumImage.getController()).build();
                    albumImage.setController(dc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
