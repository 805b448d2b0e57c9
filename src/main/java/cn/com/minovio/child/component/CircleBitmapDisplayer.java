/*
 * Adds nothing to the parent displayer; it only gives the app its own type for it.
 */
package cn.com.minovio.child.component;

/**
 * Shows a loaded image as a circle; the image loader's own circle displayer does the work.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer() {
		super();
	}
}
