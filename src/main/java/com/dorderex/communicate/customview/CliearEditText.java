package com.dorderex.communicate.customview;

import android.content.Context;
import android.util.AttributeSet;

/** The same clearable field as ClearEditText, under the name some layouts use. */
public class CliearEditText extends ClearEditText {

	public CliearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
