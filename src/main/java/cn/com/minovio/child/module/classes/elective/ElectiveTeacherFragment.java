package cn.com.minovio.child.module.classes.elective;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * Lists the logged-in teacher's electives. The RefreshableListFragment base fetches the URL built
 * by url() and fills the adapter that getAdapter creates.
 */
public class ElectiveTeacherFragment extends RefreshableListFragment {

	private AbstractAdapter adapter;

	@Override
	protected AbstractAdapter getAdapter() {
		// The adapter is built once and reused, so every later call returns the same instance.
		if (adapter == null) {
			adapter = new ElectiveTeacherAdapter(this.getActivity());
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.elective_teacher_list;
	}

	@Override
	protected String url() {
		// The teacher id is read from Session on each call, e.g. an authed id of 42 becomes
		// teacherId "42".
		return URLUtils.url("/elective/teacher", "teacherId",
				Long.toString(Session.getInstance().getAuthedId()));
	}

	@Override
	protected int getTitleId() {
		// Returns -1 instead of a string resource id.
		return -1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.elective_teacher_fragment;
	}
}
