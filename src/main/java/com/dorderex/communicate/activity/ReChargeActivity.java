/*
 * Lets the user pick a recharge amount from a fixed list and shows the chosen price and period;
 * both the commit button and the back icon just close the screen without sending anything.
 */
package com.dorderex.communicate.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

public class ReChargeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView rl_back;
	private Button bt_commit;
	private RelativeLayout rl_toCharge;
	private TextView tv_price, tv_year;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.recharge);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		rl_toCharge = (RelativeLayout) findViewById(R.id.rl_toCharge);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_year = (TextView) findViewById(R.id.tv_year);
		rl_back.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		rl_toCharge.setOnClickListener(this);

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
		case R.id.rl_toCharge:
			CreatDialog();
			break;
		case R.id.bt_commit:
			finish();
			break;

		}

	}

	/**
	 * Each entry is a price followed by a period in parentheses; CreatDialog relies on this format
	 * to split the two parts apart.
	 */
	final String[] mItems = { "10元(年限:一个月)", "20元(年限:两个月)", "30元(年限:三个月)",
			"50元(年限:半年)", "88元(年限:八个月)", "100元(年限:一年)", "200元(年限:两年)" };
	/**
	 * Index of the last choice, passed back to the dialog so it reopens with that entry
	 * preselected; it starts at the first entry.
	 */
	int mSingleChoiceID = 0;

	public void CreatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择充值面额");
		builder.setSingleChoiceItems(mItems, mSingleChoiceID,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mSingleChoiceID = whichButton;
						// Example: "10元(年限:一个月)" first loses its closing parenthesis, then splits
						// at the opening one into "10元" for tv_price and "年限:一个月" for tv_year.
						String replace = mItems[whichButton].replace(")", "");
						String[] splitStr = replace.split("\\(");
						tv_price.setText(splitStr[0]);
						tv_year.setText(splitStr[1]);
						dialog.cancel();

					}
				});
		builder.create().show();

	}
}
