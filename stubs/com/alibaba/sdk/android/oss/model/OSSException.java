// Stand-in for the cloud file storage SDK's error.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
