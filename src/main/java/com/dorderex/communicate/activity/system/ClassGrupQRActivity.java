/*
 * Shows a class-group QR code that others can scan to join the group. initData reads the group
 * from the "groupObj" extra, shows its nickname and a rounded avatar, and encodes "group:", the
 * group id and the school id, joined by colons, into a QR bitmap. It then draws a rounded logo at
 * the center of a copy of that bitmap before displaying it. If the extra is missing, nothing
 * beyond the layout is filled in. The back button only finishes the activity.
 */
package com.dorderex.communicate.activity.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.group.GroupResponsInfo;
import com.dorderex.communicate.lib.zxing.EncodingHandler;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.ImageOption;
import com.dorderex.communicate.utils.RoundBitmapUtil;

public class ClassGrupQRActivity extends BaseActivity implements
		View.OnClickListener {

	private Resources r;

	private ImageView rl_back;

	private TextView tv_nicename;

	private ImageView iv_qr_image;

	private ImageView iv_picurl;

	private TextView tv_title;

	private TextView tv_message;

	private Bitmap headBmp;

	private Bitmap logoBmp;
	/**
	 * The requested QR size is 600 by default. It is reduced to 400 on screens 540 pixels wide or
	 * narrower before encoding.
	 */
	private int QRCodeWidth = 600;
	private int logoBmpWidth = 100;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.qr_activity);
		r = getResources();
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
		iv_picurl = (ImageView) findViewById(R.id.iv_picurl);
		tv_nicename = (TextView) findViewById(R.id.tv_nicename);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);

		rl_back.setOnClickListener(this);

	}

	@Override
	public void initData() {

		GroupResponsInfo.GroupObj user = (GroupResponsInfo.GroupObj) getIntent().getSerializableExtra("groupObj");

		if (user != null) {
			String contentString = user.groupNickName;
			String userName = user.groupId;
			tv_nicename.setText(contentString);
			tv_title.setText(contentString + "二维码");
			tv_message.setText("扫一扫二维码,加入班级群");

			/** 显示头像 **/
			new ImageSize(logoBmpWidth, logoBmpWidth);
			ImageOption.getListOptionsNoPhoto();
			// The same drawable is decoded for both the avatar and the logo, and each copy is
			// rounded by RoundBitmapUtil.
			headBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.callshow_enterprise_short_num);
			headBmp = RoundBitmapUtil.toRoundBitmap(headBmp);
			iv_picurl.setImageBitmap(headBmp);
			try {
				// A null or empty group id shows a toast instead of a code.
				if (userName != null && !userName.equals("")) {
					// 适配540分辨率
					if (ConstantUtil.screenWidth <= 540)
						QRCodeWidth = 400;
					// Example: group "g1" at school 7 encodes the text "group:g1:7".
					Bitmap qrCodeBitmap = EncodingHandler
							.createQRCode("group" + ":" + userName + ":" + preference.getSchoolId(),
									QRCodeWidth);
					if (ConstantUtil.screenWidth <= 540)
						logoBmpWidth = 75;
					logoBmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.callshow_enterprise_short_num);
					logoBmp = RoundBitmapUtil.toRoundBitmap(logoBmp);
					// The copy matches the QR bitmap's size and config, so drawing the logo leaves
					// qrCodeBitmap itself untouched.
					Bitmap bitmap = Bitmap.createBitmap(
							qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(),
							qrCodeBitmap.getConfig());
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
					// The logo is centered using half the leftover space. For a 400-pixel QR and
					// an 80-pixel logo, its left edge sits at (400 - 80) / 2 = 160.
					canvas.drawBitmap(logoBmp,
							(bitmap.getWidth() - logoBmp.getWidth()) / 2f,
							(bitmap.getHeight() - logoBmp.getHeight()) / 2f, null);
					
					iv_qr_image.setImageBitmap(bitmap);

				} else {
					Toast.makeText(this, "Text can not be empty",
							Toast.LENGTH_SHORT).show();
				}

			} catch (WriterException e) {
				// An encoding failure is only printed, and the QR image view stays empty.
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

}
