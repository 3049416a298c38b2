/*
 * Shows a playlist passed in as JSON and lets the user change its title, description, tags and
 * cover, then saves it and returns the updated JSON to the caller. onCreate wires the views,
 * parses the intent extra into the shared playList field and builds the cover-source popup. Title
 * and description edits come back from dialogs as Handler messages; tags come back from a
 * full-screen fragment. A new cover goes from camera or gallery, through the system crop activity,
 * into tempCropFile and then into playList.picture. The title bar's save action copies the current
 * view text into playList and publishes it.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.Picture;
import com.telmerex.net.imusic.element.PlayList;
import com.fenberen.xjiting.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one editable playList for its whole lifetime; the views hold the pending edits until save
 * copies them back into that object.
 */
public class PlayListInfoActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "PlayListInfoFargment";
    /**
     * The activity itself, kept so listeners and anonymous classes can pass it to toasts, dialogs
     * and inflaters.
     */
    private Context context;
    /** popu 依附的view */
    private View mainView;
    /** 显示图片的控件*/
    private SimpleDraweeView coverImage;
    private TextView titleView;
    private TextView descView;
    private TextView labelView;
    /** 歌单数据*/
    private PlayList playList;
    /** 照片来源选择的窗口*/
    private PopupWindow popupWindow;
    /**
     * The three request codes keep camera, gallery and crop results apart in onActivityResult;
     * they only need to differ from each other.
     */
    private final int pickRequestCode = 2;  // 从相册选择 请求码
    private final int captureRequestCode = 3; // 从相机选择 请求码
    private final int cropRequestCode = 4; // 裁剪 请求码
    /**
     * Both temp files are assigned at the end of loadPlayListData, so the camera and crop steps
     * depend on onCreate having run it first.
     */
    private File tempFile; // 临时File
    private File tempCropFile; // 裁剪的临时File
    /**
     * initViews must run before loadPlayListData, because loading writes straight into the title,
     * description, label and cover views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_info);
        context = this;
        initViews();
        loadPlayListData();
        setupPopupWindow(LayoutInflater.from(context).inflate(R.layout.popu_select_item,null));
    }

    /**
     * Of the popup's three buttons, the first is hidden, so the user gets exactly two choices,
     * both handled by onClick.
     */
    private void setupPopupWindow(View popuView) {
        popupWindow = new PopupWindow(popuView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Focusable plus a non-null background lets the popup take key events and be closed by
        // touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView title = (TextView)popuView.findViewById(R.id.popu_select_title);
        title.setText("设置歌单封面");
        View choosePhoto = popuView.findViewById(R.id.popu_select_buttom1);
        choosePhoto.setVisibility(View.GONE);
        View takePhotoBtn = popuView.findViewById(R.id.popu_select_buttom2);
        takePhotoBtn.setOnClickListener(this);
        View selectPhotoBtn = popuView.findViewById(R.id.popu_select_buttom3);
        selectPhotoBtn.setOnClickListener(this);
    }
    /**
     * The text views and their matching icons share one listener, so tapping either the text or
     * its icon opens the same editor.
     */
    private void initViews() {
        mainView = findViewById(R.id.playlist_main);
        coverImage = (SimpleDraweeView)findViewById(R.id.playlist_info_img);
        titleView = (TextView)findViewById(R.id.playlist_info_title);
        descView = (TextView)findViewById(R.id.playlist_info_desc);
        labelView = (TextView)findViewById(R.id.playlist_info_label);
        coverImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        descView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        findViewById(R.id.playlist_info_title_icon).setOnClickListener(this);
        findViewById(R.id.playlist_info_desc_icon).setOnClickListener(this);
        findViewById(R.id.playlist_info_label_icon).setOnClickListener(this);

    }

    /**
     * The caller passes the playlist as a JSON string under the "PlayList" extra, the same key
     * used for the result on save; a JSON error is only logged, leaving the playlist with whatever
     * fromJSON had set.
     */
    private void loadPlayListData() {
        String jsonData = getIntent().getStringExtra("PlayList");
        playList = new PlayList();
        try {
            JSONObject obj = new JSONObject(jsonData);
            playList.fromJSON(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (playList == null) {
            AppUtils.showToastWarn(context,"出错了，请重试");
            Log.e(TAG,"playList is null!");
            return;
        }

        // 显示歌单信息
        if (playList.resName != null) titleView.setText(playList.resName);
        if (playList.resDesc != null) descView.setText(playList.resDesc);
        // 设置标签
        String tagStr = playList.tags;
        if (tagStr != null) {
            // Stored tags are comma-separated and shown joined by "、"; save reverses this, so
            // "pop,rock" is displayed as "pop、rock".
            if (tagStr.contains(",")) {
                tagStr = tagStr.replaceAll(",","、");
            }
            labelView.setText(tagStr);
        }
        // 显示歌单的封面
        if (playList.picture != null && playList.picture.size() > 0){
            String img = playList.picture.get(0).bigImage;
            if (img != null) {
                // Only a cover string beginning with "http:" (loaded by URI) or "/" (decoded from
                // a local file) is shown; any other form leaves the cover view as laid out.
                if (img.startsWith("http:")) {
                    coverImage.setImageURI(Uri.parse(img));

                } else if (img.startsWith("/")) {
                    Drawable drawable = BitmapDrawable.createFromPath(img);
                    coverImage.setImageDrawable(drawable);
                }
            }
        }

        // 设置拍照和裁剪的临时文件
        String imagePath = getImageCachePath(context);
        // Fixed names mean each capture or crop overwrites the previous temp image in the same
        // cache directory.
        tempFile = new File(imagePath,"temp.jpg");
        tempCropFile = new File(imagePath, "tempCrop.jpg");

    }
    @Override
    public void onClick(View v) {
        // Popup buttons start the image picker; the other ids open an editor for one field.
        switch(v.getId()) {
            case R.id.popu_select_buttom2:// 从相册选择照片
                openImageSource(false);
                break;
            case R.id.popu_select_buttom3:// 拍照获取照片
                openImageSource(true);
                break;
            case R.id.playlist_info_img:// 更改封面
                if (mainView == null) {
                    return;
                }
                // The popup is anchored to the root view and slides in at the bottom across the
                // full width.
                popupWindow.showAtLocation(mainView, Gravity.BOTTOM,0,0);
                break;
            case R.id.playlist_info_title:
            case R.id.playlist_info_title_icon:// 更改标题
                showTitleDialog();
                break;
            case R.id.playlist_info_desc:
            case R.id.playlist_info_desc_icon:// 更改描述
                showDescriptionDialog();
                break;
            case R.id.playlist_info_label:
            case R.id.playlist_info_label_icon:// 更改标签
                // The label editor runs as a fragment inside FullActivity and hands back a label
                // string through the callback, which replaces the displayed tags as they are.
                PlayListLabelFragment labelFragment = new PlayListLabelFragment();
                labelFragment.setOnBackListener(new PlayListLabelFragment.OnBackListener() {
                    @Override
                    public void back(String labels) {
                        if (labelView != null) {
                            labelView.setText(labels);
                        }
                    }
                });
                FullActivity.startFullActivity(context,labelFragment);
                break;
            default:
                break;
        }
    }

    // 描述
    private void showDescriptionDialog() {
        // The dialog is a vertical layout: a multi-line edit box and, beneath it, a right-aligned
        // "count/100" counter.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(context);
        layout.addView(editText);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).leftMargin = ViewUtil.dip2px(context,9);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).topMargin = ViewUtil.dip2px(context,10);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).rightMargin = ViewUtil.dip2px(context,9);
        editText.setMinHeight(ViewUtil.dip2px(context,150));
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMaxLines(120);
        int maxLen = 100;
        // LengthFilter caps input at 100 characters, so the counter can never exceed "100/100".
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
        editText.setFilters(filters);
        final TextView textView = new TextView(context);
        layout.addView(textView);
        // The editor starts from the description currently shown, not from playList.resDesc, so
        // unsaved edits carry over into a reopened dialog.
        if (!TextUtils.isEmpty(descView.getText())) {
            editText.setText(descView.getText());
            textView.setText(descView.getText().length() + "/" +maxLen);
        } else {
            textView.setText("0/" +maxLen);
        }
        // 16 / 1.2 is computed in double arithmetic, giving a counter size of about 13.33dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (float)(16 / 1.2));
        textView.setTextColor(getResources().getColor(R.color.v6_gray_color));
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(0, 0, ViewUtil.dip2px(context,20), 0);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter on every edit; typing "abc" shows "3/100".
                textView.setText(s.length() + "/" +100);
            }
        });

        // The title, text, button labels and listener go to DialogManager, which owns the dialog;
        // "取消" has no listener.
        DialogManager.showDialog(context, "描述", layout, "完成", new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        String desc = editText.getText().toString();
                        // Blank or whitespace-only text is rejected with a toast and false is
                        // returned; only non-blank text is sent on.
                        if (desc == null || desc.trim().length() == 0) {
                            AppUtils.showToast(context, "还没有输入内容");
                            return false;
                        }
                        AppUtils.hideInputKeyboard(PlayListInfoActivity.this);
                        // Message 101 carries the untrimmed text to the handler, which puts it in
                        // descView; trimming happens only on save.
                        handler.obtainMessage(101, desc).sendToTarget();
                        return true;
                    }
                },
                "取消", null, null);
    }
    /**  标题*/
    private void showTitleDialog() {
        // Built like the description dialog but single-line, capped at 20 characters, and
        // prefilled from playList.resName rather than the view.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(context);
        layout.addView(editText);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).leftMargin = ViewUtil.dip2px(context,15);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).topMargin = ViewUtil.dip2px(context,10);
        ((LinearLayout.LayoutParams)editText.getLayoutParams()).rightMargin = ViewUtil.dip2px(context,15);
        editText.setSingleLine();
        // The 20-character limit matches the "(20字内)" hint shown below the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (!TextUtils.isEmpty(playList.resName)) {
            editText.setText(playList.resName);
        }
        TextView textView = new TextView(context);
        layout.addView(textView);
        textView.setText("(20字内)");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (float)(16 / 1.2));
        textView.setTextColor(getResources().getColor(R.color.v6_gray_color));
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(0, 0, ViewUtil.dip2px(context,20), 0);
        DialogManager.showDialog(context, "修改标题", layout, "确定", new DialogManager.IClickListener() {
                                 @Override
                                 public boolean click(Dialog dialog, View view) {
                                     // Here the keyboard is hidden before validation, so it also
                                     // closes when blank input is rejected.
                                     AppUtils.hideInputKeyboard(PlayListInfoActivity.this);
                                     String name = editText.getText().toString();
                                     if (name == null || name.trim().length() == 0) {
                                         AppUtils.showToast(context, "还没有输入名字");
                                         return false;
                                     }
                                     // Message 100 hands the new name to the handler, which writes
                                     // it into titleView.
                                     handler.obtainMessage(100, name).sendToTarget();
                                     return true;
                                 }
                             },
                null, null, null);
    }


    // *****************************************选取图片*********************************************
    private void openImageSource(boolean isCamera){
        // The camera writes its full-size photo to tempFile via EXTRA_OUTPUT; the gallery instead
        // returns a content Uri in the result intent.
        if (isCamera) {
            //调用系统相机
            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
            startActivityForResult(intentCapture, captureRequestCode);
        } else {
            //调用系统相册
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
            intentFromGallery.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentFromGallery, pickRequestCode);
        }
        // The popup is dismissed after the picker starts, whichever source was chosen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 裁剪图片
     * @param uri 被裁剪的图片路径
     * @param width 裁剪宽度
     * @param height 裁剪高度
     * @param requesCode 未使用，始终以裁剪请求码启动
     */
    public void cropImage(Uri uri, int width, int height, int requesCode) {
        // Relies on the system crop activity; it reads the image from the given Uri and writes a
        // 1:1 crop of width by height.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 保存裁剪的图片
        if (tempCropFile.exists()) FileUtils.deleteFile(tempCropFile.getAbsolutePath());
        // Deleting and recreating the crop file keeps a previous crop from being read if this one
        // writes nothing.
        FileUtils.createFile(tempCropFile.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCropFile));
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // "return-data" also asks for the cropped bitmap in the result's "data" extra, which
        // setUpdateImg checks before falling back to the file.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Chains the image steps: a capture or pick result starts a 300x300 crop, and the crop result
     * installs the new cover.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case captureRequestCode: // 选取照相
                    // The camera result carries no Uri, so the crop source is the tempFile that
                    // EXTRA_OUTPUT pointed at.
                    cropImage(Uri.fromFile(tempFile), 300,300,cropRequestCode);
                    break;
                case pickRequestCode:// 选取相册
                    if (data != null) {
                        // A gallery result without an intent starts no crop.
                        cropImage( data.getData(), 300, 300, cropRequestCode);
                    }
                    break;
                case cropRequestCode:
                    // data may be null here; setUpdateImg then reads whatever the crop activity
                    // wrote to tempCropFile.
                    setUpdateImg(data);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) { //取消以后给个提示就行了.
            // A cancel shows a toast only when an intent came back, using its "cancledMessage"
            // extra if present, else this default.
            String message = "加载图片失败!";
            if (data != null) {
                if (data.getStringExtra("cancledMessage") != null)
                    message = data.getStringExtra("cancledMessage");
                AppUtils.showToast(context, message);
            }
        }
    }

    /** 设置裁剪后的图片*/
    public  void setUpdateImg(Intent updateImgIntent) {
        // 获取裁剪后到图片
        if (updateImgIntent != null) {
            // When the crop returned an in-memory bitmap, it is written over tempCropFile so the
            // file read below reflects the crop in every case.
            Bitmap bitmap = updateImgIntent.getParcelableExtra("data");
            if (bitmap != null) {
                // 保存到临时文件里
                try {
                    FileOutputStream outputStream = new FileOutputStream(tempCropFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 30, outputStream);
                    outputStream.flush();
                    outputStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cover always comes from tempCropFile; a null decode means no usable crop was
        // written, so the cover and playlist stay as they were.
        Bitmap tempBitmap = BitmapFactory.decodeFile(tempCropFile.getAbsolutePath());
        if (tempBitmap == null) {
            Log.e("PlayListInfoFragment","setUpdateImg tempBitmap is NULL");
            AppUtils.showToast(context, "出错了，请稍后再试");

        } else {
            // 180000 is a pixel-area limit: a 300x300 crop is 90000 and passes straight through,
            // while 500x400 (200000) goes to comppressBitmap.
            if (tempBitmap.getWidth() * tempBitmap.getHeight() > 180000) {
                tempBitmap =  BitmapUtil.comppressBitmap(context, tempBitmap, -1, 180000);
            }

            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                coverImage.setImageBitmap(tempBitmap);
            }
            // Replaces the whole picture list with one entry holding the local crop path; the
            // upload happens only when save calls issueMyPlayList.
            ArrayList<Picture> pictureList = new ArrayList<>();
            Picture picture = new Picture();
            picture.setImagePath(tempCropFile.getAbsolutePath());
            pictureList.add(picture);
            playList.picture = pictureList;
        }
    }
    /**
     * 获得本地缓存图片地址
     */
    private String getImageCachePath(Context context) {
        // The configured path has each "sdcard" replaced by the real external storage root, with
        // "/photo/" appended and the directory created.
        String path = context.getResources().getString(R.string.image_cache_path);
        return FileUtils.createDir(path.replaceAll("sdcard",
                Environment.getExternalStorageDirectory().getAbsolutePath()) + "/photo/").getAbsolutePath();
    }
// *****************************************选取图片*********************************************


    Handler handler = new Handler(){
        // Created with the default constructor, so it runs on the thread that built the activity,
        // where the views can be changed.
        @Override
        public void handleMessage(Message msg) {
            // 100 is the title and 101 the description, matching the codes sent by showTitleDialog
            // and showDescriptionDialog.
            switch (msg.what) {
                case 100:// 修改标题
                    String name = (String)msg.obj;
                    if (name != null) titleView.setText(name);
                    break;
                case 101:// 描述
                    String desc = (String)msg.obj;
                    if (desc != null) descView.setText(desc);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Adds a "保存" action that copies the edited fields into playList and publishes it.
     */
    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("歌单信息");
        titleBar.addIcon("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                // The id returned here is how each of the three callbacks below closes this
                // progress dialog.
                final String dialogId = DialogManager.showProgressDialog(context, "请稍后...", null);
                String label = labelView.getText().toString();
                // Turns the displayed "、" separators back into commas: "pop、rock" becomes
                // "pop,rock," and then "pop,rock" after the trailing comma is cut below; a single
                // tag passes through unchanged.
                if (!TextUtils.isEmpty(label) && label.contains("、")) {
                    String[] labels = label.split("、");
                    label = "";
                    for (String l : labels) {
                        label += l + ",";
                    }
                }
                if (label != null && label.endsWith(",")) {
                    label = label.substring(0,label.length()-1);
                }
                playList.tags = label;
                playList.resName = titleView.getText().toString().trim();
                playList.resDesc = descView.getText().toString().trim();
                // The handler gets the current looper, the main one since this runs from a click,
                // so the callbacks below can touch views.
                PlayListManager.getInstacne(context).issueMyPlayList(playList, false, new PlayListManager.PlayListHandler(Looper.myLooper()) {
                    @Override
                    public void onSuccessed(Object o, String msg) {
                        AppUtils.showToast(context, msg);
                        DialogManager.closeDialog(dialogId);
                        Intent intent = new Intent();
                        // Returns the saved playlist as JSON under "PlayList", the same key read
                        // in loadPlayListData, and closes the screen.
                        intent.putExtra("PlayList",playList.toJSON(null).toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onError(Object o, String errorCode) {
                        // On error or cancel the screen stays open with the edits intact, so the
                        // user can retry saving.
                        DialogManager.closeDialog(dialogId);
                        AppUtils.showToast(context, errorCode);
                    }

                    @Override
                    public void onCanceled(Object o, String canceledCode) {
                        DialogManager.closeDialog(dialogId);
                        AppUtils.showToast(context, canceledCode);
                    }
                });
            }
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * Back first closes an open cover popup and consumes the key; otherwise default handling
     * applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Dismisses a popup still showing, so its window does not outlive the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
