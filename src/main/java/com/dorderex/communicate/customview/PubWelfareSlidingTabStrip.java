package com.dorderex.communicate.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.dorderex.communicate.lib.pagerslidingtabstrip.MessageSlidingTabStrip;

/** The same ViewPager tab strip as MessageSlidingTabStrip, under the name some layouts use. */
public class PubWelfareSlidingTabStrip extends MessageSlidingTabStrip {

	public PubWelfareSlidingTabStrip(Context context) {
		super(context);
	}

	public PubWelfareSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
