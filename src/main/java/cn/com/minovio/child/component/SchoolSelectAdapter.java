/*
 * Declares nothing but the constructor; selection and row drawing come from RegionSelectAdapter.
 */
package cn.com.minovio.child.component;

/**
 * SchoolSelectActivity's list: the same rows as RegionSelectAdapter's, the chosen school
 * highlighted.
 */
public class SchoolSelectAdapter extends RegionSelectAdapter {

	public SchoolSelectAdapter(SchoolSelectActivity activity) {
		super(activity);
	}
}
