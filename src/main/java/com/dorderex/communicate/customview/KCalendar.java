/*
 * Builds a fixed grid once in the constructor (a header row plus 6×7 day cells) and repaints it in
 * place through showCalendar whenever the month, marks or backgrounds change. Each cell's tag
 * holds its date string, which the click listener passes on, so a click on a grey neighbour-month
 * day reports that month's date. Marks and backgrounds are keyed by full date, so they persist
 * across month changes. lastMonth and nextMonth wrap year boundaries and notify the date-changed
 * listener; direct showCalendar calls do not notify it.
 */
package com.dorderex.communicate.customview;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Month calendar: a row of week days over six rows of seven days, starting on the Sunday on or
 * before the 1st. Days of the neighbouring months are shown grey. Dates are "yyyy-MM-dd" strings;
 * months are 1-based.
 */
public class KCalendar extends LinearLayout {

	/**
	 * Week-day headers, Sunday first, to match the grid's Sunday start.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private int year;
	private int month;
	/**
	 * Six rows fit any month: at most 6 leading days plus 31 days gives 37, which is no more than
	 * 42.
	 */
	private final TextView[][] cells = new TextView[6][7];
	/**
	 * Marked dates; no method here removes them.
	 */
	private final Set<String> marks = new HashSet<String>();
	/**
	 * Maps a date to the drawable resource used for that cell's background.
	 */
	private final Map<String, Integer> dayBackgrounds = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		addView(newRow());
		for (int c = 0; c < 7; c++) {
			TextView head = newCell();
			head.setText(WEEK[c]);
			((LinearLayout) getChildAt(0)).addView(head);
		}
		for (int r = 0; r < 6; r++) {
			LinearLayout row = newRow();
			addView(row);
			for (int c = 0; c < 7; c++) {
				// Final copies for the click listener. The date is read from the cell tag at click
				// time, so it follows later repaints.
				final int fr = r, fc = c;
				cells[r][c] = newCell();
				cells[r][c].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(fr, fc, (String) v.getTag());
						}
					}
				});
				row.addView(cells[r][c]);
			}
		}
		Calendar now = Calendar.getInstance();
		// Opens on the current month; Calendar months are 0-based, hence the +1.
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		return row;
	}

	private TextView newCell() {
		TextView cell = new TextView(getContext());
		// 10 dp of vertical padding converted to pixels.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		cell.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 splits each row into seven equal columns.
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		Calendar day = Calendar.getInstance();
		// clear resets the time fields, so only the date set next matters.
		day.clear();
		day.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back DAY_OF_WEEK−1
		// days lands on the Sunday on or before the 1st. For example, a 1st on Wednesday (4)
		// starts the grid 3 days earlier, and a 1st on Sunday does not step back.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				// Locale.US keeps ASCII digits, so the tags match the mark and background keys
				// whatever the device locale.
				String date = String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR),
						day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
				TextView cell = cells[r][c];
				cell.setTag(date);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// Compared with the shown month, so the leading and trailing neighbour-month days
				// come out false.
				boolean inMonth = day.get(Calendar.MONTH) + 1 == month;
				boolean marked = marks.contains(date);
				// The mark colour takes precedence over the in-month and out-of-month colours.
				cell.setTextColor(marked ? Color.rgb(230, 81, 0) : inMonth ? Color.rgb(51, 51, 51) : Color.rgb(180, 180, 180));
				cell.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
				Integer bg = dayBackgrounds.get(date);
				// Resource 0 clears any background left over from a previous month.
				cell.setBackgroundResource(bg == null ? 0 : bg);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public void lastMonth() {
		// Month 1 of year Y becomes month 12 of Y−1; any other month just decrements.
		changeMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
	}

	public void nextMonth() {
		// Month 12 of year Y becomes month 1 of Y+1.
		changeMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
	}

	private void changeMonth(int y, int m) {
		showCalendar(y, m);
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(y, m);
		}
	}

	/** Marks the given "yyyy-MM-dd" dates; id is the mark style, 0 for the default. */
	public void addMarks(List<String> dates, int id) {
		// All marks are drawn alike whatever id is given; adding a date twice has no further
		// effect because of the set.
		marks.addAll(dates);
		showCalendar(year, month);
	}

	public void setCalendarDayBgColor(String date, int drawableRes) {
		// A later call for the same date replaces the earlier drawable.
		dayBackgrounds.put(date, drawableRes);
		showCalendar(year, month);
	}

	public void removeAllBgColor() {
		dayBackgrounds.clear();
		showCalendar(year, month);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
