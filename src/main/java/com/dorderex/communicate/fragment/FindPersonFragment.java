/*
 * Searches for a chat account by user name and lists the matches in a pinyin-indexed list. Tapping
 * the query button checks the input against the user's own name and existing contacts, reads the
 * role from the radio group, shows a spinning loading view and posts a request with the school id,
 * role flag and name. MyAsyncHttpListener parses the reply into the shared findFriendResponsInfo
 * field, then initPersonData builds the sorted adapter and the letter side bar. stopLoading is the
 * common end of every query path. Tapping a row repeats the own-name and contact checks before
 * opening the person screen.
 */
package com.dorderex.communicate.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.ShowPersonActivity;
import com.dorderex.communicate.adapter.message.PersonInfoAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.LocationCitySideBar;
import com.dorderex.communicate.domain.message.FindFriendResponsInfo;
import com.dorderex.communicate.domain.message.PersonPinyinComparator;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 找人
 */
public class FindPersonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The root view is kept because both onClick and initPersonData look up the checked role
	 * RadioButton through it by id.
	 */
	private View view;// 对当前布局进行绑定
	private ClearEditText cet_userName;// 用户名输入框
	private Button bt_query;// 查询按钮
	private FrameLayout fl_loding;// 正在查询中
	private FrameLayout fl_personList;// 联系人列表
	private FrameLayout fl_empty;// 没有搜索到联系人
	private ImageView location_loding;// 正在查询动画

	private StickyListHeadersListView personList;// 用户名集合列表
	private TextView personDialog;// 显示当前字母
	private LocationCitySideBar personSidrbar;// 右边的A-Z的字母列表

	/**
	 * A repeating timer that keeps the loading icon spinning. It is replaced on each query and
	 * cancelled by stopLoading.
	 */
	private Timer timer;
	private InputMethodManager inputMethodManager;// 软键盘管理者
	private Animation animation;// 正在查询动画
	private static final int LOAD_CONTACTS_DATA = 1;// 加载本地联系人
	/**
	 * Sent as a string in the isTeacher request parameter. It is set from the checked radio button
	 * just before each request.
	 */
	private String isTeacher = "false";// 用来区分是老师，还是学生、家长
	/**
	 * The parsed reply of the latest query. initPersonData reads its userObj, so it must be
	 * assigned before that method runs.
	 */
	private FindFriendResponsInfo findFriendResponsInfo;

	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PersonPinyinComparator personPinyinComparator;// 根据拼音来排列ListView里面的数据类

	private PersonInfoAdapter personInfoAdapter; // 联系人的适配器

	private RadioGroup rg_query;// 查询身份选择

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.findperson_fragment, null);
		cet_userName = (ClearEditText) view.findViewById(R.id.cet_userName);
		bt_query = (Button) view.findViewById(R.id.bt_query);
		fl_loding = (FrameLayout) view.findViewById(R.id.fl_loding);
		fl_personList = (FrameLayout) view.findViewById(R.id.fl_personList);
		fl_empty = (FrameLayout) view.findViewById(R.id.fl_empty);
		location_loding = (ImageView) view.findViewById(R.id.location_loding);
		personList = (StickyListHeadersListView) view.findViewById(R.id.personList);
		personDialog = (TextView) view.findViewById(R.id.personDialog);
		personSidrbar = (LocationCitySideBar) view.findViewById(R.id.personSidrbar);
		rg_query = (RadioGroup) view.findViewById(R.id.rg_query);

		personSidrbar.setTextView(personDialog);

		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Loaded once and reused for every query. The handler sets its duration to 1000 ms on each
		// tick.
		animation = AnimationUtils.loadAnimation(mContext, R.anim.common_loading_rotate);
		bt_query.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	/**
	 * Called on every way a query ends: success, non-1 status, parse error, request failure and no
	 * network. Cancelling the timer stops further ticks from restarting the animation.
	 */
	private void stopLoading() {
		location_loding.clearAnimation();
		if (timer != null) {
			timer.cancel();
		}
		fl_loding.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_query:// 查询按钮
			// Trimmed, so an input of "  abc " is both checked and sent as "abc".
			String userName = cet_userName.getText().toString().trim();// 用户名的内容。
			if (TextUtils.isEmpty(userName)) {// 判空
				ToastUtil.showShort(mContext, "请输入用户名");
			} else if (CommunicateApplication.getInstance().getUserName().equals(userName)) {// 检查当前的用户名是否是自己的名字，如果是，则不能添加自己。
				ToastUtil.showShort(mContext, "不能添加自己");
			} else if (CommunicateApplication.getInstance().getContactList().containsKey(userName)) {
				// 检查当前的帐号是否已经存在己的好友列表中
				// 获取到黑名单列表
				List<String> blackList;
				// The blacklist is read only for existing contacts, to choose which of the two
				// messages to show.
				blackList = EMContactManager.getInstance().getBlackListUsernames();
				if (blackList.contains(userName)) {// 判断当前的联系人是否存在于黑名单列表
					ToastUtil.showShort(mContext, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
				} else {
					ToastUtil.showShort(mContext, "此用户已是你的好友");
				}
			} else {
				/*
				 * 根据选择的身份查询环信聊天账号
				 */

				int childCheckId = rg_query.getCheckedRadioButtonId();
				// Only a label of 家长 gives "false". Any other checked label sends "true".
				RadioButton role = (RadioButton) view.findViewById(childCheckId);
				if (role.getText().toString().trim().equals("家长")) {
					isTeacher = "false";
				} else {
					isTeacher = "true";
				}
				// The overlay is shown before the network check, so the no-network path must hide
				// it again through stopLoading.
				fl_loding.setVisibility(View.VISIBLE);
				location_loding.startAnimation(animation);
				// The timer runs on its own thread, so it posts to the handler to restart the
				// animation on the main thread. It is cancelled when the query finishes.
				if (timer != null) {
					// Any timer left from an earlier query is cancelled so two timers never tick
					// at once.
					timer.cancel();
				}
				// A new Timer is needed because a cancelled java.util.Timer cannot schedule more
				// tasks.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(LODING_ANIMATION);
					}
				}, 0, 1000);// 延迟0秒，每隔1秒执行1次run方法

				if (!CommonUtils.isNetWorkConnected(getActivity())) {// 检查网络是否正常
					Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					stopLoading();
					return;
				}
				RequestParams params = new RequestParams();
				// The school id comes from the stored preferences and is sent as a string.
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				params.put("isTeacher", isTeacher);
				params.put("userName", userName);
				// LOAD_CONTACTS_DATA is handed back as TAG to onRequestSuccess, which uses it to
				// pick the parsing branch.
				HttpUtil.post(HttpApi.queryUserInfo(), params,
						new HttpUtil.AHandler(LOAD_CONTACTS_DATA, new MyAsyncHttpListener()));
			}
			break;

		default:
			break;
		}
	}// 结束点击事件

	/**
	 * The message code that the timer task sends to the handler.
	 */
	protected static final int LODING_ANIMATION = 2;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LODING_ANIMATION:
				// This runs on the main thread, where view animations may be started. The timer
				// thread only posts the message.
				animation.setDuration(1000);
				location_loding.startAnimation(animation);
				break;

			default:
				break;
			}

		};
	};

	/*---------------------初始化联系人列表-----------------------------------------------------------------*/

	/**
	 * 初始化联系人信息
	 */
	public void initPersonData() {

		/*** 初始化汉字转拼音的工具类 ***/
		characterParser = CharacterParser.getInstance();

		/*** 实体化联系人拼音比较器的对象 */
		personPinyinComparator = new PersonPinyinComparator();

		// A null userObj becomes an empty list. The adapter is still rebuilt, so earlier results
		// are cleared and nothing is filtered or sorted.
		List<FindFriendResponsInfo.PersonInfo> personInfos = findFriendResponsInfo.userObj;

		if (personInfos == null) {
			personInfos = new ArrayList<FindFriendResponsInfo.PersonInfo>();
		} else {

			int childCheckId = rg_query.getCheckedRadioButtonId();

			RadioButton role = (RadioButton) view.findViewById(childCheckId);
			// Only for the 老师 role are accounts whose user name ends in "000" dropped. For
			// example, "t1000" is removed and "t1001" is kept.
			if (role.getText().toString().trim().equals("老师")) {

				// 移除用户名以"000"结尾的账号
				for (Iterator<FindFriendResponsInfo.PersonInfo> iteratorUpdate = personInfos.iterator(); iteratorUpdate
						.hasNext();) {
					FindFriendResponsInfo.PersonInfo personInfo = iteratorUpdate.next();
					String userName = personInfo.userName;
					// Takes the last three characters of the user name.
					String strImg = userName.substring(userName.length() - 3);
					if (strImg.equals("000")) {
						// Removing through the iterator avoids a ConcurrentModificationException
						// during the loop.
						iteratorUpdate.remove();
					}
				}

			}

			/**
			 * 添加 headerId,策略： 1.先通过汉字转拼音的工具类把联系人姓名转成大写的拼音字母
			 * 2.接着判断拼音字母是不是英文字母，是：直接显示，不是：显示#
			 */
			initPersonAdapterDataInfo(personInfos);

		}

		/*** 实体化联系人适配器 ***/
		personInfoAdapter = new PersonInfoAdapter(mContext, personInfos);

		/*** 把联系人的适配器设置给ListView ***/
		personList.setAdapter(personInfoAdapter);

		/*** 给联系人ListView设置选择监听器 ***/
		personList.setOnItemClickListener(this);

		/*** 设置右边字母栏的触摸监听器 ***/
		personSidrbar.setOnTouchingLetterChangedListener(new LocationCitySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				/*** 当右边字母被触摸或者滑动时，取第0个字符（s.length() == 1） */
				int position = personInfoAdapter.getPositionForSection(s.charAt(0));
				/*** 如果位置不是没有的 */
				if (position != -1) {
					/*** 设置联系人ListView选择的位置就是“拼音首字母相同的位置“ ***/
					personList.setSelection(position);
				}
			}

			@Override
			public void onTouchUp() {
			}
		});
	}

	/**
	 * 添加items头部索引
	 */
	private void initPersonAdapterDataInfo(List<FindFriendResponsInfo.PersonInfo> personInfos) {

		// The nicknames are copied first, so personNames[i] always belongs to personInfos.get(i).
		String[] personNames = new String[personInfos.size()];// 联系人名称

		for (int i = 0; i < personInfos.size(); i++) {
			personNames[i] = personInfos.get(i).nickName;
		}

		for (int i = 0; i < personNames.length; i++) {// 循环输出List中的参数

			FindFriendResponsInfo.PersonInfo personInfo = personInfos.get(i);

			/***
			 * 汉字转换成拼音 ，String.substring(0)
			 * 获取"拼音字符串"里索引为0位置上的字符,把获取到的字符转换成大写， 取到汉字转换成拼音的字母
			 * 
			 **/
			String character = characterParser.getSelling(personNames[i]);

			/*** 获取人名的第一个字符 ***/
			String headerId = character.substring(0, 1);

			// 判断是否是字母
			if (headerId.toUpperCase().matches("[A-Z]")) {
				personInfo.setPersonSortLetters(headerId.toUpperCase());
			} else {
				personInfo.setPersonSortLetters("#");
			}

		}

		// 根据拼音排序
		Collections.sort(personInfos, personPinyinComparator);
	}

	/*---------------------初始化联系人列表结束-----------------------------------------------------------------*/

	/***
	 * ListView的OnItemClickListener
	 * position：被点击的行在数据源中的位置
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳转（传值PersonInfo）

		FindFriendResponsInfo.PersonInfo personInfo = (FindFriendResponsInfo.PersonInfo) personInfoAdapter.getItem(position);

		// The search results can include the user or people already in the contact list, so the
		// button checks are repeated here.
		if (CommunicateApplication.getInstance().getUserName().equals(personInfo.userName)) {// 检查当前的用户名是否是自己的名字，如果是，则不能添加自己。
			ToastUtil.showShort(mContext, "不能添加自己");
		} else if (CommunicateApplication.getInstance().getContactList().containsKey(personInfo.userName)) {
			// 检查当前的帐号是否已经存在己的好友列表中
			// 获取到黑名单列表
			List<String> blackList;
			blackList = EMContactManager.getInstance().getBlackListUsernames();
			if (blackList.contains(personInfo.userName)) {// 判断当前的联系人是否存在于黑名单列表
				ToastUtil.showShort(mContext, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
			} else {
				ToastUtil.showShort(mContext, "此用户已是你的好友");
			}
		} else {

			
			Intent intent = new Intent(mContext, ShowPersonActivity.class);
			// The whole PersonInfo is passed under the key "personInfo", so it must be
			// Serializable or Parcelable for putExtra to accept it.
			intent.putExtra("personInfo", personInfo);
			startActivity(intent);
			
		}
	}

	/**
	 * 自定义AsyncHttpResponseHandler接口的实现类来处理我的逻辑： 有许多接口的实现是common的，所以在这里统一处理。
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		// 在此统一调用GsonParser处理后台返回的json数据
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case LOAD_CONTACTS_DATA:
				try {
					String resoultData = StringTool.getString(response);
					// The parsed reply is stored in the field because initPersonData reads it
					// rather than taking it as a parameter.
					findFriendResponsInfo = GsonParser.getJsonToBean(resoultData, FindFriendResponsInfo.class);
					// A status of 1 shows the list. Any other status hides the list and shows the
					// empty view.
					if (findFriendResponsInfo.status == 1) {
						stopLoading();
						fl_personList.setVisibility(View.VISIBLE);
						fl_empty.setVisibility(View.GONE);

						initPersonData();
					} else {
						stopLoading();
						fl_personList.setVisibility(View.GONE);
						fl_empty.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					Logger.e(FindPersonFragment.class, "解析服务器找好友的失败!");
					stopLoading();
					ToastUtil.showShort(mContext, "当前手机网络不稳定,请稍后重试!");
				}

				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			// A failed request ends the query the same way a parse error does: the loading view is
			// hidden and a retry toast is shown.
			Logger.e(FindPersonFragment.class, "查询联系人访问服务器失败!");
			stopLoading();
			ToastUtil.showShort(mContext, "当前手机网络不稳定,请稍后重试!");
		}
	}
}
