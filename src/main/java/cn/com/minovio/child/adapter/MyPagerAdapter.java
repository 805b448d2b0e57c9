/*
 * The adapter owns no fragments: it looks them up by tab id in the caller's SparseArray, so the
 * array must hold all four ids before the pager asks for a page. The page count is fixed at the
 * length of PAGES.
 */
package cn.com.minovio.child.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;

/**
 * The main tabs as pages. The fragments are keyed by their tab's id; the pages keep the order the
 * tabs switch to: education, school, classes, user.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private static final int[] PAGES = { R.id.fragment_education, R.id.fragment_school, R.id.fragment_classes, R.id.fragment_user };

	private SparseArray<RefreshableFragment> fragmentArray;

	public MyPagerAdapter(SparseArray<RefreshableFragment> fragmentArray, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragmentArray = fragmentArray;
	}

	@Override
	public Fragment getItem(int position) {
		// For example, position 1 maps to R.id.fragment_school, and an id missing from the array
		// gives null.
		return fragmentArray.get(PAGES[position]);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}
}
