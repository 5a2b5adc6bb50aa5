/*
 * Universal-Image-Loader options for list images: cached in memory and on disk, and decoded as
 * RGB_565, two bytes a pixel with no alpha, half the size of ARGB_8888. A new options object is
 * built on each call.
 */
package com.dorderex.communicate.utils;

import android.graphics.Bitmap;

import com.dorderex.communicate.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-Image-Loader 显示参数
 */
public class ImageOption {

	/**
	 * 列表图片, 没有图片或加载失败时显示默认图
	 */
	public static DisplayImageOptions getListOptionsNoPhoto() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_placeholder)
				.showImageOnFail(R.drawable.img_placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
