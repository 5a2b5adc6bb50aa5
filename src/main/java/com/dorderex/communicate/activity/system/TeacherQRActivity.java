/*
 * Shows a teacher's QR card: it reads the Teacher object passed as the "user" extra, loads the
 * avatar for the header and as a round logo, and draws the logo centred over a QR code encoding
 * "friend:" plus the user name. The save button captures the rl_qr layout as a bitmap and hands it
 * to saveImageToGallery, which writes a JPEG to external storage and registers it with the system
 * gallery. Sizes come from two fields that initData shrinks on screens 480 pixels wide or
 * narrower.
 */
package com.dorderex.communicate.activity.system;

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
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.lib.zxing.EncodingHandler;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.ImageOption;
import com.dorderex.communicate.utils.RoundBitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码界面
 */
public class TeacherQRActivity extends BaseActivity implements View.OnClickListener {
    private Resources resources;
    private ImageView iv_qr_image;
    private ImageView iv_picurl;
    private TextView tv_nicename;
    private ImageView rl_back;
    private TextView tv_title;
    private TextView save;
    private LinearLayout rl_qr;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.qr_activity);
        resources = this.getResources();
        iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
        iv_picurl = (ImageView) findViewById(R.id.iv_picurl);
        tv_nicename = (TextView) findViewById(R.id.tv_nicename);
        rl_back = (ImageView) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        save = (TextView) findViewById(R.id.save);
        rl_qr = (LinearLayout) findViewById(R.id.rl_qr);
        rl_back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // If the extra is missing, nothing below runs and the views stay empty.
        LoginUserInfo.UserObj.Teacher user = (LoginUserInfo.UserObj.Teacher) getIntent().getSerializableExtra("user");
        if (user != null) {
            String contentString = user.nickName; // 昵称
            String userName = user.userName; // 用户名
            tv_nicename.setText(contentString);
            tv_title.setText(contentString + "二维码");

            // logoBmpWidth is still 100 here because the small-screen reduction to 75 happens
            // later, so the header avatar is always requested at 100x100.
            ImageSize defaultImageSize = new ImageSize(logoBmpWidth, logoBmpWidth);
            DisplayImageOptions defaulOptions = ImageOption.getListOptionsNoPhoto();
            if (user.picAddr != null && !user.picAddr.equals("")) {
                // loadImageSync blocks the calling thread until the image is loaded or fails; a
                // null result falls back to the bundled drawable below.
                headBmp = ImageLoader.getInstance().loadImageSync(user.picAddr, defaultImageSize, defaulOptions);
            } else {
                headBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gfh);
            }
            if (headBmp == null) {
                headBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gfh);
            }
            headBmp = RoundBitmapUtil.toRoundBitmap(headBmp);
            iv_picurl.setImageBitmap(headBmp);
            try {
                if (userName != null && !userName.equals("")) {
                    // Screens up to 480 pixels wide get a 400-pixel QR code instead of 600, and
                    // further down a 75-pixel logo instead of 100.
                    if (ConstantUtil.screenWidth <= 480) {
                        QRCodeWidth = 400;
                    }
                    // createQRCode throws WriterException if encoding fails; the catch below only
                    // logs it, leaving iv_qr_image empty.
                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode("friend:" + userName, QRCodeWidth);

                    if (ConstantUtil.screenWidth <= 480) {
                        logoBmpWidth = 75;
                    }
                    ImageSize imageSize = new ImageSize(logoBmpWidth, logoBmpWidth);
                    DisplayImageOptions options = ImageOption.getListOptionsNoPhoto();
                    if (user.picAddr != null && !user.picAddr.equals("")) {
                        logoBmp = ImageLoader.getInstance().loadImageSync(user.picAddr, imageSize, options);
                    } else {
                        logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gfh);
                    }
                    if (logoBmp == null) {
                        logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gfh);
                    }

                    logoBmp = RoundBitmapUtil.toRoundBitmap(logoBmp);
                    // A new bitmap with the QR code's size and config receives both layers: the QR
                    // code first, then the logo on top.
                    Bitmap bitmap = Bitmap.createBitmap(qrCodeBitmap.getWidth(),
                            qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
                    // Centring offsets: for a 600-pixel QR code and a 100-pixel round logo,
                    // (600-100)/2 = 250 on each axis; with 400 and 75 on small screens, (400-75)/2
                    // = 162.5.
                    canvas.drawBitmap(logoBmp,
                            (bitmap.getWidth() - logoBmp.getWidth()) / 2f,
                            (bitmap.getHeight() - logoBmp.getHeight()) / 2f, null);
                    iv_qr_image.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(this, "Text can not be empty",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declared after initData but initialised at construction, so QRCodeWidth and logoBmpWidth
     * hold 600 and 100 before initData runs.
     */
    private Bitmap headBmp;
    private Bitmap logoBmp;
    private int QRCodeWidth = 600;
    private int logoBmpWidth = 100;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.save:
                // Captures what rl_qr currently displays as one bitmap, not only the QR image.
                rl_qr.setDrawingCacheEnabled(true);
                Bitmap bitmap = rl_qr.getDrawingCache(true);
                TeacherQRActivity.saveImageToGallery(mContext, bitmap);
                break;
        }
    }

    /**
     * Saves bmp as a full-quality JPEG named by the current time in milliseconds, in a fixed
     * folder under the external storage root, creating the folder if absent. If opening or writing
     * the file throws, it shows a failure toast and returns before the gallery steps; otherwise it
     * inserts the file into MediaStore and broadcasts a media-scan intent for it. A compress call
     * that returns false shows no toast but still goes on to the gallery steps.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            // mkdir creates only this last folder and its result is not checked; if the folder is
            // still missing, the FileNotFoundException below reports the failure.
            appDir.mkdir();
        }
        // Millisecond names keep repeated saves from overwriting each other unless two happen in
        // the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            boolean isResult = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (isResult) {
                Toast.makeText(context, "二维码保存成功, 保存位置:\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "二维码保存失败", Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "二维码保存失败", Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (fos != null) {
                try {
                    // Closing in finally covers both the success path and the early returns in the
                    // catch blocks.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 其次把文件插入到系统图库
        try {
            // A FileNotFoundException here is only logged; the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }
}
