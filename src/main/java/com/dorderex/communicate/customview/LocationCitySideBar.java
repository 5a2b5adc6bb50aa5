/*
 * Draws 27 labels spaced evenly down its height and maps the touch y to one of them. choose holds
 * the highlighted index, or -1 when not touched; onDraw colours that label and onTouchEvent
 * updates it. The letter listener fires only when the index changes, so dragging within one letter
 * does not repeat it. Lifting or cancelling clears the highlight, hides the overlay and calls
 * onTouchUp. Subclasses may override barHeight to change the height used for hit-testing.
 */
package com.dorderex.communicate.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z (and #) index bar. Touching it reports the letter under the finger, shows that
 * letter in the overlay TextView, and reports when the finger is lifted.
 */
public class LocationCitySideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;
	private TextView textView;
	private OnTouchingLetterChangedListener listener;

	public LocationCitySideBar(Context context) {
		this(context, null);
	}

	public LocationCitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** Height used to find the letter under the finger. */
	protected float barHeight() {
		return getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slot; for example, 540 px and 27 letters give 20 px per slot.
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(51, 153, 255) : Color.rgb(102, 102, 102));
			// Subtracting half of ascent plus descent centres the glyph vertically on the slot's
			// middle.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-positive height from barHeight falls back to the view height.
		float h = barHeight() > 0 ? barHeight() : getHeight();
		// The index is y/h×27 clamped to 0..26. For example, y=105 on 540 px gives 5.25, which
		// becomes 5, "F". Touches above or below the bar clamp to "A" or "#".
		int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / h * LETTERS.length)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			if (listener != null) {
				listener.onTouchUp();
			}
			break;
		default:
			setBackgroundColor(Color.argb(60, 0, 0, 0));
			if (index != choose) {
				choose = index;
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);

		void onTouchUp();
	}
}
