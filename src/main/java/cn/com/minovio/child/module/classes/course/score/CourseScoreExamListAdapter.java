/*
 * Binds exam rows to a two-field item through a reused ViewHolder, and opens CourseScoreActivity
 * from a listener set fresh on each bind, so the listener holds that row's item. The course id is
 * read from the hosting activity's intent at tap time, so the adapter must be built with an
 * Activity context whose intent carries "courseId".
 */
package cn.com.minovio.child.module.classes.course.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * Exams of one course, each row showing the exam name and its term. Tapping a row opens the
 * scores of that exam for the course the exam list was opened with.
 */
public class CourseScoreExamListAdapter extends AbstractAdapter {

	public CourseScoreExamListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = super.getLayoutInflater().inflate(R.layout.course_score_exam_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.time = (TextView) v.findViewById(R.id.time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final JSONullableObject item = (JSONullableObject) getList().get(position);
		holder.name.setText(item.getString("name"));
		holder.time.setText(item.getString("termName"));
		// Set on every bind because rows are recycled; this stops a reused view from opening the
		// exam it showed earlier.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// CourseScoreActivity reads examId as a string and courseId as a long.
				Intent intent = new Intent(view.getContext(), CourseScoreActivity.class);
				// The cast requires an Activity context. A missing extra gives courseId 0.
				intent.putExtra("courseId", ((Activity) getContext()).getIntent().getLongExtra("courseId", 0));
				// For example, id 37 is sent as "37".
				intent.putExtra("examId", Long.toString(item.getLong("id")));
				view.getContext().startActivity(intent);
			}
		});
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView time;
	}
}
