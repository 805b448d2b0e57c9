/*
 * The scroll view holds one horizontal LinearLayout made in init, and each adapter view is its
 * child at the same index as its position. setAdapter moves the observer from the old adapter to
 * the new one, so only the current adapter can trigger fill. There is no recycling by view type:
 * fill just offers each position the old child at its index.
 */
package cn.com.minovio.child.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways. The views are built again, reusing the old
 * ones, whenever the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout container;

	private ListAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			// Invalidation drops all children, and the next onChanged builds them again.
			container.removeAllViews();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering first stops the old adapter from refilling this view after the switch.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Children of the old adapter are cleared even when the new adapter is null.
		container.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			fill();
		}
	}

	private void fill() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The child at the same index is offered for reuse, and when the adapter returns it,
			// nothing moves.
			View old = i < container.getChildCount() ? container.getChildAt(i) : null;
			View view = adapter.getView(i, old, container);
			if (view != old) {
				if (old != null) {
					// A new view replaces the old one in place, so later children keep their
					// indices.
					container.removeViewAt(i);
				}
				container.addView(view, i);
			}
		}
		// Children left over from a longer earlier list are cut from the end; for example, going
		// from 5 rows to 3 removes indices 3 and 4.
		while (container.getChildCount() > count) {
			container.removeViewAt(count);
		}
	}
}
