/*
 * Builds the home tab: an auto-rotating banner above a list of entries, where the entries and
 * their click targets depend on whether the saved user type is 0 (parent) or 1 (teacher). The
 * banner keeps a copy of the last image before the first and a copy of the first after the last,
 * and a page listener maps those copies back to real pages so the banner can scroll in a loop. A
 * daemon Timer sends a message every 5 seconds to a Handler that advances the pager; the timer
 * stops while the user drags and in onStop. Tapping the homework entry starts HTTP requests.
 * MyTeacherAsyncHttpListener handles the responses by tag, opens an activity, chains a second
 * request, or offers to join a class group.
 */
package com.dorderex.communicate.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.LonelyCourseActivity;
import com.dorderex.communicate.activity.PubWelfareActivity;
import com.dorderex.communicate.activity.SchoolActivity;
import com.dorderex.communicate.activity.SelectCourseActivity;
import com.dorderex.communicate.activity.WorkClassActivity;
import com.dorderex.communicate.activity.message.FindFriendActivity;
import com.dorderex.communicate.adapter.HomeAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.base.BasePagerAdapter;
import com.dorderex.communicate.customview.MainHotADViewPager;
import com.dorderex.communicate.domain.HomeBean;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Holds the banner state, the shared progress dialog and the results of the last request, all of
 * which the listener and handler read and replace.
 */
public class HomeFragment extends BaseFragment {
	private ListView homeList;
	private View view;
	/**
	 * Added to the list only for parents, which shifts the list positions used in the click
	 * handler.
	 */
	private HomeBean homeSecond;
	private HomeAdapter homeAdapter;
	private List<HomeBean> homeBeanlist;
	private CommucatePreference preference;
	private String[] datas;
	private ProgressDialog dialog;
	/**
	 * Request tags passed to HttpUtil.AHandler, which hands them back to onRequestSuccess to
	 * choose the response branch.
	 */
	private static final int HOME_FAMILY_TAG = 0x0003;
	private static final int LOCATION_CLASS_ADDRESS_TAG = 0x0002;
	private List<ClassInfoData.ClassInfo> classInfos;
	private List<TeacherCoursesInfo> teacherCourses;
	/**
	 * Message code the timer sends to the handler to advance the banner by one page.
	 */
	protected static final int HOT_AD_WARE_PAGER_CHANGER = 0x001;
	private static final int LOAD_COURSESINFO_DATA = 0x0004;

	private MainHotADViewPager adPager;
	private LinearLayout ll_dots;
	private TextView tv_message;

	private List<View> hotADviews;
	private List<ImageView> pots;

	/**
	 * Starts at 1 because index 0 holds the copy of the last image, so 1 is the first real image.
	 */
	private int currentPosition = 0x001;
	/**
	 * True while a timer is scheduled; checked before startTimer so only one timer runs at a time.
	 */
	private boolean isStartCut = false;
	private Timer timer;
	private String[] iamgePath = null;
	/**
	 * Titles are indexed by dot position, so they must have at least as many entries as there are
	 * banner images.
	 */
	private String[] iamgeTitle = null;

	@Override
	public void initData(Bundle savedInstanceState) {
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The banner setup below looks up its views in this layout, so inflating must come first.
		view = inflater.inflate(R.layout.main_home_pager_fragment, null);
		preference = new CommucatePreference(getActivity());
		initListHeadView();
		homeList = (ListView) view.findViewById(R.id.homeList);
		homeBeanlist = new ArrayList<HomeBean>();
		HomeBean homebean = new HomeBean("作业", "及时查看孩子作业", R.drawable.homework);
		homeSecond = new HomeBean("查看信息", "及时查看校园信息", R.drawable.look_school);
		HomeBean homeThird = new HomeBean("公益", "及时查看失踪儿童信息", R.drawable.anti_movement);
		homeBeanlist.add(homebean);
		// 家长版查看学校信息,教师版不显示
		if (preference.getSelectType() == 0) {
			homeBeanlist.add(homeSecond);
		}
		homeBeanlist.add(homeThird);

		homeAdapter = new HomeAdapter(mContext, homeBeanlist);
		homeList.setAdapter(homeAdapter);
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// For parents the positions are 0 homework, 1 school info, 2 public welfare; for
				// teachers the school entry is absent, so 1 is public welfare and case 2 never
				// matches.
				switch (position) {
				case 0:
					// 家长版
					if (preference.getSelectType() == 0) {
						// Closes any dialog still showing before the field is replaced, so the old
						// one cannot be left on screen.
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new ProgressDialog(mContext);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("正在加载...");
						dialog.show();
						RequestParams params = new RequestParams();
						params.put("schoolId",
								preference.getStringSchoolId());
						params.put("userName", preference.getUserName());
						System.out.println("所在班级:"+params);
						// The reply comes back in the HOME_FAMILY_TAG branch, which closes this
						// dialog.
						HttpUtil.post(HttpApi.getClassesByUser(), params,
								new HttpUtil.AHandler(HOME_FAMILY_TAG,
										new MyTeacherAsyncHttpListener()));
					}
					// 教师版
					else if (preference.getSelectType() == 1) {
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new ProgressDialog(mContext);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("正在加载...");
						dialog.show();
						// The dialog stays open until a response branch, onRequestFailure or the
						// offline check closes it.
						loadCourseInfoData();
					}
					break;
				case 1:
					if (preference.getSelectType() == 0) {
						intent.setClass(getActivity(), SchoolActivity.class);
						startActivity(intent);
					} else if (preference.getSelectType() == 1) {
						intent.setClass(getActivity(), PubWelfareActivity.class);
						startActivity(intent);
					}
					break;
				case 2:
					if (preference.getSelectType() == 0) {
						intent.setClass(getActivity(), PubWelfareActivity.class);
						startActivity(intent);
					}
					break;
				}
			}
		});
		return view;
	}
	
	/**
	 * Without a network it shows a toast and closes the progress dialog. Otherwise it posts the
	 * course query, whose reply goes to the LOAD_COURSESINFO_DATA branch.
	 */
	private void loadCourseInfoData() {
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available, 0)
					.show();
			if (dialog != null) {
				dialog.dismiss();
			}
			return;
		}
		RequestParams params = new RequestParams();
		params.put("schoolId", preference.getStringSchoolId());
		params.put("userId", preference.getUserId());
		HttpUtil.post(HttpApi.getCourseByUser(), params,
				new HttpUtil.AHandler(LOAD_COURSESINFO_DATA,
						new MyTeacherAsyncHttpListener()));
	}

	/**
	 * Shown when a class query returns no classes. OK opens FindFriendActivity with index 1 and
	 * closes the dialog; Cancel only closes it.
	 */
	private void createComDialog() {
		final Dialog commonDialog = new Dialog(getActivity());
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setContentView(R.layout.send_msg_dialog);
		TextView tv_title = (TextView) commonDialog.findViewById(R.id.tv_title);
		tv_title.setText("提示信息");
		TextView dialog_msg = (TextView) commonDialog.findViewById(R.id.tv_msg);
		dialog_msg.setText("是否加入班群?");
		Button btn_dialog_cancel = (Button) commonDialog
				.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonDialog != null) {
					commonDialog.cancel();
				}
			}
		});
		Button btn_dialog_ok = (Button) commonDialog
				.findViewById(R.id.btn_dialog_ok);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FindFriendActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				if (commonDialog != null) {
					commonDialog.dismiss();
				}
			}
		});
		commonDialog.show();
	}

	/**
	 * Loads the image paths and titles, builds the looping pages and dots, and attaches the
	 * listener that keeps the pager and dots in step.
	 */
	private void initListHeadView() {
		adPager = (MainHotADViewPager) view.findViewById(R.id.adPager);
		ll_dots = (LinearLayout) view.findViewById(R.id.ll_dots);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		// pager
		iamgePath = HttpApi.getMainHomeHotADPath();
		iamgeTitle = HttpApi.getMainHomeADTitle();
		initHotADView(iamgePath);
		adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Maps the edge copies to the real pages they duplicate. With 3 images the list
				// holds 5 views: position 0 becomes 3, position 4 becomes 1, and drawPot gets 0 to
				// 2.
				if (position == 0) {
					position = hotADviews.size() - 2;
				} else if (position == (hotADviews.size() - 1)) {
					position = 1;
				}
				currentPosition = position;
				drawPot(position - 1);
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE: // 空闲状态
					// When scrolling stops on a copy, this jumps without animation to the matching
					// real page, so the loop has no visible seam.
					adPager.setCurrentItem(currentPosition, false);
					// Restarts the timer that dragging stopped.
					if(!isStartCut){
						startTimer();
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING: // 拖拽状态
					// Stops auto-advance while the user drags so the two do not fight over the
					// page.
					stopTimer();
					break;
				case ViewPager.SCROLL_STATE_SETTLING: // 自动滑向目标页
					break;
				}
			}
		});
	}

	/**
	 * 初始化广告轮播页,首尾各多加一页用于循环滑动
	 * 
	 * @param hotADImageIndex 广告图片地址
	 */
	private void initHotADView(String[] hotADImageIndex) {
		// Page order is last copy, all real images, first copy. For paths a, b, c this gives c, a,
		// b, c, a. The array must hold at least one path, or the index below fails.
		hotADviews = new ArrayList<View>();
		addHotADPager(hotADImageIndex[hotADImageIndex.length - 1], hotADviews);
		for (int i = 0; i < hotADImageIndex.length; i++) {
			ImageView imageView = new ImageView(mContext);
			ImageLoader.getInstance().displayImage(hotADImageIndex[i],
					imageView);
			hotADviews.add(imageView);
		}
		addHotADPager(hotADImageIndex[0], hotADviews);
		// One dot per real image, which excludes the two copies.
		initHotViewPot(hotADviews.size() - 2);

		BasePagerAdapter hotADBrandAdapter = new BasePagerAdapter(hotADviews);
		adPager.setAdapter(hotADBrandAdapter);
		adPager.setCurrentItem(currentPosition);
		if (!isStartCut) {
			// Cancels any earlier timer before scheduling a new one.
			stopTimer();
			startTimer();
		}
	}

	private void addHotADPager(String imagePath, List<View> hotADviews) {
		ImageView imageView = new ImageView(mContext);
		ImageLoader.getInstance().displayImage(imagePath, imageView);
		hotADviews.add(imageView);
	}

	/**
	 * Dots go into ll_dots with a 4-pixel margin on the left and right. The first dot starts
	 * highlighted to match the first real page.
	 */
	private void initHotViewPot(int count) {
		pots = new ArrayList<ImageView>();
		for (int j = 0; j < count; j++) {
			ImageView imageView = new ImageView(mContext);
			if (j == 0) {
				imageView.setImageResource(R.drawable.mt_add_star_dot_press);
			} else {
				imageView.setImageResource(R.drawable.mt_add_star_dot_normal);
			}
			pots.add(imageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 0, 4, 0);
			imageView.setLayoutParams(params);
			ll_dots.addView(imageView);
		}
	}

	/**
	 * Resets every dot, then highlights the one at position and shows its title. Position must be
	 * in the range 0 to the dot count minus 1.
	 */
	private void drawPot(int position) {
		for (int i = 0; i < pots.size(); i++) {
			pots.get(i).setImageResource(R.drawable.mt_add_star_dot_normal);
		}
		pots.get(position).setImageResource(R.drawable.mt_add_star_dot_press);
		tv_message.setText(iamgeTitle[position]);
	}

	protected void startTimer() {
		isStartCut = true;
		// The timer is a daemon. Its first tick is after 5000 ms and it repeats every 5000 ms.
		// Each tick only sends a message, so the pager is changed in the handler rather than on
		// the timer thread.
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
		// The reference is not cleared, so a later stopTimer cancels the same Timer again, which
		// has no further effect.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the rotation that onStop cancelled when the fragment becomes visible again.
		if (!isStartCut) {
			stopTimer();
			startTimer();
		}
	}

	@Override
	public void onStop() {
		stopTimer();
		super.onStop();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Moves forward one page with animation. From the last index (the copy of the first
			// image) it wraps to 0. With 5 views, 4 goes to 0 and 2 goes to 3. The page listener
			// then remaps the copies.
			case HOT_AD_WARE_PAGER_CHANGER:
				if (hotADviews != null) {
					int currentItem = adPager.getCurrentItem();
					if (currentItem == (hotADviews.size() - 1)) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					adPager.setCurrentItem(currentItem, true);
				}
				break;
			}
		};
	};

	/**
	 * One instance handles one request and receives the tag chosen when the request was posted.
	 * Parse errors in the first two branches are only printed, after the dialog has already been
	 * closed.
	 */
	public class MyTeacherAsyncHttpListener implements
			HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			// A parent's class list: the first class id is saved before SelectCourseActivity
			// opens; a null or empty list offers to join a class group instead.
			case HOME_FAMILY_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("多选所在学校返回数据:"+resoultData);
					ClassInfoData classInfo = GsonParser.getJsonToBean(
							resoultData, ClassInfoData.class);
					classInfos = classInfo.classObj;
					if (classInfos != null && classInfos.size() > 0) {
						preference.saveClassId(String.valueOf(classInfos.get(0).id));
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								SelectCourseActivity.class);
						startActivity(intent);
					} else {
						createComDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reached only after a teacher's course query came back empty; any class found opens
			// LonelyCourseActivity with the school id.
			case LOCATION_CLASS_ADDRESS_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("班级返回数据:"+resoultData);
					ClassInfoData classInfo = GsonParser.getJsonToBean(
							resoultData, ClassInfoData.class);
					classInfos = classInfo.classObj;
					if (classInfos != null && classInfos.size() > 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								LonelyCourseActivity.class);
						intent.putExtra("schoolId",
								preference.getStringSchoolId());
						startActivity(intent);
					} else {
						createComDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOAD_COURSESINFO_DATA:
				// The dialog is closed only when courses exist. With no courses it stays open
				// through the chained class query, whose branch closes it.
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					teacherCourses = GsonParser
							.getJsonToList(resoultData,
									TeacherCoursesInfo.class);
					Intent intent = new Intent();
					if (teacherCourses != null && teacherCourses.size() > 0) {
						if (dialog != null) {
							dialog.dismiss();
						}
						intent.setClass(getActivity(), WorkClassActivity.class);
						startActivity(intent);
					} else {
						// 没有课程时再查询所在班级
						RequestParams params = new RequestParams();
						params.put("schoolId",
								preference.getStringSchoolId());
						params.put("userName", preference.getUserName());
						System.out.println("所在班级:"+params);
						HttpUtil.post(HttpApi.getClassesByUser(), params,
								new HttpUtil.AHandler(LOCATION_CLASS_ADDRESS_TAG,
										new MyTeacherAsyncHttpListener()));
					}
				} catch (Exception e) {
					// 解析失败时关闭进度框并提示
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastUtil.showShort(mContext,
							"课程绑定获取服务器数据失败!");
				}
				break;
			}
		}

		/**
		 * Handles every tag the same way: it shows the toast and closes whichever dialog is
		 * showing.
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext,
					"课程绑定获取服务器数据失败!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
