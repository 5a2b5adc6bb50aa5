package com.dorderex.communicate.lib.swipemenu;

import java.util.ArrayList;
import java.util.List;

/** The buttons a SwipeMenuCreator puts behind one list row, in the order they were added. */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
