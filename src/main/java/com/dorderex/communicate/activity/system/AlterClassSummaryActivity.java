/*
 * Lets the user edit a class's description and hands the updated class back to the screen that
 * opened it. initData reads the serialized class from the "classInfo" extra and prefills the edit
 * field, so it needs cet_summary, which initView sets. Submit checks the trimmed text and posts
 * the class id with the new description. MyAsyncHttpListener parses the reply, converts the
 * returned class object and finishes with result code 24. Back also finishes with code 24 and the
 * unchanged class, so the caller can treat both exits the same way.
 */
package com.dorderex.communicate.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassResponsInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.ClassSwitch;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

public class AlterClassSummaryActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag handed to AHandler and passed back as TAG in onRequestSuccess, where it selects how the
	 * response is handled.
	 */
	protected static final int UPDATE_CLASSINFO_SUMMARY_DATA = 1;
	private static final int CREATE_SUCCESS = 2;
	/**
	 * Description as it was on arrival. A submit whose trimmed text equals it closes without a
	 * request. It is null when the class had no description.
	 */
	private String oldSummary;
	private ClearEditText cet_summary;

	private TextView bt_submit;
	private ImageView iv_back;

	private ClassInfoData.ClassInfo classInfo;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.alter_class_summary_activity);

		cet_summary = (ClearEditText) findViewById(R.id.cet_summary);

		bt_submit = (TextView) findViewById(R.id.bt_submit);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		bt_submit.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// The caller must put "classInfo" in the intent, because the next line reads a field from
		// it.
		classInfo = (ClassInfoData.ClassInfo) getIntent().getSerializableExtra("classInfo");
		oldSummary = classInfo.description;
		if (oldSummary != null) {
			cet_summary.setText(oldSummary);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			intent.putExtra("classInfo", classInfo);
			setResult(24, intent);
			finish();

			break;

		case R.id.bt_submit:

			// Trimming makes whitespace-only input count as empty, and makes " abc " match an
			// unchanged "abc".
			String newDescription = cet_summary.getText().toString().trim();

			if (TextUtils.isEmpty(newDescription)) {
				ToastUtil.showShort(mContext, "班级简介不能为空!");
			} else {
				// Example: the old value is "abc" and the user typed " abc ". The trimmed text
				// equals it, so the screen shows a toast and finishes without setting a result.
				if (newDescription.equals(oldSummary)) {
					ToastUtil.showShort(mContext, "您没有修改班级简介");
					finish();
				} else {
					// The network check runs before any request is built. On failure it returns
					// and the screen stays open for a retry.
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								R.string.network_isnot_available,
								Toast.LENGTH_SHORT).show();
						return;
					}

					RequestParams params = new RequestParams();
					// 需要传入班级ID
					params.put("id", String.valueOf(classInfo.id));
					params.put("description", newDescription);

					HttpUtil.post(HttpApi.updateClassInfo(), params,
							new HttpUtil.AHandler(UPDATE_CLASSINFO_SUMMARY_DATA,
									new MyAsyncHttpListener()));
				}
			}
			break;
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			// Only the update tag is handled. A response under any other tag is ignored.
			switch (TAG) {
			case UPDATE_CLASSINFO_SUMMARY_DATA:
				try {
					String resoultData = StringTool.getString(response);
					ClassResponsInfo classResponsInfo = GsonParser.getJsonToBean(resoultData, ClassResponsInfo.class);
					ToastUtil.showShort(mContext, classResponsInfo.msg);
					// Status 1 means success. Any other status only shows the server's message,
					// and the activity stays open.
					if (classResponsInfo.status == 1) {

						// The local class is replaced with the server's version, so the caller
						// receives the stored state rather than the edited text.
						classInfo = ClassSwitch.getClassInfo(classResponsInfo.classObj);
						
						Intent intent = new Intent();
						intent.putExtra("classInfo", classInfo);
						setResult(24, intent);
						finish();
					}
				} catch (Exception e) {
					// Any exception thrown while decoding, parsing or converting the reply ends
					// here, and the screen stays open.
					ToastUtil.showShort(mContext, "修改班级简介解析出错!");
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {

			ToastUtil.showShort(mContext, "服务器连接错误!");
		}
	}

}
