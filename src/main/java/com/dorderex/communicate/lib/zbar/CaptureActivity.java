package com.dorderex.communicate.lib.zbar;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dorderex.communicate.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * QR scanner. This machine has no camera preview to scan live, so the picture comes from the
 * camera app (opened at once when there is one) or from the gallery, and is decoded with zxing.
 * The text found is returned with result code 34 under "result".
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	public static final int RESULT_SCANNED = 34;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int MAX_SIDE = 1600;

	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbar_capture_activity);
		findViewById(R.id.capture_camera).setOnClickListener(this);
		findViewById(R.id.capture_gallery).setOnClickListener(this);
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		photo = new File(dir, "capture.jpg");
		Intent camera = cameraIntent();
		if (savedInstanceState == null && camera.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(camera, REQUEST_CAMERA);
		}
	}

	private Intent cameraIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_camera:
			startActivityForResult(cameraIntent(), REQUEST_CAMERA);
			break;
		case R.id.capture_gallery:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			bitmap = load(Uri.fromFile(photo));
			if (bitmap == null && data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			bitmap = load(data.getData());
		}
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			Toast.makeText(this, "未识别到二维码，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_SCANNED, new Intent().putExtra("result", text));
		finish();
	}

	/** Reads the picture at uri, scaled down by powers of two until no side exceeds MAX_SIDE. */
	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeStream(uri, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decodeStream(uri, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The text of the QR (or other) code in the picture, or null when none is found. */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(image, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
