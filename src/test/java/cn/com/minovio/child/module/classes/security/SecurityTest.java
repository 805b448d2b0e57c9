/*
 * Robolectric tests of attendance: a parent's week-by-week grid of arrival and leaving times, and
 * a teacher's per-student count of late and early days. A third test covers the gate records
 * opened from a push. Seeded epoch milliseconds are formatted by time() in the JVM's default zone,
 * so the expected strings follow that zone rather than fixed clock text. record() adds days to the
 * store before a test signs in. reused() drives the adapters the way a scrolling list recycles
 * rows.
 */
package cn.com.minovio.child.module.classes.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510100;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 17-19: a child's attendance grid, the class's attendance summary, the gate records. */
public class SecurityTest extends ClassesOtherTest {

	/** The time of day of a seeded time, as the screens show it. */
	private static String time(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	@Test
	public void parentSeesTheAttendanceGrid() {
		login(PARENT);
		SecurityActivity security = (SecurityActivity) openModule(new Education510100(), R.string.classes_security);
		View grid = security.findViewById(R.id.security_list);
		// Both must hold: a first row exists, and the joined text has 22 lines, one per week row.
		waitFor(() -> row(grid, 0) != null && rows(grid).split("\n").length == 22);
		// term week 1: Monday 3/2 and Tuesday 3/3 have records, the other days the usual times
		assertEquals("第1周|" + time(1772408400000L, "HH:mm") + "|" + time(1772442600000L, "HH:mm") + "|" + time(1772496300000L, "HH:mm") + "|"
				+ time(1772526600000L, "HH:mm") + "|07:25|17:00|07:25|17:00|07:25|17:00|", texts(row(grid, 0)));
		// A week with no records shows the usual times on all five days: 07:25 to arrive and 17:00
		// to leave.
		assertEquals("第2周|07:25|17:00|07:25|17:00|07:25|17:00|07:25|17:00|07:25|17:00|", texts(row(grid, 1)));
		security.findViewById(R.id.security_summary).performClick();
		assertEquals(SecurityRecordActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherSeesTheClassSummary() {
		login(TEACHER);
		SecurityActivity security = (SecurityActivity) openModule(new Education510100(), R.string.classes_security);
		// Teachers do not get the summary button.
		assertEquals(View.GONE, security.findViewById(R.id.security_summary).getVisibility());
		View list = security.findViewById(R.id.listview_security);
		// most offences first: 张小明 late twice and early once, 刘小红 late once
		waitFor(() -> rows(list).startsWith("张小明|迟到|2|早退|1|"));
		View row = row(list, 1);
		assertEquals("刘小红|迟到|1|", texts(row));
		row.findViewById(R.id.student_detail).performClick();
		ListView days = (ListView) row.findViewById(R.id.listview_security_detail);
		assertEquals(View.VISIBLE, days.getVisibility());
		// The expanded detail lists days newest first; a day without a flag shows blank marks.
		assertEquals("03月03日||||\n03月02日||迟到|\n", rows(days));
	}

	/** A day's attendance record of a student of the class, with its late and early flags. */
	private void record(long student, String name, String date, boolean late, boolean early) {
		JsonObject record = new JsonObject();
		record.addProperty("studentId", student);
		record.addProperty("studentName", name);
		record.addProperty("classesId", 11);
		record.addProperty("date", date);
		record.addProperty("reachOver", late);
		record.addProperty("leaveOver", early);
		server.store.insert("security", record);
	}

	/** Row i drawn into the given row view of the list, as a scrolled list reuses its row views. */
	private static View reused(ListView list, int i, View row) {
		// Positions follow the wrapped adapter, so any header rows a wrapper adds are not counted.
		// Passing an existing row view as the convertView makes the adapter rebind it, as
		// recycling would.
		Adapter adapter = list.getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		return adapter.getView(i, row, list);
	}

	@Test
	public void reusedRowsShowTheirOwnStudentAndDay() {
		record(473, "陈小雨", "2026-03-02", false, false);
		record(42, "刘小红", "2026-03-04", false, true);
		login(TEACHER);
		SecurityActivity security = (SecurityActivity) openModule(new Education510100(), R.string.classes_security);
		View list = security.findViewById(R.id.listview_security);
		// The seeded student with neither flag sorts last and shows no counts.
		waitFor(() -> rows(list).endsWith("陈小雨|\n"));
		ListView students = ((PullToRefreshListView) list).getRefreshableView();
		// Row 2's view, rebound to position 0, must show position 0's counts and nothing left from
		// its former student.
		assertEquals("张小明|迟到|2|早退|1|", texts(reused(students, 0, row(list, 2))));
		View spread = row(list, 1);
		spread.findViewById(R.id.student_detail).performClick();
		// The row expanded just before is reused for position 0, which must come back folded and
		// show the spread drawable.
		View folded = reused(students, 0, spread);
		assertEquals(R.drawable.spread, shadowOf(folded.findViewById(R.id.spread).getBackground()).getCreatedFromResId());
		// 张小明: 3/3 late and early, 3/2 late; 刘小红: 3/4 early, 3/3 neither, 3/2 late
		ListView days = (ListView) folded.findViewById(R.id.listview_security_detail);
		assertEquals("03月03日||迟到|早退|", texts(reused(days, 0, row(days, 1))));
		days = (ListView) row(list, 1).findViewById(R.id.listview_security_detail);
		View day = reused(days, 1, row(days, 0));
		assertEquals("03月03日||||", texts(day));
		// A day without a late mark has no background on its late view, even in a reused view.
		assertNull(day.findViewById(R.id.name_late).getBackground());
		assertEquals("03月03日||||", texts(reused(days, 1, row(days, 2))));
	}

	@Test
	public void gateRecordsFromThePush() {
		login(PARENT);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("module", "record"))
				.setup().get();
		Intent pushed;
		// Started intents are taken in order and discarded until the record screen's intent comes
		// up.
		do {
			pushed = shadowOf(main).getNextStartedActivity();
		} while (!SecurityRecordActivity.class.getName().equals(pushed.getComponent().getClassName()));
		SecurityRecordActivity records = Robolectric.buildActivity(SecurityRecordActivity.class, pushed).setup().get();
		View list = records.findViewById(R.id.list_security_record);
		// Gate rows are newest first, each with its time, its gate, and whether it was an arrival
		// or a departure.
		waitFor(() -> rows(list).equals(time(1772442600000L, "MM月dd日 HH:mm") + "|南门闸机|离开|\n" + time(1772408400000L, "MM月dd日 HH:mm")
				+ "|南门闸机|到达|\n"));
	}
}
