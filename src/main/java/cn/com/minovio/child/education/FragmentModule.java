/*
 * Holds its three values from construction. text has no getter here, so only the icon and the
 * fragment can be read back.
 */
package cn.com.minovio.child.education;

import android.support.v4.app.Fragment;

/**
 * One tab of the school page: icon and label resources and the fragment it shows (null for a tab
 * with no screen).
 */
public class FragmentModule {
	private int icon;
	private int text;
	private Fragment fragment;

	public FragmentModule(int icon, int text, Fragment fragment) {
		this.icon = icon;
		this.text = text;
		this.fragment = fragment;
	}

	public int getIcon() {
		return icon;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
