// Stand-in for the cloud file storage SDK's network settings; the local store has no network, so they are only kept.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	private int connectTimeout;
	private int socketTimeout;
	private int maxConnections;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}
}
