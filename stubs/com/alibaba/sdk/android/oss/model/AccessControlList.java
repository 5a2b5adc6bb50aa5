// Stand-in for the cloud file storage SDK's access setting of stored files.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PUBLIC_READ
}
