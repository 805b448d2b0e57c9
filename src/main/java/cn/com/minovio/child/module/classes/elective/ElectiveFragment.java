/*
 * Shows the electives the current student has already chosen, fetched from
 * /elective/student/choosed with the studentId, with each row bound by ElectiveAdapter. The
 * adapter is made on first use and the same one is returned after that, so the refreshes that
 * RefreshableListFragment runs all reuse it.
 */
package cn.com.minovio.child.module.classes.elective;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class ElectiveFragment extends RefreshableListFragment {
	private AbstractAdapter adapter;

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ElectiveAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.elective_list;
	}

	@Override
	protected String url() {
		// The student id from Session is sent as the studentId query parameter.
		return URLUtils.url("/elective/student/choosed","studentId",Session.getInstance()
				.getStudentId());
	}

	@Override
	protected int getTitleId() {
		return -1;
	}
	protected int getLayoutId() {
		return R.layout.elective_fragment;
	}
}
