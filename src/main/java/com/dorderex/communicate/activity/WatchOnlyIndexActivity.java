/*
 * Runs the home screen for a single watch login: a WebView map, a side drawer holding a grid of
 * watch functions, and background version checks. The Baidu location client reports the phone's
 * position. On the first fix after a reset, it builds the map URL from the login id and
 * coordinates, loads it, and asks the server which watch is bound. The bound serial, nickname and
 * phone number are stored in preferences, and most grid actions refuse to run while the stored
 * serial is empty. Each request carries an integer tag that MyWatchAsyncHttpListener switches on.
 * Dialogs route their button clicks back to this activity's onClick.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.WatchFunctionAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.MessageInfo;
import com.dorderex.communicate.domain.Version;
import com.dorderex.communicate.domain.WatchFunctionInfo;
import com.dorderex.communicate.domain.WatchInfo;
import com.dorderex.communicate.net.DownloadApkManager;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WatchOnlyIndexActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout fl_message;
	/**
	 * Request code used when starting SolutionWatch; onActivityResult switches on the result code,
	 * not on this value.
	 */
	private static final int UNDO_CODE = 31;
	/**
	 * Request code used when starting the QR scanner to bind a watch.
	 */
	private static final int WATCH_L=32;
	protected static final int ADDED_USERINFO_DATA = 6;
	public static final int GET_ADDED_USERINFO = 5;
	protected static final int SEND_PHONE_TAG = 28;
	public static final int GET_GROUP_APPLICATION_USERINFO = 22;
	public static final int GET_GROUP_ACCEPT_USERINFO = 24;
	protected static final int GROUP_APPLICATION_USERINFO_DATA = 23;
	protected static final int GROUP_ACCEPT_USERINFO_DATA = 25;
	protected static final int GET_AGREED_USERINFO = 2;
	protected static final String TAG = "MainActivity";
	protected static final int GROUP_RECEIVED_USERINFO_DATA = 21;
	public  static DrawerLayout drawer_layout;
	private ActionBarDrawerToggle drawerToggle;
	public ImageView left_menu;
	public static FrameLayout fl_left_menu;
	/** 地图 */
	private LocationClient client;
	/**
	 * Tag for the remote power-off request; its reply is judged by the "status" field.
	 */
	protected static final int POWEROFF_COMMIT_TAG = 8;
	public String loginId;
	/**
	 * Tag for the bound-watch query, sent on the first location fix and again by RefreshData.
	 */
	private static final int MY_WATCH_DATA_TAG = 9;
	protected static final int CREATE_GET_SOS_TAG = 27;
	protected static final int FIND_FRIENDINFO = 7;
	/**
	 * Tag for the remote-monitor request sent by sendphon.
	 */
	private static final int TO_MONITORWATCH_TAG = 19;
	/**
	 * Tag for saving the edited nickname and phone number; a successful reply triggers
	 * RefreshData.
	 */
	private static final int DEVICE_COMMIT_TAG = 29;
	/**
	 * Shared by all six notification-switch requests; their reply only produces a toast.
	 */
	private static final int GET_SOS_TAG = 33;
	/**
	 * Tag for reading the three switch states before the notification dialog opens.
	 */
	private static final int TO_MSM_TAG = 35;
	/**
	 * Gates the one-time map load and binding query in the location listener. The refresh-map grid
	 * item and result code 48 set it back to true, so the next fix repeats both.
	 */
	public boolean isFirstLoc = true; // 是否首次定位

	private EditText et_child_name;
	private EditText et_child_watch_phone;
	/**
	 * Filled by the version check; only its downLoad part is kept for the download thread.
	 */
	private Version apkInfo;
	private Version.DownLoad downLoad;
	private static final int CHECK_VERSION = 34;
	protected static final int DOWNLOAD_APK_SUCCESS = 30;
	/**
	 * Written by the download thread and read on the main thread once the handler receives
	 * DOWNLOAD_APK_SUCCESS.
	 */
	private File apkFile;
	public WebView webview;
	public WebSettings setting;
	/**
	 * One field is shared by the phone dialog, the edit-watch dialog and the notification dialog.
	 * onClick dismisses whichever of them was assigned last.
	 */
	Dialog dialog;
	private ImageView iv_close;
	private Button bt_undo_watch;
	private Button bt_alter;
	private ClearEditText et_center;
	private ClearEditText et_num1;
	private ClearEditText et_num2;
	private ClearEditText et_num3;
	/**
	 * The three SOS numbers read from the SOS dialog when its confirm button is pressed.
	 */
	private String numDetail1;
	private String numDetail2;
	private String numDetail3;
	private ImageView iv_sossms_open;
	private ImageView iv_sossms_close;
	private ImageView iv_demolish_open;
	private ImageView iv_demolish_close;
	private ImageView iv_low_battery_close;
	private ImageView iv_low_battery_open;
	public WatchFunctionAdapter adapter;
	/**
	 * Created inside the download thread; the cancel button of the progress dialog calls
	 * setDownload(false) on it.
	 */
	private DownloadApkManager manager;
	/**
	 * Built only when the SOS-number reply arrives. It is cancelled on a successful save and on
	 * any request failure.
	 */
	private Dialog sosDialog;
	private RelativeLayout rl_exit;
	
	
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. That
	 * is how the download thread hands the finished file to installApk on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_APK_SUCCESS:
				if (apkFile != null) {
					installApk();
				}
				break;

			default:
				break;
			}

		}
	};
	ImageView iv_dismiss;
	public GridView gv_list;
	TextView tv_one;
	TextView tv_two;
	ImageView iv_one;
	ImageView iv_two;
	/**
	 * Reads the watch login id, wires the drawer and exit views, and configures location updates.
	 * The first fix drives the rest of the startup. The client is only created here; onResume
	 * starts it and onPause stops it.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_watchonlyindex);
		// Every login-keyed request in this class sends this value.
		loginId=preference.getWatchLogin();
		System.out.println("单独手表号:"+loginId);
		// 初始化抽屉布局
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		left_menu = (ImageView) findViewById(R.id.left_menu);
		fl_left_menu = (FrameLayout) findViewById(R.id.fl_left_menu);
		webview = (WebView) findViewById(R.id.webview);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		rl_exit.setOnClickListener(this);
		client = new LocationClient(mContext);

		fl_message = (FrameLayout) findViewById(R.id.fl_message);
		fl_message.setOnClickListener(this);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		client.setLocOption(option);
		// Called once per scan span while the client runs. Only the first fix after isFirstLoc is
		// set loads the map and queries the binding; later fixes just store the coordinates for
		// getTrack.
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {

					// A null location zeroes the fields but leaves the stored coordinates
					// unchanged.
					map_x = 0;
					map_y = 0;

				} else {

					map_x = location.getLongitude();
					map_y = location.getLatitude();
					if (isFirstLoc) {
						// The LinkedHashMap keeps insertion order, and each value except the last
						// carries its own "&". For login "w1" at 116.3, 39.9 the loop yields
						// "equInfo.loginId=w1&equInfo.locx=116.3&equInfo.locy=39.9", which is then
						// prefixed by the index URL.
						INDEXWEBGPS="";
						map = new LinkedHashMap<String, String>();
						map.put("equInfo.loginId=", (loginId + "&"));
						map.put("equInfo.locx=", (map_x + "&"));
						map.put("equInfo.locy=", (map_y + ""));

						Iterator<Map.Entry<String, String>> iter = map
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							String key = entry.getKey();
							String val = entry.getValue();
							// The same coordinates are stored on every pass, so the stored values
							// match the URL being built.
							preference.saveMap_x(String.valueOf(map_x));
							preference.saveMap_y(String.valueOf(map_y));
							INDEXWEBGPS = INDEXWEBGPS + key + val;
						}

						INDEXWEBGPS = HttpApi.indexurl() + INDEXWEBGPS;
						SetMap(INDEXWEBGPS);

						// 服务器获取关联手表信息
						progressDialog = new ProgressDialog(mContext);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("正在加载...");
						progressDialog.show();
						RequestParams params = new RequestParams();
						params.put("bindInfo.loginId", loginId);
						System.out.println("@@" + HttpApi.findBindSn() + params);
						HttpUtil.post(HttpApi.findBindSn(),
								params,
								new HttpUtil.AHandler(MY_WATCH_DATA_TAG,
										new MyWatchAsyncHttpListener()));
						// 改变定位标注
						isFirstLoc = false;
					} else {

						preference.saveMap_x(String.valueOf(map_x));
						preference.saveMap_y(String.valueOf(map_y));

					}
				}
			}
		});

		// The overrides redraw the options menu whenever the drawer finishes opening or closing.
		drawerToggle = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.ll_setting_icon, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				supportInvalidateOptionsMenu();
			}
		};
		drawer_layout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		left_menu.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread via the handler. It refuses the file unless hasSameSigner accepts
	 * it, then hands a file URI with the package-archive MIME type to the system installer.
	 */
	protected void installApk() {
		if (!hasSameSigner(apkFile)) {
			ToastUtil.showShort(mContext, "安装包校验失败!");
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected Context getActivity() {
		return null;
	}

	/**
	 * Accepts the archive only if its package name equals this app's and its signature set equals
	 * the installed one. Comparing as HashSets ignores order: an archive with the same signatures
	 * in another order passes, and one with an extra signature fails. Missing package info,
	 * missing signatures or any exception all return false.
	 */
	private boolean hasSameSigner(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the URL into the WebView, then installs a client that keeps navigation inside the
	 * view. It also enables JavaScript, so grid items can call page functions such as
	 * centerChildren() through "javascript:" URLs.
	 */
	private void SetMap(String url) {
		webview = (WebView) findViewById(R.id.webview);

		webview.loadUrl(url);
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		webview.setWebViewClient(new HelloWebViewClient());

		setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);// 开启DOM storage API 功能
		setting.setLoadWithOverviewMode(true);
		webview.setWebChromeClient(new WebChromeClient() {
			// Defers to the default alert handling.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
	}

	/**
	 * Builds the function grid. List positions are matched by index in the click switch, so
	 * reordering or inserting items means renumbering the cases too.
	 */
	@Override
	public void initData() {
	

		ConstantUtil.recodeBackSign = "watch";
		gv_list = (GridView) findViewById(R.id.gv_lsit);
		List<WatchFunctionInfo> lists = new ArrayList<WatchFunctionInfo>();
		lists.add(new WatchFunctionInfo("定位孩子", R.drawable.location_child));
		lists.add(new WatchFunctionInfo("定位自己", R.drawable.gps_me));
		lists.add(new WatchFunctionInfo("刷新地图", R.drawable.new_map));
		lists.add(new WatchFunctionInfo("拔打电话", R.drawable.call_detail));
		lists.add(new WatchFunctionInfo("绑定手表", R.drawable.bing_watch));
		lists.add(new WatchFunctionInfo("警告信息", R.drawable.warn_info));
		lists.add(new WatchFunctionInfo("电子围栏", R.drawable.enclosure));
		lists.add(new WatchFunctionInfo("远程关机", R.drawable.remote_shutdown));
		lists.add(new WatchFunctionInfo("电子轨迹", R.drawable.trajectory));
		lists.add(new WatchFunctionInfo("找寻手表", R.drawable.find_watch));
		lists.add(new WatchFunctionInfo("爱心奖励", R.drawable.lover_heart));
		lists.add(new WatchFunctionInfo("手表闹钟", R.drawable.watch_clock));
		lists.add(new WatchFunctionInfo("sos号码", R.drawable.sos_family));
		lists.add(new WatchFunctionInfo("通知开关", R.drawable.setting));
		adapter = new WatchFunctionAdapter(lists, mContext);
		gv_list.setAdapter(adapter);

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty stored serial means no watch is bound; the MY_WATCH_DATA_TAG branch
				// stores "" when the server reports no binding.
				switch (position) {
				case 0:

					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						drawer_layout.closeDrawer(fl_left_menu);
						webview.loadUrl("javascript:centerChildren()");
					}

					break;
				case 1:

					drawer_layout.closeDrawer(fl_left_menu);
					webview.loadUrl("javascript:centerParent()");

					break;
				case 2:

					// Closes the drawer without reloading the map directly. The reload happens on
					// the next location fix, which sees isFirstLoc and rebuilds the URL and
					// binding query.
					isFirstLoc = true;

					drawer_layout.closeDrawer(fl_left_menu);

					break;
				case 3:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {

						// 拨打电话
						play_call();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// With no watch bound this opens the scanner to bind one; otherwise it opens the
				// dialog for editing the bound watch's nickname and number.
				case 4:
					if (preference.getEquipment().equals("")) {
						createDialog();
					} else {
						getWatchInfo();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				case 5:
					// 警告信息
					ToastUtil.showLong(mContext, "警告信息");
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						Intent intent = new Intent(mContext,
								NewsActivity.class);
						startActivity(intent);
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// Opens the fence list with no binding check.
				case 6:
					Intent intent_home = new Intent(mContext,
							PenListActivity.class);
					startActivity(intent_home);
					drawer_layout.closeDrawer(fl_left_menu);
					break;
				case 7:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						sendorder();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;

				case 8:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {

						getTrack();
						drawer_layout.closeDrawer(fl_left_menu);
					}

					break;

				case 9:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						Intent lookintent = new Intent(mContext,
								LookWatchActivity.class);
						startActivity(lookintent);

						drawer_layout.closeDrawer(fl_left_menu);
					}

					break;

				case 10:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						Intent loveintent = new Intent(mContext,
								LoveRewardActivity.class);
						startActivity(loveintent);

						drawer_layout.closeDrawer(fl_left_menu);
					}

					break;
				case 11:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						if (!CommonUtils
								.isNetWorkConnected(getApplicationContext())) {
							ToastUtil.showShort(getApplicationContext(),
									"请联网后重试");
						} else {
							Intent clockintent = new Intent(mContext,
									WatchClockActivity.class);
							startActivity(clockintent);
							drawer_layout.closeDrawer(fl_left_menu);
						}
					}
					break;
				case 12:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						createSosDialog();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				case 13:

					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
						return;
					} else {
						// Switch states are fetched first. The TO_MSM_TAG reply stores them in
						// preferences and only then opens the notification dialog, which reads
						// them back.
						RequestParams params = new RequestParams();
						params.put("watch.equipmentSn",
								preference.getEquipment());
						HttpUtil.post(HttpApi.savesnurl(), params,
								new HttpUtil.AHandler(TO_MSM_TAG,
										new MyWatchAsyncHttpListener()));
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				default:
					break;
				}
			}

			private void getnotice() {
				dialog = new Dialog(mContext, R.style.MyDialogStyle);

				dialog.setContentView(R.layout.phone_genre_dialog);
				iv_one = (ImageView) dialog.findViewById(R.id.bt_one);
				iv_dismiss = (ImageView) dialog.findViewById(R.id.iv_dismiss);
				iv_dismiss.setOnClickListener(new View.OnClickListener()
				 {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				iv_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent3 = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ preference.getWatchNum()));
						intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent3);
						dialog.dismiss();
					}
				});
				iv_two = (ImageView) dialog.findViewById(R.id.bt_two);
				iv_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendphon();
						dialog.dismiss();
					}
				});

				dialog.setCancelable(true);// 是否能点击dialog之外的区域隐藏
				dialog.show();
			}

			// Builds the track page URL from the login id and the last stored coordinates. The "&"
			// before each key supplies its separator, so entries are joined with no extra
			// delimiter.
			private void getTrack() {
				String TRACKNAME = "";
				Intent intent2 = new Intent(mContext, TrackActivity.class);
				map = new LinkedHashMap<String, String>();
				// Appending values to keys that begin with "&" gives, for login "w1" at 116.3,
				// 39.9, the tail "&loc.loginId=w1&loc.locX=116.3&loc.locY=39.9" after the track
				// URL.
				map.put("&loc.loginId=", loginId);
				map.put("&loc.locX=", preference.getMap_x() + "");
				map.put("&loc.locY=", preference.getMap_y() + "");
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					TRACKNAME = TRACKNAME + key + val;
				}

				TRACKNAME = HttpApi.trackurl() + TRACKNAME;
				System.out.println(TRACKNAME + "===========轨迹=========");

				intent2.putExtra("url", TRACKNAME);
				startActivity(intent2);
				ToastUtil.showShort(getApplicationContext(), "电子轨迹");
			}

			// Offers two choices. The first opens the dialer pre-filled with the stored watch
			// number through ACTION_DIAL, which does not place the call itself. The second starts
			// remote monitoring through sendphon.
			private void play_call() {
				dialog = new Dialog(mContext, R.style.MyDialogStyle);
				dialog.setContentView(R.layout.phone_genre_dialog);
				iv_one = (ImageView) dialog.findViewById(R.id.bt_one);
				iv_dismiss = (ImageView) dialog.findViewById(R.id.iv_dismiss);
				iv_dismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				iv_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent3 = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ preference.getWatchNum()));
						intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent3);
						dialog.dismiss();
					}
				});
				iv_two = (ImageView) dialog.findViewById(R.id.bt_two);
				iv_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendphon();
						dialog.dismiss();

					}
				});

				dialog.setCancelable(true);// 是否能点击dialog之外的区域隐藏
				dialog.show();
			}

		});

	}
	// 单独手表远程监听请求
	public void sendphon() {
	// Asks the server to start remote monitoring of the stored watch serial. The
	// TO_MONITORWATCH_TAG reply counts as success when "status" is "1".
	if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
		ToastUtil.showShort(getApplicationContext(),
				"当前网络不可用");
		} else {
	//发送信息给手表
	progressDialog = new ProgressDialog(mContext);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setMessage("正在加载...");
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.put("watch.equipmentSn",preference.getEquipment());
	System.out.println("======远程监听能得到吗=============="+HttpApi.monitorwatch()+params);
	HttpUtil.post(HttpApi.monitorwatch(), params,new HttpUtil.AHandler(TO_MONITORWATCH_TAG, new MyWatchAsyncHttpListener()));
	}
	}
	// 用代码在抽屉布局中添加ActionBarDrawerToggle按钮图片

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced again after the activity state is restored, so the toggle matches whether the
		// drawer is open.
		drawerToggle.syncState();
	}

	// 当手机切换屏幕方向时回调的方法（比如从横屏切换到竖屏）
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 把新的配置参数传给ActionBarDrawerToggle对象
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles both the activity's own views and the buttons of the dialogs in this class, since
	 * each dialog registers this activity as its listener.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_close:
			// Closes the notification dialog, which is the dialog that owns this view.
			dialog.dismiss();
			break;
		case R.id.bt_undo_watch:
			Intent intent = new Intent(mContext, SolutionWatch.class);
			// The result is handled in onActivityResult, which looks only at the result code.
			startActivityForResult(intent, UNDO_CODE);
			dialog.dismiss();
			break;
		case R.id.bt_alter_watch:
			// sendUrl reads the dialog's edit fields, so it must run before the dialog is
			// dismissed.
			sendUrl();
			dialog.dismiss();
			break;
		// 关闭低电量
		case R.id.iv_low_battery_open:
			RequestParams paramscloselow = new RequestParams();
			paramscloselow.put("watch.equipmentSn", preference.getEquipment());
			paramscloselow.put("watch.powerSwitch", "0");
			HttpUtil.post(HttpApi.sendlowUrl(), paramscloselow, new HttpUtil.AHandler(
					GET_SOS_TAG, new MyWatchAsyncHttpListener()));

			if (iv_low_battery_open.getVisibility() == View.VISIBLE) {
				iv_low_battery_open.setVisibility(View.GONE);
				iv_low_battery_close.setVisibility(View.VISIBLE);
				preference.setlowmsm("0");
			}

			break;
		// 打开低电量
		case R.id.iv_low_battery_close:
			RequestParams paramsopenlow = new RequestParams();
			paramsopenlow.put("watch.equipmentSn", preference.getEquipment());
			paramsopenlow.put("watch.powerSwitch", "1");
			HttpUtil.post(HttpApi.sendlowUrl(), paramsopenlow, new HttpUtil.AHandler(
					GET_SOS_TAG, new MyWatchAsyncHttpListener()));

			if (iv_low_battery_close.getVisibility() == View.VISIBLE) {
				iv_low_battery_close.setVisibility(View.GONE);
				iv_low_battery_open.setVisibility(View.VISIBLE);
				preference.setlowmsm("1");
			}

			break;
		// 关闭手表拆卸
		case R.id.iv_demolish_open:
			RequestParams paramsclosedemolish = new RequestParams();
			paramsclosedemolish.put("watch.equipmentSn",
					preference.getEquipment());
			paramsclosedemolish.put("watch.removeSwitch", "0");
			HttpUtil.post(HttpApi.senddemolishurl(), paramsclosedemolish,
					new HttpUtil.AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_demolish_open.getVisibility() == View.VISIBLE) {
				iv_demolish_open.setVisibility(View.GONE);
				iv_demolish_close.setVisibility(View.VISIBLE);
				// The removal switch is stored under the battery preference; getnotice reads that
				// same preference back to show this switch.
				preference.setbatterymsm("0");
			}
			break;
		// 开启手表拆卸
		case R.id.iv_demolish_close:
			RequestParams paramsopendemolish = new RequestParams();
			paramsopendemolish.put("watch.equipmentSn",
					preference.getEquipment());
			paramsopendemolish.put("watch.removeSwitch", "1");
			HttpUtil.post(HttpApi.senddemolishurl(), paramsopendemolish,
					new HttpUtil.AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_demolish_close.getVisibility() == View.VISIBLE) {
				iv_demolish_close.setVisibility(View.GONE);
				iv_demolish_open.setVisibility(View.VISIBLE);
				preference.setbatterymsm("1");
			}

			break;
		// 关闭sos短信提醒
		case R.id.iv_sossms_open:
			RequestParams paramsclosesos = new RequestParams();
			paramsclosesos.put("watch.equipmentSn", preference.getEquipment());
			paramsclosesos.put("watch.sosSwitch", "0");
			HttpUtil.post(HttpApi.sendsosUrl(), paramsclosesos, new HttpUtil.AHandler(
					GET_SOS_TAG, new MyWatchAsyncHttpListener()));

			if (iv_sossms_open.getVisibility() == View.VISIBLE) {
				iv_sossms_open.setVisibility(View.GONE);
				iv_sossms_close.setVisibility(View.VISIBLE);
				preference.setsosmsm("0");
			}
			break;
		// 开启sos短信提醒
		case R.id.iv_sossms_close:
			RequestParams paramsopensos = new RequestParams();
			paramsopensos.put("watch.equipmentSn", preference.getEquipment());
			paramsopensos.put("watch.sosSwitch", "1");
			HttpUtil.post(HttpApi.sendsosUrl(), paramsopensos, new HttpUtil.AHandler(
					GET_SOS_TAG, new MyWatchAsyncHttpListener()));

			if (iv_sossms_close.getVisibility() == View.VISIBLE) {
				iv_sossms_close.setVisibility(View.GONE);
				iv_sossms_open.setVisibility(View.VISIBLE);
				preference.setsosmsm("1");
			}
			break;
		case R.id.rl_exit:
			// Clearing the stored watch login before finishing sends the next start to the login
			// screen's flow.
			preference.saveWatchLogin("");
			Intent intent_login = new Intent(mContext, LoginActivity2.class);
			startActivity(intent_login);
			finish();
			break;
		case R.id.btn_no:
			sosDialog.dismiss();
			break;
		// confirm button
		case R.id.btn_confirm:
			// All four numbers are required. A blank field shows a toast and returns before any
			// request or progress dialog is created.
			numDetail1 = et_num1.getText().toString().trim();
			numDetail2 = et_num2.getText().toString().trim();
			numDetail3 = et_num3.getText().toString().trim();
			String centerPhone = et_center.getText().toString().trim();
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				if (numDetail1.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
					return;
				} else if (numDetail2.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
					return;
				} else if (numDetail3.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
					return;
				} else if (centerPhone.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
					return;
				} else {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("正在加载...");
					progressDialog.show();
					RequestParams params2 = new RequestParams();
					params2.put("watch.loginId", loginId);
					params2.put("watch.phoneNo1", numDetail1);
					params2.put("watch.phoneNo2", numDetail2);
					params2.put("watch.phoneNo3", numDetail3);
					params2.put("watch.phoneNo", centerPhone);
					System.out.println("@@" + params2);
					// On success the SEND_PHONE_TAG reply cancels the SOS dialog; on failure the
					// dialog stays open for another try.
					HttpUtil.post(HttpApi.getWatchNumber(), params2, new HttpUtil.AHandler(SEND_PHONE_TAG, new MyWatchAsyncHttpListener()));
				}
			}
			break;

		case R.id.left_menu:
			if (drawer_layout.isDrawerOpen(fl_left_menu)) {
				drawer_layout.closeDrawer(fl_left_menu);
			} else {
				drawer_layout.openDrawer(fl_left_menu);
			}
			break;
		case R.id.fl_message:
			startActivity(new Intent(this, WatchMessageActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the QR scanner with request code WATCH_L.
	 */
	private void createDialog() {
		// 扫描二维码
		Intent intent = new Intent(mContext, ScanIndex.class);
		startActivityForResult(intent, WATCH_L);

	}

	/**
	 * Pre-fills nickname and watch number from preferences. Both buttons route to onClick, which
	 * reads these fields when the change is submitted.
	 */
	private void getWatchInfo() {
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_alter_sn);
		et_child_name = (EditText) dialog.findViewById(R.id.et_et_child_name);
		et_child_watch_phone = (EditText) dialog.findViewById(R.id.et_phonenum);
		et_child_name.setText(preference.getWatchchildname());
		et_child_watch_phone.setText(preference.getWatchNum());
		bt_alter = (Button) dialog.findViewById(R.id.bt_alter_watch);
		bt_alter.setOnClickListener(this);
		bt_undo_watch = (Button) dialog.findViewById(R.id.bt_undo_watch);
		bt_undo_watch.setOnClickListener(this);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Sends the remote power-off request for the stored serial; the reply is reported as a toast.
	 */
	public void sendorder() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(),
					"当前网络不可用");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("watch.equipmentSn", preference.getEquipment());

			HttpUtil.post(HttpApi.PowerOff(), params, new HttpUtil.AHandler(
					POWEROFF_COMMIT_TAG, new MyWatchAsyncHttpListener()));
		}
	}

	/**
	 * Fetches the current SOS numbers before any dialog exists. The SOS dialog is built in the
	 * CREATE_GET_SOS_TAG reply. The listener is given the tag here so onRequestFailure can tell
	 * this request apart.
	 */
	private void createSosDialog() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(),
					"当前网络不可用");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("watch.loginId", loginId);
			System.out.println("@@" + params);
			HttpUtil.post(HttpApi.getWatchNumber(), params, new HttpUtil.AHandler(
					CREATE_GET_SOS_TAG, new MyWatchAsyncHttpListener(CREATE_GET_SOS_TAG)));
		}
	}

	/**
	 * Rebuilt from empty on each first fix before the query string is appended.
	 */
	String INDEXWEBGPS;
	ProgressDialog progressDialog;
	/**
	 * Reused both by the location listener and by getTrack, each replacing it with a fresh
	 * LinkedHashMap.
	 */
	HashMap<String, String> map;
	double map_x;
	double map_y;

	// 手表相关网络请求回调
	public class MyWatchAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		// The tag given to AHandler where onRequestFailure needs it, as it receives none.
		private int tag;

		/**
		 * The no-argument form leaves tag at 0, so onRequestFailure sees 0 for every request
		 * except the SOS-number fetch.
		 */
		public MyWatchAsyncHttpListener() {
		}

		public MyWatchAsyncHttpListener(int tag) {
			this.tag = tag;
		}

		/**
		 * TAG is the value passed to AHandler and selects the branch. JSON or parse errors are
		 * caught per branch and only printed, so the user sees no toast in those cases.
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			// 远程开关机操作
			case POWEROFF_COMMIT_TAG:

				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);

					JSONObject json = new JSONObject(resoultData);
					// getString throws when "status" is absent, which lands in the catch with no
					// toast.
					if (json.getString("status").equals("1")) {
						ToastUtil.showShort(mContext, "操作成功!");
					} else {
						ToastUtil.showShort(mContext, "操作失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 服务器关联手表返回
			case MY_WATCH_DATA_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);

					// On success the serial, nickname and watch phone are stored and read by the
					// grid and dialogs. On failure the serial is set to "", which blocks most grid
					// items until a watch is bound.
					if (msg.successFlag) {
						WatchInfo info = msg.data;
						String equipment = info.equipmentSn;
						preference.saveEquipment(equipment);
						preference
								.savaWatchchildname(info.nickName.toString());
						preference.savaWatchNum(info.watchPhoneNo.toString());

						drawer_layout.closeDrawer(fl_left_menu);
					} else {
						preference.saveEquipment("");
						ToastUtil.showShort(mContext, "您的手机还位绑定手表，请绑定");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 远程监听返回数据
			case TO_MONITORWATCH_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject json = new JSONObject(resoultData);
					if (json.getString("status").equals("1")) {
						ToastUtil.showShort(mContext, "操作成功!");
					} else {
						ToastUtil.showShort(mContext, "操作失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 获取sos号码
			case CREATE_GET_SOS_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("获取sos对话框数据:" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
						WatchInfo info = msg.data;
						// Built fresh on each reply. The current numbers fill the fields, and
						// confirm and cancel route to onClick.
						sosDialog = new Dialog(mContext);
						sosDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = View.inflate(mContext,
								R.layout.sos_dialog, null);
						sosDialog.setContentView(view);

						et_num1 = (ClearEditText) view.findViewById(R.id.et_num1);
						et_num2 = (ClearEditText) view.findViewById(R.id.et_num2);
						et_num3 = (ClearEditText) view.findViewById(R.id.et_num3);
						et_center = (ClearEditText) view
								.findViewById(R.id.et_center);

						Button btn_no = (Button) view.findViewById(R.id.btn_no);
						Button btn_confirm = (Button) view
								.findViewById(R.id.btn_confirm);
						// 设置点击的内容
						et_num1.setText(info.phoneNo1);
						et_num2.setText(info.phoneNo2);
						et_num3.setText(info.phoneNo3);
						et_center.setText(info.phoneNo);

						// 设置点击事件
						btn_no.setOnClickListener(WatchOnlyIndexActivity.this);
						btn_confirm.setOnClickListener(WatchOnlyIndexActivity.this);

						sosDialog.show();
					} else {
						ToastUtil.showShort(mContext, "获取数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 设置sos号码
			case SEND_PHONE_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("设置sos对话框数据:" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);

					if (msg.successFlag) {
						ToastUtil.showShort(mContext, "操作成功!");
						// Closed only on a successful save.
						sosDialog.cancel();

					} else {
						ToastUtil.showShort(mContext, "操作失败!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 绑定手表
			case DEVICE_COMMIT_TAG:
				progressDialog.dismiss();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject json = new JSONObject(resoultData);
					if (json.getBoolean("successFlag")) {
						ToastUtil.showShort(mContext, "操作成功!");
						// Re-queries the binding so the stored nickname and number reflect the
						// change.
						RefreshData();
					} else {
						ToastUtil.showShort(mContext, "操作失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// 通知开关设置返回
			case GET_SOS_TAG:

				// The switch requests show no progress dialog, so this branch dismisses none.
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject json = new JSONObject(resoultData);
					if (json.getBoolean("successFlag")) {
						ToastUtil.showShort(mContext, "操作成功!");
					} else {
						ToastUtil.showShort(mContext, "操作失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 通知信息开关数据返回
			case TO_MSM_TAG:
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					MessageInfo.MessageInfoMsg messages = GsonParser.getJsonToBean(resoultData,MessageInfo.MessageInfoMsg.class);
					if (messages.successFlag) {
						MessageInfo info = messages.data;
						// Stored before getnotice runs, because the dialog decides which image of
						// each pair to show from these preferences.
						preference.setsosmsm(info.sosSwitch);
						preference.setbatterymsm(info.removeSwitch);
						preference.setlowmsm(info.powerSwitch);

						ToastUtil.showShort(mContext, "获取数据成功！");
						getnotice();
					} else {
						ToastUtil.showShort(mContext, "获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Shows the notification dialog. An image pair is flipped to "open" only when its stored
		 * value is "1"; any other value leaves the layout's default visibility. All seven images
		 * route clicks to the activity's onClick.
		 */
		private void getnotice() {
			dialog = new Dialog(mContext, R.style.MyDialogStyle);

			dialog.setContentView(R.layout.dialog_notice);
			iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
			// 手表拆卸模式
			iv_demolish_close = (ImageView) dialog
					.findViewById(R.id.iv_demolish_close);
			iv_demolish_open = (ImageView) dialog
					.findViewById(R.id.iv_demolish_open);
			// sos短信报警开关
			iv_sossms_close = (ImageView) dialog
					.findViewById(R.id.iv_sossms_close);
			iv_sossms_open = (ImageView) dialog
					.findViewById(R.id.iv_sossms_open);
			// 低电量模式
			iv_low_battery_close = (ImageView) dialog
					.findViewById(R.id.iv_low_battery_close);
			iv_low_battery_open = (ImageView) dialog
					.findViewById(R.id.iv_low_battery_open);
			// 监听
			iv_demolish_close.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_demolish_open.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_sossms_close.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_sossms_open.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_low_battery_close.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_low_battery_open.setOnClickListener(WatchOnlyIndexActivity.this);
			iv_close.setOnClickListener(WatchOnlyIndexActivity.this);

			if ("1".equals(preference.getsosmsm())) {
				iv_sossms_open.setVisibility(View.VISIBLE);
				iv_sossms_close.setVisibility(View.GONE);
			}
			if ("1".equals(preference.getlowmsm())) {
				iv_low_battery_open.setVisibility(View.VISIBLE);
				iv_low_battery_close.setVisibility(View.GONE);
			}
			if ("1".equals(preference.getbatterymsm())) {
				iv_demolish_open.setVisibility(View.VISIBLE);
				iv_demolish_close.setVisibility(View.GONE);
			}
			dialog.show();
		}

		/**
		 * Dismisses any progress dialog and cancels any SOS dialog. An HTTP 504 is reported as
		 * success unless the listener was built with CREATE_GET_SOS_TAG; every other failure shows
		 * the watch-offline or network message.
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			System.out.println("iiiiiiii" + statusCode);
			if (sosDialog != null) {
				sosDialog.cancel();
			}
			if (statusCode == 504 && tag != CREATE_GET_SOS_TAG) {
				ToastUtil.showShort(mContext, "操作成功!!");
			} else {
				ToastUtil.showShort(mContext, "手表以关机或网络连接有问题");
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location updates restart on every resume, and the version check runs each time as well.
		client.start();
		checkApkInfo();
	}

	@Override
	public void onPause() {
		// Stopped before the superclass call so no fixes arrive while paused.
		client.stop();
		super.onPause();
	}

	/*
	 * 版本信息检测
	 */
	private void checkApkInfo() {

		// With no network only a toast is shown and the check is skipped until the next resume.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(),
					"当前网络不可用");
		} else {

			HttpUtil.get(HttpApi.getVersionPath(), new HttpUtil.AHandler(CHECK_VERSION,
					null, new MyHXAsyncHttpListener()));
		}
	}

	/**
	 * Handles only the version-check reply; failures are ignored without a message.
	 */
	public class MyHXAsyncHttpListener implements HttpUtil.AHandler.HXAsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG, Object obj) {
			switch (TAG) {
			case CHECK_VERSION:
				try {
					String resultData = StringTool.getString(response);
					// A parse failure, or any exception thrown by updateApkInfo, shows the
					// version-parse toast.
					apkInfo = GsonParser.getJsonToBean(resultData, Version.class);
					updateApkInfo(apkInfo);
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "版本信息解析错误!");
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
		}

	}

	/**
	 * Prompts only when the server's version is greater than the installed versionCode. For
	 * example, server 12 against installed 11 shows the dialog, and 11 against 11 shows nothing.
	 * Any exception, including one from a missing downLoad, is swallowed.
	 */
	public void updateApkInfo(Version apkInfo) {
		downLoad = apkInfo.downLoad;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			int currentVersion = packageInfo.versionCode;
			if (downLoad.version > currentVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("更新提示");
				builder.setMessage(downLoad.message);

				builder.setNegativeButton("稍后",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk();
							}
						});
				builder.show();
			}
		} catch (Exception e1) {

		}
	}

	/**
	 * Shows a non-cancelable horizontal progress dialog, then downloads on a new thread. On
	 * success the thread posts DOWNLOAD_APK_SUCCESS so the handler installs on the main thread.
	 */
	protected void downloadApk() {
		final ProgressDialog dialog = new ProgressDialog(this);
		// 设置属性
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						manager.setDownload(false);

					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only hides the dialog; the download thread keeps running.
						dialog.cancel();
					}
				});
		dialog.show();

		new Thread() {
			public void run() {
				manager = new DownloadApkManager(WatchOnlyIndexActivity.this,
						downLoad.url, dialog);
				try {
					apkFile = manager.getServerApk();
					// Posted only after getServerApk returns, so apkFile is already set when the
					// handler reads it.
					handler.sendEmptyMessage(DOWNLOAD_APK_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "下载apk网络异常!");
				}
			};
		}.start();
	}

	/**
	 * Loads every followed link in the same WebView and returns true, so the system browser is
	 * never opened.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Repeats the bound-watch query from the first location fix, reusing the same tag and reply
	 * handling.
	 */
	private void RefreshData() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("bindInfo.loginId", loginId);
		System.out.println("@@" + HttpApi.findBindSn() + params);
		HttpUtil.post(HttpApi.findBindSn(), params,
				new HttpUtil.AHandler(MY_WATCH_DATA_TAG, new MyWatchAsyncHttpListener()));
	}

	// 修改绑定手表信息
	private void sendUrl() {
		// Sends the values currently in the edit dialog's fields, together with the stored login
		// and serial, as the new nickname and watch number.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("bindInfo.loginId", preference.getWatchLogin());
		params.put("bindInfo.equipmentSn", preference.getEquipment());
		params.put("bindInfo.watchPhoneNo", et_child_watch_phone.getText().toString());
		params.put("bindInfo.nickName", et_child_name.getText().toString());
		HttpUtil.post(HttpApi.devicenumber(), params, new HttpUtil.AHandler(DEVICE_COMMIT_TAG,new MyWatchAsyncHttpListener()));
	}
	/**
	 * Only the result code is inspected. Code 48 sets isFirstLoc, so the next location fix reloads
	 * the map and re-queries the bound watch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 48:
			isFirstLoc = true;
			break;
		default:
			break;
		}

	}
}
