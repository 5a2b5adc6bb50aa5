// Stand-in for the cloud file storage SDK's request signer, which the app supplies.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
