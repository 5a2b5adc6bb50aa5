/*
 * Offers one logout button: a click shows a progress dialog and asks the application to log out,
 * and each callback hops back to the UI thread to close the dialog and then either finish the host
 * activity with result 30 or show a failure toast.
 */
package com.dorderex.communicate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.easemob.EMCallBack;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.utils.ToastUtil;

/**
 * 设置: 退出登录, 宿主界面以30结束
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private Button bt_logout;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		bt_logout = (Button) view.findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_logout:
			logout();
			break;
		}
	}

	private void logout() {
		// Captured before the asynchronous call, because the callbacks run later and use it both
		// to reach the UI thread and to finish the screen.
		final Activity activity = getActivity();
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(getString(R.string.Are_logged_out));
		// Only taps outside are blocked; the back key can still dismiss the dialog while logout is
		// running.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		CommunicateApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// The result code is the only signal the host gets that logout succeeded;
						// the empty Intent carries no extras.
						activity.setResult(30, new Intent());
						activity.finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						ToastUtil.showShort(activity, "退出登录失败");
					}
				});
			}
		});
	}
}
