/*
 * Lets the user compose a homework post with a title, a body and image attachments, then submit it
 * either as a new post or as an edit of an existing one. Images are cropped from the gallery or
 * camera through CropHelper. Each cropped file is uploaded to an OSS bucket by resumableUpload,
 * and each success appends an AttachmentInfo to attachlist, which imgAdapter displays.
 * Long-pressing a listed image deletes its object from the bucket and then drops it from the list.
 * Sending serializes the fields plus attachlist to JSON and posts it; a listener closes the
 * progress dialog and finishes with result 42 on status 1. initData relies on the views looked up
 * in initView.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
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
import com.dorderex.communicate.adapter.ReleaseImgAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.MyListView;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.dorderex.communicate.lib.hybridsquad.CropHandler;
import com.dorderex.communicate.lib.hybridsquad.CropHelper;
import com.dorderex.communicate.lib.hybridsquad.CropParams;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReleaseWorkActivity extends BaseActivity implements
		View.OnClickListener, CropHandler {

	private final int AttachmentCode = 501;
	private final int INSERTIMG_CODE = 502;
	/**
	 * Request code given to the camera intent that takePhoto starts.
	 */
	private final int PictureButtonCode = 504;

	private ImageView rl_back;
	private ImageView iv_send;
	private EditText titleET;
	private EditText contentET;
	private Button attachment;
	private Button insertImgButton;
	private Button takepicture;
	private MyListView lv_imglist;
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	/**
	 * Holds either the same list object as ConstantUtil.attachlist or a fresh list, so edits here
	 * also change the shared list in the first case. Its order is the order sent as
	 * "attachmentInfo".
	 */
	private List<AttachmentInfo> attachlist;
	private ReleaseImgAdapter imgAdapter;

	private String title;
	private String content;
	private ProgressDialog dialog;
	/**
	 * Read from the "update_id" extra; 0 selects creating a new post, and any other value selects
	 * updating that id.
	 */
	private int updateId;
	private int screeWidth;
	private int screeHeight;

	private ArrayList<String> filepathes = new ArrayList<String>();

	private int rate = 0;
	/**
	 * These tags are passed into HttpUtil.AHandler and come back as TAG in onRequestSuccess; each
	 * listener acts only on its own tag.
	 */
	private static final int UPLOAD_FILE_TAG = 1;
	private static final int UPDATE_FILE_TAG = 3;

	/**
	 * A yyyyMMdd stamp taken once in initData, so every capture made by takePhoto on the same day
	 * uses the same file name.
	 */
	private String changeDate;
	/**
	 * Next tSort value for an uploaded image; it starts at 1 for each activity instance and is
	 * only incremented on the UI thread.
	 */
	private int count = 1;

	/** OSS 服务 */
	public static OSSService ossService = OSSServiceProvider.getService();

	/**
	 * Set just before each upload (onPhotoCropped) and each delete, because resumableUpload reads
	 * it rather than looking the bucket up itself.
	 */
	private OSSBucket bucket;

	/**
	 * The latest local image file; it is cleared after an upload succeeds.
	 */
	private File file_pai;

	/**
	 * Configures the shared OSS service (signing, host, clock, ACL, timeouts) before looking up
	 * the views, so later uploads and deletes use these defaults.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.release_work);

		// Lifts all StrictMode thread checks for this thread, so disk or network work done on it
		// raises no policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// -------------初始化OSS的服务Service--------------------

		// 获取上下文
		ossService.setApplicationContext(getApplicationContext());

		// 设置授权方式
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

			/**
			 * 用 AccessKeyId 和 AccessKeySecret 对请求内容签名
			 */
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders, String resource) {
				// Builds the string to sign from the method, MD5, content type and date, one per
				// line. ossHeaders and resource are joined with no separator.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken("YOUR_ACCESS_KEY_ID",
						"YOUR_ACCESS_KEY_SECRET", content);
			}
		});

		// 服务地址
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");

		// 设置Unix时间
		ossService.setCustomStandardTimeWithEpochSec(System
				.currentTimeMillis() / 1000);

		// 设置访问权限
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

		// 获取client配置
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConnections(50); // 最大连接数，50
		ossService.setClientConfiguration(conf);

		rl_back = (ImageView) findViewById(R.id.rl_back);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		titleET = (EditText) findViewById(R.id.editTitle);
		contentET = (EditText) findViewById(R.id.editContent);
		attachment = (Button) findViewById(R.id.attachment);
		insertImgButton = (Button) findViewById(R.id.insertimg);
		takepicture = (Button) findViewById(R.id.takepicture);

		lv_imglist = (MyListView) findViewById(R.id.lv_imglist);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screeWidth = displayMetrics.widthPixels;
		screeHeight = displayMetrics.heightPixels;

		rl_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		attachment.setOnClickListener(this);
		insertImgButton.setOnClickListener(this);
		takepicture.setOnClickListener(this);
	}

	@Override
	public void initData() {

		Date today = new Date();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
		// Only the day is formatted, with no time part.
		changeDate = formatDate.format(today);

		String title = (String) this.getIntent().getSerializableExtra(
				"update_title");
		String content = (String) this.getIntent().getSerializableExtra(
				"update_content");
		// A missing "update_id" key makes getInt return 0, which means create mode.
		updateId = this.getIntent().getExtras().getInt("update_id");
		System.out.println("@@@@" + updateId);

		titleET.setText(title);
		contentET.setText(content);

		// A non-empty shared list is shown and edited in place, so those attachments are sent
		// again. Otherwise an empty list is bound, so the adapter always has a list.
		if (ConstantUtil.attachlist != null
				&& ConstantUtil.attachlist.size() > 0) {
			attachlist = ConstantUtil.attachlist;
			imgAdapter = new ReleaseImgAdapter(getApplicationContext(),
					attachlist);
			lv_imglist.setAdapter(imgAdapter);
		} else {
			attachlist = new ArrayList<AttachmentInfo>();
			imgAdapter = new ReleaseImgAdapter(getApplicationContext(),
					attachlist);
			lv_imglist.setAdapter(imgAdapter);
		}

		// 长按删除已上传的图片
		lv_imglist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					// Key of the most recently long-pressed item. The OK handler reads it when
					// tapped, so it deletes whichever item was pressed last.
					private String acName;

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						acName = ((AttachmentInfo) imgAdapter.getItem(position)).aceName;

						final Dialog commonDialog = new Dialog(
								ReleaseWorkActivity.this);
						commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						commonDialog.setContentView(R.layout.send_msg_dialog);
						TextView tv_title = (TextView) commonDialog
								.findViewById(R.id.tv_title);
						tv_title.setText("提示信息");
						TextView tv_msg = (TextView) commonDialog
								.findViewById(R.id.tv_msg);
						tv_msg.setText("是否确定删除?");

						Button btn_dialog_cancel = (Button) commonDialog
								.findViewById(R.id.btn_dialog_cancel);
						btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (commonDialog != null) {
									commonDialog.cancel();
								}
							}
						});

						Button btn_dialog_ok = (Button) commonDialog
								.findViewById(R.id.btn_dialog_ok);
						btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (commonDialog != null) {
									commonDialog.dismiss();
								}

								// Deletes by the object key stored in aceName, the same key that
								// resumableUpload assigned on upload.
								bucket = ossService.getOssBucket("xlx");
								OSSFile bigfFile = ossService.getOssFile(
										bucket, acName);
								bigfFile.deleteInBackground(new DeleteCallback() {

									@Override
									public void onSuccess(String objectKey) {
										Log.d("ppm", "[onSuccess] - delete "
												+ objectKey + " success!");
										// The list changes only after the server confirms the
										// delete, and on the UI thread because the adapter is
										// bound to it. On failure the list stays as it is.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Removes by the position captured at long-press
												// time.
												attachlist.remove(position);
												imgAdapter
														.notifyDataSetChanged();

											}
										});
									}

									@Override
									public void onFailure(String objectKey,
											OSSException ossException) {
										Log.e("ppm", "[onFailure] - delete "
												+ objectKey + " failed!\n"
												+ ossException.toString());
										ossException.printStackTrace();
									}
								});
							}
						});
						commonDialog.show();
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send:// 上传
			title = titleET.getText().toString().trim();
			content = contentET.getText().toString().trim();
			// The checks run in order: title, then body, then network. Text that is empty after
			// trimming is rejected, and only the first failing check shows a toast.
			if ("".equals(title)) {
				ToastUtil.showShort(getApplicationContext(), "标题不能为空");
			} else if ("".equals(content)) {
				ToastUtil.showShort(getApplicationContext(), "内容不能为空");
			} else if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				// Closes any dialog left from an earlier send before showing a new one, so
				// repeated sends do not stack dialogs.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在上传...");
				dialog.show();

				RequestParams params = new RequestParams();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("description", "");
				map.put("hTopic", title);
				// The stored class, user and course ids must be numeric strings; otherwise
				// Integer.parseInt throws NumberFormatException before any request is made.
				map.put("cId", Integer.parseInt(preference.getClassId()));
				map.put("uId", Integer.parseInt(preference.getUserId()));
				map.put("dicCode", Integer.parseInt(preference.getCouseId()));
				map.put("hText", content);
				map.put("operator", preference.getNickName());
				map.put("attachmentInfo", attachlist);

				// In update mode the id is added as a string; for update_id 7 the JSON gains
				// "id":"7". The request then goes to the update endpoint with UPDATE_FILE_TAG,
				// while create mode uses the upload endpoint with UPLOAD_FILE_TAG.
				if (updateId != 0) {
					map.put("id", String.valueOf(updateId));
					Gson gson = new Gson();
					String param = gson.toJson(map);
					System.out.println("param:" + param);
					params.put("vo", param);
					HttpUtil.post(
							HttpApi.updateHomeWork(),
							params,
							new HttpUtil.AHandler(UPDATE_FILE_TAG,
									new updateAsyncHttpListener()));
				} else {
					Gson gson = new Gson();
					String param = gson.toJson(map);
					System.out.println("param:" + param);
					params.put("vo", param);
					HttpUtil.post(
							HttpApi.uploadData(),
							params,
							new HttpUtil.AHandler(UPLOAD_FILE_TAG,
									new MyAsyncHttpListener()));
				}
			}

			break;
		case R.id.rl_back:// 返回
			finish();
			break;
		case R.id.attachment:
			// 上传附件
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ToastUtil.showShort(getApplicationContext(), "请插入内存卡");
			}
			break;
		// Clears any earlier crop file at mCropParams.uri so a stale image is not reused. It then
		// opens a gallery crop with request code 127; the camera branch uses 128.
		case R.id.insertimg:
			// 插入图片
			CropHelper.clearCachedCropFile(this.mCropParams.uri);
			// 图片
			startActivityForResult(
					CropHelper.buildCropFromGalleryIntent(this.mCropParams),
					127);
			break;
		case R.id.takepicture:
			// 拍照
			Intent intent = CropHelper.buildCaptureIntent(this.mCropParams.uri);
			startActivityForResult(intent, 128);
			break;
		}
	}

	/**
	 * Passes every result to CropHelper with this activity as the CropHandler, whose callbacks
	 * below react to the crop outcome.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	// ---------------------------------------
	// 清除指定文件夹中的文件，目的：清除拍照上传的那张图片
	public void clearFile(File file) {
		// Recurses into directories and deletes only plain files, so the directories themselves
		// remain.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				clearFile(files[i]);
			}
		} else {
			file.delete();
		}
	}

	/**
	 * Returns the text after the last '/', so "/a/b/c.jpg" gives "c.jpg". A path with no '/' gives
	 * null.
	 */
	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		} else {
			return null;
		}
	}

	// ---------------------------------------
	private void takePhoto() {
		// Proceeds only when external storage is mounted. It makes the folder if needed, prepares
		// an empty target file and asks the camera to write the full-size photo there through
		// EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 设置存储路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String fileName = "temp" + changeDate;
			String saveDir = Environment.getExternalStorageDirectory()
					+ "/temple";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir(); // 创建文件夹
			}
			file_pai = new File(saveDir, fileName + ".jpg");
			// Deletes the day's earlier capture first, since the name depends only on changeDate.
			file_pai.delete();
			if (!file_pai.exists()) {
				try {
					file_pai.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file_pai));
			// start Activity
			this.startActivityForResult(intent, PictureButtonCode);
		} else {
			ToastUtil.showShort(getApplicationContext(), "sd卡不存在");
		}
	}

	/**
	 * Reads only the image bounds first, then picks an integer downscale factor against the screen
	 * size. For a 3000x4000 image on a 1080x1920 screen, dx=2 and dy=2; dx>dy is false, so rate
	 * becomes dy=2.
	 */
	public void load(String path) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 只返回边界信息，而不去加载图片，返回的bitmap为空
		BitmapFactory
				.decodeFile(path, opts);
		int width = opts.outWidth;// 获取图片的宽度
		int height = opts.outHeight;
		System.out.println("图片的宽:" + width);// 输出宽度
		System.out.println("图片的高:" + height);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;// 获取宽幕宽度
		int screenHeigh = outMetrics.heightPixels;
		// 获取宽高比例
		int dx = width / screenWidth;
		int dy = height / screenHeigh;
		// Integer division truncates, so an image smaller than twice the screen gives ratios of 0
		// or 1. In that case neither branch runs and rate keeps its previous value.
		if (dx > dy && dx > 1) {
			rate = dx;
			System.out.println("按横向的来缩放");
		} else if (dy > 1) {
			rate = dy;
			System.out.println("按竖向来缩放");
		}
		// BitmapFactory treats an inSampleSize below 1 as 1, so the initial 0 means no scaling.
		opts.inSampleSize = rate;// 设置缩放比例
		// 重新读入图片，读入缩放后的图片
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Blocks the calling thread for 30 seconds; an interruption is only logged.
	 */
	public void delay() {
		try {
			Thread.sleep(30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 上传图片
	@SuppressLint("SdCardPath")
	public void resumableUpload(String path) {
		// Object key is "homeWork/<yyyyMMddHHmmss>_<userId>_<fileName>", so the same user
		// uploading the same file name within one second produces the same key.
		String path_file = getFileName(path);
		Date today = new Date();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatDate.format(today);
		OSSFile bigfFile = ossService.getOssFile(bucket, "homeWork/" + date
				+ "_" + preference.getUserId() + "_" + path_file);
		Log.e("$$$$", "$$$" + "homeWork/" + date + "_" + preference.getUserId()
				+ "_" + path_file);

		try {
			// May throw FileNotFoundException, caught below; then no upload starts and no toast
			// appears.
			bigfFile.setUploadFilePath(path, "image/jpg");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Log.d("ppm", "[onSuccess] - " + objectKey
							+ " upload success!");
					// Deletes the local cropped or captured image once it is safely stored
					// remotely.
					if (file_pai != null) {
						clearFile(file_pai);
					}

					// Public address built from the bucket host plus the key. The global
					// PUBLIC_READ ACL set in initView lets clients read it.
					String url = "http://xlx.oss-cn-hangzhou.aliyuncs.com/"
							+ objectKey;
					final AttachmentInfo attac = new AttachmentInfo();
					attac.aceAddr = url;
					attac.aceName = objectKey;
					attac.aceType = 0;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// tSort is assigned and the list grows on the UI thread, so numbering
							// follows completion order, not the order uploads were started.
							attac.tSort = count++;
							attachlist.add(attac);
							imgAdapter.setList(attachlist);
						}
					});
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					Log.d("ppm", "[onProgress] - current upload " + objectKey
							+ " bytes: " + byteCount + " in total: "
							+ totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("ppm", "[onFailure] - upload " + objectKey
							+ " failed!\n" + ossException.toString());

					// The toast is posted to the UI thread because this callback may not run on
					// it; the attachment list is left unchanged.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.showShort(mContext, "上传图片失败");
						}
					});
					ossException.printStackTrace();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the create response. The dialog is always dismissed; status 1 returns result 42 and
	 * finishes. Any other status, a body that is not JSON, or a missing "status" key shows a
	 * failure toast and keeps the screen open.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case UPLOAD_FILE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					JSONObject jsonObject = new JSONObject(resoultData);
					// getInt throws JSONException when "status" is absent or not numeric, which
					// the catch below turns into the failure toast.
					int status = jsonObject.getInt("status");

					if (status == 1) {
						ToastUtil.showShort(getApplicationContext(), "上传成功");

						Intent intent = new Intent();
						setResult(42, intent);
						finish();
					} else {
						ToastUtil.showShort(getApplicationContext(), "上传失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "上传失败");
				}
				break;

			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// On a transport failure the screen stays open with its fields intact, so the user can
			// send again.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Same flow as MyAsyncHttpListener, for the update endpoint and its own tag and messages.
	 */
	public class updateAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case UPDATE_FILE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					JSONObject jsonObject = new JSONObject(resoultData);
					int status = jsonObject.getInt("status");

					if (status == 1) {
						ToastUtil.showShort(getApplicationContext(), "更新成功");
						Intent intent = new Intent();
						setResult(42, intent);
						finish();
					} else {
						ToastUtil.showShort(getApplicationContext(), "更新失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "更新失败");
				}
				break;

			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * One crop configuration shared by the gallery and camera paths and returned to CropHelper
	 * through getCropParams.
	 */
	CropParams mCropParams = new CropParams();

	@Override
	public void onPhotoCropped(Uri uri) {
		// 裁剪后的图片上传到 OSS
		Log.d("ppm", "Crop Uri in path: " + uri.getPath());
		// Records the cropped file so a successful upload deletes it.
		file_pai = new File(uri.getPath());
		// Must be set before resumableUpload, which reads the bucket field.
		bucket = ossService.getOssBucket("xlx");
		resumableUpload(uri.getPath());
	}

	@Override
	public void onCropCancel() {
		ToastUtil.showShort(getApplicationContext(), "取消截取图片!");
	}

	@Override
	public void onCropFailed(String message) {
		ToastUtil.showShort(getApplicationContext(), "截取图片失败!");
	}

	/**
	 * CropHandler accessors: they return this activity's single CropParams instance and the
	 * activity itself.
	 */
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}
}
