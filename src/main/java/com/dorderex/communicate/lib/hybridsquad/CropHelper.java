/*
 * Handles gallery and camera results for picture cropping. handleResult ignores other request
 * codes, maps cancel and any other non-OK result to the handler's cancel and failure callbacks,
 * restarts a finished camera shot as a crop of the file at CropParams.uri, and on a finished crop
 * reports that uri. The intent builders put the same crop extras on both the gallery and the crop
 * intents so both write to one uri, and copy, close and decodeUriAsBitmap are stream helpers.
 */
package com.dorderex.communicate.lib.hybridsquad;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a picture from the gallery (request 127, cropped on the way) or takes one with the camera
 * (request 128, then sent to the crop screen as request 127), and reports the cropped file at
 * CropParams.uri to the CropHandler.
 */
public final class CropHelper {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	private CropHelper() {
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		// A null handler or an unrelated request code is a no-op, so a caller can pass every
		// onActivityResult through.
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("result code " + resultCode);
		} else if (requestCode == REQUEST_CAMERA) {
			try {
				// The crop answers under REQUEST_CROP, so the next handleResult call takes the
				// final branch.
				handler.getContext().startActivityForResult(buildCropFromUriIntent(handler.getCropParams()), REQUEST_CROP);
			} catch (ActivityNotFoundException e) {
				// No crop screen on this device: the photo is used as taken.
				handler.onPhotoCropped(handler.getCropParams().uri);
			}
		} else {
			// The path is read as a local file, which holds for the file uri CropParams builds; an
			// empty or missing file with picked data is filled by copy before the uri is reported.
			Uri uri = handler.getCropParams().uri;
			File file = new File(uri.getPath());
			// A gallery that ignores the crop extras only returns the picked picture: copy it.
			if ((!file.exists() || file.length() == 0) && data != null && data.getData() != null
					&& !copy(handler.getContext(), data.getData(), file)) {
				handler.onCropFailed("cannot read " + data.getData());
				return;
			}
			handler.onPhotoCropped(uri);
		}
	}

	private static boolean copy(Context context, Uri from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end; the loop also stops on 0, which InputStream.read returns
			// only for a zero-length buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			// Any failure, including a null stream failing at in.read, lands here and returns
			// false; bytes already written stay in the file.
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			// close skips nulls and swallows its own errors, so the output is closed even if
			// closing the input fails.
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** The same for the publish screen's handler. */
	public static void handleResult(final PublishAntiCropHandler handler, int requestCode, int resultCode, Intent data) {
		// Adapts the publish handler by delegating each method, so both handlers share one result
		// flow.
		handleResult(new CropHandler() {
			@Override
			public CropParams getCropParams() {
				return handler.getCropParams();
			}

			@Override
			public Activity getContext() {
				return handler.getContext();
			}

			@Override
			public void onPhotoCropped(Uri uri) {
				handler.onPhotoCropped(uri);
			}

			@Override
			public void onCropCancel() {
				handler.onCropCancel();
			}

			@Override
			public void onCropFailed(String message) {
				handler.onCropFailed(message);
			}
		}, requestCode, resultCode, data);
	}

	public static Intent buildCaptureIntent(Uri uri) {
		// The camera writes the full photo to uri; with CropParams.uri this is the same file the
		// later crop reads and overwrites.
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	public static Intent buildCropFromGalleryIntent(CropParams params) {
		return putCropExtras(new Intent(Intent.ACTION_GET_CONTENT).setType(CropParams.CROP_TYPE), params);
	}

	public static Intent buildCropFromUriIntent(CropParams params) {
		return putCropExtras(new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, CropParams.CROP_TYPE), params);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		// return-data false makes the crop write to EXTRA_OUTPUT instead of returning a bitmap in
		// the Intent; CropParams defaults give a 1:1, 300 by 300 JPEG.
		return intent.putExtra("crop", "true").putExtra("scale", true).putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY).putExtra("outputX", params.outputX)
				.putExtra("outputY", params.outputY).putExtra("return-data", false)
				.putExtra("outputFormat", CropParams.OUTPUT_FORMAT).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/** Deletes the file a previous crop left at uri; true when there is none left. */
	public static boolean clearCachedCropFile(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return false;
		}
		File file = new File(uri.getPath());
		// True when the file was absent or got deleted; false when the delete fails or the uri has
		// no path.
		return !file.exists() || file.delete();
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// Decodes at full size with no sampling; returns null on any error or on data that is
			// not an image.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}
}
