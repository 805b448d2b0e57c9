/*
 * Backs a view pager with a replaceable list of fragments. setFragments swaps the list and
 * notifies the pager. instantiateItem writes each fragment the pager actually uses back into the
 * list, so the list matches what is on screen.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the sectioned menu: page i is fragment i of the list.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * After the screen is recreated the pager shows the fragments the system restored, not the
	 * list's new ones: the list then takes the restored one in its page's place.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The list must already hold a slot at position, because set replaces an element and does
		// not grow the list.
		fragments.set(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
