/*
 * Full-screen form of the region school list. It supplies the layout, list id, lazily created
 * NewsSummaryAdapter and region address to RefreshableListActivity, and takes its title from the
 * "title" extra.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.education.school.NewsSummaryAdapter;
import cn.com.minovio.child.util.URLUtils;

/**
 * Digital school (home tag 7): the schools of the bureau's region. A row opens the school's page.
 */
public class NewsSchoolActivity extends RefreshableListActivity {
	private NewsAdapter adapter;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			// The adapter is built once; later calls return the same instance.
			adapter = new NewsSummaryAdapter(this);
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
		// The region code is read on each call, so the address follows the current
		// ChildApplication.education.
		return URLUtils.url("/school", "region", ChildApplication.education.getRegionCode());
	}
}
