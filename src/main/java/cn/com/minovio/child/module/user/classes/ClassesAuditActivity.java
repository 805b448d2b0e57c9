/*
 * Supplies the list URL, adapter, title, layout and list ids to RefreshableListActivity, which
 * does the loading. The URL picks the pending requests for the class id held by the Session.
 */
package cn.com.minovio.child.module.user.classes;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * Parents waiting to join the session's class: rest /studentParents with audit=false (the class
 * list, ClassesManageActivity, asks for audit=true). A row opens ClassesAuditPopupWindow.
 */
public class ClassesAuditActivity extends RefreshableListActivity {
	private AbstractAdapter adapter;

	@Override
	protected String url() {
		return URLUtils.url("/studentParents", "audit", "false", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// The adapter is built on first use and reused, so every refresh fills the same adapter.
		// It also receives this activity as its third argument.
		if (adapter == null) {
			adapter = new ClassesAuditAdapter(this, super.listView, this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_audit;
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
