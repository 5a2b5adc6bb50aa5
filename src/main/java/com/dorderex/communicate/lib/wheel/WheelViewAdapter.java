package com.dorderex.communicate.lib.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via
	 * {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Builds a view to display wheel item at some index
	 * 
	 * @param index
	 *            wheel item index
	 * @param convertView
	 *            old view to reuse if possible
	 * @param parent
	 *            wheel container that will be parent for a view
	 * @return wheel item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Builds an empty view without any text
	 * 
	 * @param convertView
	 *            old view to reuse if possible
	 * @param parent
	 *            wheel container that will be parent for a view
	 * @return empty view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Gets count of items
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();
}
