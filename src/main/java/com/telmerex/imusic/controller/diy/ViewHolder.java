/*
 * Caches a list row's popup and item layouts and its name and singer texts.
 */
package com.telmerex.imusic.controller.diy;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	LinearLayout layout_popup;
	TextView textview_diy_name;
	TextView textview_diy_singer;
	LinearLayout layout_diy_item;
}
