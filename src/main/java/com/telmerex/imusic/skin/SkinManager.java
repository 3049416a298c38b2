/*
 * Maps a fixed set of style names to a text color, a text size in dip and a background, then
 * applies them to a view. Colors and drawables are looked up through the loader's SkinManager so
 * they follow the current skin, while sizes are fixed. Each call looks up the loader afresh.
 */
package com.telmerex.imusic.skin;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenberen.xjiting.R;

/**
 * 按样式名设置控件的颜色、字号和背景。颜色与图片取自当前皮肤（skinmanager.loader.SkinManager）。
 */
public class SkinManager {
	private static SkinManager instance;

	public static SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	private com.telmerex.imusic.skinmanager.loader.SkinManager skin() {
		return com.telmerex.imusic.skinmanager.loader.SkinManager.getInstance();
	}

	public boolean isInit() {
		return skin().isInit();
	}

	public View layoutInflate(Context context, int layoutId) {
		// With a null root, the layout's own root layout_ attributes are not applied.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public void setStyle(View view, String style) {
		setStyleSsoApi(view, style, true);
	}

	/**
	 * withBackground为false时只设文字，保留控件自己的背景
	 */
	public void setStyleSsoApi(View view, String style, boolean withBackground) {
		int color = 0;
		int textSize = 0;
		// Zero means "not set". An unknown style leaves all three at zero and changes nothing.
		int background = 0;
		if ("TEXT_1".equals(style) || "LIST_ITEM_TITLE_1".equals(style)) {
			color = R.color.v6_deep_color;
			textSize = 16;
		} else if ("TEXT_2".equals(style)) {
			color = R.color.v6_gray_color;
			textSize = 14;
		} else if ("TEXT_NOTIFICATION".equals(style)) {
			color = R.color.v6_light_gray_color;
			textSize = 12;
		} else if ("DIALOG_TITLE".equals(style)) {
			color = R.color.v6_deep_color;
			textSize = 18;
		} else if ("DIALOG_BUTTON".equals(style)) {
			color = R.color.iting_v2_red_text;
			textSize = 16;
		} else if ("INPUT_TEXT".equals(style)) {
			color = R.color.v6_deep_color;
			background = R.drawable.border_gray_df_searchinput_bg;
		} else if ("LIST_ITEM".equals(style)) {
			background = R.drawable.item_selector;
		}
		// Color and size apply only to a TextView. For example, "INPUT_TEXT" on a plain View sets
		// only its background.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (color != 0) {
				textView.setTextColor(skin().getColor(color));
			}
			if (textSize != 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}
		}
		// LIST_ITEM sets only a background, so with withBackground false it does nothing.
		if (withBackground && background != 0) {
			view.setBackgroundDrawable(skin().getDrawable(background));
		}
	}
}
