/*
 * News list titled by the "title" extra. It logs "edc_2" on each resume and shows NewsListSAdapter
 * rows, built with the "module" extra, in news_news.
 */
package cn.com.minovio.child.module.education.news;

import android.os.Bundle;

import cn.com.minovio.child.R;

import com.umeng.analytics.MobclickAgent;

public class NewsListSActivity extends NewsActivity {
	private NewsAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_2");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public NewsAdapter getAdapter() {
		if (adapter == null) {
			adapter = new NewsListSAdapter(this, getIntent().getStringExtra("module"));
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_news;
	}

	@Override
	protected int getListId() {
		return R.id.list;

	}

	/**
	 * The "type" extra must be a decimal string; Integer.parseInt throws for anything else, null
	 * included.
	 */
	@Override
	protected int getType() {
		return Integer.parseInt(getIntent().getStringExtra("type"));
	}

}
