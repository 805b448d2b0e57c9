/*
 * Two outcomes, each with its own method and neither taking arguments.
 */
package cn.com.minovio.child.callback;

/**
 * The result of a login step (LoginHelper.login).
 */
public interface LoginCallback {
	void logined();

	void unlogin();
}
