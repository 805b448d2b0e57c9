/*
 * Tests the class timetable screens: the picture shown, the switcher between timetables, the
 * electives tab, recreation, and the teacher's photo upload. shownWidth() advances the main looper
 * past the screen's delayed load and counts pictures added to the layout. It waits until every
 * expected load has shown a picture and no dialog is still showing, then reads the width of the
 * single picture left, which tells which timetable is shown. The tests compare those widths and
 * check the stub server's curriculum records and files.
 */
package cn.com.minovio.child.module.classes.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510132;
import cn.com.minovio.child.education.impl.Education511826;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 1-3: the class timetable, its switcher and the teacher's timetable photo. */
public class CurriculumTest extends ClassesOtherTest {

	/**
	 * Width of the timetable picture the screen shows, once its own loads have ended: the one the
	 * screen posts 500 ms after onCreate and, on the tabbed screen, its schedule tab's. Each asks
	 * for the newest timetable's details, then shows its picture in place of the one shown.
	 */
	private static int shownWidth(Activity activity) {
		final LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout);
		// The tabbed CurriculumActivity loads twice, once for the posted load and once for its
		// schedule tab; other screens load once.
		final int loads = activity instanceof CurriculumActivity ? 2 : 1;
		// the tab's picture may be shown already; the posted load starts only in 500 ms
		final int[] shown = {layout.getChildCount()};
		layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				shown[0]++;
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Advancing the main looper by 500 ms lets the posted load begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Both loads must have added a picture, exactly one must remain, and no progress dialog
		// may still be open.
		waitFor(() -> shown[0] >= loads && layout.getChildCount() == 1
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// For example, the newest timetable, 1002, has a 40 px wide picture.
		return ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void timetableImage() {
		login(PARENT);
		Activity timetable = openModule(new Education510132(), R.string.classes_curriculum);
		// the newest timetable of the class: 1002, a 40 px wide picture
		assertEquals(40, shownWidth(timetable));
		((LinearLayout) timetable.findViewById(R.id.layout)).getChildAt(0).performClick();
		// Tapping the picture opens a viewer with the large picture's address. The time parameter
		// changes, so only the prefix is checked.
		Intent viewer = shadowOf(timetable).getNextStartedActivity();
		assertTrue(viewer.getStringExtra("image").contains(StubServer.FILE + "/1/curriculum/1002@l.jpg?time="));
	}

	@Test
	public void timetableSwitcherAndElectivesTab() {
		login(TEACHER);
		Activity timetable = openModule(new Education511826(), R.string.classes_curriculum);
		assertEquals(40, shownWidth(timetable));
		// This profile shows the switcher header.
		assertEquals(View.VISIBLE, timetable.findViewById(R.id.head_change).getVisibility());
		timetable.findViewById(R.id.curriculum_selector).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("单周课表", picker.getItems()[0]);
		assertEquals("正常课表", picker.getItems()[1]);
		// Item 1, the normal timetable, has a 60 px picture, which replaces the one shown.
		picker.clickOnItem(1);
		waitFor(() -> ((BitmapDrawable) ((ImageView) ((LinearLayout) timetable.findViewById(R.id.layout)).getChildAt(0)).getDrawable())
				.getBitmap().getWidth() == 60);
		// the electives tab of a teacher: the electives the teacher gives
		timetable.findViewById(R.id.elective_layout).performClick();
		waitFor(() -> rows(timetable.findViewById(R.id.elective_teacher_list)).contains("书法"));
	}

	@Test
	public void aRecreatedScreenShowsOnlyTheTimetable() {
		login(TEACHER);
		// The screen is built directly rather than through openModule, so the education profile is
		// set here.
		ChildApplication.education = new Education511826();
		ActivityController<CurriculumActivity> screen = Robolectric.buildActivity(CurriculumActivity.class,
				new Intent(context(), CurriculumActivity.class)).setup();
		shownWidth(screen.get());
		screen.get().findViewById(R.id.elective_layout).performClick();
		waitFor(() -> rows(screen.get().findViewById(R.id.elective_teacher_list)).contains("书法"));
		// e.g. turned sideways: the tabs' fragments come back by themselves
		screen.recreate();
		// After recreation, the timetable must load again at 40 px and only one tab may be
		// visible.
		assertEquals(40, shownWidth(screen.get()));
		ViewGroup tabs = (ViewGroup) screen.get().findViewById(R.id.main_fragment);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void teacherUploadsTimetablePhoto() {
		login(TEACHER);
		Activity timetable = openModule(new Education510132(), R.string.classes_curriculum);
		shownWidth(timetable);
		timetable.findViewById(R.id.add).performClick();
		// The capture screen is started for a result and asked for the curriculum module in custom
		// mode.
		Intent capture = shadowOf(timetable).getNextStartedActivityForResult().intent;
		assertEquals("curriculum", capture.getStringExtra("module"));
		assertTrue(capture.getBooleanExtra("custom", false));
		// every picture shown from now on: the reload that the result itself asks for (request
		// code 1) runs beside the upload's, and its old picture may come last
		final List<Integer> shown = new ArrayList<>();
		((LinearLayout) timetable.findViewById(R.id.layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// Every picture added is recorded, because the reload started by the result may
				// add the old picture after the new one.
				shown.add(((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getWidth());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// The result is request code 1 carrying the photo file.
		shadowOf(timetable).receiveResult(capture, 1, new Intent().putExtra("file", picture()));
		// Class 11 had two timetables, so three means the upload was saved. Index 2 is the new
		// record, which becomes the default timetable.
		waitFor(() -> server.store.find("curriculum", "classesId", "11").size() == 3);
		JsonObject uploaded = server.store.find("curriculum", "classesId", "11").get(2);
		assertEquals("1", uploaded.get("defaultc").getAsString());
		assertTrue(server.files.containsKey(StubServer.FILE + "/1/curriculum/" + uploaded.get("id") + "@l.jpg"));
		// the new photo (30 px) replaces the one shown
		waitFor(() -> shown.contains(30));
	}

	@Test
	public void onlyTeachersUploadAndNoTimetableIsSaid() {
		login(PARENT);
		// On the module screen, a parent never sees the upload button.
		assertEquals(View.GONE, openModule(new Education510132(), R.string.classes_curriculum).findViewById(R.id.add).getVisibility());
		// a parent opened on the switcher screen of a class without timetables: no upload
		for (JsonObject c : server.store.find("curriculum", "classesId", "11")) {
			// Removing every timetable of class 11 leaves the switcher nothing to offer.
			server.store.delete("curriculum", c.get("id").getAsLong());
		}
		Activity timetable = open(CurriculumActivity.class);
		assertEquals(View.GONE, timetable.findViewById(R.id.add).getVisibility());
		timetable.findViewById(R.id.curriculum_selector).performClick();
		// With no timetables, the switcher only shows a 无课表 toast.
		assertEquals("无课表", toast());
	}
}
