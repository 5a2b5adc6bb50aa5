/*
 * Offers two ways to register a watch. Tapping the scan image opens ScanActivity. Tapping the
 * underlined red text opens a dialog where a watch id is typed and sent as "wid" to
 * RegWatchCentent. Both children are started with request code WATCH_M, and when either returns
 * result code 66 or 68, this screen passes result 48 to its own caller and closes.
 */
package com.dorderex.communicate.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

public class ScanIndex extends BaseActivity implements OnClickListener {
	private final static int WATCH_M = 32;
	public ImageView iv_bark, iv_scan;
	public TextView tv_input;
	String watchid;
	Button bt_undo_watch;
	TextView et_watchid;
	Dialog InputDialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.scanindex_activity);
		iv_bark = (ImageView) findViewById(R.id.iv_back);
		iv_scan = (ImageView) findViewById(R.id.iv_content);
		tv_input = (TextView) findViewById(R.id.tv_wid);
		iv_bark.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		tv_input.setOnClickListener(this);
		tv_input.setText(Html.fromHtml("<u><b>输入Watchid添加</b></u>"));
		tv_input.setTextColor(getResources().getColor(R.color.red));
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
		// This button belongs to the dialog built in the tv_wid case, so this branch runs only
		// after that dialog exists. The typed id is sent without trimming and may be empty.
		case R.id.bt_undo_watch:
			InputDialog.dismiss();
			watchid = et_watchid.getText().toString();
			Intent regintent = new Intent(mContext, RegWatchCentent.class);
			regintent.putExtra("wid", watchid);
			startActivityForResult(regintent, WATCH_M);
			break;
		case R.id.iv_content:
			Intent intent = new Intent(mContext, ScanActivity.class);
			intent.putExtra("SCNCODE", 1);
			startActivityForResult(intent, WATCH_M);
			break;
		case R.id.tv_wid:
			// A new dialog is built on every tap, and bt_undo_watch and et_watchid are repointed
			// to the newest one.
			InputDialog = new Dialog(mContext);
			InputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(mContext, R.layout.dialog_input, null);
			InputDialog.setContentView(view);
			bt_undo_watch = (Button) view.findViewById(R.id.bt_undo_watch);
			et_watchid = (TextView) view.findViewById(R.id.et_watchid);
			bt_undo_watch.setOnClickListener(this);
			InputDialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode. Any code other than 66 or 68, such as a
		// cancel, leaves this screen open.
		switch (resultCode) {
		case 66:
			Intent intent = new Intent();
			setResult(48, intent);
			finish();
			break;
		case 68:
			Intent intent1 = new Intent();
			setResult(48, intent1);
			finish();
			break;
		}
	}
}
