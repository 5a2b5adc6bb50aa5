package com.dorderex.communicate.lib.pinnedheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that folds away as the finger drags up and opens
 * again as it drags down. Dragging down is taken from the content only when the listener says
 * the content has given up the touch (its list is at the top). With a single child it only lays
 * out.
 */
public class StickyLayout extends LinearLayout {

	private OnGiveUpTouchEventListener giveUpTouchEventListener;
	private int headerOriginalHeight = -1;
	private int headerHeight;
	private float lastY, downY;
	private boolean dragging;

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		giveUpTouchEventListener = listener;
	}

	private View header() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View header = header();
		if (header == null) {
			return false;
		}
		if (headerOriginalHeight < 0) {
			headerOriginalHeight = header.getHeight();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getY();
			headerHeight = header.getHeight();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				boolean collapse = dy < 0 && header.getHeight() > 0;
				boolean expand = dy > 0 && header.getHeight() < headerOriginalHeight && giveUpTouchEventListener != null
						&& giveUpTouchEventListener.giveUpTouchEvent(ev);
				dragging = collapse || expand;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View header = header();
		if (header == null || !dragging) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			headerHeight = (int) Math.max(0, Math.min(headerOriginalHeight, headerHeight + ev.getY() - lastY));
			LayoutParams lp = (LayoutParams) header.getLayoutParams();
			lp.height = headerHeight;
			header.setLayoutParams(lp);
		}
		lastY = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}

	public interface OnGiveUpTouchEventListener {
		/** True when the content is at its top, so a downward drag may open the header. */
		boolean giveUpTouchEvent(MotionEvent event);
	}
}
