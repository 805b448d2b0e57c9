/*
 * Tests of the course grid that the classes cell opens: a teacher gets only the courses they
 * teach, a parent every course of the class. Each cover opens a dialog whose options start the
 * screens the test names, carrying the course's id and name. grid waits for the loaded count;
 * option taps a cover, then an option, and reads the start that followed, so each call uses up
 * exactly one recorded start.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.knowledge.CourseKnowledgeActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreExamListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1 the class's course grid and its options. */
public class CourseGridTest extends CourseTest {

	private static GridView grid(CourseActivity activity, int courses) {
		final GridView grid = (GridView) activity.findViewById(R.id.content_gridview);
		// Courses load asynchronously; waiting for the exact count keeps the later index lookups
		// in range.
		waitFor(() -> grid.getAdapter().getCount() == courses);
		return grid;
	}

	/** Taps the cover of the course in that cell, then the option of the dialog; returns what it started. */
	private static Intent option(GridView grid, int cell, int option) {
		((ViewGroup) grid.getAdapter().getView(cell, null, grid)).getChildAt(0).performClick();
		// The option is looked up in the latest dialog, the one the cover tap just opened.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		return next();
	}

	@Test
	public void teacherOpensTheOptionsOfTheCoursesTheyTeach() {
		login(TEACHER);
		GridView grid = grid((CourseActivity) openModule(R.string.classes_classes), 2);
		// Cell texts end in '|', so a cell showing one course name reads "英语|".
		assertEquals("英语|", texts(grid.getAdapter().getView(0, null, grid)));
		assertEquals("语文|", texts(grid.getAdapter().getView(1, null, grid)));

		// Cell 1 is the second course; its resource screen gets the course name as an extra.
		Intent res = option(grid, 1, R.id.res);
		assertEquals(ClassCourseResDetailActivity.class.getName(), res.getComponent().getClassName());
		assertEquals("语文", res.getStringExtra("courseName"));
		int[] options = { R.id.wrong, R.id.knowledge, R.id.grades };
		Class<?>[] screens = { NewCourseWrongActivity.class, CourseKnowledgeActivity.class, CourseScoreExamListActivity.class };
		// The three options of the same cell open the three screens in array order, and each
		// carries course id 440.
		for (int i = 0; i < options.length; i++) {
			Intent intent = option(grid, 1, options[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(440, intent.getLongExtra("courseId", 0));
		}
	}

	@Test
	public void parentSeesEveryCourseOfTheClassAndTheScoresOfTheChild() {
		login(PARENT);
		GridView grid = grid((CourseActivity) openModule(R.string.classes_classes), 3);
		assertEquals("数学|", texts(grid.getAdapter().getView(1, null, grid)));
		// For a parent, the grades option of the third cell opens the child's score screen rather
		// than the exam list a teacher gets, with the same course id 440.
		Intent grades = option(grid, 2, R.id.grades);
		assertEquals(CourseScoreActivity.class.getName(), grades.getComponent().getClassName());
		assertEquals(440, grades.getLongExtra("courseId", 0));
	}
}
