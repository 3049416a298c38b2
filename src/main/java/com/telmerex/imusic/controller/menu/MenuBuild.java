/*
 * Base class for bottom menus. The constructor reads the screen size and inflates song_menu into
 * one reusable AlertDialog. On each call, showMenu rebuilds the item area from the subclass's
 * onCreateItems, sets the title, appends an optional extra view, and shows the dialog full-width
 * at the bottom. Items are laid out four per row as CrMenuItems, each tagged with its
 * MenuDataItem. A click on an item calls the subclass's onItemClick and then closes the menu.
 * onItemEnable lets subclasses adjust each item before it is added. The cancel button, a touch
 * outside the dialog and dismissal all lead to closeMenu.
 */
package com.telmerex.imusic.controller.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.view.CrMenuItem;
import com.fenberen.xjiting.R;

import java.util.List;

public abstract class MenuBuild  {

	private int screenWidth;
	private int screenHeight;

	private TextView titleText;
	private View titleLine;
	private AlertDialog dialog;
	private LinearLayout itemLayout;
	private TextView cancelButton;
	private View menuView;

	protected Context context;

	public MenuBuild(Context context, View parent) {
		this.context = context;
		initScreenSize();
		initDialog();
	}

	private void bindViews(View menuView0) {
		titleText = (TextView) menuView0
				.findViewById(R.id.song_menu_title_text);
		titleLine = menuView0.findViewById(R.id.song_menu_title_line);
		itemLayout = (LinearLayout) menuView0
				.findViewById(R.id.song_menu_item_layout);
		cancelButton = (TextView) menuView0.findViewById(R.id.song_menu_cancel);
		cancelButton.setOnClickListener(cancelListener);
	}

	private void initDialog() {
		menuView = LayoutInflater.from(context).inflate(R.layout.song_menu,
				null);
		// One dialog is created here and reused; its content view is installed in showDialog.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setOnDismissListener(dismissListener);
		dialog.setCanceledOnTouchOutside(true);
		bindViews(menuView);
	}

	private void addExtraView(LinearLayout layout, View extraView) {
		if (extraView != null) {
			LinearLayout extraLayout = new LinearLayout(context);
			extraLayout.setOrientation(LinearLayout.VERTICAL);
			extraLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// 添加分隔线
			View splitH = LayoutInflater.from(context).inflate(
					R.layout.split_h_df, null, true);
			// Adds a divider 1 px high above the extra view.
			extraLayout.addView(splitH, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			extraLayout.addView(extraView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(extraLayout);
		}
	}

	protected void showMenu(CharSequence menuTitle, View extraView) {
		// A null list shows nothing at all. An empty list still shows the dialog, holding only the
		// title and any extra view.
		List<MenuDataItem> items = onCreateItems();
		if (items == null)
			return;
		// itemLayout is reused on every call, so items from the previous showing are removed
		// first.
		itemLayout.removeAllViews();
		int len = items.size();
		// Fewer than four items go straight into itemLayout as one horizontal row.
		if (len < 4 && len != 0) {
			addItems(itemLayout, items);
		} else if (len >= 4) {
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			// The row count is len divided by 4, rounded up; 9 items give 3 rows holding 4, 4 and
			// 1.
			int temp = len % 4 == 0 ? (len / 4) : (len / 4 + 1);
			for (int i = 0; i < temp; i++) {
				LinearLayout linear = new LinearLayout(context);
				// The end index is capped at len so the last row can hold fewer than four items.
				int lastIndex = (i + 1) * 4 > len ? len : ((i + 1) * 4);
				List<MenuDataItem> tmpList = items.subList(i * 4, lastIndex);
				addItems(linear, tmpList);
				itemLayout.addView(linear, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		} else if (len == 0) {
			// With no items, the layout is switched to vertical and given new zero-margin params
			// that replace the existing ones.
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			itemLayout.setLayoutParams(params);
		}
		updateTitle(menuTitle);
		addExtraView(itemLayout, extraView);
		showDialog();
	}

	private void updateTitle(CharSequence menuTitle) {
		if (TextUtils.isEmpty(menuTitle)) {
			titleText.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
			titleText.setText(menuTitle);
		}
	}

	private void addItems(LinearLayout linear, List<MenuDataItem> items) {
		linear.setOrientation(LinearLayout.HORIZONTAL);
		int maxWidth = 0;
		int padding = 0;
		for (MenuDataItem item : items) {
			CrMenuItem menuItem = null;
			// A resource id takes precedence over a bitmap. An item with neither, or with a
			// recycled bitmap, stops the loop, so the remaining items in this row are not added.
			if (item.bmpid != 0) {
				menuItem = new CrMenuItem(context, item.bmpid, item.text);
			} else if (item.bmp != null && !item.bmp.isRecycled()) {
				menuItem = new CrMenuItem(context, item.bmp, item.text);
			}
			if (menuItem == null) {
				break;
			}
			onItemEnable(item, menuItem);
			menuItem.setTag(item);
			menuItem.setOnClickListener(itemClickListener);
			Bitmap bmp = null;
			// The icon width is measured only once per row, from its first item, and is then used
			// for every item in that row.
			if (maxWidth == 0) {
				try {
					// Loads the skinned drawable for bmpid. If that throws or runs out of memory,
					// it falls back to decoding the plain resource.
					bmp = BitmapUtil.drawableToBitmap(SkinManager.getInstance()
							.getDrawable(item.bmpid));
				} catch (Exception e) {
					e.printStackTrace();
					bmp = BitmapFactory.decodeResource(context.getResources(), item.bmpid);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bmp = BitmapFactory.decodeResource(context.getResources(), item.bmpid);
				}
				maxWidth = bmp.getWidth();
			}
			// If four icons fill the screen, each item gets a quarter of the width. Otherwise the
			// spare width is split into ten shares: two row paddings plus a left and right margin
			// on each of the four items. For example, a 1080 px screen with 150 px icons gives
			// (1080 − 600) / 10 = 48 px per share.
			if (maxWidth * 4 >= screenWidth) {
				linear.addView(menuItem, new LinearLayout.LayoutParams(screenWidth / 4,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				if (padding == 0) {
					padding = (screenWidth - maxWidth * 4) / 10;
				}
				linear.setPadding(padding, 0, padding, 0);
				linear.addView(menuItem, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// These are the params just passed to addView, so setting their margins before
				// layout takes effect.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuItem.getLayoutParams();
				lp.leftMargin = padding;
				lp.rightMargin = padding;
			}
		}
	}

	protected abstract List<MenuDataItem> onCreateItems();

	protected abstract void onItemClick(MenuDataItem item);

	protected abstract void onItemEnable(MenuDataItem item,
			CrMenuItem menuItem);

	private void initScreenSize() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The size is read once at construction, and only the width is used, for item sizing.
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		this.screenHeight = wm.getDefaultDisplay().getHeight();
	}

	private void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			// The content is set after show() so it replaces the AlertDialog's own layout, which
			// is installed when the dialog is first shown.
			dialog.setContentView(menuView);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// Makes the window full-width and only as tall as its content, anchored at the bottom.
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(attributes);
		}
	}

	protected void closeMenu() {
		if (dialog != null && dialog.isShowing()) {
			// cancel() dismisses the dialog, which fires dismissListener. That second closeMenu
			// call finds the dialog no longer showing and does nothing.
			dialog.cancel();
		}
	}

	private android.view.View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.song_menu_cancel:
				closeMenu();
				break;
			default:
				break;
			}
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {
			closeMenu();
		}
	};

	private CrMenuItem.DoClick itemClickListener = new CrMenuItem.DoClick() {
		@Override
		public void onClick(View view) {
			// The tag is the MenuDataItem that addItems attached to this view.
			MenuDataItem item = (MenuDataItem) view.getTag();
			onItemClick(item);
			// The subclass handles the item before the menu closes.
			closeMenu();
		}
	};
}
