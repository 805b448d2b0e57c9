/*
 * Plugs into RefreshableListActivity by supplying the url, the adapter, the title, the layout and
 * the list id; the base class does the loading and refreshing. The url carries classesId from
 * Session, read again each time url() is called.
 */
package cn.com.minovio.child.module.classes.download;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * The class's files: rest /download of the session's class. A row is downloaded, opened or its
 * local copy deleted by DownloadAdapter.
 */
public class DownloadActivity extends RefreshableListActivity {
	private AbstractAdapter adapter;

	@Override
	protected String url() {
		return URLUtils.url("/download", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created once, so repeated calls return the same adapter the list is bound to.
		if (adapter == null) {
			adapter = new DownloadAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_download;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.classes_audit;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}
}
