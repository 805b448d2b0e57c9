/*
 * Tests the growth-record screens for parents and teachers. Parents get a paged timeline with tag,
 * day and summary filters; teachers open one student's timeline from the class grid. Teachers also
 * add records for one student or the whole class, use the per-record actions (summary, share,
 * delete, copy), and get their timeline back after recreation. page finds the timeline view,
 * either in the ViewPager's fragment or in a plain frame, and timeline, side, tap and actions all
 * work on that view. student builds GrowActivity directly from an intent with the student id, name
 * and class id, and assertions compare the drawn timeline with the grow, weibo and student records
 * in the server store.
 */
package cn.com.minovio.child.module.classes.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.ClassesSocialTest;
import cn.com.minovio.child.module.classes.grow.add.GrowAddActivity;
import cn.com.minovio.child.module.classes.grow.add.GrowTeacherAddActivity;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowStudentChooseActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Growth records: the timeline and its filters, the teacher's class grid, adding, actions and copies. */
public class GrowTest extends ClassesSocialTest {

	private static String timeline(View page) {
		return rows(page.findViewById(R.id.list));
	}

	/** The timeline's page: the teacher's one student, or the parent's page of the student at index. */
	private static View page(GrowActivity grow, int index) {
		ViewPager pager = (ViewPager) grow.findViewById(R.id.news_viewpage);
		// With no pager adapter the screen holds one student's timeline in a plain frame;
		// otherwise the adapter's fragment at index supplies the page view.
		return pager.getAdapter() == null ? grow.findViewById(R.id.frame) : ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** One student's timeline as the teacher's class grid opens it. */
	private static GrowActivity student(String id, String name, final String shows) {
		login(TEACHER);
		// Builds the timeline from the same extras the class grid passes, skipping the grid, and
		// returns only once a known record text is shown.
		final GrowActivity grow = Robolectric.buildActivity(GrowActivity.class, new Intent(context(), GrowActivity.class)
				.putExtra("id", id).putExtra("name", name).putExtra("classesId", "11")).setup().get();
		waitFor(() -> timeline(page(grow, 0)).contains(shows));
		return grow;
	}

	/** Taps the side button of the timeline. */
	private static void side(View page, int id) {
		page.findViewById(R.id.buttons).findViewById(id).performClick();
	}

	/**
	 * Each item's view is built from the adapter just to read its text; every matching position is
	 * clicked, so text found in two items clicks both.
	 */
	private static void tap(AdapterView<?> view, String text) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (texts(view.getAdapter().getView(i, null, view)).contains(text)) {
				view.performItemClick(null, i, i);
			}
		}
	}

	/** Opens the actions of the record that shows text. */
	private static View actions(GrowActivity grow, String text) {
		row(page(grow, 0).findViewById(R.id.list), text).findViewById(R.id.more).performClick();
		return popup();
	}

	@Test
	public void parentSeesTheTimelineAndFiltersItByTagDayAndSummary() {
		login(PARENT);
		final GrowActivity grow = openModule(R.string.classes_grow);
		assertEquals("张小明的成长记录", text(grow, R.id.head_title));
		waitFor(() -> ((ViewPager) grow.findViewById(R.id.news_viewpage)).getAdapter() != null);
		final View page = page(grow, 0);
		waitFor(() -> timeline(page).contains("主动帮助同学打扫教室。") && timeline(page).contains("男"));
		assertTrue(timeline(page).contains("第一次独立完成了手工小台灯。"));
		assertFalse(timeline(page).contains("朗诵比赛"));
		// A parent's record rows hide the more button, so parents get no record actions.
		assertEquals(View.GONE, row(page.findViewById(R.id.list), "打扫教室").findViewById(R.id.more).getVisibility());

		side(page, R.id.tags);
		waitFor(() -> rows(page.findViewById(R.id.listview)).contains("品德"));
		row(page.findViewById(R.id.listview), "品德").performClick();
		// The timeline is checked only after the mask is tapped to close the tag panel.
		page.findViewById(R.id.context_mask).performClick();
		waitFor(() -> !timeline(page).contains("手工小台灯"));
		assertTrue(timeline(page).contains("打扫教室"));

		side(page, R.id.calender);
		((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(2026, 0, 10);
		confirm();
		waitFor(() -> !timeline(page).contains("打扫教室"));
		assertTrue(timeline(page).contains("手工小台灯"));

		side(page, R.id.summary);
		ListView summaries = (ListView) page.findViewById(R.id.summary_list);
		assertTrue(rows(summaries).contains("上学期总结"));
		// Picks the second summary entry; the timeline then shows that summary's text and keeps
		// the craft record while dropping the cleaning one.
		summaries.performItemClick(null, 1, 1);
		waitFor(() -> timeline(page).contains("识字量"));
		assertTrue(timeline(page).contains("手工小台灯"));
		assertFalse(timeline(page).contains("打扫教室"));
	}

	@Test
	public void teacherOpensAStudentsTimelineFromTheClassGrid() {
		login(TEACHER);
		Activity redirect = openModule(R.string.classes_grow);
		// For a teacher the module entry finishes at once and starts the class grid in its place.
		assertTrue(redirect.isFinishing());
		final GrowTeacherActivity grid = started(redirect);
		assertEquals("一年级一班的成长记录", text(grid, R.id.head_title));
		waitFor(() -> rows(grid, R.id.student_grid).contains("刘小红"));
		row(grid.findViewById(R.id.student_grid), "刘小红").performClick();
		final GrowActivity grow = started(grid);
		assertEquals("刘小红的成长记录", text(grow, R.id.head_title));
		assertEquals(View.VISIBLE, grow.findViewById(R.id.add).getVisibility());
		waitFor(() -> timeline(page(grow, 0)).contains("在朗诵比赛中获得二等奖。"));
		assertFalse(timeline(page(grow, 0)).contains("打扫教室"));
		// A volume-up key press is routed through onKeyDown, and the screen must stay open.
		grow.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(grow.isFinishing());
	}

	@Test
	public void teacherAddsARecordWithATagAndAPictureForOneStudentAndSharesIt() {
		final GrowActivity grow = student("42", "刘小红", "朗诵比赛");
		grow.findViewById(R.id.add).performClick();
		final GrowAddActivity add = started(grow);
		final AdapterView<?> tags = (AdapterView<?>) add.findViewById(R.id.add_tags);
		// All three tags must be loaded before submitting; otherwise the later tap on a tag could
		// find nothing to click.
		waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 3);
		add.findViewById(R.id.submit).performClick();
		assertNotNull(error(add, R.id.description));

		tap(tags, "学习");
		add.findViewById(R.id.pic_add).performClick();
		pick(add, picture("speech.jpg"));
		add.findViewById(R.id.share).performClick();
		type(add, R.id.description, "第一次上台演讲，声音洪亮。");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		JsonObject record = server.store.first("grow", "description", "第一次上台演讲，声音洪亮。");
		assertEquals(42, record.get("studentId").getAsInt());
		assertEquals("学习", record.get("labelNames").getAsString());
		// The picture is stored under the student and the record id, numbered from 0 within the
		// record.
		assertNotNull(server.files.get("/child_spring/file/1/student//42/grow/" + record.get("id") + "/0.jpg"));
		// Tapping share before submitting also posts a weibo record whose text starts with the
		// student's name.
		assertNotNull(server.store.first("weibo", "description", "刘小红的成长记录：第一次上台演讲，声音洪亮。"));
		// The add screen's result is handed back to the timeline, which then reloads and shows the
		// new record.
		returned(grow, add);
		waitFor(() -> timeline(page(grow, 0)).contains("第一次上台演讲，声音洪亮。"));
	}

	@Test
	public void teacherAddsARecordForTheWholeClass() {
		login(TEACHER);
		GrowTeacherActivity grid = Robolectric.buildActivity(GrowTeacherActivity.class, new Intent(context(), GrowTeacherActivity.class)).setup().get();
		grid.findViewById(R.id.add).performClick();
		final GrowTeacherAddActivity add = started(grid);
		assertEquals("添加班级成长记录", text(add, R.id.head_title));
		type(add, R.id.description, "全班参加了植树活动。");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		// The class record is written once per student of class 11, so the grow records with that
		// text equal the class size.
		assertEquals(server.store.find("student", "classesId", "11").size(), server.store.find("grow", "description", "全班参加了植树活动。").size());
		assertNotNull(server.store.first("grow", "description", "全班参加了植树活动。", "studentId", "41"));
	}

	@Test
	public void teacherMakesARecordASummarySharesItAndDeletesAnother() {
		final GrowActivity grow = student("41", "张小明", "打扫教室");
		actions(grow, "打扫教室").findViewById(R.id.set_as).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("三月表现");
		confirm();
		waitFor(() -> rows(page(grow, 0).findViewById(R.id.summary_list)).contains("三月表现"));
		// Record 643 is the cleaning record; making it a summary stores its summary field as the
		// string "true".
		assertEquals("true", server.store.get("grow", 643).get("summary").getAsString());

		// confirmed as soon as the dialog shows: the share goes to the student's class
		actions(grow, "打扫教室").findViewById(R.id.share).performClick();
		// The dialog title is polled because the confirm dialog appears only after the student's
		// class has been looked up.
		waitFor(() -> "转发到班级微博?".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		confirm();
		waitFor(() -> server.store.first("weibo", "description", "张小明的成长记录：主动帮助同学打扫教室。") != null);

		actions(grow, "手工小台灯").findViewById(R.id.delete_item).performClick();
		confirm();
		waitFor(() -> !timeline(page(grow, 0)).contains("手工小台灯"));
		assertNull(server.store.get("grow", 641));
	}

	@Test
	public void aStudentsTimelineComesBackWhenTheScreenIsRecreated() {
		login(TEACHER);
		ActivityController<GrowActivity> screen = Robolectric.buildActivity(GrowActivity.class, new Intent(context(), GrowActivity.class)
				.putExtra("id", "42").putExtra("name", "刘小红").putExtra("classesId", "11")).setup();
		waitFor(() -> timeline(page(screen.get(), 0)).contains("朗诵比赛"));
		// recreate builds a new activity instance, so the timeline is read from the first fragment
		// of that instance, which must load its records again.
		final View restored = screen.recreate().get().getSupportFragmentManager().getFragments().get(0).getView();
		waitFor(() -> timeline(restored).contains("在朗诵比赛中获得二等奖。"));
	}

	@Test
	public void aShareIsNotOfferedWhenTheStudentsClassCannotBeLookedUp() {
		final GrowActivity grow = student("41", "张小明", "打扫教室");
		// Removing student 41 makes the class lookup fail, so the share ends in a failure toast
		// and no dialog is shown.
		server.store.delete("student", 41);
		actions(grow, "打扫教室").findViewById(R.id.share).performClick();
		waitFor(() -> "转发失败".equals(toast()));
		assertNull(dialog());
	}

	@Test
	public void teacherCopiesARecordToOtherStudents() {
		final GrowActivity grow = student("41", "张小明", "打扫教室");
		actions(grow, "打扫教室").findViewById(R.id.copy).performClick();
		final GrowStudentChooseActivity choose = started(grow);
		waitFor(() -> rows(choose, R.id.student_grid).contains("刘小红"));
		row(choose.findViewById(R.id.student_grid), "刘小红").performClick();
		// Confirming sends the copy to each picked student and closes the chooser, which is why
		// its finishing is waited for before the store is checked.
		choose.findViewById(R.id.confirm).performClick();
		waitFor(choose::isFinishing);
		assertEquals("转发成功", toast());
		assertNotNull(server.store.first("grow", "description", "主动帮助同学打扫教室。", "studentId", "42"));
	}
}
