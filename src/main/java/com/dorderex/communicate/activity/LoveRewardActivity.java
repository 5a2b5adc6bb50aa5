/*
 * Lets the user set a flower level from 0 to 5 for a watch login and saves it to the server.
 * initData works out loginId and posts a fetch, and MyAsyncHttpListener, routed by GET_LOVER_TAG,
 * sets lover_size from the reply and lights that many of the five images. Tapping image k lights
 * images 1 to k, sets lover_size to k and stores it locally at once. The commit button then posts
 * loginId with lover_size under SEND_LOVER_TAG. Both requests go to the same URL and differ only
 * by the added flowerLevel parameter, and they share the single dialog field, which is dismissed
 * before it is replaced and again on each reply.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.WatchInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 小红花设置
 */
public class LoveRewardActivity extends BaseActivity implements View.OnClickListener {

	private ImageView track_back;
	/**
	 * One progress dialog at a time: each new request dismisses the previous one before replacing
	 * this reference, and both listener callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	private ImageView iv_lover1, iv_lover2, iv_lover3, iv_lover4, iv_lover5;
	private Button bt_commit;
	/**
	 * Number of lit images, 1 to 5 after a tap; the fetch reply may write any server value here. A
	 * value of 0 blocks the commit.
	 */
	private int lover_size = 0;
	/**
	 * Set only in initData and sent with both requests, so a commit sends whatever initData left
	 * here.
	 */
	private String loginId;
	private final static int LOVER_COMMIT_TAG = 1;
	/**
	 * Passed to AHandler and handed back to onRequestSuccess as TAG, which tells the fetch reply
	 * from the commit reply.
	 */
	private final static int GET_LOVER_TAG = 2;
	private final static int SEND_LOVER_TAG = 3;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.lovereward_layout);
		track_back = (ImageView) findViewById(R.id.track_back);
		iv_lover1 = (ImageView) findViewById(R.id.iv_lover1);
		iv_lover2 = (ImageView) findViewById(R.id.iv_lover2);
		iv_lover3 = (ImageView) findViewById(R.id.iv_lover3);
		iv_lover4 = (ImageView) findViewById(R.id.iv_lover4);
		iv_lover5 = (ImageView) findViewById(R.id.iv_lover5);
		bt_commit = (Button) findViewById(R.id.bt_commit);

		track_back.setOnClickListener(this);
		iv_lover1.setOnClickListener(this);
		iv_lover2.setOnClickListener(this);
		iv_lover3.setOnClickListener(this);
		iv_lover4.setOnClickListener(this);
		iv_lover5.setOnClickListener(this);

		bt_commit.setOnClickListener(this);

	}

	@Override
	public void initData() {

		String phone = preference.getUserName();
		// User names longer than 11 characters give the part from index 8 on, so a 15-character
		// name gives its last 7 characters. A name of 11 characters or fewer uses the stored watch
		// login instead.
		if (phone.length() > 11) {
			loginId = phone.substring(8);
		} else {
			loginId = preference.getWatchLogin();
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		// When offline this returns before any dialog or request, so every image keeps its layout
		// background and lover_size stays 0.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			return;
		}

		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载...");
		dialog.show();

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		// Only the login is sent here, and the reply is read as the current level.
		params.put("watch.loginId", loginId);

		System.out.println("@@" + params);
		// The reply arrives in onRequestSuccess with TAG equal to GET_LOVER_TAG, or in
		// onRequestFailure.
		HttpUtil.post(HttpApi.getWatchNumber(), params, new HttpUtil.AHandler(
				GET_LOVER_TAG, new MyAsyncHttpListener(GET_LOVER_TAG)));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;

		case R.id.bt_commit: // 提交

			// This check comes before any network work. A value of 0 means no image is lit, either
			// by a tap or by a fetched level.
			if (lover_size == 0) {
				ToastUtil.showShort(mContext, "请给小孩子一些鼓励!");
				return;
			}

			preference.getEquipment();
			if (dialog != null) {
				dialog.dismiss();
			}

			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();

			com.loopj.android.http.RequestParams params2 = new com.loopj.android.http.RequestParams();

			params2.put("watch.loginId", loginId);

			// The level is sent as a decimal string, so lover_size 3 gives "3".
			params2.put("watch.flowerLevel", String.valueOf(lover_size));

			System.out.println("@@" + params2);
			HttpUtil.post(HttpApi.getWatchNumber(), params2, new HttpUtil.AHandler(
					SEND_LOVER_TAG, new MyAsyncHttpListener(SEND_LOVER_TAG)));

			break;

		// Each image case lights images 1 to k and dims the rest, for k from 1 to 5. Tapping
		// iv_lover3 lights 1, 2 and 3 and dims 4 and 5. No tap brings the level back to 0.
		case R.id.iv_lover1:
			iv_lover1.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover2.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover3.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover4.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover5.setBackgroundResource(R.drawable.love_btn_press_off);
			lover_size = 1;

			// The level is stored locally at tap time, apart from any commit, so a failed or
			// skipped commit still leaves the new level stored.
			preference.saveLoverNum(lover_size);
			break;

		case R.id.iv_lover2:
			iv_lover1.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover2.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover3.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover4.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover5.setBackgroundResource(R.drawable.love_btn_press_off);
			lover_size = 2;

			preference.saveLoverNum(lover_size);
			break;

		case R.id.iv_lover3:
			iv_lover1.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover2.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover3.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover4.setBackgroundResource(R.drawable.love_btn_press_off);
			iv_lover5.setBackgroundResource(R.drawable.love_btn_press_off);
			lover_size = 3;
			preference.saveLoverNum(lover_size);
			break;

		case R.id.iv_lover4:
			iv_lover1.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover2.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover3.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover4.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover5.setBackgroundResource(R.drawable.love_btn_press_off);
			lover_size = 4;
			preference.saveLoverNum(lover_size);
			break;
		case R.id.iv_lover5:
			iv_lover1.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover2.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover3.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover4.setBackgroundResource(R.drawable.love_btn_press_on);
			iv_lover5.setBackgroundResource(R.drawable.love_btn_press_on);
			lover_size = 5;
			preference.saveLoverNum(lover_size);
			break;

		default:
			break;
		}

	}

	/**
	 * Receives replies for both requests. One instance is built per request with that request's
	 * tag.
	 */
	public class MyAsyncHttpListener implements
			com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener {
		// The tag given to AHandler, which onRequestFailure does not receive.
		private final int tag;

		public MyAsyncHttpListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, int TAG) {
			switch (TAG) {
			case GET_LOVER_TAG:
				// The dialog is dismissed before parsing so it closes even if parsing throws
				// below.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {

					String resoultData = StringTool.getString(responseBody);
					System.out.println("红花初始化数据:" + resoultData);
					WatchInfo.WatchInfoMsg parseCivilizationData = GsonParser
							.getJsonToBean(resoultData, WatchInfo.WatchInfoMsg.class);
					if (parseCivilizationData.successFlag) {
						WatchInfo data = parseCivilizationData.data;
						// The server level replaces any tapped value. A value outside 0 to 5
						// matches no branch below and leaves the images as they were, but it stays
						// in lover_size for the next commit.
						lover_size = data.flowerLevel;
						if (lover_size == 0) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_off);

						} else if (lover_size == 1) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_off);
						} else if (lover_size == 2) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_off);
						} else if (lover_size == 3) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_off);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_off);
						} else if (lover_size == 4) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_off);
						} else if (lover_size == 5) {
							iv_lover1
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover2
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover3
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover4
									.setBackgroundResource(R.drawable.love_btn_press_on);
							iv_lover5
									.setBackgroundResource(R.drawable.love_btn_press_on);
						}

					} else {
						// When the flag is false, lover_size and the images stay unchanged.
						ToastUtil.showShort(mContext, "获取数据失败");
					}
				} catch (Exception e) {
					// Parse errors, including a null parse result, are only printed and show no
					// toast.
					e.printStackTrace();
				}
				break;

			case SEND_LOVER_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(responseBody);
					System.out.println("设置红花" + resoultData);

					WatchInfo.WatchInfoMsg parseCivilizationData = GsonParser
							.getJsonToBean(resoultData, WatchInfo.WatchInfoMsg.class);
					// Only a toast follows, because lover_size and the stored preference were
					// already set when the image was tapped.
					if (parseCivilizationData.successFlag) {
						ToastUtil.showShort(mContext, "操作成功！");
					} else {
						ToastUtil.showShort(mContext, "操作失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A 504 on a commit shows the success toast; a failed load shows the retry message
			// whatever the status.
			if (statusCode == 504 && tag == SEND_LOVER_TAG) {
				ToastUtil.showShort(mContext, "操作成功！");
			} else {
				ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			}

			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
