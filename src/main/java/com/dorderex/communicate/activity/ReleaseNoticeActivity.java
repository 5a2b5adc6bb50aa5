/*
 * Lets the user write a notice with a title and body and submit it to the server, then passes the
 * created notice back to the calling screen. initView wires the back and send images to onClick.
 * Send trims both fields, rejects empty input or no network, shows a progress dialog and issues a
 * GET with topic, descript and schoolId. The inner listener closes that dialog and parses the
 * reply; on status 1 it returns the notice through a result and finishes. The dialog, title and
 * content fields are shared between the click handler and the callbacks.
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

/**
 * 活动发布Activity
 */
public class ReleaseNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed to AHandler and returned as TAG in onRequestSuccess, so the callback knows which
	 * request completed.
	 */
	private static final int ADD_NOTICE_TAG = 1; // 添加活动标记
	private ImageView rl_back;// 后退
	private ImageView iv_send;// 发表
	private CliearEditText et_title; // 标题

	private EditText et_content; // 内容

	/**
	 * Kept as fields because the success callback reads title and content after the request
	 * returns, to put them in the result intent.
	 */
	private String content; // 活动内容
	private ProgressDialog dialog; // 加载框
	private String title;

	private List<NoticeBean.NoticeInfo> noticelist;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.release_notice);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		et_title = (CliearEditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);

		rl_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send:
			title = et_title.getText().toString().trim();
			content = et_content.getText().toString().trim();
			if ("".equals(title)) {
				ToastUtil.showShort(getApplicationContext(), "标题不能为空");
			} else if ("".equals(content)) {
				ToastUtil.showShort(getApplicationContext(), "内容不能为空");
			} else {
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				} else {
					// A dialog left from an earlier send is cancelled before the field is
					// replaced, so no earlier dialog stays shown.
					if (null != dialog) {
						dialog.cancel();
					}
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("正在加载...");
					dialog.show();
					RequestParams params = new RequestParams();
					params.put("topic", title);
					params.put("descript", content);
					params.put("schoolId", preference.getStringSchoolId());
					HttpUtil.get(HttpApi.addNoticeInfo(), params,
							new HttpUtil.AHandler(ADD_NOTICE_TAG,
									new MyAsyncHttpListener()));
				}
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	public class MyAsyncHttpListener implements
			HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case ADD_NOTICE_TAG:
				// Dismissed before parsing so the dialog closes even when parsing throws.
				if (null != dialog) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					NoticeBean noticeBean = GsonParser.getJsonToBean(
							resoultData, NoticeBean.class);
					System.out.println("!!!!" + noticeBean.noticeObj.id);
					// Only status 1 counts as success; any other value shows a toast and leaves
					// the screen open with its input.
					if (noticeBean.status == 1) {
						ToastUtil.showShort(getApplicationContext(), "修改成功");
						Intent intent = new Intent();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						intent.putExtra("id", noticeBean.noticeObj.id);
						// Result code 14 carries title, content and the server-assigned id to the
						// activity that started this one.
						setResult(14, intent);
						finish();

					} else {
						ToastUtil.showShort(getApplicationContext(), "添加失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// This path receives no tag, so every failed request is handled the same way.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (null != dialog) {
				dialog.dismiss();
			}
		}

	}

}
