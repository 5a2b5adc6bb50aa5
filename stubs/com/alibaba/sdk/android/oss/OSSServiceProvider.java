// Stand-in for the cloud file storage SDK's entry point: hands out the one local OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService service = new OSSService();

	public static OSSService getService() {
		return service;
	}
}
