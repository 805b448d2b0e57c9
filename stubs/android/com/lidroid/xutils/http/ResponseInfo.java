package com.lidroid.xutils.http;

/**
 * Stand-in for the xUtils response (xUtils is not served by any registry): the body of a
 * successful request.
 */
public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
