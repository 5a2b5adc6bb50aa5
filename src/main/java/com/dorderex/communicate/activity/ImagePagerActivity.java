/*
 * Shows a swipeable gallery with one page per URL in the "image_urls" extra, starting at
 * "image_index". Each page's ImageView is filled by Universal Image Loader. A missing array yields
 * an empty pager instead of a crash.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

/**
 * 图片浏览: "image_urls" 每页一张, 从 "image_index" 开始
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager vp_images;
	private String[] urls;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.image_pager_activity);
		vp_images = (ViewPager) findViewById(R.id.vp_images);
	}

	@Override
	public void initData() {
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			// An empty array keeps getCount at 0, so the adapter never indexes a null array.
			urls = new String[0];
		}
		vp_images.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView is made for each page and removed again in destroyItem, so only
				// the pages the pager keeps alive hold images.
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(urls[position], imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The index defaults to 0, and ViewPager clamps an out-of-range index to the existing
		// pages.
		vp_images.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
