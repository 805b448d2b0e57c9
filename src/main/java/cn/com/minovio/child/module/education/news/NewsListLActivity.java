/*
 * News list whose title and type come from intent extras. It logs event "edc_10" on every resume,
 * parses the "type" extra as the news type and shows NewsListLAdapter rows in the news_summary
 * layout.
 */
package cn.com.minovio.child.module.education.news;

import android.os.Bundle;

import cn.com.minovio.child.R;

import com.umeng.analytics.MobclickAgent;

public class NewsListLActivity extends NewsActivity {
	private NewsAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_10");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitleText() {
		// Menu cells from the server (MaskActivity) pass "title" but no "titleId".
		return getIntent().getStringExtra("titleId") == null ? getIntent().getStringExtra("title") : null;
	}

	/**
	 * Parses the "titleId" extra, so it throws NumberFormatException when that extra is absent or
	 * not a decimal number.
	 */
	@Override
	public int getTitleId() {
		return Integer.parseInt(getIntent().getStringExtra("titleId"));
	}

	@Override
	public NewsAdapter getAdapter() {
		if (adapter == null) {
			adapter = new NewsListLAdapter(this);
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
		return Integer.parseInt(getIntent().getStringExtra("type"));
	}
}
