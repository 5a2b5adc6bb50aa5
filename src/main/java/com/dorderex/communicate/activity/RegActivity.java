/*
 * First step of parent registration. It checks the phone number and the agreement checkbox, then
 * opens CheckCodeActivity with the number for code verification. When that screen returns result
 * 41, this screen returns 46 to its own caller and closes; any other result leaves it open.
 */
package com.dorderex.communicate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.utils.ToastUtil;

/**
 * 注册  手机号验证   家长注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {
	private ImageView rl_back;
	private CliearEditText et_phonenum;
	private Button bt_next;
	private CheckBox checkbox;
	private TextView tv_protocol;
	private static final int REQUESTCODE_CHECKCODE = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.reg);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		et_phonenum = (CliearEditText) findViewById(R.id.et_phonenum);
		bt_next = (Button) findViewById(R.id.bt_next);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		rl_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.bt_next:
			String phone = et_phonenum.getText().toString().trim();
			// Checks stop at the first failure: empty, then not exactly 11 characters after trim,
			// then agreement not ticked. The characters themselves are not checked here, so
			// "1234567890a" passes.
			if ("".equals(phone)) {
				ToastUtil.showShort(getApplicationContext(), "请输入手机号");
			} else if (phone.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
			} else if (!checkbox.isChecked()) {
				ToastUtil.showShort(getApplicationContext(), "亲，你没有同意相关协议");
			} else {
				Intent intent = new Intent(mContext, CheckCodeActivity.class);
				intent.putExtra("phoneNum", phone);
				// Started for a result so onActivityResult can pass completion on. The request
				// code is not checked there; only result 41 matters.
				startActivityForResult(intent, REQUESTCODE_CHECKCODE);
			}
			break;
		case R.id.tv_protocol:
			// The protocol page opens without waiting for a result, and the checkbox stays
			// independent of viewing it.
			startActivity(new Intent(mContext, ProtocolActivity.class));
			break;
		}
	}

	/* 验证码界面返回41: 注册完成, 返回46让登录界面用注册的账号登录 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (41 == resultCode) {
			setResult(46, new Intent());
			finish();
		}
	}
}
