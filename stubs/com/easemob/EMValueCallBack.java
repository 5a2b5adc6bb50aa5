// Stand-in for the chat SDK's callback that hands back a value (contact names, blacklist).
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
