/*
 * Lists parent join requests for the current session's class and builds the adapter that renders
 * them. The title, layout and list ids come from the overrides here.
 */
package cn.com.minovio.child.module.user.classes;

import android.os.Bundle;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class ClassesManageActivity extends RefreshableListActivity {

	private AbstractAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String url() {
		return URLUtils.url("/studentParents", "audit", "true", "classesId",
				Session.getInstance().getClassesId());
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Built once and reused, so the listView present at the first call stays the popup anchor,
		// and this activity is the Refreshable.
		if (adapter == null) {
			adapter = new ClassesManageAdapter(this,
					super.listView, this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_manage;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.classes_manage;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}
}
