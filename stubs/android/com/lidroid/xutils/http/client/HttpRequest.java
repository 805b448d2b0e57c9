package com.lidroid.xutils.http.client;

/**
 * Stand-in for the xUtils request type (xUtils is not served by any registry): only the methods.
 */
public class HttpRequest {
	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
