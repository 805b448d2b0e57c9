/*
 * Builds the downloaded list locally: refresh is overridden, so no request is made. It reads the
 * comma-separated ids from DownLoadList and parses the JSON stored under each id in the app's
 * shared preferences. url() returns null and ifRefreshMore returns false, since there is no server
 * page to fetch or to page through.
 */
package cn.com.minovio.child.module.school.source;

import android.content.SharedPreferences;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.school.source.adapter.SchoolDownLoadedAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources downloaded from the list that started this screen, read without network: the ids
 * in DownLoadList, each with the row JSON stored under it in the preferences. An id whose JSON is
 * gone gives a null row, which SchoolDownLoadedAdapter hides.
 */
public class DownLoadedActivity extends RefreshableListActivity {
	private SchoolDownLoadedAdapter adapter;

	@Override
	public void refresh() {
		List<JSONullableObject> list = new ArrayList<JSONullableObject>();
		String ids = DownLoadList.getInstance().getDownloadRes();
		// Null or empty ids give an empty list, so the adapter still receives a list and shows
		// nothing. For "12,34" the loop reads the keys "12" and "34".
		if (ids != null && ids.length() > 0) {
			SharedPreferences sp = Helper.getSharedPreferences(this);
			for (String id : ids.split(",")) {
				String json = sp.getString(id, null);
				// The null is added rather than skipped, so the list keeps exactly one entry per
				// id.
				list.add(json == null ? null : new JSONullableObject(json));
			}
		}
		getAdapter().setList(list);
		getAdapter().notifyDataSetChanged();
		// The null check lets refresh run even when the list view does not exist.
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new SchoolDownLoadedAdapter(this);
		}
		return adapter;
	}

	@Override
	public boolean ifRefreshMore() {
		return false;
	}

	@Override
	protected String url() {
		return null;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_downloaded;
	}

	@Override
	protected int getTitleId() {
		return R.string.downloaded;
	}
}
