package cn.com.minovio.child.module.education.school;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;

/**
 * News list for one school, addressed by the "id" extra in the same way as the detail screens.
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
		return ChildApplication.education.getRestUrl() + "/school/" + getIntent().getStringExtra("id");
	}
}
