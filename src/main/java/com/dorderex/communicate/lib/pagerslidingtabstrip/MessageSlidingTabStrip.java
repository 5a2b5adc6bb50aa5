/*
 * Tab strip tied to a ViewPager: setViewPager builds one TextView per adapter page inside a
 * horizontal LinearLayout, and the pager's scroll callbacks keep currentPosition and currentOffset
 * up to date so onDraw can slide the underline toward the next tab while a page is dragged. select
 * colours the chosen tab, scrolls it toward the centre and clears the offset. The tabs are built
 * once from the adapter present at the setViewPager call, so with no adapter there are no tabs.
 */
package com.dorderex.communicate.lib.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one tab per page title, the current tab coloured and underlined,
 * and a tap on a tab selects its page.
 */
public class MessageSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.rgb(51, 153, 255);
	private static final int NORMAL_COLOR = Color.rgb(102, 102, 102);

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private int currentPosition;
	private float currentOffset;
	private int tabWidth;

	public MessageSlidingTabStrip(Context context) {
		this(context, null);
	}

	public MessageSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets weighted tabs stretch across the strip; setWillNotDraw(false)
		// is needed for onDraw to run on this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	/** Shares the given width (the screen width) out equally between the tabs. */
	public void setDoubleSize(int width) {
		this.tabWidth = width;
		applyTabWidths();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the page left of the drag and the offset its fraction toward the
				// next page, which onDraw interpolates.
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// Pages without a title show their 1-based number.
			tab.setText(title == null ? String.valueOf(i + 1) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		applyTabWidths();
		// Sets the first selection directly, since onPageSelected only fires when the page
		// changes.
		select(pager.getCurrentItem());
	}

	private void applyTabWidths() {
		int count = tabsContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			// With a width set each tab gets an equal fixed share by integer division, so 1080
			// over 3 tabs is 360 px each; with none, weight 1 splits the strip evenly.
			boolean fixed = tabWidth > 0;
			tabsContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
					fixed ? tabWidth / count : 0, LinearLayout.LayoutParams.MATCH_PARENT, fixed ? 0 : 1));
		}
	}

	private void select(int position) {
		currentPosition = position;
		currentOffset = 0;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setSelected(i == position);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab, clamped at 0: tab left 600, width 200 in a 720 px strip scrolls to
			// 600 - 260 = 340.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Both edges move linearly: at offset 0.5 between tabs spanning 0-200 and 200-400, the
		// line spans 100-300.
		if (next != null && currentOffset > 0) {
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// The underline is 3dp thick and drawn along the bottom edge.
		float height = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}
}
