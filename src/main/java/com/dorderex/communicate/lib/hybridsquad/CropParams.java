package com.dorderex.communicate.lib.hybridsquad;

import java.io.File;

import android.net.Uri;
import android.os.Environment;

/**
 * What to crop to: a square JPEG of outputX x outputY written to uri, a file on external storage
 * that the camera also writes the taken photo to.
 */
public class CropParams {

	public static final String CROP_TYPE = "image/*";
	public static final String OUTPUT_FORMAT = "JPEG";

	public Uri uri;
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;

	public CropParams() {
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_cache_file.jpg"));
	}
}
