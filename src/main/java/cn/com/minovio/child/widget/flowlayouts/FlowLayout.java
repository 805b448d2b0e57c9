/*
 * Adds no behaviour of its own: measuring, layout and parameter handling all come from the parent
 * FlowLayout.
 */
package cn.com.minovio.child.widget.flowlayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The wrapping tag layout of widget.flowlayout under the name the course screens use, with the
 * nested LayoutParams they build their tags with.
 */
public class FlowLayout extends cn.com.minovio.child.widget.flowlayout.FlowLayout {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Being MarginLayoutParams, these pass checkLayoutParams as they are, so their margins reach
	 * the layout without conversion.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
