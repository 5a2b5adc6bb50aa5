/*
 * First screen of teacher registration: it checks that an 11-character phone number was entered
 * and the agreement box is ticked, then opens TeacherCheckCodeActivity with the number. The
 * password that screen returns under result code 36 is passed further up under result code 37, and
 * leaving by the back icon or the back key also returns 37 with an empty password.
 */
package com.dorderex.communicate.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.ProtocolActivity;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.utils.ToastUtil;

/**
 *  注册  手机号验证   老师注册
 */
public class TeacherRegActivity extends BaseActivity implements View.OnClickListener {
    private ImageView rl_back;
    private CliearEditText et_phonenum;
    private Button bt_next;
    private Intent intent;
    /**
     * Request code for the verification screen; onActivityResult does not check it.
     */
    private static final int REQUESTCODE_TEACHERCHECKCODE = 1;
    private CheckBox checkbox;
    private TextView tv_protocol;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.reg);
        rl_back = (ImageView) findViewById(R.id.rl_back);
        et_phonenum = (CliearEditText) findViewById(R.id.et_phonenum);
        bt_next = (Button) findViewById(R.id.bt_next);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        rl_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                intent = new Intent();
                intent.putExtra("pwd", "");
                setResult(37, intent);
                finish();
                break;
            case R.id.bt_next://下一步
                String phone = et_phonenum.getText().toString().trim();
                // Checks run in order (empty, length not 11, agreement box unticked) and only the
                // first failing one is shown; only the length is checked, not whether the
                // characters are digits.
                if ("".equals(phone))
                    ToastUtil.showShort(getApplicationContext(), "请输入手机号");
                else if (phone.length() != 11)
                    ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
                else if (!checkbox.isChecked()) {
                    ToastUtil.showShort(getApplicationContext(), "亲，你没有同意相关协议");
                } else {
                    // The verification screen reads this number from the "phoneNum" extra.
                    intent = new Intent(mContext, TeacherCheckCodeActivity.class);
                    intent.putExtra("phoneNum", phone);
                    startActivityForResult(intent, REQUESTCODE_TEACHERCHECKCODE);
                }
                break;
            case R.id.tv_protocol:  //协议
                // A local Intent, leaving the intent field untouched.
                Intent intent = new Intent(mContext, ProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }

    /*用来接收验证码界面返回的值*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check; every result 36 set by TeacherCheckCodeActivity
        // carries an Intent with "pwd".
        if (36 == resultCode)  //36 是验证码界面返回的值
        {
            String passWord = data.getStringExtra("pwd");
            Intent intent = new Intent();
            intent.putExtra("pwd", passWord);
            this.setResult(37, intent);//37 是注册界面返回的值
            finish();
        }
    }
    // 返回键：返回空密码并关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true without calling super, so this handler alone finishes
        // the screen; other keys get the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://当用户按下手机的返回键时
                Intent intent = new Intent();
                intent.putExtra("pwd", "");
                setResult(37, intent);
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
