// Stand-in for the cloud file storage SDK's delete callback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface DeleteCallback {
	void onSuccess(String objectKey);

	void onFailure(String objectKey, OSSException e);
}
