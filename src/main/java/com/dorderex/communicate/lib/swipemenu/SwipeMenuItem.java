package com.dorderex.communicate.lib.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: background, width, and a title and/or icon. */
public class SwipeMenuItem {

	Drawable background;
	int width;
	String title;
	int titleSize = 16;
	int titleColor;
	int icon;

	/** Sized in pixels; the context is the one the menu is shown in. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
