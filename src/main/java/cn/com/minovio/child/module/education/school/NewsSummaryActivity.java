package cn.com.minovio.child.module.education.school;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;
import cn.com.minovio.child.util.URLUtils;

/**
 * School overview: the schools of the region that the "id" extra names (a region's id is its
 * code), in the rows of the digital school.
 */
public class NewsSummaryActivity extends RefreshableListActivity {

	private NewsAdapter adapter;

	@Override
	public int getTitleId() {
		return R.string.news_summary;
	}

	@Override
	public NewsAdapter getAdapter() {
		// Created on first request and reused on every later refresh.
		if (adapter == null) {
			adapter = new NewsSummaryAdapter(this);
		}
		return adapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.news_summary;
	}

	@Override
	public int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return URLUtils.url("/school", "region", getIntent().getStringExtra("id"));
	}
}
