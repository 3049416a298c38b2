/*
 * Shows a custom dialog previewing a share: title, picture, track and singer names, an editable
 * message, and OK and Cancel buttons. The static show builds the dialog and stores the data, then
 * calls show(), which inflates the layout and binds the views. Only after that does it set the
 * picture, because picView is null before inflation. OK passes the typed text to the
 * OnShareListener and closes the dialog, and each dismiss() reports onDismiss to the same
 * listener.
 */
package com.telmerex.imusic.share.weibo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.fenberen.xjiting.R;

public class ShareDialog extends Dialog {


	/**
	 * Of shareFlags, this class only tests the bit with value 2. TYPE_WEIXIN_MUSIC (0x02) and
	 * TYPE_WEIXIN_ABULM (0x03) have it set; the two Weibo types (0x04, 0x05) do not.
	 */
	public static int TYPE_WEIBO_MUSIC = 0x04;
	public static int TYPE_WEIBO_ABULM = 0x05;
	public static int TYPE_WEIXIN_MUSIC = 0x02;
	public static int TYPE_WEIXIN_ABULM = 0x03;
	
	private ImageView picView;
	private String picUrl;
	private String title;
	private String musicName;
	private String singerName;
	private int shareFlags;
	private OnShareListener shareListener;
	private TextView titleView;
	private TextView musicNameView;
	private TextView singerNameView;
	private EditText contentEdit;
	private Button okButton;
	private TextView fromView;

	/**
	 * onShare receives the edited text when OK is pressed while online. onDismiss runs on every
	 * dismiss(), including right after onShare.
	 */
	public interface OnShareListener {
		void onShare(String content);

		void onDismiss();
	}

	public void setShareDialogOnClickListener(OnShareListener l) {
		shareListener = l;
	}

	public ShareDialog(Context context) {
		super(context);
	}

	public static void show(Context context, String title, String musicName, String singerName, int shareFlags, String picUrl,
			Bitmap picBitmap, OnShareListener l) {
		ShareDialog showDialog = new ShareDialog(context);
		showDialog.shareFlags = shareFlags;
		showDialog.title = title;
		showDialog.musicName = musicName;
		// Null becomes an empty string, and names over 40 characters are cut to the first 40 plus
		// "...". For example, a 50-character name is shown as 43 characters.
		showDialog.singerName = (singerName == null ? "" : ("" + singerName));
		showDialog.singerName = (showDialog.singerName.length() > 40 ? (showDialog.singerName.substring(0,
				40) + "...") : showDialog.singerName);
		showDialog.picUrl = picUrl;
		showDialog.shareListener = l;
		// show() must run first because it inflates the layout and assigns picView, which
		// showPicture and the network callback both read.
		showDialog.show();
		if (picBitmap != null) {
			showDialog.showPicture(picBitmap);
		} else {
			// Without a bitmap, the picture is fetched from picUrl, and the default image set in
			// show() stays until the fetch succeeds.
			showDialog.refreshMusicPic(context, picUrl);
		}
	}

	private void showPicture(Bitmap bitmap) {
		// A recycled bitmap is skipped, because drawing one would throw.
		if (picView != null && bitmap != null && !bitmap.isRecycled()) {
			picView.setImageBitmap(bitmap);
		}
	}

	public void refreshMusicPic(Context context, String url) {
		// The Handler is created on the calling thread, so handleMessage runs there. what 0
		// carries a BitmapDrawable in obj, and any other code leaves the default image.
		NetworkDrawable.getNetworkDrawable(context, url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {// 回执成功
					BitmapDrawable bd = (BitmapDrawable) msg.obj;
					if (picView != null) {
						picView.setImageDrawable(bd);
					}
				} else if (msg.what == 1) {
				}
				Log.d("imusicv5", "get drawable over,what:" + msg.what);
			}
		});
	}

	@Override
	public void show() {
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.share_dialog);
		titleView = (TextView) findViewById(R.id.txtTitle);
		picView = (ImageView) findViewById(R.id.imgMusicPic);
		musicNameView = (TextView) findViewById(R.id.txtMusicName);
		singerNameView = (TextView) findViewById(R.id.txtSingerName);
		contentEdit = (EditText) findViewById(R.id.edtShareContent);
		fromView = (TextView) findViewById(R.id.txtFrom);
		okButton = (Button) findViewById(R.id.btnOk);
		Button cancelButton = (Button) findViewById(R.id.btnCancel);

		titleView.setText(title);
		// This default image stays unless showPicture or the network load replaces it.
		picView.setImageResource(R.drawable.music_no_pic_def);
		musicNameView.setText(musicName);
		singerNameView.setText(singerName);

		// Bit 2 of shareFlags controls the source line. Flags 0x03 give 3 & 2 = 2, so the line is
		// shown; flags 0x04 give 4 & 2 = 0, so it is hidden.
		if ((shareFlags & 2) > 0) {
			fromView.setText("来自：爱听新疆");
			fromView.setVisibility(View.VISIBLE);
		} else {
			fromView.setVisibility(View.GONE);
		}

		android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnOk:
					// With no network, the dialog stays open and the listener is not called, so
					// the user can retry.
					if (!NetworkUtil.isNetworkConnectivity(v.getContext())) {
						AppUtils.showToast(v.getContext(),"网络未连接，请检查网络设置");
						return;
					}
					if (shareListener != null) {
						// Concatenating with "" turns the Editable into a String, which is empty
						// if nothing was typed.
						shareListener.onShare(contentEdit.getText() + "");
					}
					// dismiss() also calls onDismiss, so after OK the listener sees onShare
					// followed by onDismiss.
					dismiss();
					break;
				case R.id.btnCancel:
					dismiss();
					break;
				}
			}
		};
		
		// Skin styles are applied first, so the fixed title size of 19 set below overrides any
		// size the skin gives the title.
		SkinManager.getInstance().setStyle(okButton,"DIALOG_BUTTON");
		SkinManager.getInstance().setStyle(cancelButton,"DIALOG_BUTTON");
		SkinManager.getInstance().setStyle(contentEdit,"TEXT_2");
		SkinManager.getInstance().setStyle(titleView,"DIALOG_TITLE");
		titleView.setTextSize(19);
		okButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);

		// The base show is called only after every view and click listener is bound.
		super.show();
	}

	@Override
	public void dismiss() {
		picUrl = null;
		// The OK path and the Cancel button both end in dismiss(), so this notification runs for
		// both.
		if (shareListener != null) {
			shareListener.onDismiss();
		}
		super.dismiss();
	}
}
