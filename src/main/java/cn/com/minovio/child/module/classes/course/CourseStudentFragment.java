/*
 * Grid of the class's courses that CourseActivity mounts when the session type isn't 0. getPath
 * asks /classesTeacher for the session class, page 0, up to 50 rows, and ok replaces the adapter's
 * whole list with the parsed response. Taps come back from NewCourseAdapter through oNitemClick.
 * That opens a dialog with resources, wrong questions, knowledge points and grades, and each
 * option launches an activity for the tapped course and then closes the dialog.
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

public class CourseStudentFragment extends RefreshableFragment implements NewCourseAdapter.OnNewsItem{
	private NewCourseAdapter courseAdapter;
	private ContentGridView bookGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The context is assigned before the adapter is built, because the adapter is constructed
		// with it.
		context = v.getContext();

		bookGridView= (ContentGridView) v.findViewById(R.id.content_gridview);
		// The fragment passes itself as the adapter's item callback, so grid taps arrive in
		// oNitemClick.
		courseAdapter =new NewCourseAdapter(context,this);
		bookGridView.setAdapter(courseAdapter);

		return v;
	}
	@Override
	protected String getPath() {
		// Only the first 50 courses are requested; the page is fixed at 0.
		return URLUtils.url("/classesTeacher", "page", "0", "rows", "50",
				"classesId", Session.getInstance().getClassesId());

	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		// The more flag is not read: each response replaces the list rather than appending to it.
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
	 * id and name are final so the dialog's listeners capture the course that was tapped.
	 */
	@Override
	public void oNitemClick(final long id,final String name) {

		LayoutInflater inflater=LayoutInflater.from(getContext());
		// Inflated with no parent, because the dialog becomes the view's container through
		// setContentView.
		View view=inflater.inflate(R.layout.dialog_course, null);

		//Dialog
		final Dialog dialog=new Dialog(getContext(), R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();

		LinearLayout res=(LinearLayout) view.findViewById(R.id.res);
		LinearLayout wrong=(LinearLayout) view.findViewById(R.id.wrong);
		LinearLayout grades= (LinearLayout) view.findViewById(R.id.grades);

		res.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i=new Intent();
				i.putExtra("courseId",id);
				i.putExtra("courseName",name);
				i.setClass(v.getContext(), ClassCourseResDetailActivity.class);
				startActivity(i);
				// The dialog is dismissed after the launch, so it is gone when the user returns to
				// the grid.
				dialog.dismiss();

			}
		});
		wrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i=new Intent();
				i.putExtra("courseId",id);
				i.setClass(v.getContext(),NewCourseWrongActivity.class);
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
		grades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Parents get CourseScoreActivity and everyone else gets the exam list; the check
				// runs when the option is tapped.
				if (Session.getInstance().isParents()) {
					intent.setClass(getContext(), CourseScoreActivity.class);
				} else {
					intent.setClass(getContext(), CourseScoreExamListActivity.class);
				}

				intent.putExtra("courseId", id);
				v.getContext().startActivity(intent);
				dialog.dismiss();
			}
		});

	}
}
