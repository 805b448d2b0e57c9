/*
 * Base for paged news grids on a pull-to-refresh grid. num holds the 0-based page: either refresh
 * resets it and refreshMore advances it. getUrl(String) appends num and row() as the page size to
 * the subclass path. Pull down reloads page 0 and replaces the adapter list; pull up fetches the
 * next page and appends it.
 */
package cn.com.minovio.child.module.education.news;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class NewsGridActivity extends RefreshableActivity {
	protected long num = 0;
	protected long all = 0;
	protected PullToRefreshGridView gridView;

	protected String getUrl(String url) {
		if (url == null) {
			return null;
		}
		// Picks the separator by whether the path already has a query. For example, "/news?type=3"
		// with num 2 and 10 rows becomes root + "/news?type=3&page=2&rows=10".
		if (url.indexOf('?') == -1) {
			return ChildApplication.education.getEducationRestUrl() + url + "?page=" + num + "&rows=" + row();
		} else {
			return ChildApplication.education.getEducationRestUrl() + url + "&page=" + num + "&rows=" + row();
		}
	}

	@Override
	protected String getUrl() {
		return getUrl(url());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A 0 grid id skips the grid setup and leaves gridView null; ok checks for that.
		if (getGridId() == 0) {
			return;
		}
		PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(getGridId());
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setAdapter(getAdapter());
		this.gridView = gridView;
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				refreshMore();
			}
		});
	}

	protected abstract AbstractAdapter getAdapter();

	protected abstract int getGridId();

	@Override
	public void refresh(AuthorizedCallback authorizedCallback) {
		// Resetting before the base refresh makes any URL built from then on ask for page 0.
		num = 0;
		super.refresh(authorizedCallback);
	}

	@Override
	public void refresh() {
		num = 0;
		super.refresh();
	}

	protected abstract String url();

	protected long row() {
		return 10;
	}

	public void refreshMore() {
		// num is raised before the null check, so it advances even when no request is sent.
		num++;
		if (getUrl() != null) {
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setUrl(getUrl());
			AuthorizedCallback authorizedCallback = new AuthorizedCallback(NewsGridActivity.this, gridView) {
				@Override
				public void logined(byte[] bs) {
					// Passing true makes ok append the page instead of replacing the list.
					NewsGridActivity.this.ok(bs, true);
				}
			};
			task.get(authorizedCallback);
		}
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		if (gridView != null) {
			// Ends the pull animation first, whether or not the reply parses.
			gridView.onRefreshComplete();
		}
		// Any exception here is dropped, so a reply that fails to parse leaves the shown list as
		// it was.
		try {
			List<JSONullableObject> list = JSONUtils.nullableList(bs);
			List<JSONullableObject> sourceList = getAdapter().getList();
			if (sourceList == null) {
				getAdapter().setList(list);
			} else {
				if (more) {
					sourceList.addAll(list);
				} else {
					getAdapter().setList(list);
				}
			}
			getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
}
