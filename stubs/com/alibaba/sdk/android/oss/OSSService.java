// Stand-in for the cloud file storage service: buckets are folders under the system property communicate.oss.dir
// (default java.io.tmpdir/oss); credentials, host, clock, ACL and client settings are accepted and not checked.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {
	OSSService() {
	}

	public void setApplicationContext(Context context) {
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
	}

	public void setGlobalDefaultHostId(String hostId) {
	}

	public void setCustomStandardTimeWithEpochSec(long epochSec) {
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
	}

	public void setClientConfiguration(ClientConfiguration configuration) {
	}

	public OSSBucket getOssBucket(String bucketName) {
		String root = System.getProperty("communicate.oss.dir", System.getProperty("java.io.tmpdir") + "/oss");
		return new OSSBucket(new File(root, bucketName));
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(bucket, objectKey);
	}
}
