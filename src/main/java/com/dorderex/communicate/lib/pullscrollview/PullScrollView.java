package com.dorderex.communicate.lib.pullscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with a header view that stretches when the content is pulled down at the top. On
 * release the header springs back, and when it was pulled past a third of its height the
 * OnTurnListener is called.
 */
public class PullScrollView extends ScrollView {

	private static final float RESISTANCE = 0.5f;

	private View header;
	private OnTurnListener turnListener;
	private float startY = -1;
	private float pull;

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeader(View header) {
		this.header = header;
	}

	public void setOnTurnListener(OnTurnListener turnListener) {
		this.turnListener = turnListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getScrollY() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0 && ev.getY() > startY && getScrollY() == 0) {
					setPull((ev.getY() - startY) * RESISTANCE);
					return true;
				}
				if (pull > 0) {
					setPull(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean turned = header.getHeight() > 0 && pull > header.getHeight() / 3f;
				startY = -1;
				if (pull > 0) {
					setPull(0);
					if (turned && turnListener != null) {
						turnListener.onTurn();
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Stretches the header downward from its top edge and moves the rest of the content below it. */
	private void setPull(float pull) {
		this.pull = pull;
		float scale = header.getHeight() > 0 ? 1 + pull / header.getHeight() : 1;
		header.setPivotY(0);
		header.setPivotX(header.getWidth() / 2f);
		header.setScaleX(scale);
		header.setScaleY(scale);
		View content = getChildAt(0);
		if (content != null) {
			content.setTranslationY(pull);
			header.setTranslationY(-pull);
		}
	}

	public interface OnTurnListener {
		void onTurn();
	}
}
