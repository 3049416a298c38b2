/*
 * Draws a vertical index bar of "#" and A to Z, with the labels spread over equal rows. Touching
 * the bar maps the y position to a row and highlights that label. The touch also shows a centred
 * popup with the label, which disappears one second after the last change. It also scrolls the
 * attached ListView to the first entry whose pinyin starts with that letter. Scrolling does
 * nothing until setListViewAndPinyin has supplied a list view and a non-empty list.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 字母索引区域
 * 
 */
public class PinyinNavigate extends View {

	/**
	 * The row count and the touch mapping both come from this array's length of 27.
	 */
	private static final String sectionLabels[] = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Pinyin strings in the same order as the list rows. Searched from the front for the first
	 * match.
	 */
	private List<String> pinyinList;

	/**
	 * -1 means no label is highlighted.
	 */
	private int selectedIndex = -1;

	public PinyinNavigate(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public PinyinNavigate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public PinyinNavigate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private int textColor = Color.parseColor("#FFFFFF");
	private int highlightColor = Color.parseColor("#FF8C00");
	private int selectedTextColor = Color.parseColor("#FFFFFF");
	private int normalTextColor = Color.parseColor("#FF0000");
	private int cornerRadius = 5;
	private float textSize = 20;

	private RectF highlightRect;
	private Paint paint;
	private float textHeight;

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read by index in the styleable. Any attribute that is not set keeps
			// the field default.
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
		paint.setAntiAlias(true);
		FontMetrics fm = paint.getFontMetrics();
		// Measured from the paint at its default text size and used to lift each label's baseline
		// inside its row.
		textHeight = fm.bottom - fm.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// With a height of 540 each row is 20 px, so "C" at index 3 spans 60 to 80 with its
		// baseline at 80 - textHeight/2.
		float increase = (1f * height) / sectionLabels.length;

		for (int i = 0, length = sectionLabels.length; i < length; i++) {
			float offset = i * increase;
			// The label size is always 12 dp, whatever textSize holds.
			paint.setTextSize(PhoneUtil.getInstance(getContext()).dp2px(12));
			if (i == selectedIndex) {
				paint.setColor(highlightColor);
				highlightRect.set(0, offset, width, offset + increase);
				canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint);
				paint.setColor(selectedTextColor);
				// x centres the label horizontally in the view width.
				canvas.drawText(sectionLabels[i], (width - paint.measureText(sectionLabels[i])) / 2, offset + increase
						- textHeight / 2, paint);

			} else {
				paint.setColor(normalTextColor);
				canvas.drawText(sectionLabels[i], (width - paint.measureText(sectionLabels[i])) / 2, offset + increase
						- textHeight / 2, paint);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldSelected = selectedIndex;
		// With a height of 540, y = 100 gives (int)(100/540*27) = 5, which is the label "E".
		int selectIndex = (int) (y / getHeight() * sectionLabels.length);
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
			// MOVE acts only when the row changes, so dragging inside one row does not repeat the
			// popup and the scroll.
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
		// A new TextView is built on each call, but it is used only when no popup exists.
		// Otherwise only the text of the popup already shown changes.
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

		// Restarting the what=1 message keeps the popup up until one second after the last label
		// change.
		dismissHandler.removeMessages(1);
		dismissHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private void scrollListToLetter(String letter) {
		if (listView != null && pinyinList != null && pinyinList.size() > 0) {
			final int maxLength = pinyinList.size();
			for (int i = 0; i < maxLength; i++) {
				String pinyin = pinyinList.get(i);
				if (!TextUtils.isEmpty(pinyin)) {
					// "#" goes to position 0 once any non-empty entry is reached. An empty or
					// all-empty list leaves the scroll alone.
					if ("#".equals(letter)) {
						listView.setSelection(0);
						return;
					} else {
						if (pinyin.toUpperCase().startsWith(letter)) {
							// Selects the row one after the matching index. When no entry matches,
							// the list does not move.
							listView.setSelection(i + 1);
							return;
						}
					}
				}
			}
		}
	}

	private PopupWindow popup;

	private ListView listView;

	/**
	 * Uses the looper of the thread that built the view. Clearing popup lets the next showPopup
	 * create and show a new one.
	 */
	private final Handler dismissHandler = new Handler() {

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

	public void setListViewAndPinyin(ListView listView, List<String> list) {
		this.listView = listView;
		this.pinyinList = list;
	}
}
