/*
 * Configures the NewsFragment news list for short rows, with the layout's head view hidden. The
 * adapter is built lazily and is given the "module" argument, and the news type is read from the
 * "type" argument.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsFragment;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;

/**
 * A page of bureau news in short rows. The arguments give "module" (handed to the rows) and
 * "type" (the news type, as decimal text).
 */
public class NewsListSFragment extends NewsFragment {
	private NewsListSAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The head view is part of the shared layout but is hidden on this page.
		v.findViewById(R.id.head).setVisibility(View.GONE);
		return v;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			// The module argument is read only when the adapter is first built, so changing the
			// arguments later does not reach the rows.
			adapter = new NewsListSAdapter(getContext(), getArguments().getString("module"));
		}
		return adapter;
	}

	@Override
	protected int getType() {
		// This throws if the arguments or "type" are missing or the text is not decimal; for
		// example, "12" gives 12.
		return Integer.parseInt(getArguments().getString("type"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_news;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}
}
