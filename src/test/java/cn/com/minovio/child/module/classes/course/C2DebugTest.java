package cn.com.minovio.child.module.classes.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class C2DebugTest extends CourseTest {
	@Test
	public void dump() throws Exception {
		login(TEACHER);
		ClassCourseResDetailActivity activity = open(ClassCourseResDetailActivity.class, "courseId", 440L, "courseName", "语文");
		File file = new File(context().getCacheDir(), "教学计划.pdf");
		Files.write(file.toPath(), new byte[100]);
		activity.findViewById(R.id.submit).performClick();
		Intent pick = next();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		for (int i = 0; i < 30; i++) {
			waitFor(() -> true);
			Thread.sleep(200);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		System.out.println("DBG toast=" + toast() + " pct=" + text(activity, R.id.upload_percent) + " att=" + server.store.all("attachment") + " res=" + server.store.first("resourceAttachment", "classesId", "11"));
		NewCourseWrongActivity book = open(NewCourseWrongActivity.class, "courseId", 440L);
		waitFor(() -> book.findViewById(R.id.list) != null && adapter(book.findViewById(R.id.list)).getCount() == 2);
		System.out.println("DBG wrong=" + rows(book.findViewById(R.id.list)));
		ExerciseBookListActivity hw = open(ExerciseBookListActivity.class);
		waitFor(() -> adapter(hw.findViewById(R.id.exercise_book_list)).getCount() >= 2);
		System.out.println("DBG hw=" + rows(hw.findViewById(R.id.exercise_book_list)));
	}
}
