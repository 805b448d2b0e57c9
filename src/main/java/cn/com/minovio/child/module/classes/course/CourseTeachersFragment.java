/*
 * Grid of the class's courses that CourseActivity mounts when the session type is 0. getPath asks
 * /classesTeacher/teacher for the session class, page 0, up to 50 rows, and ok swaps the parsed
 * list into the adapter. Taps arrive through oNitemClick. That opens a dialog with resources,
 * wrong questions, knowledge points and grades, and each option opens an activity for the tapped
 * course before dismissing the dialog.
 */
package cn.com.minovio.child.module.classes.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.knowledge.CourseKnowledgeActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreExamListActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.bookbox.ContentGridView;

import java.util.List;

public class CourseTeachersFragment extends RefreshableFragment implements NewCourseAdapter.OnNewsItem{
	private NewCourseAdapter courseAdapter;
	private ContentGridView bookGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The context must be set before the adapter is created, because the adapter takes it as a
		// constructor argument.
		context = v.getContext();

		bookGridView = (ContentGridView) v.findViewById(R.id.content_gridview);
		// Registers this fragment as the adapter's item callback, so grid taps reach oNitemClick.
		courseAdapter = new NewCourseAdapter(context, this);
		bookGridView.setAdapter(courseAdapter);

		return v;
	}
	@Override
	protected String getPath() {
		// This path differs from the student fragment's only by the "/teacher" segment; the paging
		// arguments are the same.
		return URLUtils.url("/classesTeacher/teacher", "page", "0", "rows",
				"50", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		// The more flag is ignored, so every response replaces the whole list and no page is
		// appended.
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		courseAdapter.setList(list);
		courseAdapter.notifyDataSetChanged();
	}

	private AbstractAdapter getCourseAdapter() {
		return courseAdapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_course;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_fragment;
	}

	/**
	 * The final parameters let each option's listener keep the tapped course id and name after
	 * this method returns.
	 */
	@Override
	public void oNitemClick(final long id,final String name) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// No parent is given, because the dialog takes ownership of the view when setContentView
		// is called.
		View view = inflater.inflate(R.layout.dialog_course, null);
		//Dialog
		final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
		LinearLayout mres = (LinearLayout) view.findViewById(R.id.res);
		LinearLayout mwrong= (LinearLayout) view
				.findViewById(R.id.wrong);
		LinearLayout mgrades = (LinearLayout) view
				.findViewById(R.id.grades);
		mres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("courseId", id);
				// Only the resources screen also receives the course name; the other options pass
				// just the id.
				i.putExtra("courseName", name);
				i.setClass(v.getContext(), ClassCourseResDetailActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
		mwrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.putExtra("courseId", id);
				i.setClass(v.getContext(), NewCourseWrongActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
		// The course's knowledge points, for the course the dialog was opened on.
		view.findViewById(R.id.knowledge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), CourseKnowledgeActivity.class);
				i.putExtra("courseId", id);
				startActivity(i);
				dialog.dismiss();
			}
		});
		mgrades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A parent session opens CourseScoreActivity, and any other session opens the exam
				// list; this is decided at tap time.
				if (Session.getInstance().isParents()) {
					intent.setClass(getContext(), CourseScoreActivity.class);
				} else {
					intent.setClass(getContext(), CourseScoreExamListActivity.class);
				}

				intent.putExtra("courseId", id);
				v.getContext().startActivity(intent);
				// The dialog is dismissed after starting the screen, so it is not showing when the
				// user comes back.
				dialog.dismiss();
			}
		});

	}
}
