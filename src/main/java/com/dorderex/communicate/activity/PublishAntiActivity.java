/*
 * Publishes a missing-child notice. The user picks and crops one photo, which is uploaded to an
 * OSS bucket in the background, then fills in the child's details and submits them as one JSON
 * "vo" field. initView configures the shared OSS service (request signing, host, clock,
 * public-read ACL, timeouts) before any upload can start. The crop runs through CropHelper:
 * onClick starts the gallery crop with request 127, onActivityResult hands every result back, and
 * this activity, as the crop handler, gets onPhotoCropped, onCropCancel or onCropFailed. A
 * successful upload stores the attachment in photo, which publish adds if set. A server status of
 * 1 finishes the screen with RESULT_OK.
 */
package com.dorderex.communicate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.lib.hybridsquad.CropHelper;
import com.dorderex.communicate.lib.hybridsquad.PublishAntiCropHandler;
import com.dorderex.communicate.lib.hybridsquad.PublishAntiCropParams;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布走失儿童信息: 孩子资料和一张照片(上传到OSS), 提交到 missing/addInfo
 */
public class PublishAntiActivity extends BaseActivity implements View.OnClickListener, PublishAntiCropHandler {
	private ImageView iv_back;
	private ImageView iv_photo;
	private EditText et_name;
	private RadioGroup rg_sex;
	private EditText et_age;
	private EditText et_missdate;
	private EditText et_location;
	private EditText et_contact;
	private EditText et_phone;
	private EditText et_description;
	private Button bt_publish;
	private ProgressDialog dialog;
	/**
	 * Set only on the UI thread after an upload succeeds. While null, the notice is sent with an
	 * empty attachment list.
	 */
	private AttachmentInfo photo;
	private static final int PUBLISH_TAG = 1;

	/** OSS 服务 */
	public static OSSService ossService = OSSServiceProvider.getService();
	/**
	 * Crop settings shared with CropHelper through getCropParams. Its uri is the cached crop file
	 * that is cleared before each pick.
	 */
	PublishAntiCropParams mCropParams = new PublishAntiCropParams();

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.publish_anti_activity);
		ossService.setApplicationContext(getApplicationContext());
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date,
					String ossHeaders, String resource) {
				// Each OSS request is signed over the method, MD5, content type, date, OSS headers
				// and resource, joined by newlines except between the headers and the resource.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Passes the device's current time, in epoch seconds, as the service's standard time.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		// Uploaded objects get a public-read ACL by default.
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		// 15-second connect and socket timeouts, at most 50 connections.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConnections(50);
		ossService.setClientConfiguration(conf);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_name = (EditText) findViewById(R.id.et_name);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		et_age = (EditText) findViewById(R.id.et_age);
		et_missdate = (EditText) findViewById(R.id.et_missdate);
		et_location = (EditText) findViewById(R.id.et_location);
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_description = (EditText) findViewById(R.id.et_description);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		iv_back.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_photo:
			// Deletes any earlier crop output so the new pick does not show an old file.
			CropHelper.clearCachedCropFile(mCropParams.uri);
			// 127 is the request code, but onActivityResult passes every result, whatever its
			// code, to CropHelper.handleResult.
			startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), 127);
			break;
		case R.id.bt_publish:
			publish();
			break;
		}
	}

	private void publish() {
		MissingInfo info = new MissingInfo();
		info.userName = et_name.getText().toString().trim();
		// Any checked button other than rb_girl, including none checked, gives sex 0.
		info.sex = rg_sex.getCheckedRadioButtonId() == R.id.rb_girl ? 1 : 0;
		info.missLocation = et_location.getText().toString().trim();
		info.contactPerson = et_contact.getText().toString().trim();
		info.contactPhone = et_phone.getText().toString().trim();
		info.description = et_description.getText().toString().trim();
		try {
			// Age and date are parsed in one try block. An empty age, a non-number such as "5岁",
			// or a date not in year-month-day form all show the same toast and stop publishing.
			// The date is stored as epoch milliseconds at local midnight.
			info.age = Integer.parseInt(et_age.getText().toString().trim());
			info.missDate = new SimpleDateFormat("yyyy-MM-dd").parse(et_missdate.getText().toString().trim()).getTime();
		} catch (Exception e) {
			ToastUtil.showShort(mContext, "请正确填写年龄和走失日期");
			return;
		}
		// Name, location and phone are required. Contact person and description may be empty.
		if ("".equals(info.userName) || "".equals(info.missLocation) || "".equals(info.contactPhone)) {
			ToastUtil.showShort(mContext, "请填写孩子姓名、走失地点和联系电话");
			return;
		}
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			return;
		}
		// The area comes from the stored location, and its name is province, city and district
		// joined with no separator.
		info.areaCode = preference.getLocationDistrictCode();
		info.areaName = preference.getLocationProvinceName() + preference.getLocaiontCityName()
				+ preference.getLocationDistrictName();
		// 与"我的"列表的查询一致: type = selectType
		info.publisherType = preference.getSelectType();
		// The stored user id must be numeric. parseInt throws otherwise, and this call is outside
		// the try above.
		info.publisherId = Integer.parseInt(preference.getUserId());
		info.operator = preference.getNickName();
		info.attachmentInfo = new ArrayList<AttachmentInfo>();
		// Publishing does not wait for an upload in progress. If it has not finished, the notice
		// goes out without the photo.
		if (photo != null) {
			info.attachmentInfo.add(photo);
		}
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在上传...");
		dialog.show();
		RequestParams params = new RequestParams();
		// Gson serializes the whole MissingInfo into the single "vo" form field.
		params.put("vo", new Gson().toJson(info));
		HttpUtil.post(HttpApi.addMissing(), params, new HttpUtil.AHandler(PUBLISH_TAG, new MyAsyncHttpListener()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands this activity, as the PublishAntiCropHandler, to CropHelper together with the raw
		// result.
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onPhotoCropped(final Uri uri) {
		String path = uri.getPath();
		// The key is "missing/" + local time to the second + "_" + user id + "_" + the cropped
		// file's name. For user 12 and file crop.jpg that gives
		// missing/<yyyyMMddHHmmss>_12_crop.jpg, so two uploads of the same file name by one user
		// in the same second share a key.
		String key = "missing/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_"
				+ preference.getUserId() + "_" + new File(path).getName();
		OSSBucket bucket = ossService.getOssBucket("xlx");
		OSSFile ossFile = ossService.getOssFile(bucket, key);
		try {
			// Throws FileNotFoundException when the cropped file is missing. The catch only logs
			// it, so neither an upload nor a toast follows.
			ossFile.setUploadFilePath(path, "image/jpg");
			// Both callbacks hand their UI work to runOnUiThread, because the upload reports back
			// outside the UI thread's control.
			ossFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					final AttachmentInfo attac = new AttachmentInfo();
					// The attachment address is the bucket's host prefix followed by the object
					// key returned by the upload.
					attac.aceAddr = "http://xlx.oss-cn-hangzhou.aliyuncs.com/" + objectKey;
					attac.aceName = objectKey;
					attac.aceType = 0;
					attac.tSort = 1;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// photo and the preview change only after a successful upload, so a
							// failed upload leaves any earlier photo in place.
							photo = attac;
							iv_photo.setImageBitmap(CropHelper.decodeUriAsBitmap(mContext, uri));
						}
					});
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("ppm", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(mContext, "上传图片失败");
						}
					});
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCropCancel() {
		ToastUtil.showShort(getApplicationContext(), "取消截取图片!");
	}

	@Override
	public void onCropFailed(String message) {
		ToastUtil.showShort(getApplicationContext(), "截取图片失败!");
	}

	@Override
	public PublishAntiCropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(StringTool.getString(response));
				// A status other than 1 toasts failure and keeps the form. An unparseable body is
				// only logged.
				if (jsonObject.getInt("status") == 1) {
					ToastUtil.showShort(mContext, "发布成功");
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					ToastUtil.showShort(mContext, "发布失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}
}
