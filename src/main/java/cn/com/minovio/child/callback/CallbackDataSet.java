/*
 * Has a single method, so the owner can pass itself or a small anonymous class.
 */
package cn.com.minovio.child.callback;

/**
 * Lets a child adapter or popup ask its owning adapter to redraw its rows.
 */
public interface CallbackDataSet {
	void callNotifyDataSetChanged();
}
