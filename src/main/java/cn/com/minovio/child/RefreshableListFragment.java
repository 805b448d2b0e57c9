/*
 * Pages a server-backed list inside a pull-to-refresh list view. The shared counter num is the
 * zero-based page index: refresh() sets it to 0 and refreshMore() increments it, in both cases
 * before getUrl() appends it as page= together with row() as rows=. Pulling down calls refresh()
 * and pulling up calls refreshMore(). Responses arrive in ok(), which either replaces the
 * adapter's list or appends a page to it. Subclasses supply the endpoint, the adapter and the
 * list's view id.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public abstract class RefreshableListFragment extends RefreshableFragment {

	/**
	 * Stays null when getListId() returns 0, which is why ok() checks it before stopping the
	 * spinner.
	 */
	protected PullToRefreshBase listView;

	//接下来是平台通用的变量
	protected long num = 0;
	protected long all = 0;

	protected abstract String url();

	/**
	 * Only a path starting with "http:" is used as is; anything else is appended to the REST base.
	 * Example: "/news" on page 2 gives base + "/news?page=2&rows=10", while "/news?type=1" gets
	 * "&page=2&rows=10" so the existing query is kept.
	 */
	protected String getUrl(String http) {
		String path;
		if (http.startsWith("http:")) {
			path = http;
		} else {
			path = ChildApplication.education.getRestUrl() + http;
		}
		return http.indexOf('?') == -1 ? path + "?page=" + num + "&rows=" + row()
				: path + "&page=" + num + "&rows=" + row();
	}

	@Override
	protected String getUrl() {
		// A null url() means this fragment makes no request, and refreshMore() then does nothing.
		return url()==null?null:getUrl(url());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// An id of 0 means the layout has no list, so no list or listeners are set up.
		if (getListId() != 0) {
			PullToRefreshListView listView = (PullToRefreshListView) view
					.findViewById(getListId());
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setAdapter(getAdapter());
			this.listView = listView;

			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatDateTime(
									refreshView.getContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL));
					// Resets paging to page 0 through the overridden refresh().
					RefreshableListFragment.this.refresh();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatDateTime(
									refreshView.getContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL));
					// Custom labels are set only on pull-up, which loads the next page rather than
					// reloading.
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");// 刚开始上拉时
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");// 上拉到底部时
					RefreshableListFragment.this.refreshMore();

				}

			});
		}
		return view;
	}

	@Override
	public void refresh(AuthorizedCallback authorized) {
		// Resets the page first so the next URL built asks for page 0.
		num = 0;
		super.refresh(authorized);
	}

	@Override
	public void refresh() {
		num = 0;
		super.refresh();
	}

	// 一次取多少行
	protected long row() {
		return 10;
	}

	public void refreshMore() {

		// Incremented before the URL is built, so from page 0 this request asks for page 1.
		num++;

		if (getUrl() != null) {
			HttpAsyncTask task = new HttpAsyncTask(getContext());

			task.setUrl(getUrl());
			task.get(new AuthorizedCallback(this, listView) {

				@Override
				public void logined(byte[] data) {
					// isPart=true tells ok() to append this page rather than replace the list.
					RefreshableListFragment.this.ok(data, true);
				}

			});
		}
	}
	@Override
	protected void ok(byte[] data, boolean isPart) {
		// Runs before parsing so the refresh indicator stops even when the data cannot be parsed.
		if (listView != null) {
			listView.onRefreshComplete();
		}
		try {
			List<JSONullableObject> jList = JSONUtils.nullableList(data);

			List<JSONullableObject> list = getAdapter().getList();

			// On the first load, every result is set as the list whatever isPart is.
			if (list == null) {
				getAdapter().setList(jList);
			} else {
				if (isPart) {
					// An empty next page keeps the current items and only shows a notice.
					if (jList.size() == 0) {
						Toast.makeText(getContext(), "没有更多了~", Toast.LENGTH_SHORT)
								.show();
					} else {
						list.addAll(jList);
					}
				} else {
					getAdapter().setList(jList);
				}
			}
			getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	public void setDefaultStatus() {
	}
	
	protected abstract AbstractAdapter getAdapter();

	protected abstract int getListId();
	
	
}
