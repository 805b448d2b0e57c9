/*
 * Two layers make the headers. SectionAdapter wraps the caller's adapter so that each row view is
 * a SectionRow, holding the header above a section's first row. dispatchDraw then paints one extra
 * header over the top of the list for the section in view. Both use isSectionStart, which reads
 * the adapter field, so that field must be set before the wrapper is installed. Data changes reach
 * the list through the wrapper's observer, which also resets the pinned header's position so the
 * header is rebuilt.
 */
package cn.com.minovio.child.widget.listview.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView for a StickyListHeadersAdapter. Each row that starts a section (its header id differs
 * from the row before) is drawn with the section header above it, and the header of the section at
 * the top of the list stays pinned there while its rows scroll under it.
 */
public class StickyListHeadersListView extends ListView {
	/**
	 * The caller's adapter; the ListView itself holds the wrapping SectionAdapter.
	 */
	private StickyListHeadersAdapter adapter;
	/** The pinned header and the list position it was built for. */
	private View stickyHeader;
	private int stickyPosition = -1;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		this.adapter = adapter;
		stickyHeader = null;
		stickyPosition = -1;
		// The field is assigned before this, since the wrapper's rows call isSectionStart on it.
		super.setAdapter(new SectionAdapter(adapter));
	}

	/**
	 * Selects a row by its position in the adapter; header views added with addHeaderView come
	 * before it.
	 */
	@Override
	public void setSelection(int position) {
		super.setSelection(position + getHeaderViewsCount());
	}

	private boolean isSectionStart(int position) {
		// Row 0 always starts a section; a later row starts one when its id differs from the row
		// above.
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// The first visible adapter row, not counting views added with addHeaderView.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		// No pinned header while the list's own header views are still in sight.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		// The header is rebuilt only when the top row changes, and the old view is passed back as
		// convertView.
		if (stickyHeader == null || stickyPosition != position) {
			stickyHeader = adapter.getHeaderView(position, stickyHeader, this);
			stickyPosition = position;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Measured on each draw to the list's inner width and whatever height it asks for, since
		// it is not part of the view tree.
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		// The next section's first row pushes the pinned header up as it reaches it.
		int top = 0;
		View next = getChildAt(1);
		// Example: a 40 px header and a next-section row whose top is at 25 px give top -15, so
		// the header is drawn 15 px higher.
		if (next != null && position + 1 < adapter.getCount() && isSectionStart(position + 1)
				&& next.getTop() < stickyHeader.getMeasuredHeight()) {
			top = next.getTop() - stickyHeader.getMeasuredHeight();
		}
		canvas.save();
		// Shifts into the list's padding, then draws the header on top of the rows.
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Wraps each row of the sections adapter in a vertical layout that holds the section header
	 * (only for a section's first row) and the row itself.
	 */
	private class SectionAdapter extends BaseAdapter {
		private StickyListHeadersAdapter delegate;

		SectionAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			// Forwarding changes from the caller's adapter keeps the list refreshing; resetting
			// stickyPosition forces the pinned header to be rebuilt for the new data.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					stickyPosition = -1;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					stickyPosition = -1;
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// View types pass through, so a recycled row comes back only for a row of the same
			// type.
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused only as SectionRows; the item and header views already inside are
			// offered back to the caller's adapter as convertView.
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
			View item = delegate.getView(position, row.item, row);
			View header = null;
			if (isSectionStart(position)) {
				header = delegate.getHeaderView(position, row.header, row);
			}
			row.update(item, header);
			return row;
		}
	}

	private static class SectionRow extends LinearLayout {
		private View item;
		/** Kept while hidden, so it can be reused when the row starts a section again. */
		private View header;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View item, View header) {
			// Children are rebuilt on every bind, so a reused row that no longer starts a section
			// loses its header.
			removeAllViews();
			if (header != null) {
				this.header = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			this.item = item;
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
