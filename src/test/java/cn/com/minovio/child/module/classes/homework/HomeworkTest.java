/*
 * Tests the class homework flow over the exercise-book screens. A push intent and each profile's
 * module open the same list; a teacher publishes homework with a picked subject and a picture and
 * comments on it; a parent submits the child's work and then sees it. homework logs in and waits
 * for the seeded rows, handedIn builds the expected count label from the class-11 students in the
 * server store, and type fills a text field. Screens are chained by taking the next started intent
 * and building or reading the activity it names, and outcomes are checked in the server store.
 */
package cn.com.minovio.child.module.classes.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510132;
import cn.com.minovio.child.module.classes.course.CourseTest;
import cn.com.minovio.child.module.classes.course.exercisebook.AddExerciseBookActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookDetailActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.SelectSubjectActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * J7 the homework list (the module cell of each profile, the push); J8 a homework's detail and
 * comments; J9 publishing (teacher) and submitting (parent); J10 the subject picker.
 */
public class HomeworkTest extends CourseTest {

	/** The class homework list from the module cell, once it shows the seeded homework. */
	private static ExerciseBookListActivity homework(String user) {
		login(user);
		ExerciseBookListActivity list = openModule(R.string.classes_homework);
		waitFor(() -> rows(list(list)).contains("背诵古诗《春晓》，明天抽查。"));
		return list;
	}

	private static View list(Activity activity) {
		return activity.findViewById(R.id.exercise_book_list);
	}

	/** "(handed in/students of the class)" as the rows show it. */
	private String handedIn(int count) {
		// Reads the class size from the store so the label follows the seed; with five students
		// and none handed in, it gives (0/5).
		return "(" + count + "/" + server.store.find("student", "classesId", "11").size() + ")";
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void pushAndTheOtherProfilesModuleOpenTheSameList() {
		login(PARENT);
		Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("module", "homework")).setup();
		Intent pushed;
		// Starting MainActivity can start several activities, so intents are taken one by one
		// until the one naming HomeworkActivity appears.
		do {
			pushed = next();
		} while (!HomeworkActivity.class.getName().equals(pushed.getComponent().getClassName()));
		HomeworkActivity fromPush = Robolectric.buildActivity(HomeworkActivity.class, pushed).setup().get();
		waitFor(() -> rows(list(fromPush)).contains("完成生字练习第三页。|"));

		// Switching the global education profile makes openModule use that profile's homework
		// cell, whose list must match the one opened from the push, row for row.
		ChildApplication.education = new Education510132();
		HomeworkActivity fromCell = openModule(R.string.classes_homework);
		waitFor(() -> rows(list(fromCell)).equals(rows(list(fromPush))));
	}

	@Test
	public void teacherPublishesHomeworkWithAPictureForAPickedSubject() throws Exception {
		ExerciseBookListActivity list = homework(TEACHER);
		assertTrue(rows(list(list)).contains("完成生字练习第三页。|查看作业|" + handedIn(0)));
		list.findViewById(R.id.add).performClick();
		AddExerciseBookActivity add = started();
		assertEquals("发布", text(add, R.id.submit));
		assertEquals("请选择科目", text(add, R.id.tv_add_subject));
		add.findViewById(R.id.submit).performClick();
		assertNotNull(((EditText) add.findViewById(R.id.et_add_exercise_content)).getError());

		add.findViewById(R.id.tv_add_subject).performClick();
		Intent pick = next();
		// The subject picker runs as its own activity; its result code and intent are then passed
		// back to the add screen by hand.
		SelectSubjectActivity subjects = Robolectric.buildActivity(SelectSubjectActivity.class, pick).setup().get();
		ListView courses = (ListView) subjects.findViewById(R.id.lv_popuwindow);
		waitFor(() -> courses.getAdapter() != null);
		assertEquals("英语|\n语文|\n", rows(courses));
		// Position 1 is the second listed subject, which the add screen must then show and which
		// is stored later as courseId 440.
		shadowOf(courses).performItemClick(1);
		shadowOf(add).receiveResult(pick, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		assertEquals("语文", text(add, R.id.tv_add_subject));

		add.findViewById(R.id.broadcast_add_pic_add).performClick();
		Intent capture = next();
		File picture = new File(context().getCacheDir(), "homework.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 40x80 JPEG so the upload carries decodable image bytes.
			Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(add).receiveResult(capture, 1, new Intent().putExtra("fileList", new ArrayList<File>(Arrays.asList(picture))));
		type(add, R.id.et_add_exercise_content, "预习第五课，圈出生字。");
		add.findViewById(R.id.submit).performClick();
		// Submitting opens a popup of send options, and its normal option must be tapped before
		// the homework is sent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.normal).performClick();
		waitFor(() -> "发布成功".equals(toast()));

		JsonObject homework = server.store.first("homework", "description", "预习第五课，圈出生字。");
		assertEquals(440, homework.get("courseId").getAsInt());
		// With one picture attached, the stored pic field is checked to be 1.
		assertEquals(1, homework.get("pic").getAsInt());
		assertNotNull(server.files.get(StubServer.FILE + "/1/homework/" + homework.get("id") + "@l.jpg"));
		waitFor(() -> rows(list(list)).split("\n")[0].contains("预习第五课，圈出生字。|"));
	}

	@Test
	public void teacherCommentsOnHomeworkAndDeletesTheComment() {
		ExerciseBookListActivity list = homework(TEACHER);
		// Row 1 is the poem homework, whose text the detail must show.
		row(list(list), 1).performClick();
		ExerciseBookDetailActivity detail = started();
		waitFor(() -> "背诵古诗《春晓》，明天抽查。".equals(text(detail, R.id.tv_exercisebook_detail_content)));
		assertEquals(handedIn(0), text(detail, R.id.tv_exercisebook_detail_complete));

		detail.findViewById(R.id.bt_exercisebook_detail).performClick();
		// An empty box is refused with a toast, and the comment count stays unchanged.
		assertEquals("内容不能为空", toast());
		type(detail, R.id.et_exercisebook_detail, "请家长签字。");
		detail.findViewById(R.id.bt_exercisebook_detail).performClick();
		waitFor(() -> "(1)".equals(text(detail, R.id.tv_exercisebook_detail_comment_nums)));
		ListView comments = (ListView) detail.findViewById(R.id.lv_exercisebook_detail_comment);
		assertTrue(rows(comments).startsWith("王老师|"));
		assertTrue(rows(comments).contains("请家长签字。|"));

		View comment = comments.getAdapter().getView(0, null, comments);
		// The listener is called directly with a freshly built row, so that row's delete control
		// is the one clicked next.
		comments.getOnItemLongClickListener().onItemLongClick(comments, comment, 0, 0);
		comment.findViewById(R.id.tv_exercise_detail_delete).performClick();
		waitFor(() -> "(0)".equals(text(detail, R.id.tv_exercisebook_detail_comment_nums)));
		assertEquals("删除成功", toast());
	}

	@Test
	public void parentSubmitsTheChildsHomeworkThenSeesIt() {
		ExerciseBookListActivity list = homework(PARENT);
		assertEquals(View.GONE, list.findViewById(R.id.add).getVisibility());
		View row = row(list(list), 1);
		assertEquals("提交作业", ((android.widget.TextView) row.findViewById(R.id.tv_exercisebook_lookhomework)).getText().toString());
		row.findViewById(R.id.tv_exercisebook_look).performClick();
		AddExerciseBookActivity add = started();
		assertEquals("提交作业", text(add, R.id.submit));
		// For a parent the add screen submits work, so its label changes to submitting and the
		// subject picker is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.tv_add_subject).getVisibility());
		type(add, R.id.et_add_exercise_content, "已背诵，家长已检查。");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> "提交作业成功".equals(toast()));
		// The upload is stored for homework 1033, the second row, and for student 41.
		assertEquals(41, server.store.first("homeworkUpload", "homeworkId", "1033").get("studentId").getAsInt());

		// After the list reloads, the row offers to view homework and its handed-in count has
		// risen by one.
		waitFor(() -> rows(list(list)).contains("背诵古诗《春晓》，明天抽查。|查看作业|" + handedIn(1)));
		row(list(list), 1).findViewById(R.id.tv_exercisebook_look).performClick();
		ExerciseBookDetailActivity detail = started();
		ListView uploads = (ListView) detail.findViewById(R.id.lv_exercisebook_detail_look);
		waitFor(() -> uploads.getAdapter() != null && rows(uploads).contains("已背诵，家长已检查。"));
		// Each upload row starts with the student's name.
		assertTrue(rows(uploads).startsWith("张小明|"));
	}
}
