/*
 * Joins the side bar to a list. It registers itself as its own letter listener, and each letter
 * change scrolls the attached ListView. init adds a centred overlay to the activity's content
 * frame and hands it to the base class, which shows it during touches. setHight feeds barHeight;
 * until it is given a positive value, the base class uses the view height.
 */
package com.dorderex.communicate.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorderex.communicate.domain.classes.ClassInfoData;

/**
 * A-Z bar that scrolls a list to the first row of the touched letter. Rows are found through the
 * adapter's SectionIndexer, or else by the sort letter of each class row.
 */
public class QuickAlphabeticBar extends LocationCitySideBar implements LocationCitySideBar.OnTouchingLetterChangedListener {

	private ListView listView;
	/**
	 * Height used for hit-testing; it stays 0 until setHight is called.
	 */
	private float hight;

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchingLetterChangedListener(this);
	}

	/** Adds the big letter shown over the activity while the bar is touched. */
	public void init(Activity activity) {
		// android.R.id.content is the activity's root frame, so FrameLayout params apply and the
		// overlay sits above the layout.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		float density = getResources().getDisplayMetrics().density;
		TextView overlay = new TextView(activity);
		overlay.setTextSize(40);
		overlay.setTextColor(Color.WHITE);
		overlay.setBackgroundColor(Color.argb(150, 0, 0, 0));
		overlay.setGravity(Gravity.CENTER);
		overlay.setVisibility(View.INVISIBLE);
		// An 80 dp square, centred over the content.
		content.addView(overlay, new FrameLayout.LayoutParams((int) (80 * density), (int) (80 * density), Gravity.CENTER));
		setTextView(overlay);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setHight(float hight) {
		this.hight = hight;
	}

	@Override
	protected float barHeight() {
		return hight;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		// With a SectionIndexer, the letter must equal a section's string form; a letter with no
		// section leaves the list where it is.
		if (adapter instanceof SectionIndexer) {
			SectionIndexer indexer = (SectionIndexer) adapter;
			Object[] sections = indexer.getSections();
			for (int i = 0; sections != null && i < sections.length; i++) {
				if (s.equals(String.valueOf(sections[i]))) {
					listView.setSelection(indexer.getPositionForSection(i));
					return;
				}
			}
			// Once the adapter is an indexer, the row scan below is not tried.
			return;
		}
		// A linear scan that stops at the first class row whose school sort letter matches; other
		// row types are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ClassInfoData.ClassInfo && s.equals(((ClassInfoData.ClassInfo) item).getSchoolSortLetters())) {
				listView.setSelection(i);
				return;
			}
		}
	}

	@Override
	public void onTouchUp() {
	}
}
