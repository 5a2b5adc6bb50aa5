/*
 * Sets up the login screen as a two-page ViewPager under a sliding tab strip, then asks the server
 * whether a newer build exists. initView must run before initData: it inflates the layout, stores
 * the screen size in ConstantUtil and sizes the tab strip before initData binds the pager to it.
 * The version check is an asynchronous GET whose success callback parses a Version and, when its
 * version code is higher than the installed one, offers an update dialog. Accepting starts a
 * worker thread that downloads into apkFile and posts DOWNLOAD_APK_SUCCESS to handler, which
 * installs the file only if its package name and signer set match this app.
 */
package com.dorderex.communicate.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.LoginPageAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.PubWelfareSlidingTabStrip;
import com.dorderex.communicate.domain.Version;
import com.dorderex.communicate.fragment.login.WatchFragment;
import com.dorderex.communicate.fragment.login.XXTFragment;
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
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * 登录首页面
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "LoginActivity";
	private PubWelfareSlidingTabStrip titleTabs;
	private ViewPager detailPager;
	/**
	 * 校讯通页面
	 */
	private XXTFragment xxtFragment;
	/**
	 * 检查版本
	 */
	private static final int CHECK_VERSION = 1;
	/**
	 * Last Version parsed from the version-check response, assigned in the HTTP callback just
	 * before updateApkInfo reads it.
	 */
	private Version apkInfo;
	/**
	 * Assigned on the download thread; the cancel button of the progress dialog stops the transfer
	 * through setDownload(false).
	 */
	private DownloadApkManager manager;
	protected static final int DOWNLOAD_APK_SUCCESS = 2;
	/**
	 * Created while the activity is constructed on the main thread, so the message sent from the
	 * download thread is handled, and installApk runs, on the UI thread.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_APK_SUCCESS:
				// apkFile is written by the download thread just before the message is posted; a
				// null result from getServerApk means nothing is installed.
				if (apkFile != null) {
					installApk();
				}
				break;
			}
		}

	};
	/**
	 * Downloaded package file, written on the worker thread and read on the main thread by
	 * installApk.
	 */
	private File apkFile;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.login_whole);
		
		// Measures the whole display in pixels and publishes it through ConstantUtil's static
		// fields; the width is also used for setDoubleSize below.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		ConstantUtil.screenWidth = outMetrics.widthPixels;
		ConstantUtil.screenHeight = outMetrics.heightPixels;

		titleTabs = (PubWelfareSlidingTabStrip) findViewById(R.id.titleTabs);
		detailPager = (ViewPager) findViewById(R.id.detailPager);

		titleTabs.setDoubleSize(ConstantUtil.screenWidth);
	}

	// 安装到手机
	protected void installApk() {
		// The file reaches the system installer only after isSignedAsThisApp accepts it; otherwise
		// a toast is shown and the install stops.
		if (!isSignedAsThisApp(apkFile)) {
			ToastUtil.showShort(getApplicationContext(), "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the archive's package name and signatures without installing it and compares them with
	 * the installed package. Signatures are compared as sets, so order and duplicates do not
	 * matter, but any extra or missing signer gives false. Any exception, such as an unreadable
	 * file, also gives false.
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// A null archive means the file could not be parsed as a package; an empty signer list
			// or a different package name is rejected before any comparison.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void initData() {
		// List order fixes the tab indexes: 0 is the XXTFragment page and 1 the WatchFragment
		// page, which the recodeBackSign checks below rely on.
		List<Fragment> functionFragments = initFunctionFragment();
		LoginPageAdapter loginpageAdapter = new LoginPageAdapter(
				getSupportFragmentManager(), functionFragments);
		detailPager.setAdapter(loginpageAdapter);
		titleTabs.setViewPager(detailPager);
		// recodeBackSign picks the starting tab: "xxt" or an empty value opens page 0, "watch"
		// opens page 1, and any other value leaves the pager on its default item.
		if(ConstantUtil.recodeBackSign.equals("xxt")){
			detailPager.setCurrentItem(0);
		}else if(ConstantUtil.recodeBackSign.equals("")){
			detailPager.setCurrentItem(0);
		}else if(ConstantUtil.recodeBackSign.equals("watch")){
			detailPager.setCurrentItem(1);
		}
		// Converts 4 dp to pixels for the current density; at density 2.0 this gives 8 px,
		// truncated by the int cast.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources()
						.getDisplayMetrics());
		detailPager.setPageMargin(pageMargin);
		// A limit of 2 keeps both pages alive together, so switching tabs does not recreate either
		// fragment.
		detailPager.setOffscreenPageLimit(2);
		initProvinceDatas();
		checkApkInfo();

	}

	/**
	 * 检查新版本信息
	 * 
	 * {@link #CHECK_VERSION}
	 */
	private void checkApkInfo() {
		// Without a network the version check is skipped, with only a toast.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {

			HttpUtil.get(HttpApi.getVersionPath(), new HttpUtil.AHandler(
					CHECK_VERSION, null, new MyHXAsyncHttpListener()));

		}

	}

	/**
	 * Download section of the latest Version, kept so the download thread can read its url after
	 * the update dialog has closed.
	 */
	private Version.DownLoad downLoad;

	/**
	 * 自动检查新版本
	 * @param apkInfo
	 */
	public void updateApkInfo(Version apkInfo) {
		// Shows the update dialog only when the server's integer version is strictly greater:
		// server 12 against installed 11 prompts, 11 or lower does not. Exceptions inside the try
		// are swallowed, so no dialog appears.
		downLoad = apkInfo.downLoad;
		try {
			int currentVersion;
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			currentVersion = packageInfo.versionCode;
			if (downLoad.version > currentVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// 设置标题
				builder.setTitle("更新提示");
				// 设置显示信息
				builder.setMessage(downLoad.message);
				// 设置取消
				builder.setNegativeButton("稍后", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				});
				builder.show();
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * 下载Apk文件到本地
	 */
	protected void downloadApk() {
		// The dialog ignores back presses, so it closes only through its buttons; both buttons
		// close it, but only 取消下载 stops the transfer, while 后台下载 hides it and the thread keeps
		// downloading.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				manager.setDownload(false);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog.show();

		// Network I/O runs off the main thread; the result comes back through handler so
		// installation starts on the UI thread.
		new Thread() {
			public void run() {
				manager = new DownloadApkManager(LoginActivity2.this,
						downLoad.url,dialog);

				try {
					// getServerApk blocks until the transfer ends; only a normal return posts
					// DOWNLOAD_APK_SUCCESS.
					apkFile = manager.getServerApk();
					handler.sendEmptyMessage(DOWNLOAD_APK_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "下载apk网络异常!");
				}
			};
		}.start();

	}

	/**
	 * 初始化两个初始页面
	 */
	private List<Fragment> initFunctionFragment() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Kept in a field because onStop reaches into this fragment to unregister its location
		// listener.
		xxtFragment = new XXTFragment();
		fragments.add(xxtFragment);
		WatchFragment watchFragment = new WatchFragment();
		fragments.add(watchFragment);

		return fragments;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_leftBack:

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		// Each time the activity leaves the foreground, the location listener held by XXTFragment
		// is unregistered so location callbacks stop.
		super.onStop();
		// 停止定位
		if (xxtFragment.mLocationClient != null && xxtFragment.myListener != null) {
			xxtFragment.mLocationClient.unRegisterLocationListener(xxtFragment.myListener);
		}
	}
	/**
	 * 自定义的HttpClient回调对象
	 */
	public class MyHXAsyncHttpListener implements HttpUtil.AHandler.HXAsyncHttpListener {

		/**
		 *
		 * @param statusCode
		 *            http返回状态码
		 * @param headers
		 *            请求的Header,是一个数组
		 * @param response
		 *            返回的内容,一般是JSON格式
		 * @param tag
		 *            标志符,由外面设置传入
		 * @param extra
		 *            附加的Object对象
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int tag, Object extra) {

			// Only CHECK_VERSION responses are acted on; any other tag does nothing.
			switch (tag) {

			case CHECK_VERSION:

				try {
					// Decodes the body to text, maps it into Version with Gson and passes it on; a
					// parse failure, or an exception thrown outside updateApkInfo's own guard,
					// shows the parse-error toast.
					String resultData = StringTool.getString(response);
					apkInfo = GsonParser.getJsonToBean(resultData,
							Version.class);
					updateApkInfo(apkInfo);

				} catch (Exception e) {
					ToastUtil.showShort(mContext, "版本信息解析错误!");
				}
				break;
			}
		}

		/**
		 *
		 * @param statusCode
		 *            http返回状态码
		 * @param headers
		 *            请求的Header,是一个数组
		 * @param response
		 *            返回的内容,一般是JSON格式
		 * @param throwable
		 *            异常信息
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] response, Throwable throwable) {

		}

	}

}
