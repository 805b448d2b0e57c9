/*
 * Exercises the extracurricular-activity screens of the profile built by Education510132 for
 * parents and teachers. The tests cover the list, the detail with its comments, publishing with a
 * picture, deletion, and handing in a result from either the list or the detail. list(String) logs
 * in, opens the module and waits for the seeded activities, while the overloaded list(Activity)
 * and text read views by id. Each test then compares what the screens show with what the server
 * store holds, so state flows from clicks to stored records and back into the redrawn views.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510132;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Jobs 8-10: the class's extracurricular activities, one with its comments, publishing and handing in a result. */
public class ExtraCurricularTest extends ClassesOtherTest {
	/**
	 * The two seeded activity texts; rows are matched by how they end, so fields drawn before the
	 * text need not be fixed.
	 */
	private static final String READING = "亲子阅读：和孩子共读一本绘本，写下一句读后感。";
	private static final String PARK = "周末和孩子去浣花溪公园找一找春天的植物，拍一张照片。";

	/** The list from the module cell of the profile that has it, once it shows the seeded activities. */
	private static ExtraCurricularActivity list(String user) {
		login(user);
		ExtraCurricularActivity list = (ExtraCurricularActivity) openModule(new Education510132(), R.string.classes_excercise);
		// Waiting for PARK makes sure the seeded activities have arrived from the server before
		// any test indexes rows.
		waitFor(() -> rows(list(list)).contains(PARK));
		return list;
	}

	private static View list(Activity activity) {
		return activity.findViewById(R.id.extra_curricular_list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void parentSeesTheActivities() {
		ExtraCurricularActivity list = list(PARENT);
		String[] rows = rows(list(list)).split("\n");
		assertEquals(2, rows.length);
		// Each row ends with the text, the action label, handed in over class size, and the
		// comment count: READING has no results and no comments, while PARK has one result and two
		// comments.
		assertTrue(rows[0], rows[0].endsWith(READING + "|提交成果|(0/5)|评论|(0)|"));
		assertTrue(rows[1], rows[1].endsWith(PARK + "|提交成果|(1/5)|评论|(2)|"));
		assertEquals(View.GONE, list.findViewById(R.id.add).getVisibility());
		// a parent's long press deletes nothing
		row(list(list), 0).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void detailWithCommentsSentAndDeleted() {
		ExtraCurricularActivity list = list(PARENT);
		row(list(list), 1).performClick();
		ExtraCurricularDetailActivity detail = started(list);
		waitFor(() -> PARK.equals(text(detail, R.id.tv_extra_curriculum_detail_content)));
		assertEquals("(1/5)", text(detail, R.id.tv_extra_curriculum_detail_complete));
		ListView comments = (ListView) detail.findViewById(R.id.lv_extra_curriculum_detail_comment);
		assertEquals("(2)", text(detail, R.id.tv_extra_curriculum_detail_comment_nums));
		assertTrue(rows(comments), rows(comments).contains("记得拍下植物的叶子。|"));

		EditText box = (EditText) detail.findViewById(R.id.et_extra_curriculum_detail);
		// Both a blank and the literal text null count as empty, and each is refused with the same
		// toast.
		for (String empty : new String[] { " ", "null" }) {
			box.setText(empty);
			detail.findViewById(R.id.bt_extra_curriculum_detail).performClick();
			assertEquals("内容不能为空", toast());
		}
		box.setText("我们找到了玉兰花。");
		detail.findViewById(R.id.bt_extra_curriculum_detail).performClick();
		waitFor(() -> "(3)".equals(text(detail, R.id.tv_extra_curriculum_detail_comment_nums)));
		assertEquals("发送成功", toast());
		// The box is cleared after a successful send, so a second tap would not repeat the
		// comment.
		assertEquals("", box.getText().toString());
		// The stored comment is checked for the creator id 31, the one this test expects for the
		// logged-in user.
		assertEquals(31, server.store.first("homeworkComment", "description", "我们找到了玉兰花。").get("createId").getAsInt());

		// The row view is built fresh from the adapter and passed to the long-click listener
		// directly, so that same view's delete control is the one clicked next.
		View comment = comments.getAdapter().getView(0, null, comments);
		comments.getOnItemLongClickListener().onItemLongClick(comments, comment, 0, 0);
		comment.findViewById(R.id.tv_exercise_detail_delete).performClick();
		waitFor(() -> "(2)".equals(text(detail, R.id.tv_extra_curriculum_detail_comment_nums)));
		assertEquals("删除成功", toast());
	}

	@Test
	public void teacherPublishesAnActivityWithAPicture() {
		ExtraCurricularActivity list = list(TEACHER);
		list.findViewById(R.id.add).performClick();
		AddExtraCurricularActivity add = started(list);
		add.findViewById(R.id.submit).performClick();
		// Submitting with no text sets an error on the content field instead of leaving the
		// screen.
		assertNotNull(((EditText) add.findViewById(R.id.et_add_curricular_content)).getError());

		add.findViewById(R.id.broadcast_add_pic_add).performClick();
		// The picture picker is started for a result carrying the module extra; a fileList of File
		// objects with result code 1 plays the user's choice of one picture back into the screen.
		Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("addextracurricular", capture.getStringExtra("module"));
		shadowOf(add).receiveResult(capture, 1, new Intent().putExtra("fileList", new ArrayList<File>(Arrays.asList(picture()))));
		((EditText) add.findViewById(R.id.et_add_curricular_content)).setText("清明节前和孩子一起做一只风筝。");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("发布成功", toast());
		JsonObject published = server.store.first("homework", "description", "清明节前和孩子一起做一只风筝。");
		assertEquals(1, published.get("type").getAsInt());
		// published.get("id") is a JsonElement, so its toString puts the bare number into the
		// stored picture's path.
		assertNotNull(server.files.get(StubServer.FILE + "/1/homework/" + published.get("id") + "@l.jpg"));
		// New activities come first, and for a teacher the row offers to view results, with 0 of 5
		// handed in.
		waitFor(() -> rows(list(list)).split("\n")[0].contains("清明节前和孩子一起做一只风筝。|查看成果|(0/5)|"));

		// a teacher's long press deletes it
		row(list(list), 0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要删除该条活动吗？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Back to two rows means the published activity has left the list; its server record is
		// then checked to be gone.
		waitFor(() -> rows(list(list)).split("\n").length == 2);
		assertEquals("删除成功", toast());
		assertNull(server.store.get("homework", published.get("id").getAsLong()));
	}

	@Test
	public void parentHandsInAResultThenSeesIt() {
		ExtraCurricularActivity list = list(PARENT);
		// Tapping the row's hand-in control rather than the row itself goes straight to the add
		// screen.
		row(list(list), 0).findViewById(R.id.ll_extra_curricular_look).performClick();
		AddExtraCurricularActivity add = started(list);
		((EditText) add.findViewById(R.id.et_add_curricular_content)).setText("读了《猜猜我有多爱你》，孩子说要爱妈妈到月亮上。");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("提交活动成功", toast());
		// The first row's activity is looked up as homeworkId 1032, and the upload must be filed
		// under student 41.
		JsonObject result = server.store.first("homeworkUpload", "homeworkId", "1032");
		assertEquals(41, result.get("studentId").getAsInt());

		// Once the list reloads, the first row's label turns to viewing results and its count
		// rises from 0/5 to 1/5.
		waitFor(() -> rows(list(list)).split("\n")[0].endsWith(READING + "|查看成果|(1/5)|评论|(0)|"));
		row(list(list), 0).findViewById(R.id.ll_extra_curricular_look).performClick();
		ExtraCurricularDetailActivity detail = started(list);
		ListView results = (ListView) detail.findViewById(R.id.lv_extra_curriculum_detail_look);
		// The results list gets its adapter only after loading, so both the adapter and its rows
		// are waited for; while results show, the comments list is hidden.
		waitFor(() -> results.getAdapter() != null && rows(results).contains("孩子说要爱妈妈到月亮上"));
		assertEquals(View.GONE, detail.findViewById(R.id.lv_extra_curriculum_detail_comment).getVisibility());
	}

	@Test
	public void parentHandsInFromTheDetailThenSeesTheResults() {
		ExtraCurricularActivity list = list(PARENT);
		row(list(list), 0).performClick();
		ExtraCurricularDetailActivity detail = started(list);
		waitFor(() -> READING.equals(text(detail, R.id.tv_extra_curriculum_detail_content)));
		// Before handing in, the detail offers to hand in a result; afterwards the same label
		// offers to view results.
		assertEquals("提交成果", text(detail, R.id.tv_extra_curriculum_detail_look));
		detail.findViewById(R.id.ll_extra_curriculum_detail_look).performClick();
		AddExtraCurricularActivity add = started(detail);
		((EditText) add.findViewById(R.id.et_add_curricular_content)).setText("读完了，孩子最喜欢小兔子。");
		add.findViewById(R.id.submit).performClick();
		// Finishing the add screen makes the still-open detail reload, so its results list, label
		// and count change without reopening it.
		waitFor(() -> add.isFinishing());
		// the detail turns to the results, the child's among them
		ListView results = (ListView) detail.findViewById(R.id.lv_extra_curriculum_detail_look);
		waitFor(() -> results.getAdapter() != null && rows(results).contains("读完了，孩子最喜欢小兔子。"));
		assertEquals("查看成果", text(detail, R.id.tv_extra_curriculum_detail_look));
		assertEquals("(1/5)", text(detail, R.id.tv_extra_curriculum_detail_complete));
	}
}
