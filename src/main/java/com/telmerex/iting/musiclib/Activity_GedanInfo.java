/*
 * Shows a playlist's detail screen as a fragment. createView reads a Guessyoulike parcel from the
 * "playlist" argument and fills the name, description and tag views. It loads the cover through
 * Fresco and, once the cover is set, puts a blurred copy behind it; a bitmap that FileUtils
 * returns for the same URL is used instead when one exists. It then requests up to five recent
 * collectors of the playlist by resId, and the reply fills up to five avatars whose clicks open
 * that user's home page. The resId field is shared by that request and the "more" button, which
 * opens Activity_RecentCollertors with it, so it must be set in createView first.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.TagGroup;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.PlayListTag;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetPlaylistCollectorList;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单信息
 */
public class Activity_GedanInfo extends BaseFragment {

    private TextView titleText;
    private TagGroup tagGroup;
    /**
     * Cover image view; also read by onFinalImageSet and cleared in onDestroyView.
     */
    SimpleDraweeView gedanImage;
    /**
     * Receives the blurred cover once the cover image has finished loading.
     */
    ImageView backgroundImage;
    SimpleDraweeView avatarFirst;
    private SimpleDraweeView avatarSecond;
    private SimpleDraweeView avatarThird;
    private SimpleDraweeView avatarFourth;
    private SimpleDraweeView avatarFifth;
    ImageView moreImage;
    TextView nameText;             // 歌单名
    TextView descText;             // 歌单描述
    LinearLayout tagLayout;        // 标签
    LinearLayout recentFavLayout;  // 最近喜欢
    LinearLayout titleBarLayout;   // title
    Context context;
    /**
     * Playlist id taken from the argument; stays 0 when no parcel was passed, and is then sent as
     * 0 in the collector request and the "more" bundle.
     */
    long resId;
    /**
     * Starts empty so that, without an argument, the TextUtils.isEmpty check skips the cover load
     * entirely.
     */
    String picUrl = "";            // 歌单图片
    String name = "";
    String desc = "";
    private ImageView titleMore;

    /**
     * Left empty; this screen builds its own title row from the inflated layout in createView.
     */
    @Override
    public void initTitleBar(TitleBar mTitleBar) {
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    /**
     * Inflates the layout, binds views and applies the playlist argument. The whole body sits in
     * one try block, so any exception (for example a NullPointerException when getArguments() is
     * null) is printed, and the view is returned as far as it was filled.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.musiclibrary_activity_gedaninfo,
                container, false);
        // Host activity; the click handlers below check its type to decide how to navigate.
        context = getActivity();
        try {
            titleText = (TextView) v.findViewById(R.id.title_textView);
            titleMore = (ImageView) v.findViewById(R.id.title_more);
            // INVISIBLE rather than GONE, so the icon is hidden but still takes its space in the
            // title row.
            titleMore.setVisibility(View.INVISIBLE);
            titleText.setText("歌单信息");

            ImageButton title_icon = (ImageButton) v.findViewById(R.id.title_icon);
            // The back icon comes from SkinManager, so it follows the current skin rather than a
            // fixed resource.
            title_icon.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_tran));
            title_icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    backClick();
                }
            });
            tagLayout = (LinearLayout) v.findViewById(R.id.lintag);
            recentFavLayout = (LinearLayout) v.findViewById(R.id.ll_recentfav);
            titleBarLayout = (LinearLayout) v.findViewById(R.id.title_bar_ll);
            // On API 19 and above the title row is padded down by the status bar height, so its
            // content starts below the status bar.
            if (Build.VERSION.SDK_INT >= 19) {
                titleBarLayout.setPadding(0, AppUtils.getStatusBarHeight(context), 0, 0);
            }
            gedanImage = (SimpleDraweeView) v.findViewById(R.id.imggedan);
            backgroundImage = (ImageView) v.findViewById(R.id.imggedan_bg);
            avatarFirst = (SimpleDraweeView) v.findViewById(R.id.imgrecentfav);
            avatarSecond = (SimpleDraweeView) v.findViewById(R.id.imgrecentfavA);
            avatarThird = (SimpleDraweeView) v.findViewById(R.id.imgrecentfavB);
            avatarFourth = (SimpleDraweeView) v.findViewById(R.id.imgrecentfavC);
            avatarFifth = (SimpleDraweeView) v.findViewById(R.id.imgrecentfavD);
            moreImage = (ImageView) v.findViewById(R.id.imgmore);
            moreImage.setOnClickListener(moreClickListener);
            nameText = (TextView) v.findViewById(R.id.txt_gedanname);
            descText = (TextView) v.findViewById(R.id.txt_gedandesc);
            tagGroup = (TagGroup) v.findViewById(R.id.tag_group);

            // Stays null when no parcel was passed; the tag block below then leaves the tag layout
            // untouched.
            List<PlayListTag> tagList = null;
            List<String> stringList = new ArrayList<>();
            // A null parcel keeps the field defaults: empty strings and resId 0.
            Guessyoulike guessyoulike = (Guessyoulike) getArguments().getParcelable("playlist");
            if (guessyoulike != null) {
                picUrl = guessyoulike.pic_url;
                name = guessyoulike.name;
                desc = guessyoulike.desc;
                resId = guessyoulike.resId;
                tagList = guessyoulike.tags;
            }

            // An empty name or description leaves whatever text the layout already holds.
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            }
            if (!TextUtils.isEmpty(desc)) {
                descText.setText(desc);
            }
            if (!TextUtils.isEmpty(picUrl)) {
                // onFinalImageSet fires only after the cover has finished loading, so the decoded
                // cover should by then be in Fresco's memory cache for the lookup below.
                // Intermediate and failure callbacks do nothing, so a failed cover leaves the
                // background unchanged.
                BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        try {
                            // A bitmap FileUtils already holds for this URL is shown directly,
                            // skipping the cache lookup and the blur.
                            Bitmap bitmap = FileUtils.getSdCardImage(context, picUrl);
                            if (null != bitmap) {
                                backgroundImage.setImageBitmap(bitmap);
                                return;
                            }
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            if (imagePipeline == null) {
                                return;
                            }
                            // fetchImageFromBitmapCache reads only the in-memory bitmap cache.
                            // When the image is not there, getResult gives null and the background
                            // stays as it was.
                            DataSource<CloseableReference<CloseableImage>> bitmapCache = imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(picUrl), context);
                            CloseableReference<CloseableImage> result = null;
                            try {
                                result = bitmapCache.getResult();
                                if (result != null) {
                                    // The cast expects a static bitmap; any other CloseableImage
                                    // type throws ClassCastException, which the inner catch
                                    // prints.
                                    CloseableBitmap closeableBitmap = (CloseableBitmap) result.get();
                                    if (null != closeableBitmap) {
                                        Bitmap source = closeableBitmap.getUnderlyingBitmap();
                                        if (source != null && !source.isRecycled()) {
                                            // 模糊处理后作为背景图并缓存
                                            bitmap = BitmapUtils.fastblur(context, source, 80);
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                backgroundImage.setImageBitmap(bitmap);
                                                // Stored under picUrl, the same key getSdCardImage
                                                // is queried with at the top of this callback.
                                                FileUtils.doBufferImage(context, picUrl, bitmap);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both the data source and the reference are closed whether or not
                                // a bitmap was found. This releases the pipeline's hold on the
                                // cached image; closeSafely accepts the null left when getResult
                                // found nothing.
                                bitmapCache.close();
                                CloseableReference.closeSafely(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };
                // Passing the view's current controller lets Fresco reuse it instead of building a
                // fresh one for the same view.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(baseControllerListener)
                        .setUri(Uri.parse(picUrl))
                        .setOldController(gedanImage.getController())
                        .build();
                gedanImage.setController(controller);
            }
            // Tags are shown only for a non-empty list; tag names are copied in list order into
            // stringList for TagGroup.
            if (tagList != null && tagList.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                for (PlayListTag tag : tagList) {
                    stringList.add(tag.tag_name);
                }
                tagGroup.setTags(stringList);
                tagGroup.setBrightColor(Color.WHITE);
                tagGroup.setBorderStrokeWidth(0);
            }
            // Runs after resId has been set from the argument, so the request targets this
            // playlist.
            loadRecentCollectors();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Replaced wholesale by each successful response. The avatar click handlers read it at click
     * time, so they always index the latest list.
     */
    private List<UserInfo> users = new ArrayList<>();

    /**
     * Requests page 1 with at most 5 rows, matching the five avatar slots. The reply arrives in
     * networkEnd, and errors are shown as a toast.
     */
    void loadRecentCollectors() {
        CmdGetPlaylistCollectorList cmd = new CmdGetPlaylistCollectorList();
        cmd.request.resId = resId;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 5;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object returnObj) {
                // Any other reply type is ignored, leaving the avatars and layout unchanged.
                if (returnObj instanceof CmdGetPlaylistCollectorList) {
                    final CmdGetPlaylistCollectorList cmdRet = (CmdGetPlaylistCollectorList) returnObj;
                    // result may be null or empty; both cases skip the avatar block and keep the
                    // recent-collector layout hidden as inflated.
                    users = cmdRet.response.result;
                    if (users != null && users.size() > 0) {
                        int showCount;
                        // Caps the count at the five slots even if the server returns more. For
                        // example, 7 users fill slots 0–4, while 3 users fill slots 0–2 and leave
                        // the fourth and fifth avatars untouched without click handlers.
                        if (users.size() >= 5) {
                            showCount = 5;
                        } else {
                            showCount = users.size();
                        }
                        if (showCount > 0) {
                            recentFavLayout.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < showCount; i++) {
                            // Maps each index to its fixed avatar view, first through fifth.
                            switch (i) {
                                case 0:
                                    try {
                                        // An empty headImage leaves this avatar's image as it was,
                                        // but the click handler below is still attached.
                                        if (!TextUtils.isEmpty(users.get(0).headImage)) {
                                            avatarFirst.setImageURI(Uri.parse(users.get(0).headImage));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    avatarFirst.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Navigation to the user home page happens only inside
                                            // IMusicMainActivity; any other host gets a warning
                                            // toast instead.
                                            if (context instanceof IMusicMainActivity) {
                                                // Looks up users at click time, so index 0 refers to
                                                // whatever list the latest response stored.
                                                CommonData.RunToUserHome(context, users.get(0).userId, users.get(0).loginAccountId);
                                            } else {
                                                AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                                            }
                                        }
                                    });
                                    break;
                                // Slots 1 to 4 repeat slot 0's steps with their own index and
                                // avatar view.
                                case 1:
                                    try {
                                        if (!TextUtils.isEmpty(users.get(1).headImage)) {
                                            avatarSecond.setImageURI(Uri.parse(users.get(1).headImage));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    avatarSecond.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (context instanceof IMusicMainActivity) {
                                                CommonData.RunToUserHome(context, users.get(1).userId, users.get(1).loginAccountId);
                                            } else {
                                                AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                                            }
                                        }
                                    });
                                    break;
                                case 2:
                                    try {
                                        if (!TextUtils.isEmpty(users.get(2).headImage)) {
                                            avatarThird.setImageURI(Uri.parse(users.get(2).headImage));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    avatarThird.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (context instanceof IMusicMainActivity) {
                                                CommonData.RunToUserHome(context, users.get(2).userId, users.get(2).loginAccountId);
                                            } else {
                                                AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                                            }
                                        }
                                    });
                                    break;
                                case 3:
                                    try {
                                        if (!TextUtils.isEmpty(users.get(3).headImage)) {
                                            avatarFourth.setImageURI(Uri.parse(users.get(3).headImage));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    avatarFourth.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (context instanceof IMusicMainActivity) {
                                                CommonData.RunToUserHome(context, users.get(3).userId, users.get(3).loginAccountId);
                                            } else {
                                                AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                                            }
                                        }
                                    });
                                    break;
                                case 4:
                                    try {
                                        if (!TextUtils.isEmpty(users.get(4).headImage)) {
                                            avatarFifth.setImageURI(Uri.parse(users.get(4).headImage));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    avatarFifth.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (context instanceof IMusicMainActivity) {
                                                CommonData.RunToUserHome(context, users.get(4).userId, users.get(4).loginAccountId);
                                            } else {
                                                AppUtils.showToastWarn(context, "抱歉，无法跳转！");
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void networkError(Object returnObj, String errCode, String errDesc) {
                // Shows the error description from the network layer as a toast; the avatars stay
                // as they were.
                AppUtils.showToast(context, errDesc);
            }
        });
    }

    /**
     * Click handler for the "more" icon; any other view id falls through to default and does
     * nothing.
     */
    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgmore:
                    // The new fragment receives this playlist's resId under the key "resid". It is
                    // added only for IMusicMainActivity or FullActivity hosts; with any other host
                    // it is built but never shown.
                    BaseFragment actRecentFav = new Activity_RecentCollertors();
                    Bundle bData = new Bundle();
                    bData.putLong("resid", resId);
                    actRecentFav.setArguments(bData);
                    // 加入到fragment切换中
                    if (context instanceof IMusicMainActivity) {
                        ((IMusicMainActivity) context).addFragment(actRecentFav);
                    } else if (context instanceof FullActivity) {
                        ((FullActivity) context).addFragment(actRecentFav);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drops the cover and background view references when the view is torn down. If
     * onFinalImageSet fires after this, backgroundImage.setImageBitmap throws a
     * NullPointerException, which that callback's outer catch prints.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backgroundImage != null) {
            backgroundImage = null;
        }
        if (gedanImage != null) {
            gedanImage = null;
        }
    }
}
