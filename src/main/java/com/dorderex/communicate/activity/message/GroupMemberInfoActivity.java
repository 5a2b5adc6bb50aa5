/*
 * Shows one group member's profile and lets the viewer call, chat, view a QR code, send a friend
 * request or change the member's group nickname. initData reads the member and group owner from
 * the launching intent, fills the header from that member and starts an asynchronous POST for full
 * user details. MyAsyncHttpListener fills `user`, sex and phone when that reply arrives, and the
 * QR and chat actions wait for `user`. The friend request runs addContact on a worker thread and
 * reports back through mhandler. The nickname dialog posts an update and applies the new name only
 * when the reply reports success.
 */
package com.dorderex.communicate.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.group.GroupMembers;
import com.dorderex.communicate.domain.user.UserInfoData;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.GroupMemberInfoSwitch;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

/**
 * 描述:查看群组个人信息的界面
 */
public class GroupMemberInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request tags passed to HttpUtil.AHandler; they come back as TAG in onRequestSuccess so one
     * listener class can tell the user-info reply from the nickname-update reply.
     */
    private static final int LOAD_USERINFO_DATA = 1;
    protected static final int UPDATE_NICKNAME_FRIENDINFO = 2;
    private String owner;// 群主

    private UserDao userDao;
    private ImageView iv_imagePic;// 头像
    private ImageView iv_back;// 返回键图标
    private RelativeLayout rl_dimensionCode; // 二维码
    private LinearLayout ll_call; // 打电话
    private LinearLayout ll_message; // 发信息
    private TextView tv_userName; // 用户名后缀
    private TextView tv_nickName; // 昵称
    private TextView tv_groupNickName; // 群组昵称
    private TextView tv_account; // 电话帐号
    private TextView tv_sex; // 性别
    private TextView bt_addFriend;//加好友
    private GroupMembers.GroupMember member;// 群组成员
    private User user;// 单个用户信息
    /**
     * True when the local UserDao has no record for this member's user name; forwarded to
     * ChatActivity with the user.
     */
    private boolean isStranger = false;// 是否是陌生人
    /**
     * Short form of the member's user name shown in tv_userName; see initData for how many
     * characters are kept.
     */
    private String suffix;// 显示用的用户名后缀
    private Dialog updateDialog;// 修改群昵称
    private RelativeLayout rl_groupNickName; // 群昵称
    private Intent intent;
    /**
     * Written by addFriend and read later by the worker thread started from the confirm button, so
     * it always names the last user addFriend was called for.
     */
    private String addFriendName;
    private Dialog confirmationInfoDialog;
    private ProgressDialog addFrindDialog;
    /**
     * Input field of the most recent confirmation dialog; reassigned each time addFriend builds a
     * new dialog.
     */
    private ClearEditText message;
    private String confirmationMessage;
    /**
     * Set by the nickname dialog's OK button and read again when the update reply arrives, so the
     * label shows the value of the last request submitted.
     */
    private String newNickName;

    /**
     * What values the add-contact worker thread posts to mhandler to report the outcome of
     * addContact.
     */
    protected static final int SEND_SUCCESS = 3;
    protected static final int SEND_ERROR = 4;

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and the worker thread can safely dismiss dialogs and show toasts through it.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEND_SUCCESS:
                    addFrindDialog.dismiss();
                    confirmationInfoDialog.dismiss();
                    ToastUtil.showShort(GroupMemberInfoActivity.this, "发送请求成功,等待对方验证");
                    break;
                case SEND_ERROR:
                    addFrindDialog.dismiss();
                    confirmationInfoDialog.dismiss();
                    // The exception's message; string concatenation prints "null" if the exception
                    // carried none.
                    String errorMessage = (String) msg.obj;
                    ToastUtil.showShort(GroupMemberInfoActivity.this, "请求添加好友失败:" + errorMessage);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void initView(Bundle savedInstanceState) {
        // Binds every view and click listener; initData writes into these views, so this must run
        // before initData.
        setContentView(R.layout.group_memberinfo_activity);
        userDao = new UserDao(mContext);
        iv_imagePic = (ImageView) findViewById(R.id.iv_imagePic);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_sex = (TextView) findViewById(R.id.tv_sex);

        rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);

        rl_groupNickName = (RelativeLayout) findViewById(R.id.rl_groupNickName);
        tv_groupNickName = (TextView) findViewById(R.id.tv_groupNickName);

        bt_addFriend = (TextView) findViewById(R.id.bt_addFriend);
        bt_addFriend.setOnClickListener(this);
        rl_groupNickName.setOnClickListener(this); // 修改群组昵称
        ll_message.setOnClickListener(this); // 发送消息
        iv_back.setOnClickListener(this); // 返回退出
        ll_call.setOnClickListener(this); // 打电话
        rl_dimensionCode.setOnClickListener(this); // 二维码显示
    }
    @Override
    public void initData() {
        // The activity expects a serialized GroupMember under "member" and the group owner's user
        // name under "owner".
        member = (GroupMembers.GroupMember) getIntent().getSerializableExtra(
                "member");
        owner = (String) getIntent().getStringExtra("owner");
        // Only starts the request; `user`, sex and phone are filled later in MyAsyncHttpListener,
        // and the header below comes from the intent's member.
        loadUserInfoData();// 加载用户信息

        String url = member.picAddr; //获取头像信息

        // With no picture URL the ImageView keeps its layout image; otherwise R.drawable.gfh shows
        // while loading and on error, and the result is cropped to a circle.
        if (url != null && !url.equals("")) { //Picasso网络获取头像
            Picasso
                    .with(this)
                    .load(url)
                    .placeholder(R.drawable.gfh)
                    .error(R.drawable.gfh)
                    .transform(
                        new CircleTransform()).into(iv_imagePic);
        }

        String userName = member.member;
        // A 12-character name keeps its last 3 characters; any other name keeps its last 11, or
        // all of it when shorter. For example, 15 characters keep characters 4 to 14, and 5
        // characters keep all 5 because Math.max clamps the start to 0.
        if (userName.length() == 12) {
            suffix = userName.substring(
                    userName.length() - 3, userName.length());
        } else {
            suffix = userName.substring(
                    Math.max(0, userName.length() - 11), userName.length());
        }
        // A member with no local record is treated as a stranger when the chat screen opens.
        if (userDao.existUserInfo(userName)) {
            isStranger = false;
        } else {
            isStranger = true;
        }
        tv_userName.setText(suffix);
        tv_nickName.setText(member.origNickName); //最上面的NickName
        tv_groupNickName.setText(member.nickname); //下面群组里面的NickName
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfoData() {
        // When offline, only a toast is shown and `user` stays null, so the QR and message taps
        // retry this method later.
        if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    R.string.network_isnot_available, Toast.LENGTH_SHORT)
                    .show();
        } else {
            RequestParams params = new RequestParams();
            params.put("schoolId", String.valueOf(preference.getSchoolId()));
            params.put("userName", String.valueOf(member.member));
            // The reply is routed to MyAsyncHttpListener with the LOAD_USERINFO_DATA tag.
            HttpUtil.post(HttpApi.getUserInfo(), params,
                    new HttpUtil.AHandler(LOAD_USERINFO_DATA,
                            new MyAsyncHttpListener()));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) { // 根据id添加事件监听
            case R.id.iv_back: // 返回键
                finish();
                break;
            // iv_close, bt_cancle and bt_confirmation are not in this layout; they belong to the
            // dialogs built in addFriend and showUpdateDilaog, which register this activity as
            // their listener.
            case R.id.iv_close://取消
                if(confirmationInfoDialog != null){
                    confirmationInfoDialog.dismiss();
                }
                break;
            case R.id.bt_cancle:
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                break;

            case R.id.rl_dimensionCode: // 显示二维码

                // Needs the loaded `user`; before the info reply arrives it tells the user to wait
                // and requests the data again.
                if (user != null) {
                    intent = new Intent();
                    intent.putExtra("user", user);
                    intent.setClass(getApplicationContext(), QRActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(mContext, "还未查询用户的详细信息,请稍后!");
                    loadUserInfoData();
                }
                break;

            case R.id.bt_confirmation://确定验证信息
                if(confirmationInfoDialog != null && confirmationInfoDialog.isShowing()){
                    confirmationInfoDialog.dismiss();
                    confirmationMessage = message.getText().toString().trim();
                    // An empty message, or one that is exactly "我是", is replaced with the default
                    // greeting.
                    if(TextUtils.isEmpty(confirmationMessage)){
                        confirmationMessage = "加个好友呗";
                    }else if(confirmationMessage.equals("我是")){
                        confirmationMessage = "加个好友呗";
                    }
                    // Dismisses any earlier progress dialog so only one is shown at a time.
                    if(addFrindDialog != null){
                        addFrindDialog.dismiss();
                    }
                    addFrindDialog  = new ProgressDialog(GroupMemberInfoActivity.this);
                    addFrindDialog.setMessage("正在发送请求...");
                    addFrindDialog.setCanceledOnTouchOutside(false);
                    addFrindDialog.show();
                    // addContact is a blocking network call, so it runs off the main thread;
                    // SEND_SUCCESS is posted only when it returns without throwing, and any
                    // exception becomes SEND_ERROR with its message.
                    new Thread(new Runnable(){
                        public void run() {
                            try {
                                EMContactManager.getInstance().addContact(addFriendName, confirmationMessage);
                                mhandler.sendEmptyMessage(SEND_SUCCESS);
                            } catch (final Exception e) {
                                Message message = new Message();
                                message.what = SEND_ERROR;
                                message.obj = e.getMessage();
                                mhandler.sendMessage(message);
                            }
                        }
                    }){

                    }.start();
                }
                break;
            case R.id.bt_addFriend://添加好友
                addFriend(member.member);
                break;
            case R.id.rl_groupNickName: // 修改群昵称,仅群主和本人可修改
                // Only the group owner, or the member viewing their own entry, may edit; for a
                // non-owner nothing happens until `user` has loaded.
                String currentUser = EMChatManager.getInstance().getCurrentUser();
                if (currentUser.equals(owner)) {
                    showUpdateDilaog();
                } else {
                    if(user != null && currentUser.equals(user.getUserName())){
                        showUpdateDilaog();
                    }
                }
                break;
            case R.id.ll_call: // 打电话
                // The number is read back from tv_account, which the info reply fills; the text
                // "未设置" counts as no number. ACTION_DIAL opens the dialer with the number filled
                // in but does not place the call.
                String phoneNumber = tv_account.getText().toString().trim();
                if (phoneNumber != null
                        && !phoneNumber.equals("未设置")) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(mContext, "他还未设置电话号码!");
                }
                break;
            case R.id.ll_message: // 发送信息
                if (user != null) {
                    // If the member's user name ends with the logged-in user's name, the chat is
                    // refused; otherwise ChatActivity opens and this screen finishes.
                    if(user.userName.endsWith(preference.getUserName())){
                        ToastUtil.showShort(mContext, "不能和自己聊天!");
                    }else {
                        intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("user", user);
                        intent.putExtra("isStranger", isStranger);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.showShort(mContext, "还未查询用户的详细信息,请稍后!");
                    loadUserInfoData();
                }
                break;
        }
    }
    /**
     * 添加好友,弹出验证信息框后直接发送请求
     */
    private void addFriend(String userName) {
        // Stored before any checks so the confirm button's worker thread knows whom to add.
        addFriendName = userName;
        // Three outcomes: the user is yourself, the user is already a contact (the message depends
        // on whether they are blacklisted), or a new confirmation dialog opens.
        if(CommunicateApplication.getInstance().getUserName().equals(userName)){
            ToastUtil.showShort(this, "不能添加自己");
        }else if (CommunicateApplication.getInstance()
            .getContactList().containsKey(userName)) {
                //提示已在好友列表中(在黑名单列表里)，不可以添加
            if (EMContactManager.getInstance().getBlackListUsernames().contains(userName)) {
                ToastUtil.showShort(this, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
                return;
            }else{
                ToastUtil.showShort(this, "此用户已是你的好友");
                return;
            }
        } else {
            //添加信息
            if (confirmationInfoDialog != null) {
                confirmationInfoDialog.dismiss();
            }
            // A fresh dialog replaces any previous one, and `message` then points at its field.
            confirmationInfoDialog = new Dialog(this);
            View view = View.inflate(this,
                    R.layout.confirmation_info_dialog, null);
            confirmationInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmationInfoDialog.setContentView(view);
            Button bt_confirmation = (Button) view.findViewById(R.id.bt_confirmation);
            message = (ClearEditText) view.findViewById(R.id.message);

            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            // Moves the cursor to the end of any preset text in the message field.
            CharSequence text = message.getText(); // 光标在搜索框内容的末尾
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            bt_confirmation.setOnClickListener(this);
            iv_close.setOnClickListener(this);
            confirmationInfoDialog.show();
            WindowManager.LayoutParams params = confirmationInfoDialog
                    .getWindow().getAttributes();
            // The dialog is screen width minus 100 pixels, for example 980 on a 1080-pixel screen;
            // the width is applied after show so the window exists.
            int tempWidth = ConstantUtil.screenWidth;
            params.width = tempWidth - 100;
            confirmationInfoDialog.getWindow().setAttributes(params);
            return;
        }
    }
    /**
     * 修改群昵称对话框
     */
    private void showUpdateDilaog() {
        // Closes an open nickname dialog before building a new one, so only one is visible.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = new Dialog(mContext);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(mContext, R.layout.consummate_dialog_layout,
                null);
        final ClearEditText edit = (ClearEditText) view
                .findViewById(R.id.edit);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        tv_title.setText("请输入好友备注");
        edit.setHint("如果不设置直接点击确定即可");
        updateDialog.setContentView(view);
        bt_cancle.setOnClickListener(this);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newNickName = edit.getText().toString().trim();// 新昵称
                // An empty entry falls back to the original nickname, taken from the loaded `user`
                // when present, otherwise from the intent's member.
                if(TextUtils.isEmpty(newNickName)){
                    newNickName = user != null ? user.getOrigNickName() : member.origNickName;
                }
                // Names over 16 characters are rejected and the dialog stays open for correction.
                if (newNickName.length() > 16) {
                    ToastUtil.showShort(mContext, "备注长度不能超过16个字!");

                } else {
                    if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(),
                                R.string.network_isnot_available, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // Identifies the member row to update by school, group, member id and user
                    // name.
                    RequestParams params = new RequestParams();
                    params.put("sId", String.valueOf(preference.getSchoolId()));
                    params.put("groupid", String.valueOf(member.groupid));
                    params.put("memberid",String.valueOf(member.memberid));
                    params.put("member", String.valueOf(member.member));
                    params.put("nickname", String.valueOf(newNickName));//新的NickName
                    // The dialog stays open until a reply arrives; both the success and failure
                    // callbacks dismiss it.
                    HttpUtil.post(HttpApi.updateGroupMemberInfo(), params,
                            new HttpUtil.AHandler(UPDATE_NICKNAME_FRIENDINFO,
                                    new MyAsyncHttpListener()));
                }
            }
        });
        updateDialog.show();
    }
    /**
     * Finishes the screen; it takes a View argument, so it can serve as a click handler.
     */
    public void close(View view) {
        finish();
    }

    public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
        @Override
        public void onRequestSuccess(int statusCode, Header[] headers,
                                     byte[] response, int TAG) {
            // TAG is the constant given to HttpUtil.AHandler when the request was posted.
            switch (TAG) {
                case LOAD_USERINFO_DATA: // 获取用户信息
                    try {
                        // Any parse error or missing field in this block is caught, and only a
                        // toast is shown; `user` is left as it was before.
                        String resoultData = StringTool.getString(response);
                        UserInfoData userInfoData = GsonParser.getJsonToBean(
                                resoultData, UserInfoData.class);
                        UserInfoData.UserRela userRela = userInfoData.userRelaObj;
                        user = GroupMemberInfoSwitch
                                .getUserInfo(userInfoData.userRelaObj);
                        // A sex value of 0 shows male, and every other value shows female.
                        if (userRela.sex == 0) {
                            tv_sex.setText("男");
                        } else {
                            tv_sex.setText("女");
                        }
                        tv_account.setText(userRela.phone); //phone是用于打电话的电话号码
                    } catch (Exception e) {
                        ToastUtil.showShort(mContext, "获取群组个人信息失败,请稍后再试!");
                    }
                    break;
                case UPDATE_NICKNAME_FRIENDINFO: //修改群昵称
                    // Dismissed before parsing, so the dialog closes whether or not the update
                    // succeeded.
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    try {

                        String resoultData = StringTool.getString(response);
                        GroupMembers groupMembers = GsonParser.getJsonToBean(resoultData, GroupMembers.class);
                        // Only status 1 applies the new name to both the cached member and the
                        // label; other statuses and parse errors leave both unchanged without any
                        // message.
                        if (groupMembers.status == 1) {
                            member.nickname = newNickName;
                            tv_groupNickName.setText(newNickName);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers,
                                     byte[] errorResponse, Throwable throwable) {
            // No tag reaches this callback, so both requests fail the same way: an open nickname
            // dialog is closed and the same toast is shown.
            if (updateDialog != null) { //修改群备注信息界面
                updateDialog.dismiss();
            }
            ToastUtil.showShort(mContext, "您当前网络不稳定,获取群组个人信息失败,请稍后再试!");
        }
    }
}
