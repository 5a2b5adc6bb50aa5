/*
 * Logs a student in to the watch service with a phone number and password, and links to
 * registration and to a code-check screen. A login click validates the fields and posts them. A
 * registration that returns result code 52 posts the same request with the returned credentials,
 * without that validation. Both paths answer through MyAsyncHttpListener and share the phone field
 * and the dialog field, so the success handler saves the phone number of the latest attempt. On
 * status 1 the user details are stored in preferences and the app moves to WatchOnlyIndexActivity,
 * finishing the current activity.
 */
package com.dorderex.communicate.fragment.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.TestCodeActivity;
import com.dorderex.communicate.activity.WatchOnlyIndexActivity;
import com.dorderex.communicate.activity.WatchRegActivity;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 描述：手表注册或者登录调用的Fragment
 */
public class WatchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * tv_reg and tv_toReg are looked up from the same view id, so both fields hold the same view,
     * and it ends up with this fragment as its one click listener.
     */
    TextView tv_reg;
    TextView tv_toReg;
    TextView tv_toUpdatePwd;
    CliearEditText et_phone;
    CliearEditText et_pwd;
    Button bt_login;
    /**
     * Credentials of the latest login attempt, set by the login click or by a returning
     * registration; the success handler stores phone.
     */
    String phone;
    String pwd;
    /**
     * TO_WATCHREG_TAG is the request code for the registration screen; LOGIN_WATCHREG_TAG marks
     * login responses for MyAsyncHttpListener.
     */
    private static final int TO_WATCHREG_TAG = 2;
    private static final int LOGIN_WATCHREG_TAG = 3;
    private ProgressDialog dialog;
    private boolean progressShow;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.watch_fragment, null);
        tv_reg = (TextView) view.findViewById(R.id.tv_toReg);
        tv_reg.setOnClickListener(this);
        et_phone = (CliearEditText) view.findViewById(R.id.et_phone);
        et_pwd = (CliearEditText) view.findViewById(R.id.et_pwd);
        bt_login = (Button) view.findViewById(R.id.bt_login);
        tv_toUpdatePwd = (TextView) view.findViewById(R.id.tv_toUpdatePwd);
        tv_toReg = (TextView) view.findViewById(R.id.tv_toReg);
        bt_login.setOnClickListener(this);
        tv_toUpdatePwd.setOnClickListener(this);
        tv_toReg.setOnClickListener(this);
        return view;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                if (!CommonUtils.isNetWorkConnected(getActivity())) {
                    ToastUtil.showShort(getActivity(), "当前网络不可用");
                } else {
                    // Both values are trimmed, so spaces around the input count neither for
                    // emptiness nor for length.
                    phone = et_phone.getText().toString().trim();
                    pwd = et_pwd.getText().toString().trim();
                    // Checks run in this order and stop at the first failure: empty phone, phone
                    // not 11 characters, empty password, password outside 6 to 16 characters; for
                    // example, a 10-digit number with an empty password reports only the phone
                    // length.
                    if ("".equals(phone)) {
                        ToastUtil.showShort(mContext, "请输入手机号");
                    } else if (phone.length() != 11) {
                        ToastUtil.showShort(getActivity(), "手机位数不正确");
                    } else if ("".equals(pwd)) {
                        ToastUtil.showShort(getActivity(), "请输入密码");
                    } else if (pwd.length() < 6 || pwd.length() > 16) {
                        ToastUtil.showShort(getActivity(), "密码6-16位");
                    } else {
                        // A new dialog is created on each attempt, and the response or failure
                        // handler closes it.
                        dialog = new ProgressDialog(mContext);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessage(getString(R.string.Is_landing));
                        dialog.show();
                        RequestParams params = new RequestParams();
                        params.put("mobilePhone", phone);
                        params.put("userPwd", pwd);
                        // isTeacher：false 学生用户
                        params.put("isTeacher", "false");
                        System.out.println("手动登录" + phone);
                        HttpUtil.post(HttpApi.loginWatch(), params, new HttpUtil.AHandler(LOGIN_WATCHREG_TAG, new MyAsyncHttpListener()));
                    }
                }
                break;
            case R.id.tv_toUpdatePwd:
                // Stores selection type 0 and the student flag before the code-check screen opens;
                // any result it returns other than code 52 is ignored below.
                preference.saveSelectType(0);
                //注册绑定手表标记手机使用为学生
                preference.saveIsTeacher("false");
                Intent intent_test = new Intent(mContext,TestCodeActivity.class);
                startActivityForResult(intent_test, 1);
                break;
            case R.id.tv_toReg:
                Intent intent_reg = new Intent(mContext,
                        WatchRegActivity.class);
                // Registration is started for a result so that a finished sign-up can log in at
                // once through onActivityResult.
                startActivityForResult(intent_reg, TO_WATCHREG_TAG);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code; only 52 triggers a login, and data must then carry
        // watchPhone and watchPwd.
        switch (resultCode) {
            case 52:
                //手表注册(完成信息)后跳转登录功能
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!CommonUtils.isNetWorkConnected(getActivity())) {
                    ToastUtil.showShort(getActivity(), "当前网络不可用");
                } else {
                    // These values skip the checks of the manual login and go to the server as
                    // returned.
                    pwd = data.getStringExtra("watchPwd");
                    phone = data.getStringExtra("watchPhone");
                            progressShow = true;
                            dialog = new ProgressDialog(mContext);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage(getString(R.string.Is_landing));
                            dialog.show();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    progressShow = false;
                                }
                            });

                            //自动登录手表接口
                            RequestParams params = new RequestParams();
                            params.put("mobilePhone", phone);
                            params.put("userPwd", pwd);
                            // isTeacher：false 学生用户
                            params.put("isTeacher", "false");
                            System.out.println("自动登录" + phone);
                            HttpUtil.post(HttpApi.loginWatch(), params, new HttpUtil.AHandler(LOGIN_WATCHREG_TAG, new MyAsyncHttpListener()));
                }
                break;
        }
    }
    /**
     * 异步请求监听
     */
    public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {

            // Only login responses are handled; any other tag leaves the dialog open.
            switch (TAG) {
                case LOGIN_WATCHREG_TAG:
                    //用户手表登录
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Parsing errors, such as a missing userObj on success, are reported with a
                    // toast after the dialog is closed.
                    try {
                        String resoultData = StringTool.getString(response);
                        LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData, LoginUserInfo.class);
                        Log.d("ppm", "@@@"+resoultData);
                        //如果status返回为1则登陆成功，反之失败
                        if (loginUserInfo.status == 1) {
                            preference.saveWatchLogin(phone);
                            preference.setUserName(phone);
                            preference.saveAttachmentId(loginUserInfo.userObj.attachmentId);
                            preference.saveUserId(loginUserInfo.userObj.userId);
                            preference.savePicAddr(loginUserInfo.userObj.picAddr);
                            String msg = loginUserInfo.msg;
                            ToastUtil.showShort(getActivity(), msg);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WatchOnlyIndexActivity.class);
                            startActivity(intent);
                            // Finishing the host activity after starting the index screen keeps
                            // the login screen off the back stack.
                            getActivity().finish();
                        } else {
                            // Any other status shows the server's message and leaves the user on
                            // this screen to retry.
                            String msg = loginUserInfo.msg;
                            ToastUtil.showShort(getActivity(), msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
                    }
                    break;
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            // A transport failure shows a toast and closes the dialog, and nothing is saved.
            ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
