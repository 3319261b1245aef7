/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontal LinearLayout and
 * keeps the tabs in step with the pager: a tap calls setCurrentItem, and the pager's page-selected
 * callback stores the index in current, restyles the tabs and redraws. onDraw then paints a bar
 * under the current tab and a line across the full width, both in the indicator colour, plus
 * divider lines between tabs. Setters that change the TextViews rerun updateTabStyles, and those
 * that only change painting just invalidate. setViewPager needs the pager to have an adapter
 * already.
 */
package com.zalsalia.app.starlet.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of a ViewPager's page titles: tapping a title shows that page, and the current title
 * takes the selected colour over the indicator line.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Index of the selected tab; onDraw draws under the child at this index, so it has to stay
	 * within the tabs that were built.
	 */
	private int current;
	private boolean shouldExpand;
	private int dividerColor = Color.TRANSPARENT;
	/**
	 * underlineHeight and textSize are used as raw pixels; only the indicator height is converted
	 * from dp.
	 */
	private int underlineHeight = 2;
	private int indicatorHeight;
	private int textSize = 12;
	private int textColor = Color.BLACK;
	private int selectedTextColor = Color.BLACK;
	private int indicatorColor = Color.BLACK;
	private int tabBackground;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's width when the tabs together are narrower, so the
		// underline spans the whole strip.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator, the underline and the
		// dividers would not be painted.
		setWillNotDraw(false);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		tabsContainer = new LinearLayout(context);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener the pager already had. Tab taps reach
		// current only through this callback.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				updateTabStyles();
				invalidate();
			}
		});
		current = pager.getCurrentItem();
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand, width 0 and weight 1 give every tab an equal share of the
			// container; otherwise each tab is as wide as its text.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1f) : new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == current ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(indicatorColor);
		View tab = tabsContainer.getChildAt(current);
		// Both rectangles use the indicator colour. For example, with a height of 48 px and the 3
		// dp indicator at density 2 (6 px), the bar runs from y=42 to 48 under the current tab,
		// and the 2 px underline covers y=46 to 48 across all tabs.
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// Starts at 1 so lines fall only between tabs: three tabs give two lines, at the left
		// edges of the second and third.
		for (int i = 1; i < tabsContainer.getChildCount(); i++) {
			View t = tabsContainer.getChildAt(i);
			canvas.drawLine(t.getLeft(), 0, t.getLeft(), height, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
		updateTabStyles();
	}
}
