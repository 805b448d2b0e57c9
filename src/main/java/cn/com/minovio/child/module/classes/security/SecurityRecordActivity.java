/*
 * Lists the security records for the session's student, with SecurityRecordAdapter drawing the
 * rows.
 */
package cn.com.minovio.child.module.classes.security;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class SecurityRecordActivity extends RefreshableListActivity {
	private AbstractAdapter adapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_security_record;
	}

	@Override
	protected int getTitleId() {
		return R.string.security_record;
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Built once and reused, so the list keeps the same adapter across calls.
		if (adapter == null)
			adapter = new SecurityRecordAdapter(this);
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list_security_record;
	}

	@Override
	protected String url() {
		// With no student id in the session, the request asks for userId 0 instead of passing
		// null.
		return URLUtils.url("/security/record","userId",Session.getInstance().getStudentId() == null?"0":Session.getInstance().getStudentId());
	}

	@Override
	protected long row() {
		return 20;
	}

}
