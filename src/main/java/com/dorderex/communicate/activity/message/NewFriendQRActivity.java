/*
 * Displays a friend-invite QR code for the sender of an InviteMessage passed in the intent under
 * "user", and lets the user save the shown card to the gallery. initView inflates the layout and
 * wires the back and save buttons, and initData must run after it because it fills those views.
 * initData loads the sender's avatar, shows it round beside the nickname, encodes "friend:" plus
 * the sender name as a QR bitmap and stamps a round copy of the avatar in its centre. onClick
 * saves a snapshot of the rl_qr layout through saveImageToGallery, which writes a JPEG and
 * registers it with the media store.
 */
package com.dorderex.communicate.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.lib.zxing.EncodingHandler;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.ImageOption;
import com.dorderex.communicate.utils.RoundBitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewFriendQRActivity extends BaseActivity implements View.OnClickListener {
	private TextView save;
	private LinearLayout rl_qr;
	private Resources resources;
	private ImageView rl_back;
	private ImageView iv_qr_image;
	private ImageView iv_picurl;
	private TextView tv_nicename;
	private Bitmap headBmp;
	private Bitmap logoBmp;
	/**
	 * Default QR side in pixels; initData lowers it to 400 before encoding when
	 * ConstantUtil.screenWidth is 480 or less.
	 */
	private int QRCodeWidth = 600;
	/**
	 * Requested side of both avatar loads; initData lowers it to 75 on screens 480 wide or less,
	 * but only after the head image has already been requested at the current value (100 on a
	 * first run).
	 */
	private int logoBmpWidth = 100;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.qr_activity);
		resources = this.getResources();
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
		iv_picurl = (ImageView) findViewById(R.id.iv_picurl);
		tv_nicename = (TextView) findViewById(R.id.tv_nicename);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		save = (TextView) findViewById(R.id.save);
		rl_qr = (LinearLayout) findViewById(R.id.rl_qr);
		rl_back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The extra is read as Serializable, so the caller must put an InviteMessage under the
		// "user" key; when it is absent nothing is loaded and the views keep their layout
		// defaults.
		InviteMessage inviteMessage = (InviteMessage) getIntent().getSerializableExtra(
				"user");

		if (inviteMessage != null) {
			String contentString = inviteMessage.getOrigNickName();
			String userName = inviteMessage.getFrom();
			System.out.println("!!!" + userName);
			tv_nicename.setText(contentString);

			ImageSize defaultImageSize = new ImageSize(logoBmpWidth, logoBmpWidth); // 이미지 요청 사이즈
			DisplayImageOptions defaulOptions = ImageOption.getListOptionsNoPhoto();
			
			// loadImageSync blocks until the picture is fetched or fails. A null or empty address
			// goes straight to the bundled drawable, and a failed load is caught by the null check
			// below, so toRoundBitmap always receives a bitmap.
			if (inviteMessage.getPicAddr() != null && !inviteMessage.getPicAddr().equals("")) {
				this.headBmp = ImageLoader.getInstance().loadImageSync(
						inviteMessage.getPicAddr(), defaultImageSize, defaulOptions);
			} else {
				this.headBmp = BitmapFactory.decodeResource(
						getResources(),R.drawable.gfh);
			}
			if (headBmp == null) {
				this.headBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.gfh);
			}
			headBmp = RoundBitmapUtil.toRoundBitmap(headBmp);

			iv_picurl.setImageBitmap(headBmp);
			try {
				// A null or empty sender name produces no QR code, only a short toast.
				if (userName != null && !userName.equals("")) {

					if (ConstantUtil.screenWidth <= 480) {
						QRCodeWidth = 400;
					}
					// The encoded text is "friend:" followed by the sender name, so "alice"
					// becomes "friend:alice".
					Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
							"friend:" + userName, QRCodeWidth);
					
					if (ConstantUtil.screenWidth <= 480) {
						logoBmpWidth = 75;
					}
					ImageSize imageSize = new ImageSize(logoBmpWidth,
							logoBmpWidth); // 이미지 요청 사이즈
					
					DisplayImageOptions options = ImageOption.getListOptionsNoPhoto();
				
					// The avatar is loaded a second time at the possibly smaller logo size, with
					// the same fallback to the bundled drawable.
					if (inviteMessage.getPicAddr() != null && !inviteMessage.getPicAddr().equals("")) {
						this.logoBmp = ImageLoader.getInstance()
								.loadImageSync(inviteMessage.getPicAddr(),
										imageSize, options);

					} else {
						this.logoBmp = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.gfh);
					}
					if (logoBmp == null) {
						this.logoBmp = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.gfh);
					}
					logoBmp = RoundBitmapUtil.toRoundBitmap(logoBmp);
					
					// qr이미지를 새 비트맵에 복사
					Bitmap bitmapPic = Bitmap.createBitmap(qrCodeBitmap.getWidth(),
							qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());
					// Drawing onto a fresh bitmap of the same size and config leaves the bitmap
					// returned by EncodingHandler untouched.
					Canvas canvas = new Canvas(bitmapPic);

					canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
					// Centres the logo by halving the leftover space: a 600-pixel QR with a
					// 100-pixel logo puts the logo's top-left corner at (250, 250).
					canvas.drawBitmap(logoBmp,
							(bitmapPic.getWidth() - logoBmp.getWidth()) / 2f,
							(bitmapPic.getHeight() - logoBmp.getHeight()) / 2f, null);
					
					iv_qr_image.setImageBitmap(bitmapPic); //// 이미지 객체에 비트맵그림을 적용
				} else {
					Toast.makeText(NewFriendQRActivity.this,
							"Text can not be empty", Toast.LENGTH_SHORT).show();
				}

			} catch (WriterException e) {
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

		case R.id.save:
			// The drawing cache captures rl_qr as laid out on screen, so the saved picture holds
			// everything that layout shows, not only the QR bitmap.
			rl_qr.setDrawingCacheEnabled(true);
			Bitmap bitmap = rl_qr.getDrawingCache(true);
			saveImageToGallery(mContext, bitmap);
			break;
		}

	}
	
	/**
	 * Writes bmp as a JPEG at quality 100 into a fixed folder under external storage, named by the
	 * current time in milliseconds. It then inserts the file into the MediaStore and broadcasts a
	 * media scan so gallery apps list it.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 이미지를 외부 저장소에 저장
		File fileDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
		if (!fileDir.exists()) {
			// mkdir creates one level only; if it fails, the FileOutputStream below throws
			// FileNotFoundException, which shows the failure toast and returns.
			fileDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(fileDir, fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// When compress returns false no toast appears, but the stream is still flushed and
			// closed and the file is still registered below.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				Toast.makeText(context, "二维码保存成功, 保存位置:\n"+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "二维码保存失败", Toast.LENGTH_LONG).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "二维码保存失败", Toast.LENGTH_LONG).show();
			return;
		}
		
		// 시스템 이미지 DB 반영

		try {
			// This runs only when the write above did not throw, because both catch blocks show
			// an error and return.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			// A failed MediaStore insert is only logged; the scan broadcast below is still sent.
			e.printStackTrace();
		}
		
		// 미디어 스캔 요청으로 이미지 가시화
		context.sendBroadcast(
				new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + file.getAbsolutePath())));
	}
}
