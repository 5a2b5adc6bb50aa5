/*
 * Hosts SettingsFragment in fl_setting below a title bar whose back arrow finishes the screen.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.fragment.SettingsFragment;

/**
 * 设置界面, 内容为 SettingsFragment; 退出登录时返回30
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.setting_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_setting, new SettingsFragment()).commit();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
