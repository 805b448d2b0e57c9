package com.lidroid.xutils.http;

/**
 * Stand-in for the xUtils request handle (xUtils is not served by any registry): the running
 * request's thread.
 */
public class HttpHandler<T> {
	/**
	 * Offers no cancel, unlike xUtils's HttpHandler.
	 */
	final Thread thread;

	public HttpHandler(Thread thread) {
		this.thread = thread;
	}
}
