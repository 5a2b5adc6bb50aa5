/*
 * Adds a left-swipe menu to every row of a ListView. setAdapter wraps the caller's adapter in
 * MenuAdapter, which puts each row view inside a Row holding the content plus a strip of buttons
 * built from the SwipeMenuCreator. Both touch hooks go through handleSwipe, which turns a mostly
 * horizontal drag into a row offset and, on release, snaps the row fully open or shut. touchRow is
 * the row under the current gesture and openRow the row left open, so touching another row closes
 * it first.
 */
package com.dorderex.communicate.lib.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under the finger to uncover the menu the SwipeMenuCreator
 * builds for them. A tap on a menu button reports the row position, the menu and the button's
 * index; the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX, downY;
	/**
	 * The touched row's offset at ACTION_DOWN, so an open row can be dragged shut from where it
	 * is.
	 */
	private int startSwipe;
	private boolean swiping;
	private Row touchRow, openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row then comes through MenuAdapter.getView; a null adapter stays null and is not
		// wrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Running the same handler in both hooks lets a swipe be taken from child views and then
		// continue in onTouchEvent.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Returns true while a horizontal swipe owns the gesture. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (swiping) {
				return true;
			}
			downX = ev.getX();
			downY = ev.getY();
			// Off any row, pointToPosition gives -1, the index is out of range, getChildAt returns
			// null and touchRow stays null.
			int position = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			// A touch anywhere but the open row closes that row before the gesture goes on.
			if (openRow != null && openRow != touchRow) {
				openRow.setSwipe(0);
				openRow = null;
			}
			startSwipe = touchRow == null ? 0 : touchRow.swipe;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The drag becomes a swipe only past the touch slop and only when it is more
			// horizontal than vertical, so vertical scrolling keeps working.
			if (!swiping && touchRow != null && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A copy of the event turned into ACTION_CANCEL ends the ListView's own press,
				// click and scroll tracking for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				// Dragging left gives a negative dx, which raises the offset; for example,
				// startSwipe 0 and dx -80 give an offset of 80, which setSwipe clamps to the menu
				// width.
				touchRow.setSwipe((int) (startSwipe - dx));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// The row snaps to whichever end is nearer. With a 200 px menu, an offset of 120 opens
			// it to 200, and an offset of 90 shuts it to 0.
			boolean open = touchRow.swipe > touchRow.menuView.getWidth() / 2;
			touchRow.setSwipe(open ? touchRow.menuView.getWidth() : 0);
			openRow = open ? touchRow : null;
			return true;
		}
		return swiping;
	}

	/** A list row: the adapter's view in front, the menu buttons behind its right edge. */
	private class Row extends ViewGroup {
		View content;
		final LinearLayout menuView;
		final SwipeMenu menu = new SwipeMenu();
		int position;
		int swipe;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			addView(content);
			menuView = new LinearLayout(getContext());
			// The menu is built once per Row and kept when the row is recycled.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(buttonFor(menu.getMenuItems().get(i), i));
			}
			addView(menuView);
		}

		private View buttonFor(SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(getContext());
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundDrawable(item.background);
			button.setLayoutParams(new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
			if (item.icon != 0) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.icon);
				button.addView(icon);
			}
			if (item.title != null) {
				TextView title = new TextView(getContext());
				title.setText(item.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				title.setTextColor(item.titleColor);
				title.setGravity(Gravity.CENTER);
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is read at click time, and getView updates it on every bind, so a
					// recycled row reports its current item.
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setSwipe(0);
						if (openRow == Row.this) {
							openRow = null;
						}
					}
				}
			});
			return button;
		}

		void setSwipe(int value) {
			int menuWidth = menuView.getWidth();
			// The offset is kept within 0 to the menu's laid-out width, so before the first layout
			// it is always 0.
			swipe = Math.max(0, Math.min(menuWidth, value));
			requestLayout();
			invalidate();
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			// Used when addView gets a content view that has no layout params of its own.
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			int menuWidth = 0;
			// The menu is exactly as wide as its items' widths added up, and as tall as the
			// content.
			for (SwipeMenuItem item : menu.getMenuItems()) {
				menuWidth += item.width;
			}
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
			setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), content.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			// The content shifts left by swipe and the menu sits just past its right edge. With w
			// 480 and swipe 120, the content spans -120 to 360 and the menu starts at 360.
			content.layout(-swipe, 0, w - swipe, content.getMeasuredHeight());
			menuView.layout(w - swipe, 0, w - swipe + menuView.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}

	/** Wraps the caller's adapter so each row carries a menu; everything else is passed through. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row;
			if (convertView instanceof Row) {
				row = (Row) convertView;
				// The row's current content is handed back to the wrapped adapter as its
				// convertView. If the adapter returns a different view, that view replaces the old
				// one at index 0, in front of the menu.
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.removeView(row.content);
					row.content = content;
					row.addView(content, 0);
				}
				// A recycled row starts shut, so another item's open menu does not show on it.
				row.setSwipe(0);
				if (openRow == row) {
					openRow = null;
				}
			} else {
				row = new Row(adapter.getView(position, null, parent));
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
