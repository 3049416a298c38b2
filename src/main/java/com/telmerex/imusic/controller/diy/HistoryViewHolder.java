/*
 * Caches a history row's keyword text and delete icon for view reuse.
 */
package com.telmerex.imusic.controller.diy;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryViewHolder {
	TextView textview_diy_history_name;
	ImageView iv_history_item_delete;
}
