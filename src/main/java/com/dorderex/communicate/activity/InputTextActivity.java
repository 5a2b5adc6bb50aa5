/*
 * Takes a device serial number typed by the user and posts it to the save-SN endpoint; on success
 * it opens PhoNetInfoActivity with that number. The value stays in scan between the click and the
 * response callback, and dialog1 is shown for the request and dismissed in both callbacks. When
 * the follow-up screen returns result 47, this screen returns 48 to its own caller and finishes.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class InputTextActivity extends BaseActivity implements
        View.OnClickListener {

    ProgressDialog dialog1;
    private ClearEditText et_scanNum;
    private Button bt_save;
    //手机界面返回键
    private ImageView iv_back;
    //手动输入SN号
    String scan;
    /**
     * Tag passed back to onRequestSuccess; only this tag is handled.
     */
    private final static int DEVICE_COMMIT_TAG = 0;
    /**
     * Request code for PhoNetInfoActivity; onActivityResult checks the result code, not this
     * value.
     */
    private static final int TO_NETINFO_TAG = 1;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.inputtext_fragment);
        et_scanNum = (ClearEditText) findViewById(R.id.et_scanNum);
        bt_save = (Button) findViewById(R.id.bt_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_save:
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and is not sent.
                scan = et_scanNum.getText().toString().trim();
                if ("".equals(scan)) {
                    ToastUtil.showShort(mContext, "输入的条码不能为空");
                } else {
                    sendUrl();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 47 from the opened screen is passed up as 48 and this screen closes; any other
        // result leaves it open.
        switch (resultCode) {
            case 47:
                Intent intent = new Intent();
                setResult(48, intent);
                finish();
                break;
        }
    }

    private void sendUrl() {
        // A new progress dialog is made for each send. A touch outside does not close it, so it
        // stays until a callback dismisses it.
        dialog1 = new ProgressDialog(mContext);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setMessage("正在加载...");
        dialog1.show();// 绑定手表的请求
        RequestParams params = new RequestParams();
        // The serial is sent under the key watch.equipmentSn.
        params.put("watch.equipmentSn", scan);
        System.out.println(params + "=======sn=========");
        HttpUtil.post(HttpApi.savesnurl(), params, new HttpUtil.AHandler(DEVICE_COMMIT_TAG, new MyAsyncHttpListener()));
    }

    public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
            switch (TAG) {
                case DEVICE_COMMIT_TAG://请求是否可以绑定
                    dialog1.dismiss();
                    try {
                        String resoultData = StringTool.getString(response);
                        System.out.println("!!!" + resoultData);
                        JSONObject jsonObject = new JSONObject(
                                resoultData);
                        // successFlag true opens the network info screen with the serial under
                        // "result". false, or a body that is not JSON with that boolean, shows
                        // 发送失败.
                        if (jsonObject.getBoolean("successFlag")) {
                            ToastUtil.showShort(mContext, "绑定成功");
                            Intent resultIntent = new Intent(
                                    InputTextActivity.this,
                                    PhoNetInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("result", scan);
                            resultIntent.putExtras(bundle);
                            startActivityForResult(resultIntent,
                                    TO_NETINFO_TAG);
                        } else {
                            ToastUtil.showShort(mContext, "发送失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ToastUtil.showShort(mContext, "发送失败");
                    }
                    break;
            }

        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
            dialog1.dismiss();

        }
    }

}
