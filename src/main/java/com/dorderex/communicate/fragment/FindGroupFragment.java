/*
 * Lets the user pick a school class from a dialog grouped by year, loads that class's default chat
 * group from the server, shows its details and joins it through the EaseMob chat manager. A tap on
 * tv_classesList either loads the class list at once or first asks the server whether the user
 * already belongs to a group; that answer can then trigger the class-list request. The class-list
 * response is turned into sorted year and class lists, kept on the application object, and shown
 * in a dialog. Picking a class starts a spinner and requests the group info, and the handler then
 * fills the views and fetches the EMGroup on a background thread. Every HTTP response comes back
 * through MyAsyncHttpListener and is routed by its request tag, while searchedGroup, groupInfo,
 * timer and dialog are shared between these steps.
 */
package com.dorderex.communicate.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.ClassYearExpandableListAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.classes.ClassInfoComparator;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassInfoData.ClassInfo;
import com.dorderex.communicate.domain.classes.ClassYearSortFather;
import com.dorderex.communicate.domain.classes.ClassYearSortFatherComparator;
import com.dorderex.communicate.domain.group.GroupResponsInfo;
import com.dorderex.communicate.domain.group.JoinGroup;
import com.dorderex.communicate.lib.pinnedheader.PinnedHeaderExpandableListView;
import com.dorderex.communicate.lib.pinnedheader.StickyLayout;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class FindGroupFragment extends BaseFragment implements View.OnClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,
		StickyLayout.OnGiveUpTouchEventListener {

	/**
	 * The LOAD_* values are request tags handed to HttpUtil.AHandler and matched again in
	 * onRequestSuccess; the LODING_* values are Message.what codes for the handler below.
	 */
	private static final int LOAD_CREATE_GROUP_CLASSINFO_DATA = 0;
	private static final int LOAD_GROUPINFO_DATA = 1;
	protected static final int LODING_SUCCESS = 2;
	protected static final int LODING_ANIMATION = 3;
	private static final int LOAD_GROUP_DATA = 4;
	private ImageView iv_header;
	private TextView tv_groupName;
	private TextView tv_groupUserNickName;
	private TextView summary;
	private TextView tv_classesList;
	private Button bt_add;
	private Dialog classListDialog;
	private PinnedHeaderExpandableListView classList;
	private ClassYearExpandableListAdapter classYearExpandableListAdapter;
	private List<ClassYearSortFather> fatherYearList;
	private List<List<ClassInfoData.ClassInfo>> childYearList;
	private ProgressDialog dialog;
	private FrameLayout fl_loding;
	private ImageView location_loding;
	private LinearLayout ll_groupInfo;
	private GroupResponsInfo groupInfoData;
	private GroupResponsInfo.GroupObj groupInfo;
	/**
	 * Written by the background fetch in initGroupInfoView; null means the fetch has not finished
	 * or has failed, and bt_add checks for this before joining.
	 */
	public EMGroup searchedGroup;
	/**
	 * Ticks once a second while the group info loads; replaced in onChildClick and cancelled in
	 * stopLoading.
	 */
	private Timer timer;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
	 * Timer thread and the HTTP callback both post here, so the view work runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LODING_SUCCESS:
				stopLoading();
				ll_groupInfo.setVisibility(View.VISIBLE);
				initGroupInfoView();
				break;
			case LODING_ANIMATION:
				// Each tick restarts the rotate animation with a one-second duration, so the
				// one-second Timer period keeps the spinner turning without a gap.
				animation.setDuration(1000);
				location_loding.startAnimation(animation);
				break;
			default:
				break;
			}
		};
	};
	private Animation animation;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.findgroup_fragment, null);
		tv_classesList = (TextView) view.findViewById(R.id.tv_classesList);
		fl_loding = (FrameLayout) view.findViewById(R.id.fl_loding);
		location_loding = (ImageView) view.findViewById(R.id.location_loding);
		ll_groupInfo = (LinearLayout) view.findViewById(R.id.ll_groupInfo);
		iv_header = (ImageView) view.findViewById(R.id.iv_header);
		tv_groupName = (TextView) view.findViewById(R.id.tv_groupName);
		summary = (TextView) view.findViewById(R.id.summary);
		tv_groupUserNickName = (TextView) view
				.findViewById(R.id.tv_groupUserNickName);
		bt_add = (Button) view.findViewById(R.id.bt_add);
		bt_add.setOnClickListener(this);
		tv_classesList.setOnClickListener(this);
		return view;
	}

	// 初始化Group的信息
	protected void initGroupInfoView() {
		// groupInfoData is only set by a successful LOAD_GROUPINFO_DATA response, so before any
		// class is picked this method does nothing.
		if (groupInfoData != null) {
			groupInfo = groupInfoData.groupObj;
			// Null or empty fields are skipped rather than cleared, so a view keeps the text from
			// a previously selected class.
			String groupId = groupInfo.groupName;
			if (groupId != null && !groupId.equals("")) {
				tv_groupName.setText(String.valueOf(groupId));
			}
			String description = groupInfo.description;
			if (description != null && !description.equals("")) {
				summary.setText(groupInfo.description);
			}
			String userName = groupInfo.userNickName;
			if (userName != null && !userName.equals("")) {
				tv_groupUserNickName.setText(userName);
			}
			// The group fetch is a blocking network call, so it runs off the UI thread; success
			// only stores the result in searchedGroup and changes no views.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						searchedGroup = EMChatManager.getInstance()
								.fetchGroupFromServer(groupInfo.groupId);

					} catch (final EaseMobException e) {
						e.printStackTrace();
						// If the fragment is already detached there is no activity to post to, so
						// the error is only logged.
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// Resetting to null makes the next bt_add tap report the failure
								// and start the fetch again.
								searchedGroup = null;
								// -1017: 群组id无效
								if (e.getErrorCode() == -1017) {
									Toast.makeText(mContext, "不存在的群组", 0)
											.show();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	/*
	 * 获取班级数据
	 */
	private void loadClassData() {
		// With no network the request is skipped and only a toast is shown.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available, 0)
					.show();
		} else {
			// Dismissing any earlier progress dialog keeps only one visible; the new one is closed
			// in the LOAD_CREATE_GROUP_CLASSINFO_DATA branch or in onRequestFailure.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在加载班级信息,请稍后...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			params.put("flag", String.valueOf("2"));
			System.out.println("学校id:" + preference.getSchoolId());
			HttpUtil.post(HttpApi.getCreateGroupClassInfo(), params,
					new HttpUtil.AHandler(LOAD_CREATE_GROUP_CLASSINFO_DATA,
							new MyAsyncHttpListener()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// iv_close lives inside classListDialog and gets this listener in showClassListDialog.
		case R.id.iv_close:
			if (classListDialog != null) {
				classListDialog.cancel();
			}
			break;
		case R.id.tv_classesList:
			String userName = preference.getUserName();
			// A user name of exactly 12 characters goes straight to the class list; any other
			// length first posts an isJoinGroup check, whose LOAD_GROUP_DATA reply decides whether
			// loadClassData runs.
			if (userName.length() == 12) {
				loadClassData();
			} else {
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					Toast.makeText(getActivity(),
							R.string.network_isnot_available, 0).show();
				} else {
					RequestParams params = new RequestParams();
					params.put("sId",
							String.valueOf(preference.getSchoolId()));
					params.put("member",
							String.valueOf(preference.getUserName()));
					HttpUtil.post(HttpApi.isJoinGroup(), params, new HttpUtil.AHandler(
							LOAD_GROUP_DATA, new MyAsyncHttpListener()));
				}
			}
			break;
		case R.id.bt_add:
			// A null searchedGroup means the group fetch is pending or failed, so the user is told
			// and initGroupInfoView fetches it again.
			if (searchedGroup != null) {
				// Membership is checked against the cached member list of the fetched group,
				// compared with the current chat user.
				if (searchedGroup.getMembers().contains(
						EMChatManager.getInstance().getCurrentUser())) {
					ToastUtil.showLong(mContext, "您已经是该群的成员,不能重复添加.");
				} else {
					addToGroup();
				}
			} else {
				ToastUtil.showShort(mContext, "您当前的网络不稳定,获取群信息失败,请稍后重试!");
				initGroupInfoView();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the request texts on the calling thread because the worker and UI runnables below use
	 * them as final locals.
	 */
	private void addToGroup() {

		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		final String st2 = getResources().getString(R.string.Request_to_join);
		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);
		
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage(st1);
		// Touching outside does not close the dialog, so it stays until the join call returns.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Members-only groups need an application that carries the st2 reason text;
					// open groups are joined directly.
					if (searchedGroup.isMembersOnly()) {
						EMChatManager.getInstance().applyJoinToGroup(
								groupInfo.groupId, st2);
					} else {
						EMChatManager.getInstance().joinGroup(
								groupInfo.groupId);
					}
					// The UI update only runs while the fragment is still attached to an activity.
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							if (searchedGroup.isMembersOnly()) {
								Toast.makeText(mContext,
										st3, 0)
										.show();
							} else {
								Toast.makeText(mContext,
										st4, 0)
										.show();
							}
							// After a successful join or application the button is disabled and
							// the host activity is closed.
							bt_add.setEnabled(false);
							getActivity().finish();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(mContext, st5
										+ e.getMessage(), 0).show();
							}
						});
					}
				}
			}
		}).start();
	}

	/*
	 * 显示classes列表
	 */
	private void showClassListDialog() {
		// Uses the lists that initClassYearData stored on the application object, so this only
		// shows data from the last class-list response.
		fatherYearList = CommunicateApplication.getInstance()
				.getFatherYearList();
		if (fatherYearList == null || fatherYearList.size() == 0) {
			ToastUtil.showLong(mContext, "当前学校还不存在班级,请联系学校管理员!");
			return;
		}
		// Cancels an earlier dialog so repeated loads do not stack dialogs.
		if (classListDialog != null) {
			classListDialog.cancel();
		}
		classListDialog = new Dialog(mContext);
		classListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext,
				R.layout.add_groupinfo_activity_classes_layout, null);
		classListDialog.setContentView(view);
		classList = (PinnedHeaderExpandableListView) view
				.findViewById(R.id.classList);
		StickyLayout sticky_layout = (StickyLayout) view
				.findViewById(R.id.sticky_layout);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		classListDialog.setCanceledOnTouchOutside(true);
		childYearList = CommunicateApplication.getInstance().getChildYearList();
		classYearExpandableListAdapter = new ClassYearExpandableListAdapter(
				mContext, fatherYearList, childYearList);
		classList.setAdapter(classYearExpandableListAdapter);
		// This fragment handles the pinned header, child and group clicks, the close icon and the
		// sticky layout's touch hand-off for the dialog.
		classList.setOnHeaderUpdateListener(this);
		classList.setOnChildClickListener(this);
		classList.setOnGroupClickListener(this);
		iv_close.setOnClickListener(this);
		sticky_layout.setOnGiveUpTouchEventListener(this);
		classListDialog.show();
	}

	public void initClassYearData(ClassInfoData classInfoData) {
		if (classInfoData != null) {
			if (classInfoData.classObj != null) {
				// Years are gathered in a HashSet, whose iteration order is not defined; the
				// comparator sort below sets the display order.
				Set<ClassYearSortFather> fatherListTemp = new HashSet<ClassYearSortFather>();
				fatherYearList = new ArrayList<ClassYearSortFather>();
				childYearList = new ArrayList<List<ClassInfo>>();
				List<ClassInfo> classInfos = classInfoData.classObj;
				for (int i = 0; i < classInfos.size(); i++) {
					ClassInfo classInfo = classInfos.get(i);
					ClassYearSortFather classSortFather = new ClassYearSortFather();
					classSortFather.year = classInfo.cYear;
					classSortFather.title = classInfo.cYear + "届";
					fatherListTemp.add(classSortFather);
				}
				Iterator<ClassYearSortFather> it = fatherListTemp.iterator();
				while (it.hasNext()) {
					ClassYearSortFather sortFather = it.next();
					fatherYearList.add(sortFather);
				}
				CommunicateApplication.getInstance().setFatherYearList(
						fatherYearList);
				// 对年级进行排序
				ClassYearSortFatherComparator classSortFatherComparator = new ClassYearSortFatherComparator();
				Collections.sort(fatherYearList, classSortFatherComparator);
				// 对班级进行排序
				ClassInfoComparator classInfoComparator = new ClassInfoComparator();
				// Each sorted year gets its own child list in the same position, so
				// childYearList[i] holds the classes of fatherYearList[i]. For example, if the
				// years sort to 2013届 and 2014届, childYearList[0] holds the classes with cYear
				// 2013. The adapter and onChildClick rely on this alignment.
				for (int i = 0; i < fatherYearList.size(); i++) {
					List<ClassInfo> classInfoChilds = new ArrayList<ClassInfo>();
					for (int j = 0; j < classInfos.size(); j++) {
						ClassInfo classInfo = classInfos.get(j);
						// Classes are matched to a year by rebuilding the same cYear + "届" title
						// that was used for the header.
						if (fatherYearList.get(i).title.equals(classInfo.cYear
								+ "届")) {
							classInfoChilds.add(classInfo);
						}
					}
					Collections.sort(classInfoChilds, classInfoComparator);
					childYearList.add(classInfoChilds);
				}
				CommunicateApplication.getInstance().setChildYearList(
						childYearList);
				showClassListDialog();
				return;
			}
		}
		// Reached when the response or its classObj list is null.
		ToastUtil.showLong(mContext, "当前学校还不存在班级,请联系学校管理员!");
	}

	/**
	 * Returns true only when the list is scrolled fully to the top (first row visible and not
	 * scrolled above the top), so the StickyLayout may take the touch; otherwise the list keeps
	 * scrolling.
	 */
	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		if (classList.getFirstVisiblePosition() == 0) {
			View view = classList.getChildAt(0);
			if (view != null && view.getTop() >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the default expand and collapse behaviour in place.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition and childPosition index childYearList directly, which works because the
		// adapter was built from the same lists.
		ClassInfo classInfo = childYearList.get(groupPosition).get(childPosition);
		tv_classesList.setText(classInfo.cName);
		classListDialog.dismiss();
		// The spinner and its one-second Timer start before the request. LODING_SUCCESS in the
		// handler stops both, and stopLoading does on a failure.
		fl_loding.setVisibility(View.VISIBLE);
		ll_groupInfo.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.common_loading_rotate);
		location_loding.startAnimation(animation);
		// Cancelling the old timer keeps repeated selections from running several tick threads at
		// once.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(LODING_ANIMATION);
			}
		}, 0, 1000);
		getGroupInfo(classInfo);
		return false;
	}

	/*
	 * 向服务器获取Group信息
	 */
	private void getGroupInfo(ClassInfo classInfo) {
		// Offline, stopLoading undoes the spinner that onChildClick started, and ll_groupInfo
		// stays hidden.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available, 0)
					.show();
			stopLoading();
		} else {
			RequestParams params = new RequestParams();
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			params.put("classId", String.valueOf(classInfo.id));
			HttpUtil.post(HttpApi.getDefaultGroupInfo(), params, new HttpUtil.AHandler(
					LOAD_GROUPINFO_DATA, new MyAsyncHttpListener()));
		}

	}

	/**
	 * Cancelling the timer stops new ticks, but ticks may already be queued. Removing the pending
	 * LODING_ANIMATION messages keeps one of them from restarting the animation on the hidden
	 * spinner.
	 */
	private void stopLoading() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(LODING_ANIMATION);
		location_loding.clearAnimation();
		fl_loding.setVisibility(View.GONE);
	}

	@Override
	public View getPinnedHeader() {
		// A new header view is inflated for each call; its title is filled in by
		// updatePinnedHeader.
		View headerView = View.inflate(mContext,
				R.layout.classes_manager_fragment_father_layout, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// The pinned header shows the year title of the first visible group, taken from the
		// adapter.
		ClassYearSortFather classSortFather = (ClassYearSortFather) classYearExpandableListAdapter
				.getGroup(firstVisibleGroupPos);
		if (classSortFather != null && headerView != null) {
			TextView textView = (TextView) headerView
					.findViewById(R.id.group);
			textView.setText(classSortFather.title);
		}
	}

	/**
	 * Shared by all three requests; the TAG given to HttpUtil.AHandler picks the branch. Parse
	 * errors in each branch are caught and shown as a toast.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case LOAD_CREATE_GROUP_CLASSINFO_DATA:// 加载班级信息
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					ClassInfoData classInfoData = GsonParser.getJsonToBean(
							resoultData, ClassInfoData.class);
					initClassYearData(classInfoData);
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "解析服务器可以创建班级的信息失败!");
				}
				break;
			case LOAD_GROUPINFO_DATA:// 加载返回的群组信息
				try {
					String resoultData = StringTool.getString(response);
					groupInfoData = GsonParser.getJsonToBean(resoultData,
							GroupResponsInfo.class);
					// The view update goes through the handler instead of running here, so
					// stopLoading and initGroupInfoView run on the handler's thread.
					handler.sendEmptyMessage(LODING_SUCCESS);
				} catch (Exception e) {
					stopLoading();
					ToastUtil.showShort(mContext, "解析服务器返回的群组信息失败!");
				}
				break;
			case LOAD_GROUP_DATA:
				try {
					// 解析数据json
					JoinGroup joinGroup;
					String resoultData = StringTool.getString(response);
					joinGroup = GsonParser.getJsonToBean(resoultData,
							JoinGroup.class);
					// A non-empty member list means the user already belongs to a class group; a
					// null or empty list moves on to loadClassData, which sends a second request.
					if (joinGroup.groupMemberArray != null
							&& joinGroup.groupMemberArray.size() != 0) {
						ToastUtil.showLong(mContext, "您当前已经加入过班级群,请勿重复添加!");
					} else {
						loadClassData();
					}
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "解析服务器返回的群组信息失败!");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// One failure path serves all three tags, so it closes both the progress dialog and
			// the spinner, whichever request failed.
			if (dialog != null) {
				dialog.dismiss();
			}
			stopLoading();
			ToastUtil.showShort(mContext, "当前手机网络不稳定,无法获取班级群信息,请稍后重试!");
		}
	}
}
