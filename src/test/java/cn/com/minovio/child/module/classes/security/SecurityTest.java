package cn.com.minovio.child.module.classes.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510100;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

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
		waitFor(() -> row(grid, 0) != null && rows(grid).split("\n").length == 22);
		// term week 1: Monday 3/2 and Tuesday 3/3 have records, the other days the usual times
		assertEquals("第1周|" + time(1772408400000L, "HH:mm") + "|" + time(1772442600000L, "HH:mm") + "|" + time(1772496300000L, "HH:mm") + "|"
				+ time(1772526600000L, "HH:mm") + "|07:25|17:00|07:25|17:00|07:25|17:00|", texts(row(grid, 0)));
		assertEquals("第2周|07:25|17:00|07:25|17:00|07:25|17:00|07:25|17:00|07:25|17:00|", texts(row(grid, 1)));
		security.findViewById(R.id.security_summary).performClick();
		assertEquals(SecurityRecordActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherSeesTheClassSummary() {
		login(TEACHER);
		SecurityActivity security = (SecurityActivity) openModule(new Education510100(), R.string.classes_security);
		assertEquals(View.GONE, security.findViewById(R.id.security_summary).getVisibility());
		View list = security.findViewById(R.id.listview_security);
		// most offences first: 张小明 late twice and early once, 刘小红 late once
		waitFor(() -> rows(list).startsWith("张小明|迟到|2|早退|1|"));
		View row = row(list, 1);
		assertEquals("刘小红|迟到|1|", texts(row));
		row.findViewById(R.id.student_detail).performClick();
		ListView days = (ListView) row.findViewById(R.id.listview_security_detail);
		assertEquals(View.VISIBLE, days.getVisibility());
		assertEquals("03月03日||||\n03月02日||迟到|\n", rows(days));
	}

	@Test
	public void gateRecordsFromThePush() {
		login(PARENT);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("module", "record"))
				.setup().get();
		Intent pushed;
		do {
			pushed = shadowOf(main).getNextStartedActivity();
		} while (!SecurityRecordActivity.class.getName().equals(pushed.getComponent().getClassName()));
		SecurityRecordActivity records = Robolectric.buildActivity(SecurityRecordActivity.class, pushed).setup().get();
		View list = records.findViewById(R.id.list_security_record);
		waitFor(() -> rows(list).equals(time(1772442600000L, "MM月dd日 HH:mm") + "|南门闸机|离开|\n" + time(1772408400000L, "MM月dd日 HH:mm")
				+ "|南门闸机|到达|\n"));
	}
}
