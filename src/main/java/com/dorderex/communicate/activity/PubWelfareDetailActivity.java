/*
 * Shows the details of the MissingInfo passed in the "missingInfo" extra: an auto-scrolling
 * carousel of its attachment images sits above two tabbed fragment pages. The carousel pads the
 * real images with a copy of the last image in front and a copy of the first image at the end.
 * When a swipe lands on a copy, the page listener swaps it, without animation, for the matching
 * real page. A daemon Timer posts a message every five seconds, and the handler advances the pager
 * by one page. Dragging stops the timer and coming to rest restarts it, while onStop and onStart
 * stop and resume it; isStartCut records whether a timer is running.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.PubDetailPageAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.base.BasePagerAdapter;
import com.dorderex.communicate.customview.MainHotADViewPager;
import com.dorderex.communicate.customview.PubWelfareSlidingTabStrip;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.fragment.pubdetail.DetailsFragment;
import com.dorderex.communicate.fragment.pubdetail.ThreadFragment;
import com.dorderex.communicate.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PubWelfareDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private PubWelfareSlidingTabStrip titleTabs;
	private ViewPager detailPager;
	private ImageView rl_back;
	private TextView tv_message;
	private List<View> hotADviews;
	protected static final int HOT_AD_WARE_PAGER_CHANGER = 1;
	private MainHotADViewPager adPager;
	private List<ImageView> pots;
	private boolean isStartCut = false;
	private LinearLayout ll_dots;
	private List<AttachmentInfo> attachlist;
	private Timer timer;
	private String[] iamgeTitle = null;
	/**
	 * Pager index of the page being shown; 1 is the first real image because index 0 holds the
	 * copy of the last one.
	 */
	private int currentPosition = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.pub_welfare_details);
		initListHeadView();
		titleTabs = (PubWelfareSlidingTabStrip) findViewById(R.id.titleTabs);
		detailPager = (ViewPager) findViewById(R.id.detailPager);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		titleTabs.setDoubleSize(ConstantUtil.screenWidth);
		rl_back.setOnClickListener(this);

	}

	@Override
	public void initData() {
		List<Fragment> functionFragments = initFunctionFragment();
		PubDetailPageAdapter managerAdapter = new PubDetailPageAdapter(
				getSupportFragmentManager(), functionFragments);
		detailPager.setAdapter(managerAdapter);
		titleTabs.setViewPager(detailPager);
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		detailPager.setPageMargin(pageMargin);
		detailPager.setOffscreenPageLimit(2);
	}

	private List<Fragment> initFunctionFragment() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		DetailsFragment detailsFragment = new DetailsFragment();
		fragments.add(detailsFragment);
		ThreadFragment threadFragment = new ThreadFragment();
		fragments.add(threadFragment);
		return fragments;

	}

	private void initListHeadView() {
		adPager = (MainHotADViewPager) findViewById(R.id.adPager);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		tv_message = (TextView) findViewById(R.id.tv_message);
		// If the extra is missing or has no attachments, the carousel stays empty, no listener is
		// attached and the timer never starts.
		MissingInfo missingInfo = (MissingInfo) getIntent().getSerializableExtra("missingInfo");
		if (missingInfo!=null) {
			attachlist = missingInfo.attachmentInfo;
			if (attachlist!=null&&attachlist.size()>0) {
				initHotADView(attachlist);
				adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// 把最后一个作为第一个 或者第一个作为最后一个
						if (position == 0) {
							// Example with three images: the views are [copy of 3, 1, 2, 3, copy
							// of 1], so the size is 5. Position 0 maps to 3 and position 4 maps to
							// 1, and drawPot receives the position minus one, so dot 2 or dot 0
							// lights up.
							position = hotADviews.size() - 2;
						} else if (position == hotADviews.size() - 1) {
							position = 1;
						}
						currentPosition = position;
						drawPot(--position);

					}

					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						switch (state) {

						case 0:
							// 静止

							adPager.setCurrentItem(currentPosition, false);
							// A single image needs no auto-scroll, so the timer restarts only when
							// there are two or more images.
							if (attachlist != null && attachlist.size() > 1) {
								if (!isStartCut) {
									startTimer();
								}

							}
							break;
						case 1:
							// 拖拽
							stopTimer();
							break;
						}

					}

				});
			}
		}
	}

	private void initHotADView(List<AttachmentInfo> attachlist) {
		hotADviews = new ArrayList<View>();
		// 末尾先添加一个
		addHotADPager(attachlist.get(attachlist.size() - 1).aceAddr, hotADviews);

		for (int i = 0; i < attachlist.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setAdjustViewBounds(true);
			ImageLoader.getInstance().displayImage(attachlist.get(i).aceAddr,
					imageView);
			hotADviews.add(imageView);
		}
		// 开始添加一个
		addHotADPager(attachlist.get(0).aceAddr, hotADviews);
		// The pager holds one view per real image plus the two padding copies, so subtracting 2
		// gives one dot per real image.
		initHotViewPot(hotADviews.size() - 2);
		BasePagerAdapter hotADBrandAdapter = new BasePagerAdapter(hotADviews);
		adPager.setAdapter(hotADBrandAdapter);
		adPager.setCurrentItem(currentPosition);
		if (attachlist != null && attachlist.size() > 1) {
			if (!isStartCut) {
				// Cancelling any earlier timer first keeps two timers from posting ticks side by
				// side.
				stopTimer();
				startTimer();
			}

		}
	}

	private void initHotViewPot(int i) {
		pots = new ArrayList<ImageView>();
		// The first dot starts highlighted to match currentPosition 1, which is the first real
		// image.
		for (int j = 0; j < i; j++) {
			ImageView imageView = new ImageView(mContext);
			if (j == 0) {
				imageView.setImageResource(R.drawable.mt_add_star_dot_press);
			} else {
				imageView.setImageResource(R.drawable.mt_add_star_dot_normal);
			}

			pots.add(imageView);
			// 添加参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			params.setMargins(4, 0, 4, 0);
			imageView.setLayoutParams(params);
			ll_dots.addView(imageView);
		}
	}

	private void addHotADPager(String imagePath, List<View> hotADviews) {
		ImageView imageView = new ImageView(mContext);
		ImageLoader.getInstance().displayImage(imagePath, imageView);
		hotADviews.add(imageView);

	}

	private void drawPot(int position) {
		for (int i = 0; i < pots.size(); i++) {
			pots.get(i).setImageResource(R.drawable.mt_add_star_dot_normal);
		}
		pots.get(position).setImageResource(R.drawable.mt_add_star_dot_press);
	}

	protected void startTimer() {
		isStartCut = true;
		// Passing true makes the timer thread a daemon. run() only posts a message, so the page
		// change itself happens on the handler's main thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(HOT_AD_WARE_PAGER_CHANGER);
			}
		}, 5000, 5000);
	}

	protected void stopTimer() {
		isStartCut = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HOT_AD_WARE_PAGER_CHANGER:
				if (hotADviews != null) {
					int currentPosition = adPager.getCurrentItem();
					// From the trailing copy of the first image, the next tick wraps to index 0,
					// the copy of the last image, and onPageScrolled then maps that back to a real
					// page.
					if (currentPosition == (hotADviews.size() - 1)) {
						currentPosition = 0;
					} else {

						currentPosition++;
					}

					adPager.setCurrentItem(currentPosition, true);

				}
				break;

			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		if (attachlist != null && attachlist.size() > 1) {
			if (!isStartCut) {
				stopTimer();
				startTimer();
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTimer();
		// Removing queued messages stops a tick that was posted just before the cancel from moving
		// the pager while the screen is stopped.
		handler.removeMessages(HOT_AD_WARE_PAGER_CHANGER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}

	}
}
