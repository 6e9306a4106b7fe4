// Stand-in for the Easemob chat SDK (online service): a failed call with Easemob's error code
// (-1015: the user already exists).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
