/*
 * Lets the user edit a notice's title and body, prefilled from the launching Intent, and posts the
 * change to the server. initView binds the views and clicks, initData fills the fields and keeps
 * the notice id, and a send click validates the input, shows a progress dialog and posts id, topic
 * and descript. MyAsyncHttpListener closes the dialog and parses the reply into NoticeBean. When
 * status is 1, it hands the edited text and the returned id back through setResult and then
 * finishes.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.NoticeBean;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;

public class UpdateNoticeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView rl_back, iv_send;
	private CliearEditText et_title;
	private EditText et_content;
	// 上传的标题
	private String title;
	// 上传的内容
	private String content;
	// 上传的Id
	private int id;
	/**
	 * Progress dialog for the request in flight; a new send dismisses any older one before
	 * replacing it, and both listener callbacks close it.
	 */
	private ProgressDialog dialog;
	private List<NoticeBean.NoticeInfo> noticelist;
	/**
	 * Tag given to AHandler and passed back as TAG in onRequestSuccess, which only acts on this
	 * value.
	 */
	private static final int UPDATE_NOTICE_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.update_notice);

		rl_back = (ImageView) findViewById(R.id.rl_back);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		et_title = (CliearEditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);

		rl_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// These locals shadow the title and content fields, so the fields stay null until a send
		// click fills them from the inputs.
		String title = (String) getIntent().getSerializableExtra("update_title");
		String content = (String) getIntent().getSerializableExtra("update_content");
		// Bundle.getInt returns 0 when update_id is absent, and this id is the one the update
		// request sends.
		id = getIntent().getExtras().getInt("update_id");

		et_title.setText(title);
		et_content.setText(content);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_send:
			// Both values are trimmed and kept in fields because the success callback reads them
			// later to build the result Intent; input of only spaces counts as empty.
			title = et_title.getText().toString().trim();
			content = et_content.getText().toString().trim();

			if ("".equals(title)) {
				ToastUtil.showShort(getApplicationContext(), "标题不能为空");
				return;
			}

			if ("".equals(content)) {
				ToastUtil.showShort(getApplicationContext(), "内容不能为空");
				return;
			}
			// When offline, only a toast is shown; no dialog is created and no request is made.
			if (CommonUtils.isNetWorkConnected(getApplicationContext())) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("id", String.valueOf(id));
				params.put("topic", title);
				params.put("descript", content);
				Log.d("ppm", "idid=====" + id);

				// The post is asynchronous, so onClick returns at once and the outcome arrives in
				// MyAsyncHttpListener.
				HttpUtil.post(HttpApi.updateNoticeInfo(), params, new HttpUtil.AHandler(UPDATE_NOTICE_TAG,
						new MyAsyncHttpListener()));
			} else {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the update reply; success and failure both dismiss the dialog, so it closes on
	 * either outcome.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case UPDATE_NOTICE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					NoticeBean noticeBean = GsonParser.getJsonToBean(resoultData, NoticeBean.class);

					if (noticeBean.noticeObj != null) System.out.println("!!!!" + noticeBean.noticeObj.id);
					// Only status 1 counts as success; any other status, or an exception caught
					// below, leaves the activity open with a failure toast.
					if (noticeBean.status == 1) {
						ToastUtil.showShort(getApplicationContext(), "修改成功");
						Intent intent = new Intent();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						intent.putExtra("id", noticeBean.noticeObj.id);
						// The caller gets result code 16 with the extras title, content and id;
						// the id is read from the server reply, not from the id that was sent.
						UpdateNoticeActivity.this.setResult(16, intent);
						finish();
					} else {
						ToastUtil.showShort(getApplicationContext(), "修改失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "修改失败");
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
