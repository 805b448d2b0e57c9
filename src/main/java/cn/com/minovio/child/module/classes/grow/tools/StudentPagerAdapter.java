/*
 * Feeds a view pager from a list of fragments the caller supplies. The pager asks getCount for the
 * number of pages and calls getItem only for pages it has not created yet.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.minovio.child.RefreshableFragment;

import java.util.List;

/**
 * One page per student: each page is that student's growth fragment, in list order.
 */
public class StudentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Kept by reference, not copied. A null list shows no pages.
	 */
	private List<RefreshableFragment> fragmentList;

	public StudentPagerAdapter(FragmentManager fm, List<RefreshableFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
