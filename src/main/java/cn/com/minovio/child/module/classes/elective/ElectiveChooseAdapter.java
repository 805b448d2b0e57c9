/*
 * Binds elective courses to rows, each showing its name, its date, an enrolled / capacity count, a
 * detail icon and a checkbox. The ids of the ticked courses build up in selectedCourseSet, which
 * ElectiveChooseActivity reads when the user submits. The server's "choosed" flag adds an id to
 * that set only the first time the id is bound, which seededSet tracks, and from then on the
 * checkbox only shows and changes the set. The old listener is removed before setChecked so that
 * binding a row never changes the selection.
 */
package cn.com.minovio.child.module.classes.elective;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.CourseDetailActivity;

import java.util.HashSet;
import java.util.Set;

public class ElectiveChooseAdapter extends AbstractAdapter {
	/**
	 * Public because ElectiveChooseActivity reads it on submit. Each id appears at most once.
	 */
	public Set<Long> selectedCourseSet = new HashSet<Long>();
	/** Ids whose server "choosed" flag was already taken into selectedCourseSet. */
	private Set<Long> seededSet = new HashSet<Long>();

	public ElectiveChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.elective_detail_list, null);
			viewHolder = new ViewHolder();
			viewHolder.electiveDetailName = (TextView) convertView
					.findViewById(R.id.electiveDetailName);
			viewHolder.electiveDetailTime = (TextView) convertView
					.findViewById(R.id.electiveDetailTime);
			viewHolder.electiveDetailCurrentPerson = (TextView) convertView
					.findViewById(R.id.electiveDetailCurrentPerson);
			viewHolder.electiveDetailIntroduce = (ImageView) convertView
					.findViewById(R.id.electiveDetailIntroduce);
			viewHolder.elecviveDetailCheck = (CheckBox) convertView
					.findViewById(R.id.electiveDetailCheck);
			viewHolder.checkBox = (LinearLayout) convertView
					.findViewById(R.id.check_box);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		viewHolder.electiveDetailName.setText(object.getString("name"));
		String data = object.getString("date");
		viewHolder.electiveDetailTime.setText(data);
		// Shows the enrolled count and the capacity, for example " 12 / 30".
		viewHolder.electiveDetailCurrentPerson.setText(" "
				+ object.getString("choosedCount") + " / "
				+ object.getString("num"));
		// Detach the listener of a recycled row so that it does not change the previous item's selection
		viewHolder.elecviveDetailCheck.setOnCheckedChangeListener(null);
		// The server flag seeds the selection on the row's first bind only; after that the check
		// state shows the user's choice.
		if (object.getBoolean("choosed") && seededSet.add(object.getLong("id"))) {
			// For example, a course the server marks as chosen is added on its first bind. If the
			// user then unticks it, the id leaves selectedCourseSet, and because seededSet already
			// holds it, a later bind does not add it back.
			selectedCourseSet.add(object.getLong("id"));
		}
		// Binding with the listener detached keeps this setChecked from reaching
		// selectedCourseSet.
		viewHolder.elecviveDetailCheck.setChecked(selectedCourseSet.contains(object.getLong("id")));
		viewHolder.electiveDetailIntroduce
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(getContext(), CourseDetailActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets the adapter's context start the activity
						// even when that context is not an Activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// CourseDetailActivity gets the course id and its name as "id" and
						// "title".
						i.putExtra("id", object.getLong("id"));
						i.putExtra("title", object.getString("name"));
						getContext().startActivity(i);

					}
				});
		viewHolder.elecviveDetailCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Only the user's taps reach this listener, since it is attached after the
						// row's check state has been set.
						if (isChecked) {
							selectedCourseSet.add(object.getLong("id"));
						} else {
							selectedCourseSet.remove(object.getLong("id"));
						}
					}
				});
		return convertView;
	}

	public static class ViewHolder {
		public TextView electiveDetailName;
		public TextView electiveDetailTime;
		public TextView electiveDetailCurrentPerson;
		public ImageView electiveDetailIntroduce;
		public CheckBox elecviveDetailCheck;
		public LinearLayout checkBox;
	}
}
