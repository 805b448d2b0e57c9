/*
 * Tests of a course's knowledge points and scores. A teacher can list, open, add and delete
 * knowledge points, and a parent only read them. A parent sees the child's scores per exam; a
 * teacher picks an exam and sees every student's score. list waits until the adapter holds the
 * expected number of rows, so the whole-string comparisons of rows run on loaded data.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.knowledge.CourseKnowledgeActivity;
import cn.com.minovio.child.module.classes.course.knowledge.CourseKnowledgeAddActivity;
import cn.com.minovio.child.module.classes.course.knowledge.CourseKnowledgeDetailActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreExamListActivity;
import cn.com.minovio.child.util.DateUtils;

import com.google.gson.JsonObject;

import org.junit.Test;

/** J11 a course's knowledge points (list, detail, add, delete); J12 scores and the exam picker. */
public class CourseKnowledgeScoreTest extends CourseTest {

	private static View list(android.app.Activity activity, int id, int count) {
		View list = activity.findViewById(id);
		// Polls the adapter's count until it equals count, so a list that loads more or fewer rows
		// times out here.
		waitFor(() -> adapter(list).getCount() == count);
		return list;
	}

	@Test
	public void teacherReadsAddsAndDeletesKnowledgePoints() {
		login(TEACHER);
		CourseKnowledgeActivity knowledge = open(CourseKnowledgeActivity.class, "courseId", 440L);
		View list = list(knowledge, R.id.course_knowledge_list, 2);
		// Each row shows a name and a description, joined by '|' with one line per row.
		assertEquals("声母|汉语拼音共有23个声母。|\n五言诗的朗读节奏|五言诗一般按“二三”停顿，如“春眠/不觉晓”。|\n", rows(list));
		row(list, 0).performClick();
		CourseKnowledgeDetailActivity detail = started();
		waitFor(() -> "声母".equals(text(detail, R.id.title)));
		// Compared with the same formatter the screen uses, so the expected text follows the
		// formatter's own output.
		assertEquals(DateUtils.format(1772500000000L), text(detail, R.id.classes_name));

		knowledge.findViewById(R.id.add).performClick();
		CourseKnowledgeAddActivity add = started();
		add.findViewById(R.id.submit).performClick();
		// An empty title is refused with an error on the title field.
		assertNotNull(((TextView) add.findViewById(R.id.broadcast_add_title)).getError());
		((TextView) add.findViewById(R.id.broadcast_add_title)).setText("韵母");
		((TextView) add.findViewById(R.id.broadcast_add_description)).setText("汉语拼音共有24个韵母。");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> "发送成功".equals(toast()));
		assertTrue(add.isFinishing());
		// The saved point carries the course id and the class id; the store is queried with them
		// as strings.
		JsonObject added = server.store.first("courseKnowledge", "name", "韵母", "courseId", "440", "classesId", "11");
		assertEquals("汉语拼音共有24个韵母。", added.get("description").getAsString());

		// the long press only asks; the row's click does not also open the detail
		assertTrue(longPress(row(list, 1)));
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		// 850 is the stored id of the point that was deleted.
		assertNull(server.store.get("courseKnowledge", 850));
	}

	@Test
	public void parentOnlyReadsKnowledgePoints() {
		login(PARENT);
		CourseKnowledgeActivity knowledge = open(CourseKnowledgeActivity.class, "courseId", 440L);
		View list = list(knowledge, R.id.course_knowledge_list, 2);
		assertEquals(View.GONE, knowledge.findViewById(R.id.add).getVisibility());
		// A parent's rows take no long press, so there is no way to delete.
		assertFalse(row(list, 0).isLongClickable());
	}

	@Test
	public void parentSeesTheChildsScoresWithAverageAndBest() {
		login(PARENT);
		CourseScoreActivity scores = open(CourseScoreActivity.class, "courseId", 440L);
		// Each row shows course, exam, the child's score, the average and the best, e.g. 92.0 with
		// average (92.0 + 96.5) / 2 = 94.25 and best 96.5.
		assertEquals("语文|期中考试|92.0|94.25|96.5|\n语文|第一单元测试|95.5|91.75|95.5|\n",
				rows(list(scores, R.id.list, 2)));
	}

	@Test
	public void anExamNotYetGradedShowsNoScores() {
		// A score record for exam 813 with no score, average or best fields.
		JsonObject ungraded = new JsonObject();
		ungraded.addProperty("classesId", 11);
		ungraded.addProperty("courseId", 440);
		ungraded.addProperty("courseName", "语文");
		ungraded.addProperty("examId", 813);
		ungraded.addProperty("examName", "期末考试");
		ungraded.addProperty("studentId", 41);
		ungraded.addProperty("studentName", "张小明");
		server.store.insert("courseScore", ungraded);
		login(PARENT);
		CourseScoreActivity scores = open(CourseScoreActivity.class, "courseId", 440L);
		// The three missing numbers each add only '|', giving "||||" after the exam name.
		assertTrue(rows(list(scores, R.id.list, 3)).contains("语文|期末考试||||\n"));
	}

	@Test
	public void teacherPicksAnExamAndSeesEveryStudentsScore() {
		login(TEACHER);
		CourseScoreExamListActivity exams = open(CourseScoreExamListActivity.class, "courseId", 440L);
		View list = list(exams, R.id.ptv_list, 2);
		// Each exam row shows its name and its term.
		assertEquals("期中考试|2025-2026学年下学期|\n第一单元测试|2025-2026学年下学期|\n", rows(list));
		row(list, 1).performClick();
		CourseScoreActivity scores = started();
		// One row per student for the picked exam; the average of 88.0 and 95.5 is 91.75 and the
		// best is 95.5.
		assertEquals("刘小红|第一单元测试|88.0|91.75|95.5|\n张小明|第一单元测试|95.5|91.75|95.5|\n",
				rows(list(scores, R.id.list, 2)));
	}
}
