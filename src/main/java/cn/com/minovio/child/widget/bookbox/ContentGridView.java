/*
 * Overrides only the height measurement; scrolling, layout and the adapter behave as in GridView.
 */
package cn.com.minovio.child.widget.bookbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The course shelf: a GridView that measures as tall as all its rows, so every course shows at
 * once.
 */
public class ContentGridView extends GridView {

	public ContentGridView(Context context) {
		super(context);
	}

	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST, the
		// grid takes the height of all its rows instead of the height its parent offers.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
