// Stand-in for the sectioned-list library's list: a plain ListView that shows each section's header view above
// the first row of the section. Rows keep the adapter's positions and ids one to one; the header does not stick.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new SectionAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** Passes everything to the app's adapter; only the row view gains the header of a section's first row. */
	private static class SectionAdapter implements ListAdapter {
		private final StickyListHeadersAdapter adapter;

		SectionAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			View item = adapter.getView(position, row.item, row);
			boolean first = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
			View header = first ? adapter.getHeaderView(position, row.header, row) : null;
			row.show(header, item);
			return row;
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

	/** A row: the section header (when shown) stacked over the app's row view. */
	private static class Row extends LinearLayout {
		View header;
		View item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void show(View newHeader, View newItem) {
			if (newHeader != null) {
				header = newHeader;
			}
			removeAllViews();
			if (newHeader != null) {
				addView(newHeader);
			}
			item = newItem;
			addView(newItem);
		}
	}
}
