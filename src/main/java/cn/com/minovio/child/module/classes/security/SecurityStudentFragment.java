package cn.com.minovio.child.module.classes.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Student attendance grid. Records are sorted into 22 weeks of 7 days, counted from the start of
 * term.
 */
public class SecurityStudentFragment extends RefreshableListFragment {

	private SecurityStudentAdapter adapter;
	/** The records of every page loaded since the last full refresh. */
	private List<JSONullableObject> records = new ArrayList<JSONullableObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	protected void ok(byte[] data, boolean more) {
		// The refresh indicator is stopped before parsing, so it stops even when parsing throws.
		if (listView != null)
			listView.onRefreshComplete();
		try {
			List<JSONullableObject> rowList = JSONUtils.nullableList(data);
			// A pulled-up page adds to the records so far; a full refresh starts again.
			if (!more) {
				records.clear();
			}
			records.addAll(rowList);

			// The grid is 22 weeks by 7 days. A record falling outside it is dropped.
			SecurityTime[][] securityTimes = new SecurityTime[22][7];

			Date begin = Session.getInstance().getGlobal()
					.getDate("term.begin");
			// Without a term start date the grid stays empty, but it still replaces the adapter's
			// previous weeks.
			if (begin != null) {

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(begin);
				// count weeks from the Sunday of the term's first week
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				long base = calendar.getTimeInMillis();

				for (JSONullableObject rowObject : records) {

					Date date = rowObject.getDate("date");
					long time = date.getTime();

					// Counts whole days since base, rounding down. base keeps the time of day from
					// begin. Example: a date 10 days after base gives days 10, so week is 1 and day
					// is 3 (Wednesday of week 2).
					int days = (int) ((time - base) / 1000 / 60 / 60 / 24);
					int week = days / 7;
					int day = days % 7;
					// days < 0 drops dates before the base Sunday. week >= 22 drops dates past the
					// end of the grid.
					if (days < 0 || week >= 22 || day >= 7) {
						continue;
					}

					SecurityTime securityTime = new SecurityTime();
					securityTime.reachTime = rowObject.getTimestamp("reachTime");
					securityTime.leaveTime = rowObject.getTimestamp("leaveTime");
					securityTime.reachOver = rowObject.getBoolean("reachOver");
					securityTime.leaveOver = rowObject.getBoolean("leaveOver");

					// A later record for the same day replaces an earlier one.
					securityTimes[week][day] = securityTime;
				}

			}

			getAdapter().setWeeks(securityTimes);
			getAdapter().notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String url() {
		String path = URLUtils.url("/security", "studentId",
				Session.getInstance().getStudentId());
		return path;
	}

	@Override
	public SecurityStudentAdapter getAdapter() {
		if (adapter == null)
			adapter = new SecurityStudentAdapter(getActivity());
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_security;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.security_fragment_student;
	}

	@Override
	protected int getListId() {
		return R.id.security_list;
	}

	public static class SecurityTime {

		public Date reachTime;

		public Date leaveTime;

		public boolean reachOver;

		public boolean leaveOver;

	}

}
