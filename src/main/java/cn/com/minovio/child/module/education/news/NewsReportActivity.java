/*
 * Fixed news list: type 5 and the news_report title string, with NewsReportAdapter rows in the
 * news_summary layout.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.R;

public class NewsReportActivity extends NewsActivity {
	private NewsAdapter adapter;

	@Override
	public int getTitleId() {
		return R.string.news_report;
	}

	@Override
	public NewsAdapter getAdapter() {
		if (adapter == null) {
			adapter = new NewsReportAdapter(this);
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
	protected int getType() {
		return 5;
	}

}
