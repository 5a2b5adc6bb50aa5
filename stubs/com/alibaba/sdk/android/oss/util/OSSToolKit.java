// Stand-in for the cloud file storage SDK's signing helper: "OSS " + id + ":" + base64(HMAC-SHA1(secret, content)).
package com.alibaba.sdk.android.oss.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {
	public static String generateToken(String accessKeyId, String accessKeySecret, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return "OSS " + accessKeyId + ":" + Base64.getEncoder().encodeToString(sign);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
