package com.lidroid.xutils.exception;

/**
 * Stand-in for the xUtils exception type (xUtils is not served by any registry): a failed request,
 * with the HTTP status when there was one.
 */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
