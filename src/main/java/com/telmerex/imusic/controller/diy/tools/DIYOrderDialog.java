/*
 * Builds an order dialog from the diy_dialog_order layout, colors it red or green from
 * DIYMainActivity.mTheme, and places caller content into an inner container. Callers usually get
 * one from createDialog, which sizes the window, then fill it with setTitle, setMessage,
 * setPriceTextView, setOKButton and setCancelButton before show. Each instance registers itself in
 * the shared dialogCache under a random key when it is built. The OK and Cancel handlers close the
 * dialog through closeDialog with that key, and dismiss drops the entry, so entries leave the
 * cache as dialogs close.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.fenberen.imusicdiy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DIYOrderDialog extends Dialog
{

//	view
	protected View mView;
	private TextView tvPriority;
	private TextView tvInfinite;
	private TextView tvCool;
	private View buttonBar;
	private TextView btnCancel;
	private Button btnOK;

	private ImageView topImage;

	private DialogManager.IClickListener btnCancelListener = null;
	private DialogManager.IClickListener btnOKListener = null;

	/**
	 * Key of this dialog in dialogCache; the button handler and dismiss both look the dialog up by
	 * it.
	 */
	public String dialog_flag;

	public void setDialog_flag(String dialog_flag)
	{
		this.dialog_flag = dialog_flag;
	}

	/**
	 * Points at this instance so the anonymous click listener can hand the dialog to
	 * IClickListener.click.
	 */
	private Dialog dialog;

	/**
	 * Screen size in pixels, written by each createDialog call and shared by all instances.
	 */
	private static int width;
	private static int height;

	/**
	 * Shared by all instances. Entries leave through closeDialog or when the dialog is dismissed.
	 */
	private final static Map<String, Dialog> dialogCache = new HashMap<String, Dialog>();

	public DIYOrderDialog(Context creater) {
		super(creater, R.style.diyDialog);

		init();
	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		// Must run before any content is set, because Android rejects window feature requests
		// after setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mView = LayoutInflater.from(getContext()).inflate(R.layout.diy_dialog_order, null);

		// Calls the superclass directly because the override below appends to the inner container
		// instead of replacing the dialog's whole content.
		super.setContentView(mView);
		dialog = this;
		// dialog_flag is still null while the constructor runs, so every dialog gets a fresh UUID
		// key here.
		if (TextUtils.isEmpty(dialog_flag))
		{
			dialog_flag = UUID.randomUUID().toString();
		}
		dialogCache.put(dialog_flag, this);

		//设置取消按钮

		btnCancel = (TextView)mView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(clickListener);

//设置确定按钮

		btnOK = (Button)mView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(clickListener);
		buttonBar = mView.findViewById(R.id.buttonBar);

		topImage = (ImageView) mView.findViewById(R.id.top_image);

		tvPriority = (TextView) mView.findViewById(R.id.tv_priority);
		tvInfinite = (TextView) mView.findViewById(R.id.tv_infinite);
		tvCool = (TextView) mView.findViewById(R.id.tv_cool);

		// Theme 0 picks the red drawables and any other value picks the green ones; the three text
		// colors are the same in both branches.
		if (DIYMainActivity.mTheme == 0)
		{
			btnOK.setBackgroundResource(R.drawable.diy_order_ok_selector_red);
			topImage.setImageResource(R.drawable.diy_order_dialog_top_red);
			tvPriority.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
			tvInfinite.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
			tvCool.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
		}
		else
		{
			btnOK.setBackgroundResource(R.drawable.diy_order_ok_selector_green);
			topImage.setImageResource(R.drawable.diy_order_dialog_top_green);
			tvPriority.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
			tvInfinite.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
			tvCool.setTextColor(getContext().getResources().getColor(R.color.diy_main_color));
		}

	}

	void setCancelText(String cancelText)
	{
		// A null text or a missing button is ignored, and the layout's label stays.
		if (null != btnCancel && null != cancelText)
		{
			btnCancel.setText(cancelText);
		}
	}

	@Override
	public void setContentView(View view)
	{
		// Appends view to the dialogCententView container inside mView, so repeated calls stack
		// views in order while the title, message and buttons around them stay in place.
		if (null != mView)
		{
			LinearLayout dialogCententView = (LinearLayout)mView.findViewById(R.id.dialogCententView);
			dialogCententView.addView(view);
		}
	}

//获取主要内容的父容器 

	public View getContentView()
	{
		if (null != mView)
		{
			LinearLayout dialogCententView = (LinearLayout)mView.findViewById(R.id.dialogCententView);
			return dialogCententView;
		}
		return null;
	}

//获取所有内容的容器（即dialogView 可改字体风格等）

	public View getDialogView()
	{
		return mView;
	}

//设置标题

	@Override
	public void setTitle(CharSequence title)
	{
		// An empty or null title is skipped, so the layout's title text stays.
		if (null != mView && !TextUtils.isEmpty(title))
		{
			TextView txtTitle = (TextView)mView.findViewById(R.id.dialogTitleText);
			txtTitle.setText(title);
		}
	}

//设置取消按钮

	public void setCancelButton(final String cancelText,
	                            final DialogManager.IClickListener listener)
	{
		if (null != mView)
		{
			// Stores the listener that clickListener consults; a null listener makes Cancel simply
			// close the dialog.
			btnCancelListener = listener;
		}
	}

	public void setCancelButton(final DialogManager.IClickListener listener)
	{
		if (null != mView)
		{
			btnCancelListener = listener;
		}
	}

	public void setCancelButton(String cancelText, String underlineText, String underlineColor, final DialogManager.IClickListener listener)
	{
		// Unlike the other overloads, an empty cancelText keeps the previous listener in place.
		if (null != mView && !TextUtils.isEmpty(cancelText))
		{
			btnCancelListener = listener;
		}
	}

	//设置主要语句内容

	public void setMessage(String msg)
	{
		TextView txtMsg = (TextView)mView.findViewById(R.id.dialogMsg);
		// An empty or null msg hides the message view. When msg contains both <center> and
		// </center>, both tags are removed and the view is centered in its LinearLayout; for
		// example, <center>Pay 2</center> becomes Pay 2, centered. The text that remains is
		// rendered as HTML.
		if (null != mView && !TextUtils.isEmpty(msg))
		{
			txtMsg.setVisibility(View.VISIBLE);

			if (msg.contains("<center>") && msg.contains("</center>"))
			{
				msg = msg.replace("<center>", "");
				msg = msg.replace("</center>", "");
				System.out.println("-----------!!!!!!msg:" + msg);
				LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) txtMsg.getLayoutParams();
				mParam.gravity = Gravity.CENTER;
				txtMsg.setLayoutParams(mParam);
			}
			txtMsg.setText(Html.fromHtml(msg));

		}
		else
		{
			txtMsg.setVisibility(View.GONE);
		}
	}

	//放到设置主要内容之后

	public void setPriceTextView(String msg)
	{
		TextView txtPrice = (TextView)mView.findViewById(R.id.dialogPrice);
		// An empty msg leaves the price text unchanged instead of hiding it.
		if (null != mView && !TextUtils.isEmpty(msg))
		{
			txtPrice.setText(Html.fromHtml(msg));
		}
	}


	//设置确定按钮

	public void setOKButton(String okText, DialogManager.IClickListener listener)
	{
		if (mView != null)
		{
			// An empty okText leaves the button bar, the label and the listener as they were. The
			// exact label 确定 is widened with two spaces before it is shown.
			if (!TextUtils.isEmpty(okText))
			{
				if ("确定".equals(okText))
				{
					okText = "确  定";
				}
				buttonBar.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.VISIBLE);

				btnOK.setText(okText);
				btnOKListener = listener;

			}
		}
	}


	/**
	 * 设置确定按钮
	 *
	 * @param okText
	 * @param underlineText 下划线文字
	 * @param underlineColor //下划线颜色
	 * @param listener
	 */
	public void setOKButton(String okText, String underlineText, String underlineColor, DialogManager.IClickListener listener)
	{
		// Has the same effect as the two-argument setOKButton.
		if (mView != null)
		{
			if (!TextUtils.isEmpty(okText))
			{
				if ("确定".equals(okText))
				{
					okText = "确  定";
				}
				buttonBar.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.VISIBLE);

				btnOK.setText(okText);
				btnOKListener = listener;

			}
		}
	}


	public void setTitleVisibility(boolean visibility)
	{
		if (mView != null)
		{
			View titleView = mView.findViewById(R.id.dialogTitle);
			titleView.setVisibility(visibility ? View.VISIBLE : View.GONE);
			mView.findViewById(R.id.dlgTitleSplit).setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * Handles both buttons. A listener that returns true closes the dialog through closeDialog,
	 * false keeps it open, and with no listener the dialog always closes. The soft keyboard is
	 * hidden after every click, including clicks that keep the dialog open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btnCancel)
			{
				if (btnCancelListener != null)
				{
					if (btnCancelListener.click(dialog, v))
					{
						DIYOrderDialog.closeDialog(dialog_flag);
					}
				}
				else
				{
					DIYOrderDialog.closeDialog(dialog_flag);
				}
			}
			else if (id == R.id.btnOK)
			{
				if (btnOKListener != null)
				{
					if (btnOKListener.click(dialog, v))
					{
						DIYOrderDialog.closeDialog(dialog_flag);
					}
				}
				else
				{
					DIYOrderDialog.closeDialog(dialog_flag);
				}
			}
			AppUtils.hideInputKeyboard(getContext(), mView);
		}

	};

//关闭对话框

	public static synchronized void closeDialog(String flag)
	{
		// Unknown flags return at once. A showing dialog is dismissed unless its context is an
		// Activity that is finishing; in that case the dialog is left as it is, but its entry is
		// still removed. The overridden dismiss re-enters the class monitor already held here,
		// which Java allows. Exceptions are printed and swallowed.
		try
		{
			if (dialogCache == null)
				return;
			if (!dialogCache.containsKey(flag))
				return;
			Dialog dialog = dialogCache.get(flag);
			if (dialog != null)
			{
				if (dialog.isShowing())
				{
					boolean isDimiss = (dialog.getContext() != null);

					if (isDimiss)
					{
						if (dialog.getContext() instanceof Activity)
						{
							Activity a = (Activity)dialog.getContext();
							if (!a.isFinishing())
							{
								isDimiss = true;
							}
							else
							{
								isDimiss = false;
							}
						}
					}

					if (isDimiss)
					{
						dialog.dismiss();
					}
				}
			}
			dialogCache.remove(flag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//初始化对话框信息

	@SuppressWarnings("deprecation")
	public static DIYOrderDialog createDialog(Context context)
	{
		// The window width is 80% of the display width in pixels, truncated: a 1080-pixel display
		// gives 864. The height keeps the window's default.
		DIYOrderDialog dlg = new DIYOrderDialog(context);
		//获得当前窗体
		Window window = dlg.getWindow();
		//获得窗体的属性
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		lp.width = (int)(dm.widthPixels * 0.80);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setAttributes(lp);

		return dlg;
	}

	//显示对话框

	@Override
	public void show()
	{
		super.show();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		synchronized (DIYOrderDialog.class)
		{
			// Removes the entry only while it still maps to this instance, so another dialog
			// stored under the same key is kept.
			if (dialogCache.get(dialog_flag) == this)
			{
				dialogCache.remove(dialog_flag);
			}
		}
	}
}
