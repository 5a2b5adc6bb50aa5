/*
 * Custom view that draws a clock dial and updates its hours or minutes from where it is touched.
 * The hours and minutes fields are shared by onDraw and onTouchEvent, and minuteMode chooses which
 * of them the numbers, highlight and hand show and which one a touch changes. setTime sets both
 * values without range checks and leaves the mode as it is. The listener hears of every touch, and
 * of the single switch to minute mode, which happens only when a finger lifts in hour mode; no
 * code here switches back.
 */
package com.dorderex.communicate.lib.datetimepicker_library.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Clock dial. In hour mode the outer ring holds 0-11 and the inner ring 12-23; in minute mode the
 * ring holds the minutes, labelled every five. Touching the dial turns the hand to the value under
 * the finger; lifting the finger in hour mode moves on to minutes.
 */
public class RadialPickerLayout extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int hours;
	private int minutes;
	private boolean minuteMode;
	private OnValueChangedListener onValueChangedListener;

	public RadialPickerLayout(Context context) {
		this(context, null);
	}

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size uses scaledDensity so it follows the user's font scale, while the 260dp
		// minimum side uses plain density.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		int size = (int) (260 * getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void setTime(int hours, int minutes) {
		this.hours = hours;
		this.minutes = minutes;
		invalidate();
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	private void setMinuteMode(boolean minuteMode) {
		this.minuteMode = minuteMode;
		invalidate();
		if (onValueChangedListener != null) {
			onValueChangedListener.onValueChanged(this);
		}
	}

	void setOnValueChangedListener(OnValueChangedListener listener) {
		onValueChangedListener = listener;
	}

	private float radius() {
		// Numbers sit on a circle at 85% of half the shorter side; onDraw divides by 0.85 again to
		// make the background disc fill the whole half side.
		return Math.min(getWidth(), getHeight()) / 2f * 0.85f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		paint.setColor(Color.rgb(238, 238, 238));
		canvas.drawCircle(cx, cy, r / 0.85f, paint);
		// Shifting by half of ascent plus descent centres each label vertically on its point
		// instead of resting it on the baseline.
		float textOffset = -(paint.ascent() + paint.descent()) / 2;
		int selected = minuteMode ? minutes : hours;
		for (int i = 0; i < 12; i++) {
			double angle = Math.toRadians(i * 30);
			// Minute mode labels only multiples of five, so a selected minute such as 7 has no
			// label to highlight and only the hand shows it.
			int[] values = minuteMode ? new int[] { i * 5 } : new int[] { i, i + 12 };
			for (int v = 0; v < values.length; v++) {
				// The inner ring, for 12 to 23, sits at 60% of the radius.
				float rr = v == 0 ? r : r * 0.6f;
				paint.setColor(values[v] == selected ? Color.rgb(51, 153, 255) : Color.rgb(51, 51, 51));
				canvas.drawText(minuteMode ? String.format("%02d", values[v]) : String.valueOf(values[v]),
						cx + (float) (rr * Math.sin(angle)), cy - (float) (rr * Math.cos(angle)) + textOffset, paint);
			}
		}
		// Minutes turn 6 degrees each and hours 30 degrees each, with 12-23 folded onto 0-11: hour
		// 15 points like 3, at 90 degrees.
		double angle = Math.toRadians(minuteMode ? selected * 6 : (selected % 12) * 30);
		// Inner-ring hours get the short hand; the hand is then shortened by the text size so it
		// stops short of the label.
		float hand = minuteMode || selected < 12 ? r : r * 0.6f;
		paint.setColor(Color.rgb(51, 153, 255));
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		canvas.drawLine(cx, cy, cx + (float) ((hand - paint.getTextSize()) * Math.sin(angle)),
				cy - (float) ((hand - paint.getTextSize()) * Math.cos(angle)), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		// atan2(dx, -dy) measures clockwise from twelve o'clock because screen y grows downward,
		// and +360 then %360 keeps it in 0 to 360: a touch straight right of centre (dy 0, dx
		// above 0) gives 90.
		double degrees = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
		if (minuteMode) {
			// Rounds to the nearest 6 degrees; % 60 wraps 358 degrees, which rounds to 60, back to
			// 0.
			minutes = (int) Math.round(degrees / 6) % 60;
		} else {
			// Touches inside 80% of the number radius pick the inner ring, so 90 degrees near the
			// centre gives 3 + 12 = 15.
			boolean inner = Math.hypot(dx, dy) < radius() * 0.8f;
			hours = (int) Math.round(degrees / 30) % 12 + (inner ? 12 : 0);
		}
		invalidate();
		// On the first lift in hour mode the listener is told through setMinuteMode instead of the
		// else branch, so it fires once per event either way.
		if (event.getAction() == MotionEvent.ACTION_UP && !minuteMode) {
			setMinuteMode(true);
		} else if (onValueChangedListener != null) {
			onValueChangedListener.onValueChanged(this);
		}
		return true;
	}

	interface OnValueChangedListener {
		void onValueChanged(RadialPickerLayout picker);
	}
}
