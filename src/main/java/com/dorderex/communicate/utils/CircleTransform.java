/*
 * Crops Picasso images to a circle through RoundBitmapUtil and recycles the source once a
 * different bitmap comes back. "circle" is its cache key.
 */
package com.dorderex.communicate.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆形头像
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = RoundBitmapUtil.toRoundBitmap(source);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "circle";
	}
}
