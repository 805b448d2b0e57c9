/*
 * The contract between a sectioned data source and StickyListHeadersListView.
 */
package cn.com.minovio.child.widget.listview.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections. Neighbouring rows with the same header id share
 * one header, which StickyListHeadersListView shows above the first of them and keeps at the top
 * while their rows scroll past.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 * Called like getView, with an earlier header view to reuse as convertView, or null.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Only equality between neighbouring rows matters; the value itself is never shown.
	 */
	long getHeaderId(int position);
}
