// Stand-in for the cloud file storage SDK's stored file: upload copies the local file to bucket/key, delete removes it;
// both answer on a worker thread. A key given as a full http(s) URL is cut to the part after the host.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {
	private final OSSBucket bucket;
	private final String objectKey;
	private File source;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey.replaceFirst("^https?://[^/]*/", "");
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		source = file;
	}

	/**
	 * Copies the whole file from its start on every call, unlike the SDK's resumable upload, which
	 * can continue an interrupted upload where it stopped.
	 */
	public void ResumableUploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(bucket.folder, objectKey);
				try {
					if (source == null) {
						throw new FileNotFoundException("no upload file set");
					}
					target.getParentFile().mkdirs();
					int total = (int) source.length();
					int done = 0;
					try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
							done += n;
							callback.onProgress(objectKey, done, total);
						}
					}
					callback.onSuccess(objectKey);
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException("upload failed: " + objectKey, e));
				}
			}
		}).start();
	}

	public void deleteInBackground(final DeleteCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(bucket.folder, objectKey);
				// A key with no stored file goes to onFailure here, while the service's delete of
				// a missing object reports success.
				if (target.isFile() && target.delete()) {
					callback.onSuccess(objectKey);
				} else {
					callback.onFailure(objectKey, new OSSException("no such object: " + objectKey, null));
				}
			}
		}).start();
	}
}
