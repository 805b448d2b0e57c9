/*
 * Reuses RegionGridAdapter's rows and tap behaviour unchanged, so the list and the grid both open
 * YearsActivity.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;

/**
 * The same region rows as RegionGridAdapter, for the regions shown as a list.
 */
public class RegionListAdapter extends RegionGridAdapter {

	public RegionListAdapter(Context context, String name) {
		super(context, name);
	}
}
