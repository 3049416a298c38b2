/*
 * Puts one TextView tab per ViewPager page into a horizontal LinearLayout, and draws an underline,
 * an indicator and dividers over them in onDraw. setViewPager takes over the pager's page
 * listener. PageListener stores scroll position and selection in currentPosition,
 * currentPositionOffset and selectedPosition, scrolls the strip to keep the current tab in view,
 * and forwards each call to the listener from setOnPageChangeListener. notifyDataSetChanged
 * rebuilds the tabs and needs the pager first. updateTabStyles reapplies colours, size, background
 * and text, and subtexts survive rebuilds.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.xjiting.R;

/**
 * The row of page titles above a ViewPager: a tab for each page title, the current one in the
 * selected colour with an indicator line under it that follows the pager's scroll. A tap on a
 * tab shows its page. The row scrolls sideways when the tabs don't fit, or shares the width
 * equally when told to expand. A tab may carry a second, smaller text (updateTabText), such as a
 * count.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Holds the tabs in pager order; everywhere below, a child index equals its page index.
	 */
	protected final LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Receives each pager callback after the strip has handled it, because PageListener occupies
	 * the pager's own listener slot.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The page at the left of the current scroll. Together with currentPositionOffset, which runs
	 * from 0 to just under 1, it places the indicator between this tab and the next.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * The page whose tab gets the selected text colour; it changes only on selection or rebuild,
	 * not while dragging.
	 */
	private int selectedPosition;

	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	/**
	 * Pixels left free to the left of the current tab when the strip scrolls, so that the previous
	 * tab stays partly in view.
	 */
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFFF0503C;
	private int subtextColor = 0xFF999999;
	private int subtextSizeSp = 14;
	/**
	 * The subtext of each tab, indexed by page; a null entry shows the title alone.
	 */
	private String[] subtexts = new String[0];

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets expanded tabs share a width wider than their content, and
		// setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFFF0503C);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (2 * density));
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) density);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, (int) (12 * density));
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (12 * density));
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (52 * density));
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, false);
		a.recycle();
		// The tab text defaults to 14 sp converted to pixels, for example 21 px at a scaled
		// density of 1.5.
		tabTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
		// Dividers are at least 1 px wide.
		dividerPaint.setStrokeWidth(Math.max(1, density));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already set on the pager; other code receives page events through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager adapter's titles.
	 */
	public void notifyDataSetChanged() {
		// Needs a pager with an adapter, set through setViewPager.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		// Resizes subtexts to the page count and keeps existing entries by index. Growing from 2
		// to 4 keeps the first two and adds nulls; shrinking drops the tail.
		if (subtexts.length != count) {
			String[] kept = new String[count];
			System.arraycopy(subtexts, 0, kept, 0, Math.min(count, subtexts.length));
			subtexts = kept;
		}
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per tab, so each tab opens its own page.
					pager.setCurrentItem(position);
				}
			});
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// Expanded tabs get width 0 and weight 1, so they split the width equally; otherwise
			// each tab is as wide as its text plus padding.
			tabsContainer.addView(tab, i, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The indicator and the selected colour start from the pager's current page.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		// The tab text is set here, so tabs have titles only after this call.
		updateTabStyles();
	}

	/**
	 * Shows title, followed by the smaller subtext when it isn't null.
	 */
	public void updateTabText(int position, String title, String subtext) {
		// Positions outside the current tabs are ignored, so this must come after
		// notifyDataSetChanged.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// Stored so that the subtext survives updateTabStyles and rebuilds.
		subtexts[position] = subtext;
		((TextView) tabsContainer.getChildAt(position)).setText(tabText(title, subtext));
	}

	private CharSequence tabText(CharSequence title, String subtext) {
		// A null title shows as empty, and textAllCaps upper-cases the title but never the
		// subtext.
		String text = title == null ? "" : textAllCaps ? title.toString().toUpperCase() : title.toString();
		if (subtext == null) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text).append(subtext);
		// Both spans cover only the appended subtext; for example, title "Songs" with subtext "12"
		// gives spans from 5 to 7.
		builder.setSpan(new ForegroundColorSpan(subtextColor), text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second argument, true, makes the size device-independent rather than pixels.
		builder.setSpan(new AbsoluteSizeSpan(subtextSizeSp, true), text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// A resource id of 0 clears any background.
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				tab.setBackgroundDrawable(null);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			// Only the selected tab gets the selected colour; every other tab gets tabTextColor.
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			// Without a pager, the styles still apply but the text is left as it is.
			if (pager != null) {
				tab.setText(tabText(pager.getAdapter().getPageTitle(i), subtexts[i]));
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		// The scroll target is the tab's left edge plus how far the pager has moved toward the
		// next page.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Leaves scrollOffset of room on the left, except at the very start. For example, tab left
		// 300, offset 0 and scrollOffset 78 give 222, while tab 0 at offset 0 scrolls to 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the tabs exist.
		if (tabsContainer.getChildCount() == 0 || tabsContainer.getVisibility() != VISIBLE) {
			return;
		}
		int height = getHeight();
		// The indicator slides between the current tab and the next as the pager scrolls.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Moves both edges toward the next tab. For example, a current tab at 0..100 and a next
		// tab at 100..250, at offset 0.4, give 40..160.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
			lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
		}
		rectPaint.setColor(underlineColor);
		// The coordinates are those of the tab row, so the lines scroll with the tabs; the
		// underline runs the full row width.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		rectPaint.setColor(indicatorColor);
		// Drawn after the underline, so the indicator covers it.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		dividerPaint.setColor(dividerColor);
		// A divider follows every tab except the last, inset by dividerPadding at top and bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	/**
	 * Installed on the pager by setViewPager.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Fires repeatedly while dragging or settling; position is the page at the left, and
			// the offset is the fraction of the way to the next page.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Skips scrolling for a page that has no tab yet, for example when the adapter grew
			// before notifyDataSetChanged.
			if (position < tabsContainer.getChildCount()) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling settles, snaps the strip to the current page's tab with no partial
			// offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Restyles every tab so that the colours follow the new page, and clears the offset so
			// that the indicator sits squarely on the tab.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		// Needs a rebuild, because the layout params are chosen when the tabs are created.
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	/**
	 * The colour and height setters only redraw, while the text setters below restyle every tab.
	 */
	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int colorResId) {
		setIndicatorColor(getResources().getColor(colorResId));
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	/**
	 * The size is in pixels, not sp.
	 */
	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		tabTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTabTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int colorResId) {
		setSelectedTextColor(getResources().getColor(colorResId));
	}

	/**
	 * The colour and size (sp) of the second text that updateTabText adds to a tab.
	 */
	public void setTabSubtextColor(int color, int sizeSp) {
		// Applies to the existing tabs at once through updateTabStyles.
		subtextColor = color;
		subtextSizeSp = sizeSp;
		updateTabStyles();
	}

	/**
	 * A value of 0 removes the tab backgrounds.
	 */
	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}
}
