/*
 * Keeps one inner Columns view group in step with a ListAdapter and lets the ScrollView scroll it.
 * populate() reuses, replaces, appends or drops children to match the adapter and sets their click
 * listeners again; it runs on setAdapter and on every data-set callback. Columns.onMeasure works
 * out each child's position into lefts and tops, and onLayout only applies them, so positions
 * change only after a measure pass.
 */
package com.dorderex.communicate.staggeredgridview.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Scrolling grid of two columns of unequal-height items: each item from the ListAdapter goes under
 * the column that is shortest so far. A tap on an item calls the OnItemClickListener.
 */
public class StaggeredGridView extends ScrollView {

	private static final int COLUMNS = 2;

	private final Columns columns;
	private ListAdapter adapter;
	private int itemMargin;
	private OnItemClickListener onItemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		columns = new Columns(context);
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so it can no longer trigger populate on this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		columns.requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void populate() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// The child at the same index is offered to the adapter for reuse. If the adapter
			// returns a different view, that view replaces the child at the same index.
			View old = i < columns.getChildCount() ? columns.getChildAt(i) : null;
			View item = adapter.getView(i, old, columns);
			if (item != old) {
				if (old != null) {
					columns.removeViewAt(i);
				}
				columns.addView(item, i);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Children past the adapter's count are left over from a longer data set and are removed;
		// with a null adapter, every child is removed.
		if (columns.getChildCount() > count) {
			columns.removeViews(count, columns.getChildCount() - count);
		}
	}

	/** Lays its children out in the columns, each under the shortest column so far. */
	private class Columns extends ViewGroup {
		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		Columns(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The gaps between columns come out of the width first: width 720 with margin 10 gives
			// (720 - 10) / 2 = 355 per column.
			int columnWidth = (width - (COLUMNS - 1) * itemMargin) / COLUMNS;
			int[] heights = new int[COLUMNS];
			int n = getChildCount();
			lefts = new int[n];
			tops = new int[n];
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				// A child with a positive fixed layout height is measured at exactly that height.
				// Otherwise its height is unbounded, so it takes its content height.
				int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0 ? child.getLayoutParams().height : 0;
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int column = 0;
				for (int c = 1; c < COLUMNS; c++) {
					if (heights[c] < heights[column]) {
						column = c;
					}
				}
				lefts[i] = column * (columnWidth + itemMargin);
				// Each item sits one margin below the bottom of its column: a column height of 0
				// and a margin of 10 put the first item at top 10.
				tops[i] = heights[column] + itemMargin;
				heights[column] = tops[i] + child.getMeasuredHeight();
			}
			int max = 0;
			for (int h : heights) {
				max = Math.max(max, h);
			}
			setMeasuredDimension(width, resolveSize(max + itemMargin, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Layout only uses the positions from the last measure pass; the length check skips
			// children added since then.
			for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
				View child = getChildAt(i);
				child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}
}
