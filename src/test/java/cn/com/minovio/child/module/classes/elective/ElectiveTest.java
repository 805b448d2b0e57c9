/*
 * Covers the electives screens of the profile built by Education511826. A parent ticks and submits
 * choices, meets a full elective and views the child's chosen electives; a teacher views their own
 * electives and the students of one. The helpers chain together: timetable logs in and opens the
 * curriculum module, and choose taps the course selector there and waits for the choice list. tick
 * then acts on that screen, while chosen reads the electiveStudent records that the server store
 * holds for student 41.
 */
package cn.com.minovio.child.module.classes.elective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education511826;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Jobs 4-7: choosing electives, the chosen ones, a teacher's electives and their students. */
public class ElectiveTest extends ClassesOtherTest {

	/** The parent's timetable, the class module of the profile that has electives. */
	private static Activity timetable() {
		login(PARENT);
		return openModule(new Education511826(), R.string.classes_curriculum);
	}

	/** The parent's choice screen, from the timetable's 选课 button, once it lists the electives. */
	private static ElectiveChooseActivity choose() {
		Activity timetable = timetable();
		timetable.findViewById(R.id.course_selector).performClick();
		ElectiveChooseActivity choose = started(timetable);
		// Waiting for a known elective name makes sure the list has arrived before any row is read
		// or ticked.
		waitFor(() -> rows(list(choose)).contains("书法"));
		return choose;
	}

	private static View list(Activity choose) {
		return choose.findViewById(R.id.elective_list);
	}

	/** Ticks or unticks the row's box as the user does. */
	private static void tick(Activity choose, int row) {
		row(list(choose), row).findViewById(R.id.electiveDetailCheck).performClick();
	}

	/**
	 * Reads the saved elective ids of student 41 from the server store, not from the screen, in
	 * store order; tests compare its toString, such as [1011].
	 */
	private List<Long> chosen() {
		List<Long> ids = new ArrayList<Long>();
		for (JsonObject c : server.store.find("electiveStudent", "studentId", "41")) {
			ids.add(c.get("electiveId").getAsLong());
		}
		return ids;
	}

	@Test
	public void parentChoosesElectives() {
		ElectiveChooseActivity choose = choose();
		// Row fields are joined by "|": name, time, and taken over capacity; the second elective
		// shows 1 / 1 and is therefore full.
		assertEquals("合唱|周五 15:30-16:30| 1 / 30||\n围棋|周四 15:30-16:30| 1 / 1||\n书法|周三 15:30-16:30| 2 / 20||\n", rows(list(choose)));
		// the child's choices (合唱, 书法) come ticked; untick 合唱, which stays unticked when redrawn
		tick(choose, 0);
		assertFalse(((CheckBox) row(list(choose), 0).findViewById(R.id.electiveDetailCheck)).isChecked());
		choose.findViewById(R.id.electiveEnsure).performClick();
		waitFor(() -> choose.isFinishing());
		assertEquals("选课成功", toast());
		// Only 1011 remains because unticking the first row removed that choice when the selection
		// was submitted.
		assertEquals("[1011]", chosen().toString());
	}

	@Test
	public void aFullElectiveIsRefusedAndRefreshIsSaid() {
		ElectiveChooseActivity choose = choose();
		choose.findViewById(R.id.head_refresh).performClick();
		assertEquals("刷新成功", toast());
		// Ticks the second row, the elective already at 1 / 1, so the submit must be refused.
		tick(choose, 1);
		choose.findViewById(R.id.electiveEnsure).performClick();
		waitFor(() -> "选课失败，请刷新检查选课是否已满".equals(toast()));
		// A refused submit keeps the screen open and leaves both saved choices, 1011 and 1013, in
		// the store.
		assertFalse(choose.isFinishing());
		assertEquals("[1011, 1013]", chosen().toString());
	}

	@Test
	public void parentSeesTheChildsElectives() {
		Activity timetable = timetable();
		assertEquals(View.VISIBLE, timetable.findViewById(R.id.head_change).getVisibility());
		timetable.findViewById(R.id.elective_layout).performClick();
		waitFor(() -> rows(timetable.findViewById(R.id.elective_list)).equals("合唱|王老师|周五 15:30-16:30|良好|\n书法|王老师|周三 15:30-16:30|优秀|\n"));
	}

	@Test
	public void teacherSeesOwnElectivesAndTheirStudents() {
		login(TEACHER);
		Activity timetable = openModule(new Education511826(), R.string.classes_curriculum);
		timetable.findViewById(R.id.elective_layout).performClick();
		waitFor(() -> rows(timetable.findViewById(R.id.elective_teacher_list)).equals("合唱|周五 15:30-16:30| 1 / 30|\n书法|周三 15:30-16:30| 2 / 20|\n"));
		row(timetable.findViewById(R.id.elective_teacher_list), 1).findViewById(R.id.electiveTeacherDetailCurrentPerson).performClick();
		ElectiveStudentDetailActivity students = started(timetable);
		// The tapped row's id travels as the long extra electiveId; 0 is the default here, so 0
		// would mean the extra was missing.
		assertEquals(1011, students.getIntent().getLongExtra("electiveId", 0));
		View grid = students.findViewById(R.id.elective_student_list);
		// The student grid loads after the screen starts, so its rows are waited for rather than
		// read at once.
		waitFor(() -> rows(grid).equals("刘小红|\n张小明|\n"));
	}
}
