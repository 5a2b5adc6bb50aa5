/*
 * Shows the profile of a user passed in the "personInfo" intent extra and lets the current user
 * send that user a contact request. initView binds the views, and initData then fills them from
 * the extra. One onClick serves both the activity's buttons and the buttons of the confirmation
 * dialog. Tapping add first rules out the user's own name and existing contacts, then opens the
 * dialog. Confirming the dialog starts addContact on a worker thread, which posts its result to
 * the handler so that the dialogs and toasts are updated on the UI thread.
 */
package com.dorderex.communicate.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.message.FindFriendResponsInfo;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

public class ShowPersonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in initData, then read by onClick and by the worker thread.
	 */
	private FindFriendResponsInfo.PersonInfo personInfo;
	private ImageView iv_back;
	private ImageView iv_header;
	private TextView tv_userName;
	private TextView tv_nickName;
	private TextView tv_sex;
	private TextView tv_schoolName;
	private Button bt_add;
	/**
	 * Replaced on each add tap that passes the checks, so message always points at the field of
	 * the current dialog.
	 */
	private Dialog confirmationInfoDialog;
	private ClearEditText message;
	private String confirmationMessage;
	private ProgressDialog addFrindDialog;
	/**
	 * Values of what in the messages the worker thread sends to handler.
	 */
	protected static final int SEND_SUCCESS = 0;
	protected static final int SEND_ERROR = 1;
	private String suffix;
	private int sexInt;

	@Override
	public void initView(Bundle savedInstanceState) {
		// initData writes into these views, so this binding must run before it.
		setContentView(R.layout.show_person_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		bt_add = (Button) findViewById(R.id.bt_add);

		iv_back.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// A missing extra returns null, and the userName read on the next line would then throw.
		personInfo = (FindFriendResponsInfo.PersonInfo) getIntent().getSerializableExtra("personInfo");
		String userName = personInfo.userName;
		// Names of exactly 12 characters show only their last 3; any other length shows its last
		// 11. For example, a 15-character name shows characters 5 to 15. A name shorter than 11
		// characters shows in full.
		if (userName.length() == 12) {
			suffix = userName.substring(userName.length() - 3, userName.length());
		} else {
			suffix = userName.substring(Math.max(0, userName.length() - 11), userName.length());
		}
		tv_userName.setText(suffix);
		tv_nickName.setText(personInfo.nickName);

		try {
			// Non-numeric or null text throws NumberFormatException and falls back to 0. For
			// example, "1" shows 女, while "abc" shows 男, as 0 does.
			sexInt = Integer.valueOf(personInfo.sex);
		} catch (NumberFormatException e) {
			sexInt = 0;
		}
		if (sexInt == 0) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}

		// The same drawable is shown while the picture loads and when loading fails.
		Picasso.with(mContext).load(personInfo.picAddr).placeholder(R.drawable.gfh).error(R.drawable.gfh)
				.transform(new CircleTransform()).into(iv_header);
		tv_schoolName.setText(personInfo.schoolName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// iv_close belongs to the dialog layout; its listener is this activity.
		case R.id.iv_close:
			if (confirmationInfoDialog != null)
				confirmationInfoDialog.dismiss();
			break;
		case R.id.bt_add:
			// 不能添加自己
			if (CommunicateApplication.getInstance().getUserName().equals(personInfo.userName)) {
				ToastUtil.showShort(mContext, "不能添加自己");
				return;
			}

			// A blacklisted user still counts as a contact, so the blacklist check sits inside
			// this branch and only changes the wording of the toast.
			if (CommunicateApplication.getInstance().getContactList().containsKey(personInfo.userName)) {
				// 提示已在好友列表中(在黑名单列表里)，无需添加
				if (EMContactManager.getInstance().getBlackListUsernames().contains(personInfo.userName)) {
					ToastUtil.showShort(mContext, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
					return;
				}
				ToastUtil.showShort(mContext, "此用户已是你的好友");
				return;
			}

			// The old dialog is closed before it is replaced, so only one stays open.
			if (confirmationInfoDialog != null) {
				confirmationInfoDialog.dismiss();
			}
			confirmationInfoDialog = new Dialog(mContext);
			View view = View.inflate(mContext, R.layout.confirmation_info_dialog, null);
			confirmationInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmationInfoDialog.setContentView(view);
			Button bt_confirmation = (Button) view.findViewById(R.id.bt_confirmation);
			message = (ClearEditText) view.findViewById(R.id.message);
			ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

			// Puts the cursor after any preset text in the field.
			CharSequence text = message.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			bt_confirmation.setOnClickListener(this);
			iv_close.setOnClickListener(this);

			confirmationInfoDialog.show();
			// The width is set after show(). It is the screen width minus 100 px; for example,
			// 1080 gives 980.
			WindowManager.LayoutParams params = confirmationInfoDialog.getWindow().getAttributes();
			int tempWidth = ConstantUtil.screenWidth - 100;
			params.width = tempWidth;
			confirmationInfoDialog.getWindow().setAttributes(params);
			break;
		case R.id.bt_confirmation:
			// Does nothing unless the dialog is open, so a second tap after dismissal sends no
			// second request.
			if (confirmationInfoDialog != null && confirmationInfoDialog.isShowing()) {
				confirmationInfoDialog.dismiss();
				// The text is trimmed, and empty text or exactly "我是" becomes the default. For
				// example, "  我是 " trims to "我是" and is replaced.
				confirmationMessage = message.getText().toString().trim();
				if (TextUtils.isEmpty(confirmationMessage)) {
					confirmationMessage = "加个好友呗";
				}else if(confirmationMessage.equals("我是")){
					confirmationMessage = "加个好友呗";
				}
				if (addFrindDialog != null)
					addFrindDialog.dismiss();
				addFrindDialog = new ProgressDialog(mContext);
				addFrindDialog.setMessage("正在发送请求...");
				addFrindDialog.setCanceledOnTouchOutside(false);
				addFrindDialog.show();
				// The request runs off the UI thread, and the outcome goes back through handler
				// because dialogs and toasts must be touched on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMContactManager.getInstance().addContact(personInfo.userName, confirmationMessage);
							handler.sendEmptyMessage(SEND_SUCCESS);
						} catch (Exception e) {
							Message message = new Message();
							message.what = SEND_ERROR;
							// The exception's message becomes the reason shown in the failure
							// toast.
							message.obj = e.getMessage();
							handler.sendMessage(message);
						}
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				addFrindDialog.dismiss();
				// The dialog was already dismissed on confirmation, and dismissing it again has no
				// effect.
				confirmationInfoDialog.dismiss();
				ToastUtil.showShort(mContext, "发送请求成功,等待对方验证");
				break;
			case SEND_ERROR:
				addFrindDialog.dismiss();
				confirmationInfoDialog.dismiss();
				String errorMessage = (String) msg.obj;
				ToastUtil.showShort(mContext, "请求添加好友失败:" + errorMessage);
				break;
			default:
				break;
			}
		};
	};
}
