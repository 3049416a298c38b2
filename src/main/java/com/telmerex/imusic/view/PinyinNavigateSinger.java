/*
 * Draws a singer index bar: a two-character label first, then "#" and A to Z, 28 labels over 29
 * equal rows. The first label takes two rows, with one character on each. A touch maps y to a row
 * and then to a label, highlights it, and shows a centred popup that disappears one second after
 * the last change. It also scrolls the attached ListView to the position that positionMap stores
 * for that exact label. Scrolling needs setListViewAndPos to have supplied a list view and a
 * non-empty map.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.imusic.utils.SizeUtils;
import com.fenberen.xjiting.R;

import java.util.Iterator;
import java.util.Map;

public class PinyinNavigateSinger extends View {

	private static final String sectionLabels[] = new String[] { "热门", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Maps a label such as "A" to a list position. Keys must equal a label exactly to take effect.
	 */
	private Map<String, Integer> positionMap;

	/**
	 * -1 means no label is highlighted.
	 */
	private int selectedIndex = -1;

	public PinyinNavigateSinger(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public PinyinNavigateSinger(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public PinyinNavigateSinger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private int textColor = Color.parseColor("#FFFFFF");
	private int highlightColor = Color.parseColor("#FF8C00");
	private int selectedTextColor = Color.parseColor("#FFFFFF");
	private int normalTextColor = Color.parseColor("#FFFFFF");
	private int cornerRadius = 5;
	private float textSize = 20;

	private RectF highlightRect;
	private Paint paint;
	private float textOffset;

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Reads the same attribute indices as the letter-only bar. Any unset attribute keeps
			// its default.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pinyinNavigate);
			highlightColor = a.getColor(0, highlightColor);
			normalTextColor = a.getColor(3, normalTextColor);
			selectedTextColor = a.getColor(2, selectedTextColor);
			cornerRadius = a.getInteger(4, cornerRadius);
			popupBackground = a.getDrawable(7);
			textColor = a.getColor(5, textColor);
			textSize = a.getDimension(6, textSize);
			a.recycle();
		}
		highlightRect = new RectF();
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		FontMetrics fm = paint.getFontMetrics();
		// Font height of the bold default-size paint minus 8 px, used to lift each baseline inside
		// its row.
		textOffset = fm.bottom - fm.top - 8;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// One extra row is added because label 0 fills rows 0 and 1. With a height of 580 each row
		// is 20 px.
		float increase = (1f * height) / (sectionLabels.length + 1);
		paint.setTypeface(Typeface.DEFAULT);
		// Every label is drawn at 12 sp in the regular typeface.
		paint.setTextSize(SizeUtils.getInstance(getContext()).getSp2Int(12));

		for (int i = 0, length = sectionLabels.length; i < length; i++) {
			float offset = i * increase;
			if (i == selectedIndex) {
				paint.setColor(highlightColor);
				if (i == 0) {
					// The highlight for label 0 covers both of its rows.
					highlightRect.set(0, offset, width, offset + increase * 2);
					canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint);
					paint.setColor(selectedTextColor);
					String str = sectionLabels[i];
					// 两个字的标签分两行绘制
					canvas.drawText(str.substring(0, 1), (width - paint.measureText(str.substring(0, 1))) / 2, offset + increase - textOffset / 2,
							paint);
					canvas.drawText(str.substring(1), (width - paint.measureText(str.substring(1))) / 2, offset + increase + increase
							- textOffset / 2, paint);
				} else {
					// Label i from 1 upward sits in row i + 1. For example, "A" at index 2 spans
					// 60 to 80 when rows are 20 px.
					highlightRect.set(0, offset + increase, width, offset + increase * 2);
					canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint);
					paint.setColor(selectedTextColor);
					canvas.drawText(sectionLabels[i], (width - paint.measureText(sectionLabels[i])) / 2, offset + increase + increase - textOffset
							/ 2, paint);
				}
			} else {
				paint.setColor(normalTextColor);
				if (i == 0) {
					String str = sectionLabels[i];
					canvas.drawText(str.substring(0, 1), (width - paint.measureText(str.substring(0, 1))) / 2, offset + increase - textOffset / 2,
							paint);
					canvas.drawText(str.substring(1), (width - paint.measureText(str.substring(1))) / 2, offset + increase + increase
							- textOffset / 2, paint);
				} else {
					canvas.drawText(sectionLabels[i], (width - paint.measureText(sectionLabels[i])) / 2, offset + increase + increase - textOffset / 2,
							paint);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldSelected = selectedIndex;
		// A y of 100 on a height of 580 gives row (int)(100/580*29) = 5, the label "C" at index 4.
		int row = (int) (y / getHeight() * (sectionLabels.length + 1));
		// Rows 0 and 1 both map to label 0. Every later row maps to the label one before it.
		int selectIndex = row > 0 ? row - 1 : row;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (selectIndex >= 0 && selectIndex < sectionLabels.length) {
				selectedIndex = selectIndex;
				showPopup(sectionLabels[selectIndex]);
				scrollListToLetter(sectionLabels[selectIndex]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			selectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// MOVE acts only when the row changes, so dragging inside one row repeats nothing.
			if (oldSelected != selectIndex && selectIndex >= 0 && selectIndex < sectionLabels.length) {
				selectedIndex = selectIndex;
				showPopup(sectionLabels[selectIndex]);
				scrollListToLetter(sectionLabels[selectIndex]);
				invalidate();
			}
			break;
		}
		// Returning true takes every touch, including ACTION_CANCEL, which changes nothing.
		return true;
	}

	/**
	 * 弹出提示的背景
	 */
	private Drawable popupBackground;

	/**
	 * 弹出显示的文本
	 * 
	 * @param label
	 */
	private void showPopup(String label) {
		// A new TextView is built each time, but it is used only when no popup exists. Otherwise
		// only the popup's text is replaced.
		TextView popupView = new TextView(getContext());
		if (popupBackground != null) {
			popupView.setBackgroundDrawable(popupBackground);
		}
		popupView.setTextColor(textColor);
		popupView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		popupView.setGravity(Gravity.CENTER);
		popupView.setText(label);
		if (popup == null) {
			popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		} else {
			((TextView) popup.getContentView()).setText(label);
		}

		// Restarting the what=1 message keeps the popup until one second after the last change.
		dismissHandler.removeMessages(1);
		dismissHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private void scrollListToLetter(final String pinyinFirstLetter) {
		if (listView != null && positionMap != null && positionMap.size() > 0) {
			// Walks every key and compares it with the label exactly. A label with no key leaves
			// the list where it is.
			Iterator<String> iter = positionMap.keySet().iterator();
			while (iter.hasNext()) {
				final String key = iter.next();
				if (key.equals(pinyinFirstLetter)) {
					// From API 11 the smooth scroll is posted to the list and puts the item at the
					// top edge. Older versions jump straight to it with setSelection.
					if (Build.VERSION.SDK_INT >= 11) {
						listView.post(new Runnable() {
							@Override
							@SuppressLint("NewApi")
							public void run() {
								listView.smoothScrollToPositionFromTop(positionMap.get(key), 0);
							}
						});
					} else {
						listView.setSelection(positionMap.get(key));
					}
				}
			}
		}
	}

	private PopupWindow popup;

	private ListView listView;

	/**
	 * Bound to the looper of the thread that constructs the view. Clearing popup lets the next
	 * showPopup create a new one.
	 */
	private final Handler dismissHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
					popup = null;
				}
			}
		}

	};

	/**
	 * 关闭悬浮提示
	 */
	public void closeOverlay() {
		dismissHandler.removeMessages(0);
		// 删除浮动的字母提示
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}
	}

	/**
	 * Both values are kept as given. Later changes to the map are seen on the next scroll.
	 */
	public void setListViewAndPos(ListView listView, Map<String, Integer> posMap) {
		this.listView = listView;
		this.positionMap = posMap;
	}
}
