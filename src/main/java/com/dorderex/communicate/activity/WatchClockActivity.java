/*
 * Shows, edits and switches on or off three watch alarm clocks for one watch account, keeping them
 * in step with a server and with a local preferences file. initView binds the views and opens the
 * "timestyle" preferences, and initData posts the login id alone to load the current clocks.
 * Tapping a row opens SetupClockActivity, and onActivityResult turns its reply into a clock string
 * that it saves locally and posts back. The on and off icons post the same string with its switch
 * flag changed. Every request goes to one endpoint, and the integer tag handed to
 * WatchHttpUtil.AHandler tells MyAsyncHttpListener whether the reply is a full read or a single
 * clock update.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.WatchInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.WatchHttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

/**
 * Each clock N has its own time text, row, open/closed icon pair, time and code fields, and clock
 * string, all handled through the single onClick.
 */
public class WatchClockActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_time1,tv_time2,tv_time3;
	private String loginId;
	/**
	 * Tags 1 to 3 route the reply to a clock one, two or three update, and tag 4 routes it to the
	 * initial read of all clocks.
	 */
	private static final int REMIND_WATCH_TAG2 = 2;
	private static final int REMIND_WATCH_TAG = 1;
	private static final int REMIND_WATCH_TAG3 = 3;
	private static final int GET_WATCH_TAG = 4;
	private static final int WATCH_CLOCK1_TAG = 5;
	private static final int WATCH_CLOCK2_TAG = 6;
	private static final int WATCH_CLOCK3_TAG = 7;
	private ProgressDialog progressDialog;
	ImageView track_back;
	/**
	 * Serve as the request codes for SetupClockActivity, as its "clock_no" extra, and as the
	 * result codes onActivityResult checks.
	 */
	int result_clock1 = 101;
	int result_clock2 = 102;
	int result_clock3 = 103;
	/**
	 * The time ("HH:MM", five chars) and seven-char code of each clock, used to build every clock
	 * string sent, so they must be set before any toggle.
	 */
	String extra = "00:00";
	String extra1 = "00:00";
	String extra2 = "00:00";
	/**
	 * Built as time + "-" + flag + "-" + clock number + "-" + code with spaces removed, where flag
	 * 1 means on and 0 means off, e.g. "07:30-1-1-1111111".
	 */
	private String clockstime1,clockstime2,clockstime3;
	String code = "1111111";
	String code1 = "1111111";
	String code2 = "1111111";
	RelativeLayout relative,relative2,relative3;
	ImageView open,close,open2,close2,open3,close3;
	/**
	 * Read from preferences with a default of true and not used again in this class.
	 */
	Boolean openclose,openclose1,openclose2;
	/**
	 * Mirror the preference keys "one", "two" and "thr", which a toggle writes as false when a
	 * clock is switched off and true when it is switched back on.
	 */
	Boolean one=true,two=true,thr=true;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.watchclock_layout);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);
		track_back = (ImageView) findViewById(R.id.track_back);
		relative = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		relative2 = (RelativeLayout) findViewById(R.id.rl_switch_notification2);
		relative3 = (RelativeLayout) findViewById(R.id.rl_switch_notification3);
		close = (ImageView) findViewById(R.id.iv_switch_close_notification);
		open = (ImageView) findViewById(R.id.iv_switch_open_notification);
		open2 = (ImageView) findViewById(R.id.iv_switch_open_notification2);
		close2 = (ImageView) findViewById(R.id.iv_switch_close_notification2);
		open3 = (ImageView) findViewById(R.id.iv_switch_open_notification3);
		close3 = (ImageView) findViewById(R.id.iv_switch_close_notification3);
		track_back.setOnClickListener(this);
		relative.setOnClickListener(this);
		relative2.setOnClickListener(this);
		relative3.setOnClickListener(this);
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		open2.setOnClickListener(this);
		close2.setOnClickListener(this);
		open3.setOnClickListener(this);
		close3.setOnClickListener(this);

		// Mode 0 gives a private file, and its "extra*"/"code*" keys later win over the server
		// values in the GET_WATCH_TAG handling.
		sp = getSharedPreferences("timestyle", 0);
		openclose = sp.getBoolean("openclose", true);
		openclose1 = sp.getBoolean("openclose1", true);
		openclose2 = sp.getBoolean("openclose2", true);
		// Start non-null so the toggle branches can send a request before any server data or setup
		// result has arrived.
		clockstime1 = "00:00";
		clockstime2 = "00:00";
		clockstime3 = "00:00";
	}

	@Override
	public void initData() {
		String phone = preference.getUserName();
		// Any user name longer than 11 chars gives the id from index 8 onward, so a 15-char name
		// yields its last 7 chars, while shorter names fall back to the stored watch login.
		if (phone.length()>11) loginId = phone.substring(8);
		else loginId = preference.getWatchLogin();
		// Dismisses any earlier dialog so that a repeated call does not leave a stray dialog on
		// screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		// Only the login id is sent, and GET_WATCH_TAG makes the listener treat the reply as a
		// read of all three clocks.
		RequestParams params = new RequestParams();
		params.put("watch.loginId", loginId);
		System.out.println("@@" + params);
		//获取数据
		HttpUtil.post(HttpApi.getWatchNumber(), params,
				new WatchHttpUtil.AHandler(GET_WATCH_TAG, new MyAsyncHttpListener()));
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// A fresh editor collects the values of whichever branch matches and is committed once at
		// the end.
		edit = sp.edit();
		// Branches on resultCode and not on requestCode, so a cancel (result 0) matches no branch
		// and data, which may then be null, is never read.
		if (result == result_clock1) {
			extra = data.getStringExtra("time1");
			code = data.getStringExtra("code");
			preference.setcode(code);
			edit.putString("extra", extra);
			edit.putString("code", code);
			// With time "07:30" and code "111 1111" this builds "07:30-1-1-1111111", which is
			// always sent switched on.
			clockstime1 = extra+"-1-1-"+code.replace(" ", "");
			tv_time1.setText(extra);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Returning here happens before edit.commit() at the end, so while offline the new
			// time and code appear on screen but are not written to preferences.
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("watch.loginId", loginId);
			params.put("watch.clockOne", clockstime1);
			System.out.println("@@" + params);
			// The icon is set to on right after posting, without waiting for the server's answer.
			HttpUtil.post(HttpApi.getWatchNumber(), params,
					new WatchHttpUtil.AHandler(REMIND_WATCH_TAG, new MyAsyncHttpListener()));
			open.setVisibility(View.VISIBLE);
			close.setVisibility(View.INVISIBLE);
		}
		// Same steps for clock two, using the keys "extra1"/"code1", the param watch.clockTwo and
		// REMIND_WATCH_TAG2.
		if (result == result_clock2) {
			extra1 = data.getStringExtra("time1");
			code1 = data.getStringExtra("code");
			preference.setcode1(code1);
			edit.putString("code1", code1);
			edit.putString("extra1", extra1);
			clockstime2 = extra1+"-1-2-"+code1.replace(" ", "");
			tv_time2.setText(extra1);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("watch.loginId", loginId);
			params.put("watch.clockTwo", clockstime2);
			System.out.println("@@" + params);
			HttpUtil.post(HttpApi.getWatchNumber(), params,
					new WatchHttpUtil.AHandler(REMIND_WATCH_TAG2, new MyAsyncHttpListener()));
			open2.setVisibility(View.VISIBLE);
			close2.setVisibility(View.INVISIBLE);
		}
		// Same steps for clock three, using the keys "extra2"/"code2", the param watch.clockThree
		// and REMIND_WATCH_TAG3.
		if (result == result_clock3) {
			extra2 = data.getStringExtra("time1");
			code2 = data.getStringExtra("code");
			preference.setcode2(code2);
			edit.putString("code2", code2);
			edit.putString("extra2", extra2);
			clockstime3 =  extra2+"-1-3-"+code2.replace(" ", "");
			tv_time3.setText(extra2);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("watch.loginId", loginId);
			params.put("watch.clockThree", clockstime3);
			System.out.println("@@" + params);
			HttpUtil.post(HttpApi.getWatchNumber(), params,
					new WatchHttpUtil.AHandler(REMIND_WATCH_TAG3, new MyAsyncHttpListener()));
			open3.setVisibility(View.VISIBLE);
			close3.setVisibility(View.INVISIBLE);
		
		}
		edit.commit();
	}

	@Override
	public void onClick(View v) {
		// The editor is committed only inside the branches that post a toggle, so the other cases
		// leave it unused.
		edit = sp.edit();
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;

		// Hands the setup screen the shown time and the current code, and the chosen values come
		// back through onActivityResult.
		case R.id.rl_switch_notification:
			Intent intent = new Intent(mContext, SetupClockActivity.class);
			intent.putExtra("time1", tv_time1.getText());
			intent.putExtra("clock_no", result_clock1);
			intent.putExtra("code", code);
			startActivityForResult(intent, result_clock1);

			break;

		// Tapping the on icon while it shows turns the clock off and posts flag 0, and in any
		// other state it only swaps the icons without a request.
		case R.id.iv_switch_open_notification:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open.getVisibility() == View.VISIBLE) {
				open.setVisibility(View.INVISIBLE);
				close.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// clockstime1 starts as "00:00" and is only ever reassigned to built strings, so
				// this check passes after initView.
				if (clockstime1!=null && !clockstime1.equals("")) {
					one = false;
					edit.putBoolean("one", false);
					edit.commit();
					// With extra "07:30" and code "1111111" this builds "07:30-0-1-1111111", which
					// keeps the time and code but carries the off flag.
					clockstime1 = extra+"-0-1-"+code.replace(" ", "");
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockOne", clockstime1);
					System.out.println("我的1" + params);
					//关闭
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG, new MyAsyncHttpListener()));
				} 
			} else {
				close.setVisibility(View.INVISIBLE);
				open.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping the off icon while on shows only swaps the icons, and when off shows it turns
		// the clock on and posts flag 1.
		case R.id.iv_switch_close_notification:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open.getVisibility() == View.VISIBLE) {
				open.setVisibility(View.INVISIBLE);
				close.setVisibility(View.VISIBLE);
			} else {
				close.setVisibility(View.INVISIBLE);
				open.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (clockstime1 != null) {
					System.out.println(extra + "=====" + code);
					clockstime1 = extra+"-1-1-"+code.replace(" ", "");
					one = true;
					edit.putBoolean("one", true);
					// Also marks "extraboolean", a key only ever written as true by this class.
					edit.putBoolean("extraboolean", true);
					edit.commit();
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockOne", clockstime1);
					System.out.println("我的1" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG, new MyAsyncHttpListener()));
				}
			}
			break;
		// Clock two follows the clock one pattern, with code1, extra1 and request code 102.
		case R.id.rl_switch_notification2:
			Intent intent2 = new Intent(mContext, SetupClockActivity.class);
			intent2.putExtra("time1", tv_time2.getText());
			intent2.putExtra("clock_no", result_clock2);
			intent2.putExtra("code", code1);
			startActivityForResult(intent2, result_clock2);

			break;

		// Unlike clock one, the on-to-off path here relies on the earlier fields and persists
		// "two" false before building the flag 0 string.
		case R.id.iv_switch_open_notification2:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open2.getVisibility() == View.VISIBLE) {
				open2.setVisibility(View.INVISIBLE);
				close2.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (clockstime2!=null && !clockstime2.equals("")) {
					two = false;
					edit.putBoolean("two", false);
					edit.commit();
					clockstime2 = extra1+"-0-2-"+code1.replace(" ", "");
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockTwo", clockstime2);
					System.out.println("我的2" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG2, new MyAsyncHttpListener()));
				} 
			} else {
				close2.setVisibility(View.INVISIBLE);
				open2.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.iv_switch_close_notification2:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open2.getVisibility() == View.VISIBLE) {
				open2.setVisibility(View.INVISIBLE);
				close2.setVisibility(View.VISIBLE);
			} else {
				close2.setVisibility(View.INVISIBLE);
				open2.setVisibility(View.VISIBLE);
				// two is set to true in memory before the null check, while the preference is
				// written only inside it.
				two = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (clockstime2 != null) {
					System.out.println(extra1 + "=====" + code1);

					edit.putBoolean("extra1boolean", true);
					edit.putBoolean("two", true);
					edit.commit();
					clockstime2 = extra1+"-1-2-"+code1.replace(" ", "");
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockTwo", clockstime2);
					System.out.println("我的2" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG2, new MyAsyncHttpListener()));
				}
			}
			break;
		// Clock three follows the same pattern, with code2, extra2 and request code 103.
		case R.id.rl_switch_notification3:
			Intent intent3 = new Intent(mContext, SetupClockActivity.class);
			intent3.putExtra("time1", tv_time3.getText());
			intent3.putExtra("clock_no", result_clock3);
			intent3.putExtra("code", code2);
			startActivityForResult(intent3, result_clock3);

			break;

		case R.id.iv_switch_open_notification3:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open3.getVisibility() == View.VISIBLE) {
				open3.setVisibility(View.INVISIBLE);
				close3.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Checks only for null, not for an empty string as clocks one and two do.
				if (clockstime3!=null) {
					thr = false;
					edit.putBoolean("thr", false);
					edit.commit();
					clockstime3 =extra2+"-0-3-"+code2.replace(" ", "") ;
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockThree", clockstime3);
					System.out.println("我的3" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG3, new MyAsyncHttpListener()));
				}
			} else {
				close3.setVisibility(View.INVISIBLE);
				open3.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.iv_switch_close_notification3:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			if (open3.getVisibility() == View.VISIBLE) {
				open3.setVisibility(View.INVISIBLE);
				close3.setVisibility(View.VISIBLE);
			} else {
				close3.setVisibility(View.INVISIBLE);
				open3.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (clockstime3!=null) {
					clockstime3 = extra2+"-1-3-"+code2.replace(" ", "");
					thr = true;
					edit.putBoolean("extra2boolean", true);
					edit.putBoolean("thr", true);
					edit.commit();
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.clockThree", clockstime3);
					System.out.println("我的3" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new WatchHttpUtil.AHandler(REMIND_WATCH_TAG3, new MyAsyncHttpListener()));
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Routes each reply by the tag its AHandler was given, and each handled tag dismisses the
	 * progress dialog before parsing.
	 */
	public class MyAsyncHttpListener implements WatchHttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			// A clock one update shows a failure toast when successFlag is false, while the clock
			// two and three updates below ignore the flag.
			case REMIND_WATCH_TAG:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Parse errors and a null parsed message both end in this catch and are only
				// printed.
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
					} else {
						ToastUtil.showShort(mContext, "获取数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REMIND_WATCH_TAG2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
					} else {
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REMIND_WATCH_TAG3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
					} else {
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A full read fills all three rows, and an empty or missing clock shows "00:00" with
			// its off icon.
			case GET_WATCH_TAG:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
						String clockOne = msg.data.clockOne;
						String clockTwo = msg.data.clockTwo;
						String clockThree = msg.data.clockThree;
						if (clockOne!=null && !clockOne.equals("")) {
							tv_time1.setText(clockOne.substring(0, 5));
							// Values saved from the setup screen take priority, and the server's
							// substring is only the default.
							extra = sp.getString("extra", clockOne.substring(0, 5));
							// Takes the last seven chars as the code, so "07:30-1-1-1111111" gives
							// "1111111".
							code = sp.getString("code", clockOne.substring(
									clockOne.length()-7, clockOne.length()));
							preference.setcode(code);
							// Picks the char eleven from the end, which is the flag: in the
							// 17-char "07:30-1-1-1111111" it is index 6, '1'. Strings shorter than
							// 11 chars throw here, which the catch below absorbs.
							String isOpen = clockOne.substring(clockOne.length()-11, clockOne.length()-10);
							System.out.println("第一个获取的开关:"+isOpen);
							// Only a '0' shows the clock as off, and any other char shows it as
							// on.
							if (isOpen.contains("0")) {
								close.setVisibility(View.VISIBLE);
								open.setVisibility(View.INVISIBLE);
							} else {
								close.setVisibility(View.INVISIBLE);
								open.setVisibility(View.VISIBLE);

							}
						} else {
							tv_time1.setText("00:00");
							close.setVisibility(View.VISIBLE);
							open.setVisibility(View.INVISIBLE);
						}
						// Clock two is parsed the same way, with the "extra1"/"code1" preference
						// overrides.
						if (clockTwo!=null && !clockTwo.equals("")) {
							tv_time2.setText(clockTwo.substring(0, 5));
							extra1 = sp.getString("extra1", clockTwo.substring(0, 5));
							code1 = sp.getString("code1", clockTwo.substring(
									clockTwo.length()-7, clockTwo.length()));
							preference.setcode1(code1);
							String isOpen = clockTwo.substring(clockTwo.length()-11, clockTwo.length()-10);
							System.out.println("第一个获取的开关:"+isOpen);
							if (isOpen.contains("0")) {
								close2.setVisibility(View.VISIBLE);
								open2.setVisibility(View.INVISIBLE);
							} else {
								close2.setVisibility(View.INVISIBLE);
								open2.setVisibility(View.VISIBLE);
							}

						} else {
							tv_time2.setText("00:00");
							close2.setVisibility(View.VISIBLE);
							open2.setVisibility(View.INVISIBLE);

						}
						// Clock three is parsed the same way, with the "extra2"/"code2" preference
						// overrides.
						if (clockThree!=null && !clockThree.equals("")) {
							tv_time3.setText(clockThree.substring(0, 5));
							extra2= sp.getString("extra2", clockThree.substring(0, 5));
							code2 = sp.getString("code2", clockThree.substring(
									clockThree.length()-7, clockThree.length()));
							preference.setcode2(code2);
							String isOpen = clockThree.substring(clockThree.length()-11, clockThree.length()-10);
							System.out.println("第一个获取的开关:"+isOpen);
							if (isOpen.contains("0")) {
								close3.setVisibility(View.VISIBLE);
								open3.setVisibility(View.INVISIBLE);
							} else {
								close3.setVisibility(View.INVISIBLE);
								open3.setVisibility(View.VISIBLE);

							}
						} else {
							tv_time3.setText("00:00");
							close3.setVisibility(View.VISIBLE);
							open3.setVisibility(View.INVISIBLE);
						}
					} else {
						// The server answered but reported failure, so the rows keep their layout
						// defaults.
						ToastUtil.showShort(mContext, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Called for every tag alike, so a failed update leaves the icon in the state it was
		 * already switched to.
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable, int TAG) {
			// A 504 status is not shown to the user, while every other failure gets a toast.
			if (statusCode != 504) {
				ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			}
			// Dismissed on failure too, so the loading dialog shown by initData cannot stay up.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}
}
