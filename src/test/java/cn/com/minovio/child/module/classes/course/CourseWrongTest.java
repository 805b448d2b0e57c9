/*
 * Tests the wrong-question book, a question's detail and comments, and adding a question, all on
 * course 440. book() signs in, opens the book and waits until its exam chips and rows have loaded,
 * and tests then act on rows or open the detail screen. Each action waits for a toast or a list
 * change and then checks the stub server's store or files. A local rows() overload tolerates a
 * list that has not appeared yet.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongAddActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongDetailActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.wrong.CourseWrongActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** J3 the wrong-question book; J4 a question's detail and comments; J5 adding one. */
public class CourseWrongTest extends CourseTest {

	/** The book of the course 语文 once its exams and its questions of everyone are shown. */
	private static NewCourseWrongActivity book(String user) {
		login(user);
		NewCourseWrongActivity book = open(NewCourseWrongActivity.class, "courseId", 440L);
		// Three chips are 全部 plus two exams. The row text makes sure the questions, not only the
		// exams, have loaded.
		waitFor(() -> ((ViewGroup) book.findViewById(R.id.exam_layout)).getChildCount() == 3 && rows(book).contains("处处闻啼鸟"));
		return book;
	}

	private static String rows(NewCourseWrongActivity book) {
		View list = book.findViewById(R.id.list);
		// Before loading, the list or its adapter can be missing. An empty string keeps the wait
		// polling instead of throwing.
		return list == null || adapter(list) == null ? "" : rows(list);
	}

	private static void type(View input, String text) {
		((EditText) input).setText(text);
	}

	@Test
	public void teacherFiltersByExamAndDeletesOwnQuestion() {
		NewCourseWrongActivity book = book(TEACHER);
		// The rows are passed as the message, so a failure prints what was listed.
		assertTrue(rows(book), rows(book).startsWith("期中考试|张爸爸|"));
		assertTrue(rows(book).contains("“春眠不觉晓”的下一句是什么？|处处闻啼鸟|评论|(2)|"));
		ViewGroup exams = (ViewGroup) book.findViewById(R.id.exam_layout);
		assertEquals("全部|期中考试|第一单元测试|", texts(exams));

		// Child 2 is the second exam. Rows by the other author must drop out.
		exams.getChildAt(2).performClick();
		waitFor(() -> !rows(book).contains("张爸爸"));
		// The mine tab shows only the signed-in user's questions, and those rows offer 删除. There
		// must be exactly one, record 820.
		book.findViewById(R.id.tab_mine).performClick();
		waitFor(() -> rows(book).contains("删除|"));
		assertEquals(1, adapter(book.findViewById(R.id.list)).getCount());
		row(book.findViewById(R.id.list), 0).findViewById(R.id.lin_bottom_right).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(server.store.get("wrong", 820));
		// After the delete, the filtered list becomes empty.
		waitFor(() -> rows(book).isEmpty());
	}

	@Test
	public void teacherReadsCommentsRepliesAndDeletesOne() {
		NewCourseWrongActivity book = book(TEACHER);
		// Row 1's comment link opens its detail screen, which started() builds from the intent.
		row(book.findViewById(R.id.list), 1).findViewById(R.id.lin_comment).performClick();
		CourseWrongDetailActivity detail = started();
		View comments = detail.findViewById(R.id.lv_comment);
		waitFor(() -> adapter(comments).getCount() == 2);
		assertEquals("“春眠不觉晓”的下一句是什么？", text(detail, R.id.tv_question));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_typical).getVisibility());
		assertTrue(rows(comments).startsWith("王老师|"));

		// An empty comment only sets an error on the input; nothing is saved.
		detail.findViewById(R.id.comment_submit).performClick();
		assertNotNull(((EditText) detail.findViewById(R.id.comment_text)).getError());
		type(detail.findViewById(R.id.comment_text), "明天课上再讲一遍。");
		detail.findViewById(R.id.comment_submit).performClick();
		waitFor(() -> "保存成功！".equals(toast()));
		waitFor(() -> adapter(comments).getCount() == 3);
		assertTrue(rows(comments).contains("明天课上再讲一遍。"));
		// After a save, the input is cleared for the next comment.
		assertEquals("", text(detail, R.id.comment_text));

		// Deleting the first comment must remove record 830 from the store.
		row(comments, 0).findViewById(R.id.comment_delete).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(server.store.get("wrongComment", 830));
	}

	@Test
	public void parentRepliesForTheChildAndMayDeleteOnlyOwnComments() {
		login(PARENT);
		CourseWrongDetailActivity detail = open(CourseWrongDetailActivity.class, "id", 820L);
		View comments = detail.findViewById(R.id.lv_comment);
		waitFor(() -> adapter(comments).getCount() == 2);
		// Delete is shown only on the comment that is the parent's own: hidden on row 0, shown on
		// row 1.
		assertEquals(View.GONE, row(comments, 0).findViewById(R.id.comment_delete).getVisibility());
		assertEquals(View.VISIBLE, row(comments, 1).findViewById(R.id.comment_delete).getVisibility());
		type(detail.findViewById(R.id.comment_text), "谢谢老师！");
		detail.findViewById(R.id.comment_submit).performClick();
		waitFor(() -> "保存成功！".equals(toast()));
		// The new comment is stored under student 41, the child, not under the parent's account.
		assertEquals(41, server.store.first("wrongComment", "description", "谢谢老师！").get("studentId").getAsInt());
	}

	/** Waits until the picture has loaded (it opens large only then), taps it; the large picture's address. */
	private static Object large(View picture) {
		// The click listener appears only once the picture has loaded, so the wait needs both
		// visibility and a listener.
		waitFor(() -> picture.getVisibility() == View.VISIBLE && picture.hasOnClickListeners());
		picture.performClick();
		// The large view is started with its addresses in the urlList extra.
		return next().getSerializableExtra("urlList");
	}

	@Test
	public void answerPicturesOpenLargeFromTheSchoolOfTheSession() {
		// questions sent without their school, with an answer picture
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAIAAAC0Ujn1AAAAJ0lEQVR42mM4YWNDI8QwavSo0aNGjxo9avSo0aNGjxo9avSo0eQjAN95ZT03Z0IRAAAAAElFTkSuQmCC");
		JsonObject old = new JsonObject();
		old.addProperty("studentId", 41);
		old.addProperty("courseId", 440);
		old.addProperty("examId", 811);
		old.addProperty("title", "“锄禾日当午”的下一句是什么？");
		// Inserting gives the record an id, and that id names its picture file below.
		server.store.insert("courseWrong", old);
		server.files.put(StubServer.FILE + "/1/course/440/wrong/" + old.get("id") + "_answer.jpg", png);
		JsonObject wrong = server.store.get("wrong", 820);
		// Record 820 loses its schoolId and gains an answer picture, so both screens must take the
		// school from the session.
		wrong.remove("schoolId");
		wrong.addProperty("answerPic", "1");
		server.files.put(StubServer.FILE + "/1/course/440/wrong/820_answer.jpg", png);
		String folder = ChildApplication.education.getFileUrl() + "/1/course/440/wrong/";

		login(PARENT);
		CourseWrongActivity book = open(CourseWrongActivity.class, "courseId", 440L);
		View list = book.findViewById(R.id.list);
		waitFor(() -> adapter(list) != null && rows(list).contains("锄禾日当午"));
		// Row 0 must be the inserted question.
		View row = row(list, 0);
		assertTrue(texts(row).contains("锄禾日当午"));
		assertEquals(Arrays.asList(folder + old.get("id") + "_answer@l.jpg"), large(row.findViewById(R.id.answer_image)));

		CourseWrongDetailActivity detail = open(CourseWrongDetailActivity.class, "id", 820L);
		assertEquals(Arrays.asList(folder + "820_answer@l.jpg"), large(detail.findViewById(R.id.iv_answer)));
	}

	@Test
	public void parentAddsAQuestionWithItsPictureAndSource() throws Exception {
		NewCourseWrongActivity book = book(PARENT);
		book.findViewById(R.id.add).performClick();
		Intent opened = next();
		// The add screen is built from the intent the book started, so its result can later be
		// returned to the book through that same intent.
		CourseWrongAddActivity add = Robolectric.buildActivity(CourseWrongAddActivity.class, opened).setup().get();
		ViewGroup sources = (ViewGroup) add.findViewById(R.id.flow_layout);
		assertEquals("期中考试|第一单元测试|", texts(sources));

		// Submitting with no question only sets an error on that field.
		add.findViewById(R.id.submit).performClick();
		assertNotNull(((EditText) add.findViewById(R.id.question)).getError());
		type(add.findViewById(R.id.question), "《咏鹅》的作者是谁？");
		type(add.findViewById(R.id.answer), "骆宾王");
		add.findViewById(R.id.submit).performClick();
		// With question and answer filled but no source chosen, a toast asks for a source.
		assertEquals("请选择一个来源", toast());

		add.findViewById(R.id.iv_question).performClick();
		Intent capture = next();
		File picture = new File(context().getCacheDir(), "question.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		// The picture comes back as the picker's result: request code 1 with a one-file fileList
		// extra.
		shadowOf(add).receiveResult(capture, 1, new Intent().putExtra("fileList", new ArrayList<File>(Arrays.asList(picture))));
		// Child 0 is the first source, 期中考试, which the saved record must name.
		sources.getChildAt(0).performClick();
		add.findViewById(R.id.submit).performClick();
		// The screen finishes only after the question has been saved.
		waitFor(() -> add.isFinishing());

		JsonObject wrong = server.store.first("wrong", "question", "《咏鹅》的作者是谁？");
		assertEquals("期中考试", wrong.get("examName").getAsString());
		assertEquals(41, wrong.get("studentId").getAsInt());
		// The picture is stored under the new record's id with the suffix _question.jpg.
		assertArrayEquals(new byte[] { 1, 2, 3 },
				server.files.get(StubServer.FILE + "/1/course/440/wrong/" + wrong.get("id") + "_question.jpg"));
		// Result code 4 returned to the book makes it reload, and the new row must show zero
		// comments.
		shadowOf(book).receiveResult(opened, 4, null);
		waitFor(() -> rows(book).contains("《咏鹅》的作者是谁？|骆宾王|评论|(0)|"));
	}
}
