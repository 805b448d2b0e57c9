/*
 * Immutable name/value pair, where the value stays a plain Object until the request is built.
 */
package cn.com.minovio.child;

/**
 * One form parameter of a request. The value is sent as its toString().
 */
public class HttpFormParam {
	private String name;
	private Object value;

	public HttpFormParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
