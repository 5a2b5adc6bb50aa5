// Stand-in for the chat SDK's checked error, carrying the service's error code (-1015 user exists, -1017 no such group, ...).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private int errorCode = -1;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
