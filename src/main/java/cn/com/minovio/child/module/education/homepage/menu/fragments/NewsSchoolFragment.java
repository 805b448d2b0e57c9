/*
 * Lists the schools of the bureau's region on a menu page. It supplies the layout, list id, lazily
 * built NewsSummaryAdapter and address that RefreshableListFragment works from. After the base
 * view is built, the head view is hidden.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.school.NewsSummaryAdapter;
import cn.com.minovio.child.util.URLUtils;

/**
 * Page form of NewsSchoolActivity: the schools of the bureau's region.
 */
public class NewsSchoolFragment extends RefreshableListFragment {
	private NewsSummaryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The head view exists in the shared layout but is hidden on this page.
		v.findViewById(R.id.head).setVisibility(View.GONE);
		return v;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			// The adapter is built once; later calls return the same instance and its rows.
			adapter = new NewsSummaryAdapter(getContext());
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_summary;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// The region code is read from ChildApplication.education on every call and passed as
		// "region" to URLUtils.url, so the address follows the current bureau.
		return URLUtils.url("/school", "region", ChildApplication.education.getRegionCode());
	}
}
