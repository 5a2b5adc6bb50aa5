package com.dorderex.communicate.lib.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top of the list drawn over the
 * list, filled in by the OnHeaderUpdateListener. The next group's row pushes it up as it
 * arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private OnHeaderUpdateListener headerUpdateListener;
	private View header;
	private int headerTop;
	private int headerGroup = -1;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		header = listener == null ? null : listener.getPinnedHeader();
		requestLayout();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateHeader();
		if (header != null && headerGroup >= 0) {
			canvas.save();
			canvas.translate(0, headerTop);
			canvas.clipRect(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			header.draw(canvas);
			canvas.restore();
		}
	}

	private void updateHeader() {
		int first = getFirstVisiblePosition();
		headerGroup = getChildCount() == 0 ? -1 : getPackedPositionGroup(getExpandableListPosition(first));
		if (header == null || headerGroup < 0) {
			return;
		}
		headerUpdateListener.updatePinnedHeader(header, headerGroup);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		headerTop = 0;
		// The next group's row pushes the pinned header up as it reaches it.
		int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(headerGroup + 1));
		View next = getChildAt(nextGroupFlat - first);
		if (nextGroupFlat > first && next != null && next.getTop() < header.getMeasuredHeight()) {
			headerTop = next.getTop() - header.getMeasuredHeight();
		}
	}

	public interface OnHeaderUpdateListener {
		/** The view to pin; null pins nothing. */
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}
}
