// Stand-in for the cloud file storage SDK's network settings; the local store has no network, so they change nothing.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	public void setConnectTimeout(int connectTimeout) {
	}

	public void setSocketTimeout(int socketTimeout) {
	}

	public void setMaxConnections(int maxConnections) {
	}
}
