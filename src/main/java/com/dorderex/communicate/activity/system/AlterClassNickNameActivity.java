/*
 * Screen for editing a class's nickname. The class passed in under "classInfo" prefills the field,
 * and submit sends the class id with the new nickname to the server. A successful reply replaces
 * the class with the server's copy and returns it to the caller with result code 22. Back also
 * returns result 22 with the class as received. An unchanged nickname closes the screen without
 * sending a request.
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

/**
 * 修改班级昵称
 */
public class AlterClassNickNameActivity extends BaseActivity implements
		View.OnClickListener {

	private ClearEditText cet_nickName;
	private TextView bt_submit;
	protected static final int UPDATE_CLASSINFO_NICKNAME_DATA = 1;
	private static final int CREATE_SUCCESS = 2;
	private ImageView iv_back;
	/**
	 * Class received from the caller; after a successful update it is replaced by the server's
	 * version, and it is sent back under "classInfo" both on back and on success.
	 */
	private ClassInfoData.ClassInfo classInfo;
	private String oldNickName;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.alter_class_nickname_activity);
		cet_nickName = (ClearEditText) findViewById(R.id.cet_nickName);
		bt_submit = (TextView) findViewById(R.id.bt_submit);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_submit.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//获取传递过来的班级信息及昵称
		classInfo = (ClassInfoData.ClassInfo) getIntent().getSerializableExtra("classInfo");
		// Needs the caller to supply the extra; a null nickname leaves the field empty.
		oldNickName = classInfo.cNickName;
		if(oldNickName != null){
			cet_nickName.setText(oldNickName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back still sets a result, so the caller gets the class unchanged.
			Intent intent = new Intent();
			intent.putExtra("classInfo", classInfo);
			setResult(22, intent);
			finish();
			break;
		case R.id.bt_submit:
			String newNickName = cet_nickName.getText().toString().trim();
			if(TextUtils.isEmpty(newNickName)){
				ToastUtil.showShort(mContext, "班级昵称不能为空!");
				return;
			}
			// Comparing against the trimmed input skips the request when nothing changed; this
			// finish sets no result.
			if(newNickName.equals(oldNickName)){
				ToastUtil.showShort(mContext, "您没有修改班级昵称");
				finish();
				return;
			}
			if (!CommonUtils.isNetWorkConnected(
					getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_isnot_available,
						Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				// Only the class id and the new nickname are sent.
				params.put("id", String.valueOf(classInfo.id));
				params.put("cNickName",newNickName);
				HttpUtil.post(HttpApi.updateClassInfo(), params,
						new HttpUtil.AHandler(UPDATE_CLASSINFO_NICKNAME_DATA, new MyAsyncHttpListener()));
			}
			break;

		default:
			break;
		}
	}
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response,int TAG) {
			switch (TAG) {
			case UPDATE_CLASSINFO_NICKNAME_DATA:
				try {
					String resoultData = StringTool.getString(response);
					ClassResponsInfo classResponsInfo = GsonParser.getJsonToBean(resoultData, ClassResponsInfo.class);
					ToastUtil.showShort(mContext, classResponsInfo.msg);
					  // Status 1 means the update succeeded; any other status only shows the
					  // server's message and keeps the screen open for another try.
					  if(classResponsInfo.status==1){
						 // The returned class object is converted, so the caller gets the server's
						 // current data rather than only the new nickname.
						 classInfo = ClassSwitch.getClassInfo(classResponsInfo.classObj);
						 Intent intent = new Intent();
						 intent.putExtra("classInfo", classInfo);
						 setResult(22, intent);
						 finish();
					  }
					
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "修改班级昵称解析出错!");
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
			// A failed request leaves the screen open with the typed nickname, so the user can
			// submit again.
			ToastUtil.showShort(mContext, "服务器连接错误!");
			
		}
		
	}

}
