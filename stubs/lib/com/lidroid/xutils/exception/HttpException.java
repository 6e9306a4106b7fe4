// Stand-in for xUtils 2 HttpException: a failed request (HTTP status or I/O error) and its message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}
}
