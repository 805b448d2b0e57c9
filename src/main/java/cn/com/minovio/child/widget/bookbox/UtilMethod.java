/*
 * One size conversion helper for the shelf layout.
 */
package cn.com.minovio.child.widget.bookbox;

import android.content.Context;

/**
 * Size helpers of the course shelf.
 */
public class UtilMethod {

	/**
	 * Converts dp to pixels at the screen's density, rounded to the nearest pixel.
	 */
	public static int DipToPixels(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 2.0 is 20.5 before the cast, so 20 px.
		return (int) (dip * scale + 0.5f);
	}
}
