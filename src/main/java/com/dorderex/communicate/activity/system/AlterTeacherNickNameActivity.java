/*
 * Edits a nickname in one of three modes, chosen by which intent extra is present. "teacher"
 * carries a teacher object, while "child" and "teacherNick" carry plain strings. initData prefills
 * the field from each extra in that order, so a later extra overwrites an earlier one. Submit
 * rejects empty text and closes if the text equals any supplied old value. Teacher mode then posts
 * with that teacher's userId and returns the server's teacher under code 18. Child mode returns
 * the string under code 31 without a request. teacherNick mode posts for the logged-in user, and
 * FamilyAsyncHttpListener returns the parsed reply under code 32.
 */
package com.dorderex.communicate.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.TeacherSwitch;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 修改昵称
 */
public class AlterTeacherNickNameActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag for the teacher-object mode. MyAsyncHttpListener switches on it.
	 */
	protected static final int UPDATE_TEACHER_NICKNAME_DATA = 1;
	private static final int CREATE_SUCCESS = 2;
	private String oldNickName;
	private ClearEditText cet_nickName;

	private TextView bt_submit;
	private ImageView iv_back;
	private LoginUserInfo.UserObj.Teacher teacher;
	/**
	 * Kept as a field because the success handler pushes it to the chat server after the request
	 * returns.
	 */
	private String newNickName;

	/**
	 * Value of the "child" extra. When it is non-null (and no teacher was given), submit returns
	 * the name locally without a request.
	 */
	private String childName;
	/**
	 * Value of the "teacherNick" extra. It selects the mode that updates the logged-in user
	 * through FamilyAsyncHttpListener.
	 */
	private String nickName; 
	protected static final int UPDATE_USER_DATA = 3;
	/**
	 * Tag for the teacherNick-mode request, handled in FamilyAsyncHttpListener.
	 */
	protected static final int UPDATE_TEACHER_DATA = 4;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.alter_teacher_nickname_activity);

		cet_nickName = (ClearEditText) findViewById(R.id.cet_nickName);
		bt_submit = (TextView) findViewById(R.id.bt_submit);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

	}

	@Override
	public void initData() {
		teacher = (LoginUserInfo.UserObj.Teacher) getIntent().getSerializableExtra("teacher");
		if (teacher != null) {
			oldNickName = teacher.nickName;
			if (oldNickName != null) {
				cet_nickName.setText(oldNickName);
			}
		}
		
		// This runs after the teacher prefill, so if both extras are present the field shows the
		// child name. "teacherNick" below overrides both.
		childName = (String) getIntent().getSerializableExtra("child");
		if (childName != null) {
			cet_nickName.setText(childName);
		}
		
		nickName = (String) getIntent().getSerializableExtra("teacherNick");
		if (nickName != null) {
			cet_nickName.setText(nickName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_submit:
			newNickName = cet_nickName.getText().toString().trim();

			if (TextUtils.isEmpty(newNickName)) {
				ToastUtil.showShort(mContext, "昵称不能为空!");
			} else {
				// Each of the three checks compares against a different extra. An absent extra
				// leaves its field null, which never equals the non-empty text. Example: when
				// opened with child "Tom", submitting "Tom" closes with no result.
				if (newNickName.equals(oldNickName)) {
					ToastUtil.showShort(mContext, "您没有修改您的昵称");
					finish();
					return;
				}
				if (newNickName.equals(childName)) {
					ToastUtil.showShort(mContext, "您没有修改您的昵称");
					finish();
					return;
				}
				if (newNickName.equals(nickName)) {
					ToastUtil.showShort(mContext, "您没有修改您的昵称");
					finish();
					return;
				}
				
				// The teacher mode takes priority, even when the teacher has no nickName. If no
				// mode matches, submit does nothing.
				if (teacher != null) {
					// The target is identified by the passed teacher's userId, which need not be
					// the logged-in user. The success handler relies on this when it decides
					// whether to update the chat nickname.
					RequestParams params = new RequestParams();
					params.put("isTeacher","true");
					// teacher is non-null here, because this branch is keyed on it.
					params.put("userId", teacher.userId);
					params.put("nickName", newNickName);
					params.put("remoteNickName", newNickName);
					params.put("isSuperAdmin","false");
					params.put("operator", "管理员");
					params.put("schoolId", String.valueOf(preference.getSchoolId()));
					
					HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(
							UPDATE_TEACHER_NICKNAME_DATA, new MyAsyncHttpListener()));
				}else if(childName != null){
					// The new name is returned under "newChild" with code 31. The caller is left
					// to store it, since no request is made.
					Intent intent = new Intent();
					intent.putExtra("newChild", newNickName);
					setResult(31, intent);
					finish();
				}else if(nickName != null){
					//老师
					RequestParams params = new RequestParams();
					params.put("isTeacher","true");
					// The userId comes from preferences, so this mode always edits the logged-in
					// user.
					params.put("userId", preference.getUserId());
					params.put("isSuperAdmin","false");
					params.put("schoolId", preference.getStringSchoolId());
					params.put("nickName", newNickName);
					System.out.println("@@"+params);
					HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(
							UPDATE_TEACHER_DATA, new FamilyAsyncHttpListener()));
				}
			}
			break;
		}
	}
	
	public class FamilyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {

			switch (TAG) {
			case UPDATE_USER_DATA:
				try {
					String resoultData = StringTool.getString(response);
					
					System.out.println("@@"+resoultData);
					
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(
							resoultData, LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					if (loginUserInfo.status == 1) {
						Intent intent = new Intent();
						intent.putExtra("newChild", loginUserInfo);
						setResult(31, intent);
						finish();
					}
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "修改昵称解析出错!");
					e.printStackTrace();
				}
				break;
			// On status 1 the whole parsed LoginUserInfo, not just the string, is returned under
			// "newNickName" with code 32. Any other status only shows the server's message.
			case UPDATE_TEACHER_DATA:// 老师修改信息
				try {
					String resoultData = StringTool.getString(response);
					
					System.out.println("@@"+resoultData);
					
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(
							resoultData, LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					if (loginUserInfo.status == 1) {
						Intent intent = new Intent();
						intent.putExtra("newNickName", loginUserInfo);
						setResult(32, intent);
						finish();
					}
				} catch (Exception e) {
					// Any exception while decoding or parsing the reply shows a toast, and the
					// screen stays open.
					ToastUtil.showShort(mContext, "修改昵称解析出错!");
					e.printStackTrace();
				}
				
				break;
			}
			
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// A failed request only shows a toast, so the user can submit again.
			ToastUtil.showShort(mContext, "服务器连接错误!");
		}
		
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case UPDATE_TEACHER_NICKNAME_DATA:
				try {
					String resoultData = StringTool.getString(response);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(
							resoultData, LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					// The chat nickname is updated only when the edited teacher is the logged-in
					// user. String.valueOf on both sides compares their text forms, so a numeric
					// id and a string id with the same digits match.
					if (loginUserInfo.status == 1) {
						// 推送昵称
						if (String.valueOf(teacher.userId).equals(
								String.valueOf(preference.getUserId()))) {
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(newNickName);
							// A false return is only logged, and the update still counts as
							// successful.
							if (!updatenick) {
								Logger.e(LoginActivity2.class, "推送昵称没设置");
							}
						}

						// The teacher is replaced with the server's version, which is returned as
						// "newTeacher" with code 18.
						teacher = TeacherSwitch.getTeacherInfo(loginUserInfo.userObj);

						Intent intent = new Intent();
						intent.putExtra("newTeacher", teacher);
						setResult(18, intent);
						finish();
					}
				} catch (Exception e) {
					// Any exception in parsing or in the chat call lands here, and no result is
					// set.
					ToastUtil.showShort(mContext, "修改昵称解析出错!");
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
